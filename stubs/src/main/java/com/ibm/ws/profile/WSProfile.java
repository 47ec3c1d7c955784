/*
 * Stand-in for WebSphere 6's profile registry (IBM's, not to be had): the name of the profile
 * whose directory is given, which is the name of that directory (profiles/<name>).
 */
package com.ibm.ws.profile;

import java.io.File;

public class WSProfile {
    public static String getProfileName(File profileRoot) {
        return profileRoot.getAbsoluteFile().getName();
    }
}
