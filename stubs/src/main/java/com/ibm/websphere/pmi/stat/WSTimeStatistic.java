/*
 * Stand-in for WebSphere 6's PMI time statistic interface (IBM's, not to be had).
 */
package com.ibm.websphere.pmi.stat;

public interface WSTimeStatistic extends WSStatistic {
    long getCount();

    long getTotal();

    double getMean();

    long getMin();

    long getMax();
}
