/*
 * Stand-in for WebSphere 6's PMI count statistic interface (IBM's, not to be had).
 */
package com.ibm.websphere.pmi.stat;

public interface WSCountStatistic extends WSStatistic {
    long getCount();
}
