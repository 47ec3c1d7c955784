/*
 * Starts a stubbed WebSphere server once for the class, creates the ws5 probe service by name as a
 * CustomService, and serves requests through a web container holding three servlets to check what
 * the probe logs. The running state change on the server is what is expected to bring the probe
 * up. Tests run in name order because the last one shuts the service down, after which nothing is
 * recorded.
 */
package com.welnomex.ws5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.ws.management.Server;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.util.WASSystem;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.wsportal.PortalTest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ws5 custom service, started and stopped as WebSphere does it, timing the requests it serves. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProbeServiceTest {

    /**
     * Registered as page.jsp; including part.jsp gives its request a nested HTTP child.
     */
    public static class Page extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            req.getRequestDispatcher("/part.jsp").include(req, resp);
        }
    }

    /**
     * Registered as part.jsp; it writes nothing and exists to be timed as the included child.
     */
    public static class Part extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    /**
     * Always throws, giving a request the probe must mark FAILED with the exception and its
     * message.
     */
    public static class Failing extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            throw new IllegalStateException("no stock");
        }
    }

    /**
     * Shared by all tests: the server whose state change starts the probe, and the service the
     * last test shuts down.
     */
    static Server server;
    static CustomService service;

    @BeforeClass
    public static void startServer() throws Exception {
        // System.load needs an absolute path, so the stub build's native library is resolved
        // against the working directory, which must have ../stubs/target beside it.
        System.load(new File("../stubs/target/libwelnomexprobe.so").getAbsolutePath());
        // JNDI lookups go through the WebSphere naming factory.
        System.setProperty("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
        HashMap attributes = new HashMap();
        attributes.put("name", "srv");
        server = new Server(attributes);
        // The admin service names cell c, node n and process srv, matching the server's name
        // attribute.
        AdminServiceFactory.setAdminService(new AdminService("c", "n", "srv", "UnManagedProcess", server));
        WebApp app = new WebApp("shop", "/shop");
        // Both pages are registered as JSP pages, so the include in Page reaches Part.
        app.addJspPage("/page.jsp", new Page());
        app.addJspPage("/part.jsp", new Part());
        app.addServlet("/buy", new Failing());
        WebContainer.getWebContainer().addWebGroup(app);
        // The service is loaded by name through its no-argument constructor and then driven only
        // through the CustomService interface.
        service = (CustomService) Class.forName("com.welnomex.ws5.ProbeService").getDeclaredConstructor().newInstance();
        service.initialize(new Properties());
        // The probe is expected to be running once the server reports this state; test c checks
        // that.
        server.stateChanged("j2ee.state.running");
    }

    /** Serves the URL for the user ann; returns what the probe logged meanwhile. */
    public static String serve(String url) throws Exception {
        return PortalTest.log(() -> WebContainer.getWebContainer().service(url, "ann"));
    }

    @Test
    public void a_timesARequestWithTheJspItIncludes() throws Exception {
        // The query string is logged apart from the URL, together with the user ann that serve
        // passes.
        String log = serve("http://h:9080/shop/page.jsp?x=1");
        // The page is the REQUEST and the included part, logged under the outer path, is its
        // child; Pattern.quote keeps the $ in nested class names literal.
        assertTrue(log, log.matches("(?s).*REQUEST HTTP /shop/page.jsp \\[servlet=" + Pattern.quote(Page.class.getName())
                + " url=http://h:9080/shop/page.jsp query=x=1 user=ann\\] [0-9.]+ ms\n"
                + "    HTTP /shop/page.jsp \\[servlet=" + Pattern.quote(Part.class.getName()) + " .*\\] [0-9.]+ ms\n"));
    }

    @Test
    public void b_marksTheRequestOfAFailedServletFailed() throws Exception {
        // serve is expected to return normally even though the servlet throws.
        String log = serve("http://h:9080/shop/buy");
        assertTrue(log, log.contains("REQUEST HTTP /shop/buy [servlet=" + Failing.class.getName()));
        // The failure follows the time, with the exception class and message.
        assertTrue(log, log.contains(" ms FAILED: java.lang.IllegalStateException: no stock"));
    }

    @Test
    public void c_startsWithTheServerAndStopsWithIt() throws Exception {
        // The probe is expected to have picked the WAS server adapter and set its servlet
        // listeners as web container properties.
        assertTrue(ProbeSystem.getAppServer() instanceof WASServer);
        assertEquals("com.welnomex.ws5.ProbeListener", WASSystem.getProperty("listeners.servlet.invocation"));
        assertEquals("com.welnomex.ws5.ProbeErrorListener", WASSystem.getProperty("listeners.servlet.error"));
        assertTrue(ProbeSystem.isProbeEnabled());
        // Shutdown must disable the probe; as the last test by name, it leaves the earlier ones
        // running with the probe on.
        service.shutdown();
        assertFalse(ProbeSystem.isProbeEnabled());
        // With the probe off, a served page logs no REQUEST line.
        assertFalse(serve("http://h:9080/shop/page.jsp").contains("REQUEST"));
    }
}
