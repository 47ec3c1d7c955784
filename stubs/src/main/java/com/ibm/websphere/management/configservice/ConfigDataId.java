/*
 * Stand-in for WebSphere's config object id (IBM's, not to be had); resolved when the object it
 * names is in the configuration.
 */
package com.ibm.websphere.management.configservice;

public class ConfigDataId {
    private final String id;

    ConfigDataId(String id) {
        this.id = id;
    }

    public boolean isResolved() {
        return ConfigServiceFactory.contains(id);
    }
}
