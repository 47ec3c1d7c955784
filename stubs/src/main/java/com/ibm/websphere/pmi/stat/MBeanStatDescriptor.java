/*
 * Stand-in for WebSphere's PMI MBean descriptor (IBM's, not to be had): names the MBean whose
 * statistics are asked for.
 */
package com.ibm.websphere.pmi.stat;

import javax.management.ObjectName;

public class MBeanStatDescriptor {
    private final ObjectName objectName;

    public MBeanStatDescriptor(ObjectName objectName) {
        this.objectName = objectName;
    }

    public ObjectName getObjectName() {
        return objectName;
    }

    /** @return the MBean's mbeanIdentifier, or its whole name if it has none */
    public String getIdentifier() {
        String id = objectName.getKeyProperty("mbeanIdentifier");
        return id != null ? id : objectName.getCanonicalName();
    }

    public boolean equals(Object o) {
        return o instanceof MBeanStatDescriptor && objectName.equals(((MBeanStatDescriptor) o).objectName);
    }

    public int hashCode() {
        return objectName.hashCode();
    }
}
