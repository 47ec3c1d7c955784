package com.welnomex.example;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws6.WSRequestProcessor;
import com.welnomex.wsportal.PortalPmi;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebSphere Portal's servlet on WebSphere 6 (not rebuilt), as its instrumented code calls the
 * ws6 probe while it serves a page (example/ws6-portal.properties): two logins (20 and 40 ms)
 * and an access control check timed by PortalPmi, a portlet whose JSP the portal's JspServlet
 * runs (the servlet hooks); then the run waits for the next publishing of the portal's PMI data.
 */
public class WebSphere6Portal extends HttpServlet {
    static final String JSP_SERVLET = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";

    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        try {
            PortalPmi pmi = PortalPmi.getInstance();
            PortalHost.timeLoginsAndAccessCheck(pmi);

            pmi.enterPortlet(req.getRequestURL().toString(), "Weather", "com.example.WeatherPortlet", req.getRemoteUser());
            WSRequestProcessor.beforeSERVLETRequest(JSP_SERVLET, "service", req, resp, JSP_SERVLET);
            WSRequestProcessor.afterSERVLETRequest(JSP_SERVLET, "service", req, resp, JSP_SERVLET);
            pmi.exitPortlet("Weather");

            Thread.sleep(ProbeSystem.getIntegerProperty("portal.publishing.frequency", 60000) + 500);
        } catch (InterruptedException e) {
            throw new ServletException(e);
        }
    }
}
