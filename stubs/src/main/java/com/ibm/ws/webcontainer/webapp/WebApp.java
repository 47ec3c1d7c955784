/*
 * Stand-in for WebSphere's web application (a host program, not rebuilt): the ServletContext of
 * a web module, with its servlets (by servlet path) and compiled JSP pages (by .jsp path, served
 * through the JspServlet), and the event source that tells its listeners of each servlet it
 * runs: start, error (once, for the servlet that failed), finish. When it starts it creates the
 * listeners that the container's properties (WASSystem) name.
 */
package com.ibm.ws.webcontainer.webapp;

import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.websphere.servlet.event.ServletErrorEvent;
import com.ibm.websphere.servlet.event.ServletErrorListener;
import com.ibm.websphere.servlet.event.ServletInvocationEvent;
import com.ibm.websphere.servlet.event.ServletInvocationListener;
import com.ibm.ws.webcontainer.jsp.servlet.JspServlet;
import com.ibm.ws.webcontainer.util.WASSystem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebApp implements ServletContext, ServletContextEventSource {
    private static final String ERROR_REPORTED = "com.ibm.ws.webcontainer.errorReported";

    private final String name;
    private final String contextPath;
    private final Map servlets = new Hashtable();
    private final Map jspPages = new Hashtable();
    private final Map attributes = new Hashtable();
    private final List invocationListeners = new CopyOnWriteArrayList();
    private final List errorListeners = new CopyOnWriteArrayList();
    private final JspServlet jspServlet = new JspServlet(this);

    public WebApp(String name, String contextPath) {
        this.name = name;
        this.contextPath = contextPath;
        attributes.put(ServletContextEventSource.ATTRIBUTE_NAME, this);
    }

    /** Maps a servlet to that servlet path. */
    public void addServlet(String servletPath, Servlet servlet) throws ServletException {
        servlet.init(config(servlet));
        servlets.put(servletPath, servlet);
    }

    /** Adds the compiled page of the JSP at that path. */
    public void addJspPage(String path, Servlet page) throws ServletException {
        page.init(config(page));
        jspPages.put(path, page);
    }

    public Servlet getJspPage(String path) {
        return (Servlet) jspPages.get(path);
    }

    /** Creates the listeners the container's properties name. */
    public void start() {
        String[] names = (WASSystem.getProperty("listeners.servlet.invocation") + "," + WASSystem.getProperty("listeners.servlet.error")).split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().length() == 0) {
                continue;
            }
            try {
                Object listener = Class.forName(names[i].trim()).getDeclaredConstructor().newInstance();
                if (listener instanceof ServletInvocationListener) {
                    addServletInvocationListener((ServletInvocationListener) listener);
                }
                if (listener instanceof ServletErrorListener) {
                    addServletErrorListener((ServletErrorListener) listener);
                }
            } catch (Exception e) {
                log("listener " + names[i] + " not created", e);
            }
        }
    }

    /** Serves a request with the servlet of that path (a .jsp path: with the JspServlet). */
    public void dispatch(String path, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Servlet servlet = path.endsWith(".jsp") && jspPages.containsKey(path) ? jspServlet : (Servlet) servlets.get(path);
        if (servlet == null) {
            response.sendError(404);
            return;
        }
        invoke(servlet, request, response);
    }

    /** Runs a servlet and tells the listeners. */
    public void invoke(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletInvocationEvent event = new ServletInvocationEvent(this, servlet.getClass().getName(), request, response);
        for (int i = 0; i < invocationListeners.size(); i++) {
            ((ServletInvocationListener) invocationListeners.get(i)).onServletStartService(event);
        }
        try {
            servlet.service(request, response);
        } catch (Throwable t) {
            if (request.getAttribute(ERROR_REPORTED) != t) {
                request.setAttribute(ERROR_REPORTED, t);
                ServletErrorEvent error = new ServletErrorEvent(this, t);
                for (int i = 0; i < errorListeners.size(); i++) {
                    ((ServletErrorListener) errorListeners.get(i)).onServletServiceError(error);
                }
            }
            throw t;
        } finally {
            for (int i = 0; i < invocationListeners.size(); i++) {
                ((ServletInvocationListener) invocationListeners.get(i)).onServletFinishService(event);
            }
        }
    }

    public void addServletInvocationListener(ServletInvocationListener listener) {
        invocationListeners.add(listener);
    }

    public void addServletErrorListener(ServletErrorListener listener) {
        errorListeners.add(listener);
    }

    private ServletConfig config(final Servlet servlet) {
        final ServletContext context = this;
        return new ServletConfig() {
            public String getServletName() {
                // Gives the class name, not a declared servlet name, and init parameters are
                // always absent.
                return servlet.getClass().getName();
            }

            public ServletContext getServletContext() {
                return context;
            }

            public String getInitParameter(String name) {
                return null;
            }

            public Enumeration getInitParameterNames() {
                return Collections.emptyEnumeration();
            }
        };
    }

    public RequestDispatcher getRequestDispatcher(final String path) {
        return new RequestDispatcher() {
            public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
                // Forward here neither clears buffered output nor changes the request's paths or
                // forward attributes, as the servlet API's forward does.
                dispatch(path, (HttpServletRequest) request, (HttpServletResponse) response);
            }

            public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
                Object outer = request.getAttribute("javax.servlet.include.servlet_path");
                // Only the servlet_path include attribute is set, while the servlet API also sets
                // request_uri, context_path, path_info and query_string for an include.
                request.setAttribute("javax.servlet.include.servlet_path", path);
                try {
                    dispatch(path, (HttpServletRequest) request, (HttpServletResponse) response);
                } finally {
                    request.setAttribute("javax.servlet.include.servlet_path", outer);
                }
            }
        };
    }

    public String getServletContextName() {
        return name;
    }

    public String getContextPath() {
        return contextPath;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(attributes.keySet());
    }

    public void setAttribute(String name, Object value) {
        // A null value makes the Hashtable throw NullPointerException, where the servlet API
        // treats it as removeAttribute.
        attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public void log(String msg) {
        System.err.println("[WebApp " + name + "] " + msg);
    }

    public void log(Exception e, String msg) {
        log(msg, e);
    }

    public void log(String msg, Throwable t) {
        // Prints only the throwable's toString to standard error, with no stack trace as the
        // servlet API asks for.
        log(msg + ": " + t);
    }

    public String getServerInfo() {
        return "WebSphere Application Server stand-in";
    }

    public int getMajorVersion() {
        // A fixed 2.5 version.
        return 2;
    }

    public int getMinorVersion() {
        return 5;
    }

    public ServletContext getContext(String uripath) {
        // From here on, other contexts, MIME types, resources, real paths and named dispatchers
        // always give null in this stub, where a real container looks them up.
        return null;
    }

    public String getMimeType(String file) {
        return null;
    }

    public Set getResourcePaths(String path) {
        return null;
    }

    public URL getResource(String path) {
        return null;
    }

    public InputStream getResourceAsStream(String path) {
        return null;
    }

    public RequestDispatcher getNamedDispatcher(String name) {
        return null;
    }

    public Servlet getServlet(String name) {
        return null;
    }

    public Enumeration getServlets() {
        return Collections.emptyEnumeration();
    }

    public Enumeration getServletNames() {
        return Collections.emptyEnumeration();
    }

    public String getRealPath(String path) {
        return null;
    }

    public String getInitParameter(String name) {
        return null;
    }

    public Enumeration getInitParameterNames() {
        return Collections.emptyEnumeration();
    }
}
