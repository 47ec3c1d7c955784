package com.welnomex.ws5.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class CustomCLWSTest {
    @Test
    public void extendsCheckPathAndLoadsTheInterceptorFromTheExtDirs() {
        System.setProperty("am.home", "/opt/am");
        System.setProperty("am.appserver", "was5");
        System.setProperty("was.install.root", "/opt/was");
        System.setProperty("ibm.websphere.preload.checkpath", "/opt/was/preload");
        System.setProperty("ws.ext.dirs", new File("../stubs/target/bcm-classes").getAbsolutePath());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            CustomCLWS.InstrumentBcm();
        } finally {
            System.setOut(out);
        }
        String sep = File.separator;
        assertEquals("/opt/am" + sep + "lib" + sep + "monitored" + sep + "was5" + sep + File.pathSeparator + "/opt/was/preload"
                + File.pathSeparator + "/opt/was" + sep + "classes" + sep, System.getProperty("ibm.websphere.preload.checkpath"));
        assertTrue(printed.toString(), printed.toString().contains("WSRequestInterceptor loaded by java.net.URLClassLoader"));
    }
}
