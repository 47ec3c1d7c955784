/*
 * Plain stand-in for the byte-code instrumentation engine (BCM) that CustomCLWS loads from the
 * jars and folders of ws.ext.dirs; the engine itself is not rebuilt. It is built apart from the
 * other stand-ins (target/bcm-classes) so that it is found only there. Its constructor reports
 * that it was loaded, and by which class loader.
 */
package com.welnomex.bcm.websphere;

public class WSRequestInterceptor {
    public WSRequestInterceptor() {
        System.out.println("BCM: " + getClass().getName() + " loaded by " + getClass().getClassLoader().getClass().getName()
                + " from " + getClass().getProtectionDomain().getCodeSource().getLocation());
    }
}
