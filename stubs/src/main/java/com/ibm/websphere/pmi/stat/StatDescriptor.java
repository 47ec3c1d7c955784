/*
 * Stand-in for WebSphere's PMI statistic path (IBM's, not to be had): the path of a part of a
 * PMI module, e.g. {"beanModule", "methods"}.
 */
package com.ibm.websphere.pmi.stat;

public class StatDescriptor {
    private final String[] path;

    public StatDescriptor(String[] path) {
        this.path = path;
    }

    public String[] getPath() {
        return path;
    }
}
