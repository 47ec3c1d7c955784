/*
 * Stand-in for WebSphere 6's PMI statistics tree interface (IBM's, not to be had): the
 * statistics of a PMI module, of one of its instances or of a part of it, with those of its
 * parts below (Stats is the stand-in server's).
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiModuleConfig;

public interface WSStats {
    String getName();

    int getType();

    WSStatistic[] getStatistics();

    WSStats[] getSubStats();

    /** @return the part of that name, or null */
    WSStats getStats(String name);

    /** Gives the statistics the configuration of their module. */
    void setConfig(PmiModuleConfig config);
}
