/*
 * Stand-in for WebSphere 6's PMI range statistic interface (IBM's, not to be had).
 */
package com.ibm.websphere.pmi.stat;

public interface WSRangeStatistic extends WSStatistic {
    long getCurrent();

    long getLowWaterMark();

    long getHighWaterMark();

    double getIntegral();

    double getMean();
}
