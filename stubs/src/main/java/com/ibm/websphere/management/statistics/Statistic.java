/*
 * Stand-in for WebSphere's J2EE management statistic (IBM's, not to be had): what every
 * performance statistic of the server tells.
 */
package com.ibm.websphere.management.statistics;

public interface Statistic {
    String getName();

    String getUnit();

    String getDescription();

    long getStartTime();

    long getLastSampleTime();
}
