/*
 * Stand-in for ITCAM's BCM bootstrap (the maker's framework, not to be had): hands out the
 * service providers the toolkit has, by the name of their interface.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.util.HashMap;
import java.util.Map;

public class BcmBootstrap {
    private static final BcmBootstrap bootstrap = new BcmBootstrap();

    private final Map providers = new HashMap();

    public static BcmBootstrap getBcmBootstrap() {
        return bootstrap;
    }

    /** @return the provider of that interface, or null if the toolkit has none */
    public synchronized Object obtainServiceProvider(String interfaceName) {
        return providers.get(interfaceName);
    }
}
