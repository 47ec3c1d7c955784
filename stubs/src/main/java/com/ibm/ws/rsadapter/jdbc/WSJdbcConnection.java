/*
 * Stand-in for WebSphere's pooled connection handle (the host's class, not to be had): it holds
 * the physical connection of the JDBC driver in the field connImpl.
 */
package com.ibm.ws.rsadapter.jdbc;

import java.sql.Connection;

public class WSJdbcConnection {
    protected Connection connImpl;

    public WSJdbcConnection(Connection connImpl) {
        this.connImpl = connImpl;
    }
}
