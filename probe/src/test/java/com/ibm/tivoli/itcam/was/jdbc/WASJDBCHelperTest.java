/*
 * Checks two jobs of the WAS JDBC helper singleton: recovering the physical connection behind
 * several kinds of handle, and trimming an accounting string. Each test compares identity against
 * one shared proxy connection.
 */
package com.ibm.tivoli.itcam.was.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.tivoli.itcam.dc.ttapi.IJDBCHelper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IPseudoSQLConnection;
import com.ibm.ws.rsadapter.jdbc.WSJdbcConnection;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import org.junit.Test;

public class WASJDBCHelperTest {
    private final IJDBCHelper helper = WASJDBCHelper.getInstance();
    /**
     * Every method of this proxy returns null, so it only serves as an identity that assertSame
     * can compare against.
     */
    private final Connection physical = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class}, (proxy, method, args) -> null);

    @Test
    public void unwrapsEachKindOfHandleToThePhysicalConnection() {
        // This lambda implements the instrumented-handle interface, so its one method hands back
        // the physical connection.
        IPseudoSQLConnection instrumented = () -> physical;
        assertSame(physical, helper.getJDBCImplObject(instrumented));
        assertSame(physical, helper.getJDBCImplObject(new WSJdbcConnection(physical)));
        assertNull(helper.getJDBCImplObject("not a connection"));
        assertNull(helper.getJDBCImplObject(null));
    }

    @Test
    public void olderInstrumentedProxyIsAskedThroughItsInvocationHandler() {
        // A one-element array lets the handler lambda below change the flag between calls.
        final boolean[] failed = {false};
        Object older = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IPseudoSQLConnection.class},
                (proxy, method, args) -> {
                    if (!failed[0]) {
                        failed[0] = true;
                        // The first call through the handler fails with AbstractMethodError and
                        // every later call returns physical. The assertion therefore passes only
                        // if the helper asks the proxy again after that error.
                        throw new AbstractMethodError();
                    }
                    return physical;
                });
        assertSame(physical, helper.getJDBCImplObject(older));
    }

    @Test
    public void accountingStringKeepsWhatFollowsTheSecondUnderscore() {
        // The text after the second underscore is kept, "appuser_…@1a2b3c_jdbc/MyDS" gives
        // "jdbc/MyDS". With no underscore, the result is the fixed "WSRdbManagedConnectionImpl
        // <truncated>".
        assertEquals("jdbc/MyDS", helper.postProcessAccountingString("appuser_WSRdbManagedConnectionImpl@1a2b3c_jdbc/MyDS"));
        assertEquals("WSRdbManagedConnectionImpl <truncated>", helper.postProcessAccountingString("plainAccounting"));
        assertNull(helper.postProcessAccountingString(null));
    }
}
