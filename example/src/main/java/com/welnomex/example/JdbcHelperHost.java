package com.welnomex.example;

import com.ibm.tivoli.itcam.dc.ttapi.IJDBCHelper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IPseudoSQLConnection;
import com.ibm.ws.rsadapter.jdbc.WSJdbcConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * The ITCAM data collector's part (not rebuilt): it obtains the WebSphere JDBC helper by class
 * name through IJDBCHelper, hands it connection handles wrapped each way WebSphere and the
 * instrumentation wrap them, and prints what comes back.
 */
public class JdbcHelperHost {

    /** A physical driver connection: a proxy that answers only toString. */
    static Connection physical(final String name) {
        return (Connection) Proxy.newProxyInstance(JdbcHelperHost.class.getClassLoader(), new Class[] {Connection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("toString")) {
                        return "PhysicalConn(" + name + ")";
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /** A handle instrumented by an older toolkit: the first call fails as a missing method would. */
    static Object olderInstrumentedHandle(final Connection actual) {
        InvocationHandler handler = new InvocationHandler() {
            boolean called;

            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                if (method.getName().equals("_cyn_getActualConnection")) {
                    if (!called) {
                        called = true;
                        throw new AbstractMethodError(method.getName());
                    }
                    return actual;
                }
                return "olderHandle";
            }
        };
        return Proxy.newProxyInstance(JdbcHelperHost.class.getClassLoader(), new Class[] {IPseudoSQLConnection.class}, handler);
    }

    public static void main(String[] args) throws Exception {
        IJDBCHelper helper = (IJDBCHelper) Class.forName("com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper")
                .getMethod("getInstance").invoke(null);
        final Connection db2 = physical("db2");
        IPseudoSQLConnection pseudo = () -> db2;
        System.out.println("instrumented handle     -> " + helper.getJDBCImplObject(pseudo));
        System.out.println("older instrumented proxy -> " + helper.getJDBCImplObject(olderInstrumentedHandle(physical("db2-proxy"))));
        System.out.println("WSJdbcConnection        -> " + helper.getJDBCImplObject(new WSJdbcConnection(physical("oracle"))));
        System.out.println("not a connection        -> " + helper.getJDBCImplObject("not a connection"));
        System.out.println("null                    -> " + helper.getJDBCImplObject(null));
        String[] accounting = {"appuser_WSRdbManagedConnectionImpl@1a2b3c_jdbc/MyDS", "plainAccounting"};
        for (int i = 0; i < accounting.length; i++) {
            System.out.println("accounting " + accounting[i] + " -> " + helper.postProcessAccountingString(accounting[i]));
        }
    }
}
