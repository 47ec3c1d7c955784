/*
 * Stand-in for WebSphere's admin connector exception (IBM's, not to be had): a call to the
 * server's admin service failed.
 */
package com.ibm.websphere.management.exception;

import com.ibm.ws.exception.WsException;

public class ConnectorException extends WsException {
    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
