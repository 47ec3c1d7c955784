/*
 * Stand-in for the update installer's action context (IBM's installer framework, not to be had):
 * the update in progress and the folder that holds the action's own files (scripts, backups).
 */
package com.ibm.wsam.update.action.javaaction.api;

import com.ibm.wsam.update.service.UpdateContext;

public class ActionContext {
    private final UpdateContext updateContext;
    private final String actionDir;

    public ActionContext(UpdateContext updateContext, String actionDir) {
        this.updateContext = updateContext;
        this.actionDir = actionDir;
    }

    public UpdateContext getUpdateContext() {
        return updateContext;
    }

    public String getActionDir() {
        return actionDir;
    }
}
