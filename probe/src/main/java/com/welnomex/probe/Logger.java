package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;

/**
 * Static entry to the probe's log for the request hooks: exceptions and keyed messages, written
 * through {@link ProbeLogger} (levels -2 error, -1 warning, 0 info, 1 debug).
 */
public class Logger {

    public static void log(Throwable t) {
        ProbeLogger.getInstance().writeLog(ProbeLogger.ERROR, "EXCEPTION", new Object[] {t});
    }

    public static void log(int level, String msgKey, Object[] params) {
        ProbeLogger.getInstance().writeLog(level, msgKey, params);
    }
}
