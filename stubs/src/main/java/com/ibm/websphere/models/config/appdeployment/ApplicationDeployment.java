/*
 * Stand-in for WebSphere's deployment model of an application (IBM's, not to be had): where
 * the application's binaries are installed.
 */
package com.ibm.websphere.models.config.appdeployment;

public interface ApplicationDeployment {
    String getBinariesURL();
}
