/*
 * Stand-in for WebSphere's PMI constants (IBM's, not to be had); the probe implements it and
 * uses none of its constants.
 */
package com.ibm.websphere.pmi;

public interface PmiConstants {
}
