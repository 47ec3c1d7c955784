/*
 * Stand-in for the ITCAM JFLT logger (IBM's logging toolkit, not to be had): writes each record
 * at or above its level to standard error. The level is read from the system property
 * "jflt.level" (DEBUG_MAX ... FATAL; WARN when unset).
 */
package com.ibm.tivoli.logging.jflt;

import java.util.Arrays;

public class ConsoleLogger implements IExtendedLogger {
    private final String component;

    public ConsoleLogger(String component) {
        this.component = component;
    }

    public boolean isLogging(LogLevel level) {
        return level.intValue() >= LogLevel.parse(System.getProperty("jflt.level", "WARN")).intValue();
    }

    private void write(LogLevel level, Object source, String method, String text) {
        if (isLogging(level)) {
            String name = source instanceof Class ? ((Class) source).getName()
                    : source instanceof String ? (String) source
                    : source == null ? component : source.getClass().getName();
            System.err.println("[" + level + "] " + component + " " + name + "." + method + ": " + text);
        }
    }

    public void entry(LogLevel level, Object source, String method) {
        write(level, source, method, "entry");
    }

    public void entry(LogLevel level, Object source, String method, Object param) {
        write(level, source, method, "entry " + param);
    }

    public void entry(LogLevel level, Object source, String method, Object param1, Object param2) {
        write(level, source, method, "entry " + param1 + ", " + param2);
    }

    public void entry(LogLevel level, Object source, String method, Object[] params) {
        write(level, source, method, "entry " + Arrays.toString(params));
    }

    public void exit(LogLevel level, Object source, String method) {
        write(level, source, method, "exit");
    }

    public void exit(LogLevel level, Object source, String method, Object result) {
        write(level, source, method, "exit " + result);
    }

    public void exception(LogLevel level, Object source, String method, Throwable t) {
        write(level, source, method, "exception " + t);
    }

    public void log(LogLevel level, Object source, String method, String text) {
        write(level, source, method, text);
    }

    public void message(LogLevel level, Object source, String method, String key) {
        write(level, source, method, key);
    }

    public void message(LogLevel level, Object source, String method, String key, Object param) {
        write(level, source, method, key + " " + param);
    }

    public void message(LogLevel level, Object source, String method, String key, Object param1, Object param2) {
        write(level, source, method, key + " " + param1 + ", " + param2);
    }
}
