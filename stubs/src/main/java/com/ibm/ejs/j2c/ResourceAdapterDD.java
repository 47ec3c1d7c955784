/*
 * Stand-in for WebSphere's resource adapter deployment descriptor (the host's, not to be had):
 * names the managed connection factory class of the adapter.
 */
package com.ibm.ejs.j2c;

public class ResourceAdapterDD {
    private final String managedConnectionFactoryClass;

    public ResourceAdapterDD(String managedConnectionFactoryClass) {
        this.managedConnectionFactoryClass = managedConnectionFactoryClass;
    }

    public String getManagedConnectionFactoryClass() {
        return managedConnectionFactoryClass;
    }
}
