package com.welnomex.probe;

import com.welnomex.command.CommandAgent;

/**
 * The RMI/IIOP requests of the current thread: a request that the server's ORB serves on this
 * thread (a request of its own, or nested in the one the thread serves), and a request that this
 * thread makes to another server (a sub-request of the thread's request), each named after the
 * operation and the interceptor that saw it.
 */
public class ThreadManager {

    public static void startIIOPServerRequest(String className, String methodName) {
        CommandAgent.beginSubRequest("IIOP-server", methodName, className);
    }

    public static void finishIIOPServerRequest() {
        CommandAgent.endSubRequest("IIOP-server");
    }

    public static void startIIOPClientRequest(String className, String methodName) {
        CommandAgent.beginSubRequest("IIOP-client", methodName, className);
    }

    public static void finishIIOPClientRequest() {
        CommandAgent.endSubRequest("IIOP-client");
    }
}
