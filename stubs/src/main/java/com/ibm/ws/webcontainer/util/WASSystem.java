/*
 * Stand-in for WebSphere's WASSystem (a host program, not rebuilt): the web container's own
 * properties. "listeners.servlet.invocation" and "listeners.servlet.error" name (comma
 * separated) the listener classes each web application creates when it starts. Only the
 * container reads them; the server's native layer hands the table itself to whoever asks.
 */
package com.ibm.ws.webcontainer.util;

import java.util.Properties;

public class WASSystem {
    private static final Properties properties = new Properties();

    public static String getProperty(String name) {
        return properties.getProperty(name, "");
    }
}
