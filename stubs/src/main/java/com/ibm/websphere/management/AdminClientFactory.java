/*
 * Stand-in for WebSphere's admin client factory (IBM's, not to be had). The servers it connects
 * to are all this process: its clients query the platform MBeanServer, on which the stand-in
 * server's MBeans are registered. The properties must name a connector type RMI or SOAP, a host
 * and a port.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminClientFactory {
    public static AdminClient createAdminClient(Properties props) throws ConnectorException {
        final String type = props.getProperty("type");
        final String address = props.getProperty("host") + ":" + props.getProperty("port");
        if (!"RMI".equals(type) && !"SOAP".equals(type) || props.getProperty("host") == null || props.getProperty("port") == null) {
            throw new ConnectorException("cannot connect to " + address + " by " + type, null);
        }
        final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        return new AdminClient() {
            public ObjectName getServerMBean() throws ConnectorException {
                Set names = queryNames(null, null);
                for (Object name : names) {
                    if ("Server".equals(((ObjectName) name).getKeyProperty("type"))) {
                        return (ObjectName) name;
                    }
                }
                throw new ConnectorException("no Server MBean at " + address, null);
            }

            public Set queryNames(ObjectName name, QueryExp query) throws ConnectorException {
                try {
                    return server.queryNames(name == null ? new ObjectName("WebSphere:*") : name, query);
                } catch (Exception e) {
                    throw new ConnectorException("query failed", e);
                }
            }

            public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws ConnectorException {
                try {
                    return server.invoke(name, operation, params, signature);
                } catch (Exception e) {
                    throw new ConnectorException(operation + " failed", e);
                }
            }

            public String toString() {
                return "AdminClient[" + type + " " + address + "]";
            }
        };
    }
}
