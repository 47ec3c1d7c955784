/*
 * Stand-in for WebSphere's ORB (the host's, not to be had): the bootstrap port and the host that
 * the server's ORB listens on (the port from the system property com.ibm.CORBA.BootstrapPort,
 * default 2809; the host is this machine's name), and its part in a remote call: the portable
 * interceptors that the ORB's initializers register, called as a request leaves, arrives, is
 * answered and its reply comes back, with the service contexts the request carries from the
 * calling ORB to the serving ORB, which serves it on a thread of its own.
 */
package com.ibm.CORBA.iiop;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ORB {
    private final List clientInterceptors = new ArrayList();
    private final List serverInterceptors = new ArrayList();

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

    /** Registers a client and/or server request interceptor, as an ORB initializer does. */
    public void addInterceptor(Interceptor interceptor) {
        if (interceptor instanceof ClientRequestInterceptor) {
            clientInterceptors.add(interceptor);
        }
        if (interceptor instanceof ServerRequestInterceptor) {
            serverInterceptors.add(interceptor);
        }
    }

    /**
     * Calls that operation on an object that the ORB server serves (this ORB itself: a local
     * call) and returns what its servant answers, or throws what it throws.
     */
    public Object invoke(final String operation, final ORB server, final Callable servant) throws Exception {
        ObjectImpl target = new ObjectImpl() {
            public String[] _ids() {
                return new String[] {"IDL:omg.org/CORBA/Object:1.0"};
            }

            public boolean _is_local() {
                return server == ORB.this;
            }
        };
        final Map contexts = new HashMap();
        ClientRequestInfo request = (ClientRequestInfo) requestInfo(ClientRequestInfo.class, operation, target, contexts);
        for (int i = 0; i < clientInterceptors.size(); i++) {
            ((ClientRequestInterceptor) clientInterceptors.get(i)).send_request(request);
        }
        FutureTask call = new FutureTask(() -> server.serve(operation, new HashMap(contexts), servant));
        new Thread(call, "ORB.thread.pool").start();
        try {
            Object result = call.get();
            for (int i = 0; i < clientInterceptors.size(); i++) {
                ((ClientRequestInterceptor) clientInterceptors.get(i)).receive_reply(request);
            }
            return result;
        } catch (ExecutionException e) {
            for (int i = 0; i < clientInterceptors.size(); i++) {
                ((ClientRequestInterceptor) clientInterceptors.get(i)).receive_exception(request);
            }
            throw (Exception) e.getCause();
        }
    }

    private Object serve(String operation, Map contexts, Callable servant) throws Exception {
        ServerRequestInfo request = (ServerRequestInfo) requestInfo(ServerRequestInfo.class, operation, null, contexts);
        for (int i = 0; i < serverInterceptors.size(); i++) {
            ((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request_service_contexts(request);
            ((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request(request);
        }
        Object result;
        try {
            result = servant.call();
        } catch (Exception e) {
            for (int i = 0; i < serverInterceptors.size(); i++) {
                ((ServerRequestInterceptor) serverInterceptors.get(i)).send_exception(request);
            }
            throw e;
        }
        for (int i = 0; i < serverInterceptors.size(); i++) {
            ((ServerRequestInterceptor) serverInterceptors.get(i)).send_reply(request);
        }
        return result;
    }

    /** What the ORB tells the interceptors of a request: the members they read. */
    private static Object requestInfo(Class type, final String operation, final ObjectImpl target, final Map contexts) {
        return Proxy.newProxyInstance(ORB.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
            case "operation":
                return operation;
            case "effective_target":
                return target;
            case "add_request_service_context":
                contexts.put(Integer.valueOf(((ServiceContext) args[0]).context_id), args[0]);
                return null;
            case "get_request_service_context":
                if (!contexts.containsKey(args[0])) {
                    throw new BAD_PARAM("no service context " + args[0]);
                }
                return contexts.get(args[0]);
            default:
                throw new NO_IMPLEMENT(method.getName());
            }
        });
    }
}
