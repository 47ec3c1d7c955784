/*
 * Stand-in for WebSphere's servlet response (a host program, not rebuilt): an
 * HttpServletResponse that keeps its status and the text written to it.
 */
package com.ibm.ws.webcontainer.srt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

public class SRTServletResponse implements InvocationHandler {
    private final StringWriter body = new StringWriter();
    private final PrintWriter writer = new PrintWriter(body, true);
    private int status = 200;
    private final HttpServletResponse proxy;

    public SRTServletResponse() {
        proxy = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class}, this);
    }

    public HttpServletResponse getProxy() {
        return proxy;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        writer.flush();
        return body.toString();
    }

    public Object invoke(Object self, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("getWriter")) {
            return writer;
        } else if (name.equals("setStatus")) {
            status = ((Integer) args[0]).intValue();
            return null;
        } else if (name.equals("sendError")) {
            status = ((Integer) args[0]).intValue();
            if (args.length > 1) {
                // The message only goes into the body text, and the status can still be changed
                // afterwards.
                writer.print(args[1]);
            }
            return null;
        } else if (name.equals("setContentType") || name.equals("setCharacterEncoding")) {
            // Content type and encoding are ignored here; header methods fall through to the throw
            // below.
            return null;
        } else if (name.equals("toString")) {
            return "response " + status;
        } else if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(self));
        } else if (name.equals("equals")) {
            return Boolean.valueOf(self == args[0]);
        }
        throw new UnsupportedOperationException("HttpServletResponse." + name + " (stand-in)");
    }
}
