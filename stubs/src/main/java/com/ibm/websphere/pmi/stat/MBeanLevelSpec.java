/*
 * Stand-in for WebSphere's PMI level of an MBean (IBM's, not to be had): the instrumentation
 * level to set for the statistics of an MBean (or of the part that the StatDescriptor names).
 */
package com.ibm.websphere.pmi.stat;

import javax.management.ObjectName;

public class MBeanLevelSpec {
    private final ObjectName objectName;
    private final StatDescriptor statDescriptor;
    private final int level;

    public MBeanLevelSpec(ObjectName objectName, StatDescriptor statDescriptor, int level) {
        this.objectName = objectName;
        this.statDescriptor = statDescriptor;
        this.level = level;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    public int getLevel() {
        return level;
    }
}
