package com.welnomex.probe.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The probe's log: one line per message on standard output, with its time and level. Keyed
 * messages are written as the key followed by their parameters; debug messages (level 1) only
 * when the system property "am.debug" is true.
 */
public class ProbeLogger {

    public static final int ERROR = -2;
    public static final int WARN = -1;
    public static final int INFO = 0;
    public static final int DEBUG = 1;

    private static final String[] LEVELS = {"ERROR", "WARN", "INFO", "DEBUG"};

    private static ProbeLogger instance = new ProbeLogger();

    public static ProbeLogger getInstance() {
        return instance;
    }

    public static boolean isDebug() {
        return Boolean.getBoolean("am.debug");
    }

    /** Writes a plain message at level INFO. */
    public void writeLog(String msg) {
        write(INFO, msg);
    }

    /** Writes the message of that key and its parameters at that level (-2 error ... 1 debug). */
    public void writeLog(int level, String msgKey, Object[] params) {
        StringBuffer text = new StringBuffer(msgKey);
        for (int i = 0; params != null && i < params.length; i++) {
            text.append(i == 0 ? ": " : ", ").append(params[i]);
        }
        write(level, text.toString());
    }

    private void write(int level, String text) {
        if (level > INFO && !isDebug()) {
            return;
        }
        String name = LEVELS[Math.max(ERROR, Math.min(DEBUG, level)) - ERROR];
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [PROBE " + name + "] " + text);
    }
}
