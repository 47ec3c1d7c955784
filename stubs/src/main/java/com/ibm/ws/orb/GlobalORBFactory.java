/*
 * Stand-in for WebSphere's factory of the server's ORB (the host's, not to be had).
 */
package com.ibm.ws.orb;

import com.ibm.CORBA.iiop.ORB;

public class GlobalORBFactory {
    private static final ORB ORB = new ORB();

    public static ORB globalORB() {
        return ORB;
    }
}
