/*
 * Stand-in for WebSphere's PMI module configuration (IBM's, not to be had): the description of
 * a PMI module, by its name.
 */
package com.ibm.websphere.pmi;

public class PmiModuleConfig {
    private final String shortName;

    public PmiModuleConfig(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
