/*
 * Stand-in for WebSphere's ORB (the host's, not to be had): the bootstrap port and the host that
 * the server's ORB listens on. The port comes from the system property
 * com.ibm.CORBA.BootstrapPort (default 2809), the host is this machine's name.
 */
package com.ibm.CORBA.iiop;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ORB {
    public int getBootstrapPort() {
        return Integer.getInteger("com.ibm.CORBA.BootstrapPort", 2809).intValue();
    }

    public String getLocalHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
