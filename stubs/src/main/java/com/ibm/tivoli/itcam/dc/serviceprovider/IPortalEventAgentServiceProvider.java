/*
 * Stand-in for ITCAM's portal event agent interface (the maker's framework, not to be had): the
 * native agent's view of the portal's requests.
 */
package com.ibm.tivoli.itcam.dc.serviceprovider;

public interface IPortalEventAgentServiceProvider extends IEventAgentServiceProvider {
    int getServletDepth();

    void pushMonitoredMethodToNative(byte labelType, String signature);
}
