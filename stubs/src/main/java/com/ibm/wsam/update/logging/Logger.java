/*
 * Stand-in for the update installer's logger (IBM's installer framework, not to be had): the
 * actions only obtain one and never write to it.
 */
package com.ibm.wsam.update.logging;

public class Logger {
    public static Logger get(Class owner) {
        return new Logger();
    }
}
