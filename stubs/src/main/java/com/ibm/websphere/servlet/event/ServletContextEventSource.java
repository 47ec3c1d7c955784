/*
 * Stand-in for WebSphere's servlet context event source (a host program, not rebuilt): a web
 * application hands it out as the context attribute of this interface's name; the listeners
 * added to it are told of each servlet the application runs.
 */
package com.ibm.websphere.servlet.event;

public interface ServletContextEventSource {
    String ATTRIBUTE_NAME = "com.ibm.websphere.servlet.event.ServletContextEventSource";

    void addServletInvocationListener(ServletInvocationListener listener);

    void addServletErrorListener(ServletErrorListener listener);
}
