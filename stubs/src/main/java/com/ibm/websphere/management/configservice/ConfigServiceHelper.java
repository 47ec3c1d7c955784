/*
 * Stand-in for WebSphere's config service helper (IBM's, not to be had).
 */
package com.ibm.websphere.management.configservice;

import javax.management.ObjectName;

public class ConfigServiceHelper {
    public static ConfigDataId getConfigDataId(ObjectName object) {
        return new ConfigDataId(object.getKeyProperty(ConfigServiceFactory.ID));
    }
}
