/*
 * Stand-in for WebSphere's PMI data path (IBM's, not to be had): a module, or an instance of
 * it, e.g. {"connectionPoolModule"} or {"connectionPoolModule", "Derby JDBC Provider"}.
 */
package com.ibm.ws.pmi.server;

import java.util.Arrays;

public class DataDescriptor {
    private final String[] path;

    public DataDescriptor(String[] path) {
        this.path = path;
    }

    String[] getPath() {
        return path;
    }

    public boolean equals(Object o) {
        return o instanceof DataDescriptor && Arrays.equals(path, ((DataDescriptor) o).path);
    }

    public int hashCode() {
        return Arrays.hashCode(path);
    }
}
