/*
 * Stand-in for WebSphere's SecurityHelper (a host program, not rebuilt): tells whether the
 * server runs with global security. The stand-in server runs without it.
 */
package com.ibm.ws.management.util;

public class SecurityHelper {
    private static final SecurityHelper helper = new SecurityHelper();

    public static SecurityHelper getHelper() {
        return helper;
    }

    public boolean isSecurityEnabled() {
        return false;
    }
}
