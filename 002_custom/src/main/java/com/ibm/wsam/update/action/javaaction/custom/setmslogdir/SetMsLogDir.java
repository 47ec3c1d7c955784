/*
 * Points the product's log directory at the product.log.dir input property, or at a per-OS
 * default, by rewriting the LOG_COMMON_DIR line of bin/setenv.sh; when the property was given,
 * install also runs setMsLogDir.jacl from the action directory with jlog.common.dir set.
 * prepareInstall must run before install on the same object, since install acts on the field it
 * fills. Rollback and uninstall pass the first line of backup.txt back to the same script and then
 * delete that file.
 */
package com.ibm.wsam.update.action.javaaction.custom.setmslogdir;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.Ms;
import com.ibm.wsam.update.action.javaaction.custom.utils.ScriptFile;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;

public class SetMsLogDir extends ActionBean {
	/**
	 * Holds the raw property value, which is null when it is unset, so the OS default reaches
	 * setenv.sh only and is never passed to the script.
	 */
	String setCommonDir;
	
	public void prepareInstall() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		UpdateFileService fs = updateContext.getFileService();
		String newCommonDir = updateContext.getInputProperty("product.log.dir", null);
		this.setCommonDir = newCommonDir;
		if (newCommonDir == null) {
			if (OsUtils.isWindows()) {
				newCommonDir = "C:/PROGRA~1/ibm/tivoli/common";
			} else {
				newCommonDir = "/var/ibm/tivoli/common";
			}
		}
		String setenvFile = fs.prepareFileForUpdate("bin"+File.separator+"setenv.sh");
		ScriptFile scriptFile = new ScriptFile(setenvFile);
		scriptFile.setEnvVarLines("LOG_COMMON_DIR", "LOG_COMMON_DIR="+newCommonDir);
		scriptFile.save();
	}
	
	public void install() throws UpdateException {
		if (setCommonDir != null) {
			runJacl( "jlog.common.dir="+setCommonDir, false);
		}
	}
	
	private void runJacl( String val, boolean restore) throws UpdateException {
		ActionContext cxt = getActionContext();
		String jaclName = cxt.getActionDir()+File.separator+ "setMsLogDir.jacl";
		ArrayList args = new ArrayList();
		// The first script argument is a file in the action directory: restore.txt when restore is
		// true, backup.txt otherwise.
		args.add( cxt.getActionDir()+ (restore?"/restore.txt":"/backup.txt"));
		args.add( val);
		Ms.runJacl( cxt, jaclName, args);		
	}

	public void rollbackInstall() throws UpdateException {
		TextFile textFile = new TextFile(getActionContext().getActionDir()+File.separator+ "backup.txt"); 
		if (textFile.exists()) {
			ArrayList args = textFile.readLines();
			// A missing or empty backup.txt changes nothing and leaves the file where it is.
			if (args.size() > 0) {
				runJacl( (String) args.get(0), true);
				textFile.delete();
			}
		}
	}
	public void prepareUninstall() throws UpdateException {		
	}
	public void uninstall() throws UpdateException {		
		TextFile textFile = new TextFile(getActionContext().getActionDir()+File.separator+ "backup.txt"); 
		if (textFile.exists()) {
			ArrayList args = textFile.readLines();
			if (args.size() > 0) {
				runJacl( (String) args.get(0), false);
				textFile.delete();
			}
		}		
	}
	public void rollbackUninstall() throws UpdateException {		
		rollbackInstall();
	}
}
