/*
 * Sets up a portal server once for all tests: the native probe library, a temporary am.home with
 * datacollector settings, the portal platform property, one web application and the ws5 custom
 * service. The service's start output is kept in startLog. The tests run in name order because
 * they share the service and the PortalPmi thread: a checks the start, b and c use the running
 * thread, and d shuts the service down last. The log helper captures System.out around a call, and
 * other test classes use it too.
 */
package com.welnomex.wsportal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.ws.management.Server;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.SRTServletRequest;
import com.ibm.ws.webcontainer.srt.SRTServletResponse;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.ws5.WSRequestProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ws5 probe on a portal server (appserver.platform "wps"), with the native portal event agent. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {

    public static class Hello extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    /**
     * The class name the JSP servlet hooks are called with in test c.
     */
    static final String JSP_SERVLET = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";
    static Server server;
    static CustomService service;
    static WebApp webApp = new WebApp("portal", "/wps");
    /**
     * Output printed while the server turned running, read by test a.
     */
    static String startLog;

    @BeforeClass
    public static void startPortalServer() throws Exception {
        System.load(new File("../stubs/target/libwelnomexprobe.so").getAbsolutePath());
        File amHome = Files.createTempDirectory("am").toFile();
        new File(amHome, "etc").mkdir();
        // Sets mod level 2 and publishing frequency 300, and switches portal PMI authorization
        // off; test b relies on the last setting.
        try (FileWriter w = new FileWriter(new File(amHome, "etc/datacollector.properties"))) {
            w.write("am.mod.level=2\nportal.publishing.frequency=300\nportal.pmi.authorization.enable=false\n");
        }
        System.setProperty("am.home", amHome.getPath());
        System.setProperty("appserver.platform", "wps");
        System.setProperty("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
        HashMap attributes = new HashMap();
        attributes.put("name", "portal1");
        server = new Server(attributes);
        AdminServiceFactory.setAdminService(new AdminService("c", "n", "portal1", "UnManagedProcess", server));
        webApp.addServlet("/hello", new Hello());
        WebContainer.getWebContainer().addWebGroup(webApp);
        service = (CustomService) Class.forName("com.welnomex.ws5.ProbeService").getDeclaredConstructor().newInstance();
        service.initialize(new Properties());
        startLog = log(() -> {
            // Only the switch to running is captured, so startLog holds what the probe printed as
            // it started.
            server.stateChanged("j2ee.state.running");
            return null;
        });
    }

    /**
     * Swaps System.out for an autoflushing buffer while the call runs and restores the previous
     * stream in finally, even when the call throws. Each nested use restores the stream it
     * replaced. The captured text is returned in the default charset.
     */
    public static String log(Callable calls) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            calls.call();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    @Test
    public void a_thePortalStartPushesTheMonitoredMethodsAndStartsThePortalPmi() throws Exception {
        // Each entry prints as key: value on its own line.
        for (Iterator it = MonitoredMethods.byteMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            assertTrue(startLog, startLog.contains("[portal event agent] monitored method " + e.getKey() + ": " + e.getValue() + "\n"));
        }
        assertTrue(startLog, startLog.contains("monitored method 20: com.ibm.wps.pe.pc.std.PortletContainerImpl.performEventPhase\n"));
        assertTrue(PortalPmi.getInstance().isAlive());
        // A request served after start is recorded.
        String served = log(() -> WebContainer.getWebContainer().service("http://h/wps/hello", null));
        assertTrue(served, served.contains("REQUEST HTTP /wps/hello"));
    }

    @Test
    public void b_eachIntervalSendsTheCountsAndAveragesOfWhatTheSettingsSwitchOnOnceAndClearsThem() throws Exception {
        final PortalPmi pmi = PortalPmi.getInstance();
        String sent = log(() -> {
            // Passing back the pre-login value lowered by 20 and 40 makes the two logins last
            // about 20 and 40 ms. Their average, (20 + 40) / 2 = 30, can reach 31 with the real
            // time elapsed.
            pmi.doPostLogin(pmi.doPreLogin() - 20);
            pmi.doPostLogin(pmi.doPreLogin() - 40);
            pmi.doPostAuthorization(pmi.doPreAuthorization() - 10);
            // The wait lets the publishing interval send what was counted.
            Thread.sleep(800);
            return null;
        });
        // Exactly one line is expected. The authorization timing is counted but not sent, because
        // the settings switch portal PMI authorization off.
        assertTrue(sent, sent.matches("(?s)\\[portal event agent\\] login: count=2 average=3[01] ms\n"));
    }

    @Test
    public void c_aJspIsReportedInsideAPortletOnlyWhereTheAgentSeesAServletDepth() throws Exception {
        final String url = "http://h/wps/portal/news";
        String inPortlet = log(() -> {
            // Inside a portlet, the JSP servlet's hooks alone produce a REQUEST record.
            PortalPmi.getInstance().enterPortlet(url, "News", "NewsPortlet", "ann");
            hooks(url, JSP_SERVLET);
            PortalPmi.getInstance().exitPortlet("News");
            return null;
        });
        assertTrue(inPortlet, inPortlet.contains("REQUEST HTTP /wps/portal/news [servlet=" + JSP_SERVLET));
        // With no portlet entered and the JSP nested inside the portal engine servlet, nothing is
        // recorded.
        String outside = log(() -> hooks(url, "com.ibm.wps.engine.Servlet", JSP_SERVLET));
        assertFalse(outside, outside.contains("REQUEST"));
    }

    /**
     * Calls beforeSERVLETRequest for each servlet from outer to inner, then afterSERVLETRequest
     * from inner to outer, as nested service calls would. It reuses one params map, setting
     * servletclsName before each call. It returns null so it can serve as a Callable body.
     */
    static Object hooks(String url, String... servlets) throws Exception {
        Map params = new HashMap();
        params.put("request", new SRTServletRequest(webApp, url, "/portal", "ann").getProxy());
        params.put("response", new SRTServletResponse().getProxy());
        for (int i = 0; i < servlets.length; i++) {
            params.put("servletclsName", servlets[i]);
            WSRequestProcessor.beforeSERVLETRequest(servlets[i], "service", params);
        }
        for (int i = servlets.length - 1; i >= 0; i--) {
            params.put("servletclsName", servlets[i]);
            WSRequestProcessor.afterSERVLETRequest(servlets[i], "service", params);
        }
        return null;
    }

    @Test
    public void d_theProbesShutdownEndsThePortalPmiThread() throws Exception {
        // Shutting the service down ends the PortalPmi thread; join waits at most 2 seconds.
        service.shutdown();
        PortalPmi.getInstance().join(2000);
        assertFalse(PortalPmi.getInstance().isAlive());
    }
}
