/*
 * Stand-in for WebSphere's servlet error listener (a host program, not rebuilt): told by the web
 * container when a servlet fails.
 */
package com.ibm.websphere.servlet.event;

public interface ServletErrorListener extends java.util.EventListener {
    void onServletInitError(ServletErrorEvent event);

    void onServletServiceError(ServletErrorEvent event);

    void onServletDestroyError(ServletErrorEvent event);

    void onServletServiceDenied(ServletErrorEvent event);
}
