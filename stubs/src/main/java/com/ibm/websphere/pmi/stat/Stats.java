/*
 * Stand-in for WebSphere's PMI statistics tree (IBM's, not to be had): the statistics of one
 * MBean or part of it, with those of its parts below.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiModuleConfig;

public class Stats implements WSStats {
    private final String name;
    private final int type;
    private final Statistic[] statistics;
    private final Stats[] subStats;
    private PmiModuleConfig config;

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
    public Statistic[] getStatistics() {
        return statistics;
    }

    public String[] getStatisticNames() {
        String[] names = new String[statistics.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = statistics[i].getName();
        }
        return names;
    }

    public Stats[] getSubStats() {
        return subStats;
    }

    public Stats getStats(String name) {
        for (int i = 0; subStats != null && i < subStats.length; i++) {
            if (subStats[i].getName().equals(name)) {
                return subStats[i];
            }
        }
        return null;
    }

    public void setConfig(PmiModuleConfig config) {
        this.config = config;
    }
}
