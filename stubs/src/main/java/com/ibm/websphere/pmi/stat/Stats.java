/*
 * Stand-in for WebSphere's PMI statistics tree (IBM's, not to be had): the statistics of one
 * MBean or part of it, with those of its parts below.
 */
package com.ibm.websphere.pmi.stat;

public class Stats {
    private final String name;
    private final int type;
    private final Statistic[] statistics;
    private final Stats[] subStats;

    public Stats(String name, int type, Statistic[] statistics, Stats[] subStats) {
        this.name = name;
        this.type = type;
        this.statistics = statistics;
        this.subStats = subStats;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** @return the statistics; the array is a com.ibm.websphere.pmi.stat.Statistic[] */
    public com.ibm.websphere.management.statistics.Statistic[] getStatistics() {
        return statistics;
    }

    public Stats[] getSubStats() {
        return subStats;
    }
}
