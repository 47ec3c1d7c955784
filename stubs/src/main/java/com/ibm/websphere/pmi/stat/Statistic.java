/*
 * Stand-in for WebSphere's PMI statistic (IBM's, not to be had).
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

public interface Statistic extends com.ibm.websphere.management.statistics.Statistic {
    PmiDataInfo getDataInfo();
}
