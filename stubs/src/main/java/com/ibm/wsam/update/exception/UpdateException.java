/*
 * Stand-in for the update installer's exception (IBM's installer framework, not to be had):
 * a message whose {0} and {1} are filled with the arguments; a Throwable argument is the cause.
 */
package com.ibm.wsam.update.exception;

public class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }

    public UpdateException(String pattern, Object arg0, Object arg1) {
        super(pattern.replace("{0}", String.valueOf(arg0)).replace("{1}", String.valueOf(arg1)),
                arg1 instanceof Throwable ? (Throwable) arg1 : null);
    }
}
