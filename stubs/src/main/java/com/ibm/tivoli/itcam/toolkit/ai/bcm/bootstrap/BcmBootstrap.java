/*
 * Stand-in for ITCAM's BCM bootstrap (the maker's framework, not to be had): hands out the
 * service providers the toolkit has, by the name of their interface: here the native event
 * agent.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.dc.serviceprovider.EventAgentServiceProvider;
import com.ibm.tivoli.itcam.dc.serviceprovider.IEventAgentServiceProvider;

public class BcmBootstrap {
    private static final BcmBootstrap bootstrap = new BcmBootstrap();

    private Object eventAgent;

    public static BcmBootstrap getBcmBootstrap() {
        return bootstrap;
    }

    /** @return the provider of that interface, or null if the toolkit has none */
    public synchronized Object obtainServiceProvider(String interfaceName) {
        if (IEventAgentServiceProvider.class.getName().equals(interfaceName)) {
            if (eventAgent == null) {
                eventAgent = new EventAgentServiceProvider();
            }
            return eventAgent;
        }
        return null;
    }
}
