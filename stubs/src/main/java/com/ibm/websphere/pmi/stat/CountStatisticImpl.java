/*
 * Stand-in for WebSphere's PMI count statistic (IBM's, not to be had).
 */
package com.ibm.websphere.pmi.stat;

public class CountStatisticImpl extends StatisticImpl implements WSCountStatistic {
    private final long count;

    public CountStatisticImpl(int id, String name, String unit, long startTime, long lastSampleTime, long count) {
        super(id, name, unit, startTime, lastSampleTime);
        this.count = count;
    }

    protected int kind() {
        return 2;
    }

    public long getCount() {
        return count;
    }
}
