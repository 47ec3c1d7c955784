/*
 * Stand-in for the update installer's java action base (IBM's installer framework, not to be had):
 * the installer hands the bean its context before each call and keeps the bean, serialised, from
 * install to uninstall; the context is not part of what it keeps.
 */
package com.ibm.wsam.update.action.javaaction.api;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

public abstract class ActionBean implements Serializable {
    private transient ActionContext actionContext;

    public ActionContext getActionContext() {
        return actionContext;
    }

    public void setActionContext(ActionContext actionContext) {
        this.actionContext = actionContext;
    }

    public abstract void prepareInstall() throws UpdateException;

    public abstract void install() throws UpdateException;

    public abstract void rollbackInstall() throws UpdateException;

    public abstract void prepareUninstall() throws UpdateException;

    public abstract void uninstall() throws UpdateException;

    public abstract void rollbackUninstall() throws UpdateException;
}
