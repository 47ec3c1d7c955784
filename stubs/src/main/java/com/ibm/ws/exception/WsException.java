/*
 * Stand-in for WebSphere's base exception (IBM's, not to be had).
 */
package com.ibm.ws.exception;

public class WsException extends Exception {
    public WsException(String message, Throwable cause) {
        super(message, cause);
    }
}
