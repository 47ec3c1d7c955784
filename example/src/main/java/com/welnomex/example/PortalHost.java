package com.welnomex.example;

import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.SRTServletRequest;
import com.ibm.ws.webcontainer.srt.SRTServletResponse;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws5.WSRequestProcessor;
import com.welnomex.wsportal.PortalPmi;

import java.util.HashMap;
import java.util.Map;

/**
 * WebSphere Portal's part (not rebuilt): the calls its instrumented code makes to the probe while
 * it serves: two logins (20 and 40 ms) and an access control check timed by PortalPmi, a
 * portlet whose JSP the servlet hooks report, a theme JSP included by the portal's servlet
 * outside any portlet; then it waits for the next publishing of the portal's PMI data.
 */
public class PortalHost {

    /** Two logins (20 and 40 ms) and an access control check (5 ms), timed by PortalPmi. */
    static void timeLoginsAndAccessCheck(PortalPmi pmi) throws InterruptedException {
        long[] logins = {20, 40};
        for (int i = 0; i < logins.length; i++) {
            long start = pmi.doPreLogin();
            Thread.sleep(logins[i]);
            pmi.doPostLogin(start);
        }
        long start = pmi.doPreAuthorization();
        Thread.sleep(5);
        pmi.doPostAuthorization(start);
    }

    static void makePortalCalls(String webGroup) throws Exception {
        PortalPmi pmi = PortalPmi.getInstance();
        timeLoginsAndAccessCheck(pmi);

        WebApp webApp = WebContainer.getWebContainer().getWebGroup(webGroup).getWebApp();
        String url = "http://localhost:9080" + webApp.getContextPath() + "/portal/weather";
        pmi.enterPortlet(url, "Weather", "com.example.WeatherPortlet", "alice");
        servletHooks(webApp, url, "com.ibm.ws.webcontainer.jsp.servlet.JspServlet");
        pmi.exitPortlet("Weather");
        servletHooks(webApp, url, "com.ibm.wps.engine.Servlet", "com.ibm.ws.webcontainer.jsp.servlet.JspServlet");

        Thread.sleep(ProbeSystem.getIntegerProperty("portal.publishing.frequency", 60000) + 500);
    }

    /** The servlet hooks of servlets that run one inside the other on one request. */
    static void servletHooks(WebApp webApp, String url, String... servletClassNames) throws Exception {
        Map params = new HashMap();
        params.put("request", new SRTServletRequest(webApp, url, "/portal/weather", "alice").getProxy());
        params.put("response", new SRTServletResponse().getProxy());
        for (int i = 0; i < servletClassNames.length; i++) {
            params.put("servletclsName", servletClassNames[i]);
            WSRequestProcessor.beforeSERVLETRequest(servletClassNames[i], "service", params);
        }
        for (int i = servletClassNames.length - 1; i >= 0; i--) {
            params.put("servletclsName", servletClassNames[i]);
            WSRequestProcessor.afterSERVLETRequest(servletClassNames[i], "service", params);
        }
    }
}
