package com.welnomex.probe;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.log.ProbeLogger;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the probe between the start and the stop of the server: switches the request hooks (and
 * the server's own probing) on and off (on from the probe's initialization to the controller's stop), keeps the interested parties with the events each asked for, and, at MOD level L1,
 * where only the outermost request of a thread is recorded, tells the hooks to skip the nested
 * ones (and then to skip their ends too).
 */
public class ProbeController {

    /** Event masks of the interested parties. */
    public static final int SERVLET_EVENTS = 256;
    public static final int EJB_EVENTS = 512;
    public static final int JMS_EVENTS = 1024;
    public static final int MQ_EVENTS = 2048;
    public static final int JDBC_EVENTS = 4096;
    public static final int JCA_EVENTS = 8192;
    public static final int JNDI_EVENTS = 16384;

    private static final List parties = new Vector();
    private static final Map masks = new Hashtable();
    private static boolean started = false;

    /** Requests skipped on this thread whose ends are still to come. */
    private static final ThreadLocal skipped = new ThreadLocal() {
        protected Object initialValue() {
            return new int[1];
        }
    };

    /** Switches the request hooks on or off. */
    static void setEnabled(boolean flag) {
        ProbeUtils.probeEnabled = flag;
        ProbeUtils.isMonitoringEnabled_ = flag;
        ProbeUtils.isL2Enabled_ = flag && ProbeSystem.mod_level >= 1002;
    }

    static synchronized void start() {
        started = true;
        setEnabled(true);
        switchServer(true);
        ProbeLogger.getInstance().writeLog(ProbeLogger.INFO, "PROBE_CONTROLLER_STARTED",
                new Object[] {ProbeSystem.getAppServerName(), "MOD level " + ProbeSystem.mod_level});
    }

    static synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        setEnabled(false);
        switchServer(false);
        ProbeLogger.getInstance().writeLog(ProbeLogger.INFO, "PROBE_CONTROLLER_STOPPED",
                new Object[] {ProbeSystem.getAppServerName()});
    }

    /** Switches the server's own probing (the Oracle driver, JavaMail, the portal PMI) with the probe. */
    private static void switchServer(boolean flag) {
        if (ProbeSystem.getAppServer() != null) {
            ProbeSystem.getAppServer().setProbeEnabled(flag);
        }
    }

    /**
     * Registers a party for the events of that mask (an OR of the *_EVENTS constants).
     */
    public static synchronized void addProbeInterestedParty(IProbeInterestedParty party, int eventMask) {
        masks.put(party, Integer.valueOf(eventMask));
        if (!parties.contains(party)) {
            parties.add(party);
        }
        ProbeUtils.interestedInServletEvents_ |= (eventMask & SERVLET_EVENTS) != 0;
        ProbeUtils.interestedInEJBEvents_ |= (eventMask & EJB_EVENTS) != 0;
        ProbeUtils.interestedInJMSEvents_ |= (eventMask & JMS_EVENTS) != 0;
        ProbeUtils.interestedInMQEvents_ |= (eventMask & MQ_EVENTS) != 0;
        ProbeUtils.interestedInJDBCEvents_ |= (eventMask & JDBC_EVENTS) != 0;
        ProbeUtils.interestedInJCAEvents_ |= (eventMask & JCA_EVENTS) != 0;
        ProbeUtils.interestedInJNDIEvents_ |= (eventMask & JNDI_EVENTS) != 0;
    }

    /** All registered parties (never null). */
    public static List getProbeInterestedParties() {
        return parties;
    }

    /**
     * Hands each party registered for an event of that mask to the caller; a party that fails
     * does not keep the others from being told.
     */
    public static void traverseProbeInterestedParties(IMultipleInterestedPartyCaller caller, int eventMask) {
        for (int i = 0; i < parties.size(); i++) {
            IProbeInterestedParty party = (IProbeInterestedParty) parties.get(i);
            Integer mask = (Integer) masks.get(party);
            if (mask != null && (mask.intValue() & eventMask) != 0) {
                try {
                    caller.nextInterestedParty(party);
                } catch (Throwable t) {
                    ProbeLogger.getInstance().writeLog(ProbeLogger.ERROR, "PROBE_INTERESTED_PARTY_EXCEPTION", new Object[] {party, t});
                }
            }
        }
    }

    /**
     * At MOD level L1, a request started while the thread already has one open is not recorded.
     */
    public static boolean shouldSkipCreatingNestedRequest() {
        if (ProbeSystem.mod_level <= 1001 && CommandAgent.isRequestOpen()) {
            ((int[]) skipped.get())[0]++;
            return true;
        }
        return false;
    }

    /**
     * True for the end of a request whose start was skipped.
     */
    public static boolean shouldSkipDeletingNestedRequest() {
        int[] count = (int[]) skipped.get();
        if (count[0] > 0) {
            count[0]--;
            return true;
        }
        return false;
    }
}
