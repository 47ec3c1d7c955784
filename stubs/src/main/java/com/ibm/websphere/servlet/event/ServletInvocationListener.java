/*
 * Stand-in for WebSphere's servlet invocation listener (a host program, not rebuilt): told by
 * the web container before and after each servlet serves a request.
 */
package com.ibm.websphere.servlet.event;

public interface ServletInvocationListener extends java.util.EventListener {
    void onServletStartService(ServletInvocationEvent event);

    void onServletFinishService(ServletInvocationEvent event);
}
