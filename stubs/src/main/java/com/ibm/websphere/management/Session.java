/*
 * Stand-in for WebSphere's config session (IBM's, not to be had): the workspace in which a
 * client reads the configuration, until it is discarded.
 */
package com.ibm.websphere.management;

public class Session {
}
