/*
 * Stand-in for WebSphere's PMI time statistic (IBM's, not to be had): count, total, minimum and
 * maximum of timed operations; the mean is total / count.
 */
package com.ibm.websphere.pmi.stat;

public class TimeStatisticImpl extends StatisticImpl implements WSTimeStatistic {
    private final long count;
    private final long total;
    private final long min;
    private final long max;

    public TimeStatisticImpl(int id, String name, String unit, long startTime, long lastSampleTime,
                             long count, long total, long min, long max) {
        super(id, name, unit, startTime, lastSampleTime);
        this.count = count;
        this.total = total;
        this.min = min;
        this.max = max;
    }

    protected int kind() {
        return 4;
    }

    public long getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public double getMean() {
        return count == 0 ? 0 : (double) total / count;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }
}
