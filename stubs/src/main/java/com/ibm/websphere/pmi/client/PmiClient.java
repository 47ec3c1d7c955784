/*
 * Stand-in for WebSphere's PMI client (IBM's, not to be had): reads the statistics of MBeans
 * and sets instrumentation levels. This one serves the PMI service of the stand-in server in
 * this process (com.ibm.ws.pmi.server.PmiRegistry), wherever it is told to connect.
 */
package com.ibm.websphere.pmi.client;

import com.ibm.websphere.pmi.PmiModuleConfig;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.ws.pmi.server.PmiRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PmiClient {
    private final String host;
    private final String port;
    private final String version;
    private final String connectorType;

    public PmiClient(String host, String port, String version, boolean inServer, String connectorType) {
        this.host = host;
        this.port = port;
        this.version = version;
        this.connectorType = connectorType;
    }

    /** A client connected as the properties say (host, port, type RMI or SOAP, security). */
    public PmiClient(Properties props, String version) {
        this(props.getProperty("host"), props.getProperty("port"), version, false, props.getProperty("type"));
    }

    /** @return the configuration of the named module among those given, or null */
    public static PmiModuleConfig findConfig(PmiModuleConfig[] configs, String name) {
        for (int i = 0; configs != null && i < configs.length; i++) {
            if (configs[i].getShortName().equals(name)) {
                return configs[i];
            }
        }
        return null;
    }

    /** @return the statistics of each described MBean that has any, with its parts when recursive */
    public Stats[] getStats(String node, String server, MBeanStatDescriptor[] mbsd, boolean recursive) {
        List<Stats> result = new ArrayList<>();
        for (MBeanStatDescriptor d : mbsd) {
            Stats stats = d == null ? null : PmiRegistry.getStats(d.getObjectName(), recursive);
            if (stats != null) {
                result.add(stats);
            }
        }
        return result.toArray(new Stats[0]);
    }

    public void setStatLevel(String node, String server, MBeanLevelSpec spec, boolean recursive) {
        PmiRegistry.setStatLevel(spec.getObjectName(), spec.getLevel(), recursive);
    }

    /** @return the text of a PMI message key; this server has no translations, so the key itself */
    public static String getNLSValue(String key) {
        return key;
    }

    public String toString() {
        return "PmiClient[" + version + " " + connectorType + " " + host + ":" + port + "]";
    }
}
