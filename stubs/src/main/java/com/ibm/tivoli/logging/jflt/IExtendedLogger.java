/*
 * Stand-in for the ITCAM JFLT logger interface (IBM's logging toolkit, not to be had):
 * the members the probe's files call. The source is a class name, a Class or the caller itself.
 */
package com.ibm.tivoli.logging.jflt;

public interface IExtendedLogger {
    boolean isLogging(LogLevel level);

    void entry(LogLevel level, Object source, String method);

    void entry(LogLevel level, Object source, String method, Object param);

    void entry(LogLevel level, Object source, String method, Object param1, Object param2);

    void entry(LogLevel level, Object source, String method, Object[] params);

    void exit(LogLevel level, Object source, String method);

    void exit(LogLevel level, Object source, String method, Object result);

    void exception(LogLevel level, Object source, String method, Throwable t);

    void log(LogLevel level, Object source, String method, String text);

    void message(LogLevel level, Object source, String method, String key);

    void message(LogLevel level, Object source, String method, String key, Object param);

    void message(LogLevel level, Object source, String method, String key, Object param1, Object param2);
}
