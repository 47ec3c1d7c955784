package com.welnomex.example;

import java.io.File;
import java.nio.file.Files;

/**
 * WebSphere's bootstrap part (not rebuilt): sets the system properties the server sets at start
 * to folders made here, with the BCM engine's classes (argument 1) on ws.ext.dirs, calls
 * CustomCLWS.InstrumentBcm() and prints the resulting preload check path.
 */
public class BcmBootstrapHost {
    public static void main(String[] args) throws Exception {
        File root = Files.createTempDirectory("was").toFile();
        File amHome = new File(root, "am");
        File wasRoot = new File(root, "WebSphere/AppServer");
        new File(amHome, "lib/monitored/was5").mkdirs();
        new File(wasRoot, "classes").mkdirs();
        System.setProperty("am.home", amHome.getPath());
        System.setProperty("am.appserver", "was5");
        System.setProperty("was.install.root", wasRoot.getPath());
        System.setProperty("ibm.websphere.preload.checkpath", new File(wasRoot, "lib/preload").getPath());
        System.setProperty("ws.ext.dirs", new File(wasRoot, "lib/ext").getPath() + File.pathSeparator
                + new File(args.length > 0 ? args[0] : "stubs/target/bcm-classes").getAbsolutePath());

        Class.forName("com.welnomex.ws5.bootstrap.CustomCLWS").getMethod("InstrumentBcm").invoke(null);

        System.out.println("ibm.websphere.preload.checkpath = " + System.getProperty("ibm.websphere.preload.checkpath"));
    }
}
