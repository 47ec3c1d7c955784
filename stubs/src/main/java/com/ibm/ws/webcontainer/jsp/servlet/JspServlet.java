/*
 * Stand-in for WebSphere's JSP processor (a host program, not rebuilt): serves a .jsp path by
 * running the page's compiled servlet through the web application (an included page: the path
 * of the include).
 */
package com.ibm.ws.webcontainer.jsp.servlet;

import com.ibm.ws.webcontainer.webapp.WebApp;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspServlet extends HttpServlet {
    private final WebApp webApp;

    public JspServlet(WebApp webApp) {
        this.webApp = webApp;
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = (String) request.getAttribute("javax.servlet.include.servlet_path");
        if (path == null) {
            path = request.getServletPath();
        }
        Servlet page = webApp.getJspPage(path);
        if (page == null) {
            response.sendError(404);
            return;
        }
        webApp.invoke(page, request, response);
    }
}
