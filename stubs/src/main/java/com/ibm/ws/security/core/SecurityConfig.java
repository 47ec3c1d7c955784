/*
 * Stand-in for WebSphere's security configuration (a host program, not rebuilt): the values of
 * the server's security settings, which the stand-in server takes from its JVM's settings
 * (system properties such as security.serverId).
 */
package com.ibm.ws.security.core;

public class SecurityConfig {
    private static final SecurityConfig config = new SecurityConfig();

    public static SecurityConfig getConfig() {
        return config;
    }

    public Object getValue(String key) {
        return System.getProperty(key);
    }
}
