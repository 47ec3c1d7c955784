/*
 * Sets the common log directory for the data collector. prepareInstall picks the directory and
 * writes it as LOG_COMMON_DIR into config_dc/dcInputs.txt, and install passes it to
 * setDcLogging.jacl as CCLOG_COMMON_DIR and jlog.common.dir. Rolling back or uninstalling runs the
 * same script with only the two names, and rollbackUninstall repeats install, so all of them rely
 * on newCommonDir kept from prepareInstall.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdclogdir;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SetDcLogDirAction extends ActionBean {
	private static Logger logger = Logger.get(SetDcLogDirAction.class);
	private String newCommonDir;

	public void prepareInstall() throws UpdateException {
		ActionContext actionContext = getActionContext();
		UpdateContext updateContext = actionContext.getUpdateContext();
		UpdateFileService fs = updateContext.getFileService();
		String dcInputsFile = "config_dc" + File.separator + "dcInputs.txt";
		String updateFile = fs.prepareFileForUpdate(dcInputsFile);

		// Precedence is the product.log.dir input, then the existing LOG_COMMON_DIR in
		// dcInputs.txt, then an OS default; for example, no input and no entry on a non-Windows
		// system gives /var/ibm/tivoli/common.
		newCommonDir = updateContext.getInputProperty("product.log.dir", null);

		try {
			EnhancedProperties props = new EnhancedProperties();
			props.load(updateFile);

			// Fall back to the value already in dcInputs.txt
			if (newCommonDir == null) {
				newCommonDir = props.getProperty("LOG_COMMON_DIR");
			}

			if (newCommonDir == null) {
				// Still no value: use the default common dir for this OS
				if (OsUtils.isWindows()) {
					newCommonDir = "C:/Program Files/ibm/tivoli/common";
				}
				else {
					newCommonDir = "/var/ibm/tivoli/common";
				}
			}

			props.setProperty("LOG_COMMON_DIR", newCommonDir);
			props.store(updateFile);
		}
		catch (IOException e) {
			throw new UpdateException("Failed to update {0}: {1}", updateFile,
					e);
		}
	}

	public void install() throws UpdateException {
		// Once prepareInstall completes the value is never null, but an empty product.log.dir
		// input still arrives here as an empty string, which skips the script.
		if (newCommonDir != null && newCommonDir.length() > 0) {
			ActionContext actionContext = getActionContext();
			String jaclScript = actionContext.getActionDir()
					+ "/setDcLogging.jacl";
			ArrayList args = new ArrayList();
			args.add("CCLOG_COMMON_DIR=" + newCommonDir);
			args.add("jlog.common.dir=" + newCommonDir);
			Dc.runJacl(actionContext, jaclScript, args);
		}
	}

	public void rollbackInstall() throws UpdateException {
		if (newCommonDir != null && newCommonDir.length() > 0) {
			ActionContext actionContext = getActionContext();
			String jaclScript = actionContext.getActionDir()
					+ "/setDcLogging.jacl";
			ArrayList args = new ArrayList();
			// Only the property names are passed here, without values, in contrast to the
			// name=value pairs that install sends.
			args.add("CCLOG_COMMON_DIR");
			args.add("jlog.common.dir");
			Dc.runJacl(actionContext, jaclScript, args);
		}
	}

	public void prepareUninstall() throws UpdateException {
		// no-op
	}

	public void uninstall() throws UpdateException {
		rollbackInstall();
	}

	public void rollbackUninstall() throws UpdateException {
		install();
	}
}
