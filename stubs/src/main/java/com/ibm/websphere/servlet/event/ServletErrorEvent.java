/*
 * Stand-in for WebSphere's servlet error event (a host program, not rebuilt): the error of the
 * servlet that failed.
 */
package com.ibm.websphere.servlet.event;

import java.util.EventObject;

public class ServletErrorEvent extends EventObject {
    private final Throwable error;

    public ServletErrorEvent(Object source, Throwable error) {
        super(source);
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
