/*
 * Stand-in for the interface that ITCAM's byte-code instrumentation adds to WebSphere's
 * connection handles (IBM's, not to be had): it gives the physical connection.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

public interface IPseudoSQLConnection {
    Object _cyn_getActualConnection();
}
