/*
 * Starts the ws6 probe on a server with the personalization and transformation install paths set.
 * It then checks the monitored methods the portal event agent prints and the platform reported.
 * Finally it checks that the portal PMI thread runs until the service shuts down.
 */
package com.welnomex.ws6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.wsportal.MonitoredMethods;
import com.welnomex.wsportal.PortalPmi;
import com.welnomex.wsportal.PortalTest;

import org.junit.Test;

/** On a portal server (its personalization and transformation installed) the ws6 probe also runs the portal's PMI. */
public class PortalStartTest {

    @Test
    public void startsThePortalsPmiWithTheProbeAndEndsItWithTheService() throws Exception {
        System.setProperty("pzn.root.dir", "/opt/wps/pzn");
        System.setProperty("com.ibm.transform.installpath", "/opt/wps/transform");
        String log = PortalTest.log(() -> {
            // No input lines are given, so only the web application is set up; the captured output
            // holds the portal event agent's lines.
            Ws6Server.start(new WebApp("wps", "/wps"));
            return null;
        });
        // Counts occurrences of the monitored-method line: splitting on it yields one more piece
        // than there are matches, so there is one line per MonitoredMethods.byteMap entry.
        assertEquals(log, MonitoredMethods.byteMap.size(), log.split("\\[portal event agent\\] monitored method ").length - 1);
        // The portal mark P follows WS in the platform string.
        assertEquals("WS,P", ProbeSystem.getAppServer().getAppServerPlatform());
        assertTrue(PortalPmi.getInstance().isAlive());
        Ws6Server.service.shutdown();
        // Waits at most 5 seconds for the thread to end before checking.
        PortalPmi.getInstance().join(5000);
        assertFalse(PortalPmi.getInstance().isAlive());
    }
}
