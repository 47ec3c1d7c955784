/*
 * Stand-in for WebSphere's EJB key (the host's, not to be had): identifies the bean instance a
 * call goes to by its home name and primary key.
 */
package com.ibm.websphere.csi;

public class EJBKey {
    private final String homeName;
    private final Object primaryKey;

    public EJBKey(String homeName, Object primaryKey) {
        this.homeName = homeName;
        this.primaryKey = primaryKey;
    }

    public String toString() {
        return homeName + "#" + primaryKey;
    }
}
