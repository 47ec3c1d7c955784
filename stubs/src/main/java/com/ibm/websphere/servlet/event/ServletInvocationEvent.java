/*
 * Stand-in for WebSphere's servlet invocation event (a host program, not rebuilt): the request a
 * servlet serves and the servlet's class.
 */
package com.ibm.websphere.servlet.event;

import java.util.EventObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletInvocationEvent extends EventObject {
    private final String servletClassName;
    private final transient HttpServletRequest request;
    private final transient HttpServletResponse response;

    public ServletInvocationEvent(Object source, String servletClassName, HttpServletRequest request, HttpServletResponse response) {
        super(source);
        this.servletClassName = servletClassName;
        this.request = request;
        this.response = response;
    }

    public String getServletClassName() {
        return servletClassName;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
