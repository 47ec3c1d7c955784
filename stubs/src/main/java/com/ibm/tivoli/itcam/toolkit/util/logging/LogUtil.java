/*
 * Stand-in for ITCAM's LogUtil (IBM's logging toolkit, not to be had): hands out working
 * loggers to standard error (see ConsoleLogger), never null.
 */
package com.ibm.tivoli.itcam.toolkit.util.logging;

import com.ibm.tivoli.logging.jflt.ConsoleLogger;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

public class LogUtil {
    public static IExtendedLogger getTraceLogger(String component) {
        return new ConsoleLogger(component);
    }

    public static IExtendedLogger getMessageLogger(String component, String bundle) {
        return new ConsoleLogger(component);
    }
}
