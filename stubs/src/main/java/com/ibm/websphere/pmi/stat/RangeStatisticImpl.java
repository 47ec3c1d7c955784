/*
 * Stand-in for WebSphere's PMI range statistic (IBM's, not to be had): a current value with low
 * and high water marks; the integral is the value summed over the time since the start, so the
 * mean is integral / elapsed time (the current value while no time has passed).
 */
package com.ibm.websphere.pmi.stat;

public class RangeStatisticImpl extends StatisticImpl implements WSRangeStatistic {
    private final long current;
    private final long lowWaterMark;
    private final long highWaterMark;
    private final double integral;

    public RangeStatisticImpl(int id, String name, String unit, long startTime, long lastSampleTime,
                              long current, long lowWaterMark, long highWaterMark, double integral) {
        super(id, name, unit, startTime, lastSampleTime);
        this.current = current;
        this.lowWaterMark = lowWaterMark;
        this.highWaterMark = highWaterMark;
        this.integral = integral;
    }

    protected int kind() {
        return 5;
    }

    public long getCurrent() {
        return current;
    }

    public long getLowWaterMark() {
        return lowWaterMark;
    }

    public long getHighWaterMark() {
        return highWaterMark;
    }

    public double getIntegral() {
        return integral;
    }

    public double getMean() {
        long elapsed = getLastSampleTime() - getStartTime();
        return elapsed > 0 ? integral / elapsed : current;
    }
}
