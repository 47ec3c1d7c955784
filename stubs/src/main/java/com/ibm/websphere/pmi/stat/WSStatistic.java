/*
 * Stand-in for WebSphere 6's PMI statistic interface (IBM's, not to be had): a statistic with
 * the description of its data (its kind: 2 count, 4 time, 5 range).
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

public interface WSStatistic extends com.ibm.websphere.management.statistics.Statistic {
    PmiDataInfo getDataInfo();
}
