/*
 * Stand-in for WebSphere's servlet request (a host program, not rebuilt): a GET request of a
 * URL, as an HttpServletRequest that answers what a servlet of the stand-in server asks of it
 * (URL, URI, paths, query and parameters, remote user, attributes, request dispatcher).
 */
package com.ibm.ws.webcontainer.srt;

import com.ibm.ws.webcontainer.webapp.WebApp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SRTServletRequest implements InvocationHandler {
    private final WebApp webApp;
    private final URL url;
    private final String servletPath;
    private final String remoteUser;
    private final Map attributes = new Hashtable();
    private final Map parameters = new Hashtable();
    private final HttpServletRequest proxy;

    public SRTServletRequest(WebApp webApp, String url, String servletPath, String remoteUser) throws Exception {
        this.webApp = webApp;
        this.url = new URL(url);
        this.servletPath = servletPath;
        this.remoteUser = remoteUser;
        if (this.url.getQuery() != null) {
            String[] pairs = this.url.getQuery().split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0) {
                    // Only the URL's query string fills the parameters, and a repeated name keeps
                    // its last value, whereas the servlet API's getParameter gives the first.
                    parameters.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                }
            }
        }
        proxy = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, this);
    }

    public HttpServletRequest getProxy() {
        return proxy;
    }

    public Object invoke(Object self, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("getRequestURL")) {
            return new StringBuffer(url.getProtocol() + "://" + url.getAuthority() + url.getPath());
        } else if (name.equals("getRequestURI")) {
            return url.getPath();
        } else if (name.equals("getContextPath")) {
            return webApp.getContextPath();
        } else if (name.equals("getServletPath")) {
            return servletPath;
        } else if (name.equals("getQueryString")) {
            return url.getQuery();
        } else if (name.equals("getParameter")) {
            return parameters.get(args[0]);
        } else if (name.equals("getMethod")) {
            // Always GET in this stub, where a real request gives the method it was sent with.
            return "GET";
        } else if (name.equals("getRemoteUser")) {
            return remoteUser;
        } else if (name.equals("getAttribute")) {
            return attributes.get(args[0]);
        } else if (name.equals("setAttribute")) {
            if (args[1] == null) {
                attributes.remove(args[0]);
            } else {
                attributes.put(args[0], args[1]);
            }
            return null;
        } else if (name.equals("removeAttribute")) {
            attributes.remove(args[0]);
            return null;
        } else if (name.equals("getAttributeNames")) {
            return Collections.enumeration(attributes.keySet());
        } else if (name.equals("getRequestDispatcher")) {
            return webApp.getRequestDispatcher((String) args[0]);
        } else if (name.equals("toString")) {
            return "GET " + url;
        } else if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(self));
        } else if (name.equals("equals")) {
            return Boolean.valueOf(self == args[0]);
        }
        // Every other request method, getParameterValues and getHeader among them, throws here
        // instead of answering as the servlet API requires.
        throw new UnsupportedOperationException("HttpServletRequest." + name + " (stand-in)");
    }
}
