/*
 * Stand-in for WebSphere's PMI data description (IBM's, not to be had): the kind of a
 * statistic, as the probe reads it: 2 count, 4 time, 5 range.
 */
package com.ibm.websphere.pmi;

public class PmiDataInfo {
    private final String name;
    private final int type;

    public PmiDataInfo(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
