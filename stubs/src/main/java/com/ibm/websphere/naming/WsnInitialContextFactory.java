/*
 * Stand-in for WebSphere's JNDI initial context factory (a host program, not rebuilt): the
 * server's name space as far as the stand-in server has one, "java:comp/ORB" (the server's
 * ORB). The server JVM names it in the system property java.naming.factory.initial.
 */
package com.ibm.websphere.naming;

import com.ibm.ws.orb.GlobalORBFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WsnInitialContextFactory implements InitialContextFactory {
    public Context getInitialContext(final Hashtable environment) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class}, new InvocationHandler() {
            public Object invoke(Object self, Method method, Object[] args) throws NamingException {
                String name = method.getName();
                if (name.equals("lookup")) {
                    if ("java:comp/ORB".equals(String.valueOf(args[0]))) {
                        return GlobalORBFactory.globalORB();
                    }
                    throw new NameNotFoundException(String.valueOf(args[0]));
                } else if (name.equals("getEnvironment")) {
                    return environment;
                } else if (name.equals("close")) {
                    return null;
                }
                throw new OperationNotSupportedException(name + " (stand-in)");
            }
        });
    }
}
