/*
 * Stand-in for a WebSphere PMI module instance (IBM's, not to be had): the statistics of one
 * MBean, under a PMI data path.
 */
package com.ibm.ws.pmi.server;

import com.ibm.websphere.pmi.stat.Stats;

import javax.management.ObjectName;

public class PmiModule {
    private final DataDescriptor descriptor;
    private final ObjectName mbeanName;
    private final Stats stats;

    PmiModule(DataDescriptor descriptor, ObjectName mbeanName, Stats stats) {
        this.descriptor = descriptor;
        this.mbeanName = mbeanName;
        this.stats = stats;
    }

    DataDescriptor getDescriptor() {
        return descriptor;
    }

    Stats getStats() {
        return stats;
    }

    public ObjectName getMBeanName() {
        return mbeanName;
    }
}
