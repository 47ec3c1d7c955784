/*
 * Stand-in for WebSphere's PMI statistic (IBM's, not to be had).
 */
package com.ibm.websphere.pmi.stat;

public interface Statistic extends WSStatistic {
}
