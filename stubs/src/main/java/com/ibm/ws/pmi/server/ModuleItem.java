/*
 * Stand-in for WebSphere's PMI module tree item (IBM's, not to be had): holds a module instance.
 */
package com.ibm.ws.pmi.server;

public class ModuleItem {
    private final PmiModule instance;

    ModuleItem(PmiModule instance) {
        this.instance = instance;
    }

    public PmiModule getInstance() {
        return instance;
    }
}
