package com.welnomex.probe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.rules.ExternalResource;

/** A test's run of the probe at MOD level L2, with the log it writes kept; no party is left registered. */
public class RecordedRun extends ExternalResource {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;

    protected void before() {
        out = System.out;
        // Autoflush is on, so log() sees each record as soon as it is written.
        System.setOut(new PrintStream(log, true));
        // The level is set before the controller starts.
        ProbeSystem.mod_level = 1002;
        ProbeController.setEnabled(true);
        ProbeSystem.startProbeController();
    }

    protected void after() {
        ProbeSystem.stopProbeController();
        ProbeController.getProbeInterestedParties().clear();
        // These flags are static. Left set, they would give later tests interest from parties that
        // are no longer registered.
        ProbeUtils.interestedInEJBEvents_ = ProbeUtils.interestedInJDBCEvents_ = ProbeUtils.interestedInJMSEvents_ = false;
        ProbeUtils.interestedInMQEvents_ = ProbeUtils.interestedInJCAEvents_ = ProbeUtils.interestedInJNDIEvents_ = false;
        // Restored last, so anything written while stopping still lands in the kept log.
        System.setOut(out);
    }

    public String log() {
        return log.toString();
    }
}
