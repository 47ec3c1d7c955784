/*
 * Stand-in for WebSphere's AdminService (a host program, not rebuilt): the server process's
 * identity and its MBeans, kept in the JDK's platform MBeanServer, where the local Server MBean
 * is registered as WebSphere:type=Server,name=<process>,process=<process>,node=<node>,cell=<cell>.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminService {
    private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
    private final String cellName;
    private final String nodeName;
    private final String processName;
    private final String processType;
    private final ObjectName localServer;

    /** @param processType "UnManagedProcess" for a base server, "ManagedProcess" in a cell */
    public AdminService(String cellName, String nodeName, String processName, String processType, Object serverMBean) throws Exception {
        this.cellName = cellName;
        this.nodeName = nodeName;
        this.processName = processName;
        this.processType = processType;
        localServer = new ObjectName("WebSphere:type=Server,name=" + processName + ",process=" + processName + ",node=" + nodeName + ",cell=" + cellName);
        if (mbeanServer.isRegistered(localServer)) {
            mbeanServer.unregisterMBean(localServer);
        }
        mbeanServer.registerMBean(serverMBean, localServer);
    }

    public String getCellName() {
        return cellName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessType() {
        return processType;
    }

    public ObjectName getLocalServer() {
        return localServer;
    }

    public Set queryNames(ObjectName name, QueryExp query) {
        return mbeanServer.queryNames(name, query);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) throws Exception {
        return mbeanServer.getAttributes(name, attributes);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception {
        return mbeanServer.invoke(name, operation, params, signature);
    }

    /** The stand-in server stands in no cell: it has no deployment manager to connect to. */
    public AdminClient getDeploymentManagerAdminClient() throws ConnectorException {
        throw new ConnectorException("no deployment manager for " + processType + " " + processName, null);
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws Exception {
        mbeanServer.addNotificationListener(name, listener, filter, handback);
    }
}
