/*
 * Makes bin/setenv.sh give TEMP a default of TMP and then /tmp, and keeps the TEMP lines it
 * replaced so that prepareUninstall can put them back; the other phases do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.setmstmp;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.ScriptFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;

public class SetMsTmp extends ActionBean {

    /**
     * Holds the TEMP lines replaced by prepareInstall, or null when setenv.sh had none; only
     * prepareInstall fills it.
     */
    ArrayList oldLines;

    public void prepareInstall() throws UpdateException {
        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fs = updateContext.getFileService();
        ScriptFile setenvFile = new ScriptFile(fs.prepareFileForUpdate("bin" + File.separator + "setenv.sh"));
        // By shell defaulting, TEMP keeps its own non-empty value, else takes TMP, else /tmp.
        oldLines = setenvFile.setEnvVarLines("TEMP", "TEMP=${TEMP:-${TMP:-/tmp}}");
        setenvFile.save();
    }

    public void install() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fs = updateContext.getFileService();
        ScriptFile setenvFile = new ScriptFile(fs.prepareFileForUpdate("bin" + File.separator + "setenv.sh"));
        // A null oldLines removes every TEMP line, which takes out the line that prepareInstall
        // appended when none existed.
        setenvFile.setEnvVarLines("TEMP", oldLines);
        setenvFile.save();
    }

    public void uninstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }

}
