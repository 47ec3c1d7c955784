/*
 * Starts the ws6 custom service through Ws6Server with one servlet that does nothing. It checks
 * the listener class names the service registers. It then serves the page before and after
 * shutdown to see recording turn on and off.
 */
package com.welnomex.ws6;

import static com.welnomex.ws5.ProbeServiceTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.webcontainer.util.WASSystem;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.probe.ProbeSystem;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The ws6 custom service, started and stopped as WebSphere 6 does it. */
public class ProbeServiceTest {

    /**
     * Does nothing, so any record of its requests comes from the probe's listeners.
     */
    public static class Hello extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    @Test
    public void startsTheProbeWhenTheServerRunsAndStopsItWithTheService() throws Exception {
        WebApp app = new WebApp("shop", "/shop");
        app.addServlet("/hello", new Hello());
        Ws6Server.start(app);
        assertTrue(ProbeSystem.getAppServer() instanceof WASServer);
        // The service registers its invocation and error listeners by class name as WASSystem
        // properties.
        assertEquals("com.welnomex.ws6.ProbeListener", WASSystem.getProperty("listeners.servlet.invocation"));
        assertEquals("com.welnomex.ws6.ProbeErrorListener", WASSystem.getProperty("listeners.servlet.error"));
        assertTrue(ProbeSystem.isProbeEnabled());
        assertTrue(serve("http://h:9080/shop/hello").contains("REQUEST HTTP /shop/hello"));
        // Shutting the service down disables the probe, and a later request leaves no REQUEST
        // record.
        Ws6Server.service.shutdown();
        assertFalse(ProbeSystem.isProbeEnabled());
        assertFalse(serve("http://h:9080/shop/hello").contains("REQUEST"));
    }
}
