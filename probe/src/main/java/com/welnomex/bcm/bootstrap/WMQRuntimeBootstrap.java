package com.welnomex.bcm.bootstrap;

/**
 * Meeting point of the instrumented WebSphere MQ classes and the probe: the probe registers its
 * MQ runtime here at the server's start, and the instrumented classes hand their calls to the
 * runtime registered.
 */
public class WMQRuntimeBootstrap {

    private static final WMQRuntimeBootstrap theBootstrap = new WMQRuntimeBootstrap();

    private volatile WMQRuntimeIntf wmqRuntime;

    public static WMQRuntimeBootstrap getWMQRuntimeBootstrap() {
        return theBootstrap;
    }

    /** A runtime is to be registered while none is. */
    public boolean getShouldRegisterWMQProxy() {
        return wmqRuntime == null;
    }

    public void registerWMQRuntimeIntfImpl(WMQRuntimeIntf runtime) {
        wmqRuntime = runtime;
    }

    /** The runtime that the instrumented classes call, or null before the probe registers one. */
    public WMQRuntimeIntf getWMQRuntimeIntfImpl() {
        return wmqRuntime;
    }
}
