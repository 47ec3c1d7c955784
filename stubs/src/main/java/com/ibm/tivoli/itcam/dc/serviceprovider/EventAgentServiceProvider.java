/*
 * Stand-in for ITCAM's native event agent (the maker's framework, not to be had): its calls go
 * to the native library stand-in (stubs/native), which the server has loaded.
 */
package com.ibm.tivoli.itcam.dc.serviceprovider;

public class EventAgentServiceProvider implements IPortalEventAgentServiceProvider {
    public native int getServletDepth();

    public native void pushMonitoredMethodToNative(byte labelType, String signature);
}
