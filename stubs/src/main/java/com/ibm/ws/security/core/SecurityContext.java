/*
 * Stand-in for WebSphere's security context (a host program, not rebuilt): runs an action as
 * the server itself; the stand-in server has no other identity to switch from.
 */
package com.ibm.ws.security.core;

import java.security.PrivilegedExceptionAction;

public class SecurityContext {
    public static Object runAsSystem(PrivilegedExceptionAction action) throws Exception {
        return action.run();
    }
}
