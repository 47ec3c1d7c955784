/*
 * Stand-in for WebSphere's web container (a host program, not rebuilt): the web groups deployed
 * in the server, and the serving of a request, on the caller's thread, by the web application
 * whose context root the URL names.
 */
package com.ibm.ws.webcontainer;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.webcontainer.srt.SRTServletRequest;
import com.ibm.ws.webcontainer.srt.SRTServletResponse;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.ObjectName;

public class WebContainer {
    private static final WebContainer container = new WebContainer();

    private final Map webGroups = new LinkedHashMap();
    private final Configuration configuration = new Configuration();

    public static WebContainer getWebContainer() {
        return container;
    }

    public synchronized Enumeration getWebGroupNames() {
        return Collections.enumeration(new java.util.ArrayList(webGroups.keySet()));
    }

    public synchronized WebGroup getWebGroup(String name) {
        return (WebGroup) webGroups.get(name);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** Deploys and starts a web application as a web group of its name. */
    public synchronized void addWebGroup(WebApp webApp) {
        webGroups.put(webApp.getServletContextName(), new WebGroup(webApp));
        webApp.start();
    }

    /**
     * Serves a GET of that URL for that user (null: not logged in).
     * @return the response, with its status and body
     */
    public SRTServletResponse service(String url, String remoteUser) throws Exception {
        URL u = new URL(url);
        SRTServletResponse response = new SRTServletResponse();
        WebApp webApp = null;
        synchronized (this) {
            for (Iterator it = webGroups.values().iterator(); it.hasNext();) {
                WebApp app = ((WebGroup) it.next()).getWebApp();
                if (u.getPath().startsWith(app.getContextPath() + "/")) {
                    webApp = app;
                }
            }
        }
        if (webApp == null) {
            response.getProxy().sendError(404);
            return response;
        }
        String servletPath = u.getPath().substring(webApp.getContextPath().length());
        SRTServletRequest request = new SRTServletRequest(webApp, url, servletPath, remoteUser);
        try {
            webApp.dispatch(servletPath, request.getProxy(), response.getProxy());
        } catch (Throwable t) {
            response.getProxy().sendError(500, t.toString());
        }
        return response;
    }

    /** The web container's settings: its thread pool, and the server it belongs to. */
    public static class Configuration {
        private final ThreadPool threadPool = new ThreadPool();

        public ThreadPool getThreadPool() {
            return threadPool;
        }

        public Object getServer() {
            return AdminServiceFactory.getAdminService() == null ? null : AdminServiceFactory.getAdminService().getLocalServer();
        }
    }

    /** The web container's thread pool: the server's ThreadPool MBean named WebContainer. */
    public static class ThreadPool {
        public int getValueMaximumSize() throws Exception {
            Iterator pools = AdminServiceFactory.getAdminService().queryNames(new ObjectName("WebSphere:type=ThreadPool,name=WebContainer,*"), null).iterator();
            if (!pools.hasNext()) {
                throw new IllegalStateException("no web container thread pool");
            }
            return ((Integer) ManagementFactory.getPlatformMBeanServer().getAttribute((ObjectName) pools.next(), "maximumSize")).intValue();
        }
    }
}
