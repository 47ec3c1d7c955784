/*
 * Stand-in for WebSphere's PMI bounded range statistic (IBM's, not to be had): a range statistic
 * whose value stays within fixed bounds, such as a percentage.
 */
package com.ibm.websphere.pmi.stat;

public class BoundedRangeStatisticImpl extends RangeStatisticImpl {
    public BoundedRangeStatisticImpl(int id, String name, String unit, long startTime, long lastSampleTime,
                                     long current, long lowWaterMark, long highWaterMark, double integral) {
        super(id, name, unit, startTime, lastSampleTime, current, lowWaterMark, highWaterMark, integral);
    }
}
