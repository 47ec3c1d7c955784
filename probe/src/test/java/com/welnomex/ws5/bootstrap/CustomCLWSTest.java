/*
 * Checks that CustomCLWS.InstrumentBcm extends the WebSphere preload check path with the probe's
 * monitored-classes directory and the server's classes directory. It also checks that the request
 * interceptor is loaded from the directories in ws.ext.dirs, and the method's printed output is
 * captured to confirm that.
 */
package com.welnomex.ws5.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnomex.wsportal.PortalTest;

import java.io.File;

import org.junit.Test;

public class CustomCLWSTest {
    @Test
    public void extendsCheckPathAndLoadsTheInterceptorFromTheExtDirs() throws Exception {
        System.setProperty("am.home", "/opt/am");
        System.setProperty("am.appserver", "was5");
        System.setProperty("was.install.root", "/opt/was");
        System.setProperty("ibm.websphere.preload.checkpath", "/opt/was/preload");
        // Points the extension directories at the built classes that the interceptor is loaded
        // from.
        System.setProperty("ws.ext.dirs", new File("../stubs/target/bcm-classes").getAbsolutePath());
        String printed = PortalTest.log(() -> {
            CustomCLWS.InstrumentBcm();
            return null;
        });
        String sep = File.separator;
        // The monitored directory for am.appserver was5 goes before the old check path and the
        // server's classes directory goes after it, all joined by the path separator.
        assertEquals("/opt/am" + sep + "lib" + sep + "monitored" + sep + "was5" + sep + File.pathSeparator + "/opt/was/preload"
                + File.pathSeparator + "/opt/was" + sep + "classes" + sep, System.getProperty("ibm.websphere.preload.checkpath"));
        assertTrue(printed, printed.contains("WSRequestInterceptor loaded by java.net.URLClassLoader"));
    }
}
