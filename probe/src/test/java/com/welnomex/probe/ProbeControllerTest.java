/*
 * Checks ProbeController at MOD level 1001, which the test name calls L1, where only the outermost
 * request is kept. Once a request is open each nested creation is skipped, and deletions are
 * skipped as many times as creations were, so the pairs match and the outermost request still
 * closes. The party helper builds recording IProbeInterestedParty proxies.
 */
package com.welnomex.probe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnomex.command.CommandAgent;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ProbeControllerTest {

    @After
    public void restoreModLevel() {
        // mod_level is static and outlives each test, so it is put back to 1002 afterwards.
        ProbeSystem.mod_level = 1002;
    }

    /**
     * Builds an IProbeInterestedParty whose every interface call is recorded in calls as
     * name.method and, when fails is set, then throws an IllegalStateException carrying the name.
     */
    public static IProbeInterestedParty party(final String name, final List calls, final boolean fails) {
        return (IProbeInterestedParty) Proxy.newProxyInstance(ProbeControllerTest.class.getClassLoader(),
                new Class[] {IProbeInterestedParty.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        // Object methods are answered directly so the proxy can sit in
                        // collections: equals is identity, hashCode a constant 1, and toString the
                        // name.
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 1 : name;
                    }
                    calls.add(name + "." + method.getName());
                    if (fails) {
                        throw new IllegalStateException(name);
                    }
                    return null;
                });
    }

    @Test
    public void atModLevelL1OnlyTheOutermostRequestIsKeptAndTheSkippedEndsPair() {
        ProbeSystem.mod_level = 1001;
        // With nothing open there is no outer request, so creation is not skipped.
        assertFalse(ProbeController.shouldSkipCreatingNestedRequest());
        CommandAgent.startHttpRequest("/a", "/a", "http://h/a", null, null, null);
        assertTrue(ProbeController.shouldSkipCreatingNestedRequest());
        assertTrue(ProbeController.shouldSkipCreatingNestedRequest());
        // Two skipped creations are matched by two skipped deletions; the third deletion is not
        // skipped, as only two creations were.
        assertTrue(ProbeController.shouldSkipDeletingNestedRequest());
        assertTrue(ProbeController.shouldSkipDeletingNestedRequest());
        assertFalse(ProbeController.shouldSkipDeletingNestedRequest());
        CommandAgent.finishHttpRequest("request", "S", null);
        // The outermost request still closes normally.
        assertFalse(CommandAgent.isRequestOpen());
    }
}
