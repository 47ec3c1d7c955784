/*
 * Stand-in for WebSphere's admin client (IBM's, not to be had): a connection to the admin
 * service of a server.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public interface AdminClient {
    ObjectName getServerMBean() throws ConnectorException;

    Set queryNames(ObjectName name, QueryExp query) throws ConnectorException;

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws ConnectorException;
}
