/*
 * Stand-in for the ITCAM JFLT logging level (IBM's logging toolkit, not to be had).
 * The levels the probe's files name, ordered from the most detailed to the most severe.
 */
package com.ibm.tivoli.logging.jflt;

public final class LogLevel {
    public static final LogLevel DEBUG_MAX = new LogLevel("DEBUG_MAX", 1);
    public static final LogLevel DEBUG_MID = new LogLevel("DEBUG_MID", 2);
    public static final LogLevel DEBUG_MIN = new LogLevel("DEBUG_MIN", 3);
    public static final LogLevel INFO = new LogLevel("INFO", 4);
    public static final LogLevel WARN = new LogLevel("WARN", 5);
    public static final LogLevel ERROR = new LogLevel("ERROR", 6);
    public static final LogLevel FATAL = new LogLevel("FATAL", 7);

    private static final LogLevel[] ALL = {DEBUG_MAX, DEBUG_MID, DEBUG_MIN, INFO, WARN, ERROR, FATAL};

    private final String name;
    private final int value;

    private LogLevel(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /** The level of that name, or INFO for an unknown one. */
    public static LogLevel parse(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].name.equalsIgnoreCase(name)) {
                return ALL[i];
            }
        }
        return INFO;
    }

    public String toString() {
        return name;
    }
}
