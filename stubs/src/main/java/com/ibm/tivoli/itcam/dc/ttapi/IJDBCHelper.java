/*
 * Stand-in for the ITCAM data collector's JDBC helper interface (IBM's, not to be had):
 * the data collector obtains the application server's helper through it.
 */
package com.ibm.tivoli.itcam.dc.ttapi;

public interface IJDBCHelper {
    java.sql.Connection getJDBCImplObject(Object connObj);

    String postProcessAccountingString(String accountingString);
}
