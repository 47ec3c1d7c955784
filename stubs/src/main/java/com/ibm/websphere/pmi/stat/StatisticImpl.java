/*
 * Stand-in for WebSphere's PMI statistics (IBM's, not to be had): what all kinds of statistic
 * share. The server's statistics are built from the input the host gives (PmiRegistry.load).
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

public abstract class StatisticImpl implements Statistic {
    private final int id;
    private final String name;
    private final String unit;
    private final long startTime;
    private final long lastSampleTime;

    protected StatisticImpl(int id, String name, String unit, long startTime, long lastSampleTime) {
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.startTime = startTime;
        this.lastSampleTime = lastSampleTime;
    }

    /** The kind of statistic: 2 count, 4 time, 5 range. */
    protected abstract int kind();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLastSampleTime() {
        return lastSampleTime;
    }

    public PmiDataInfo getDataInfo() {
        return new PmiDataInfo(name, kind());
    }
}
