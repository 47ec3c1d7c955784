/*
 * Stand-in for WebSphere's admin connector exception (IBM's, not to be had): a call to the
 * server's admin service failed.
 */
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {
    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
