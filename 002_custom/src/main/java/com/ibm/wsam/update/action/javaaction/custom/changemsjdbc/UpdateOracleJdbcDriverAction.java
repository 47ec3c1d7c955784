/*
 * Points the managed server at the Oracle JDBC driver jar and path given as input properties, and
 * can put back the previous driver. prepareInstall writes a JDBC_DRIVER_JAR line into
 * bin/setenv.sh. install then passes a backup file name, the jar and the path to
 * changeOracleDriver.jacl. rollbackInstall and prepareUninstall read the earlier jar and path from
 * the first two lines of oldDriver.txt. prepareUninstall stores them in fields that uninstall
 * needs, so it must run first.
 */
package com.ibm.wsam.update.action.javaaction.custom.changemsjdbc;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Ms;
import com.ibm.wsam.update.action.javaaction.custom.utils.ScriptFile;
import com.ibm.wsam.update.action.javaaction.custom.utils.TextFile;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;

/**
 * Updates the jdbc driver of the Ms to the ones to which the user specified
 * during updateinstaller run.
 */
public class UpdateOracleJdbcDriverAction extends ActionBean {

	
	/**
	 * Holds whatever setEnvVarLines returned on the first updateSetEnv call on this instance; a
	 * later call writes these lines back instead of building a new one.
	 */
	ArrayList oldSetenvLines;
	/**
	 * Filled from oldDriver.txt by rollbackInstall or prepareUninstall; uninstall does nothing
	 * while this is still null.
	 */
	String oldOracleJar;
	String oldOraclePath;
	
	public void prepareInstall() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		String oracleJar = updateContext.getInputProperty("ms.oracle.driver.jar", "");
        // An empty jar property means no driver change was asked for, so the path is not even
        // read.
        if (oracleJar.length() == 0)
        	return;

		String oraclePath = updateContext.getRequiredInputProperty("ms.oracle.driver.path");
		updateSetEnv(oracleJar, oraclePath);
	}

	private void updateSetEnv(String oracleJar, String oraclePath) throws UpdateException {
		String actionDir = getActionContext().getActionDir();
		
		UpdateContext updateContext = getActionContext().getUpdateContext();
		UpdateFileService fs = updateContext.getFileService();

		
		ScriptFile setenv = new ScriptFile(fs.prepareFileForUpdate("bin" + File.separator + "setenv.sh"));
		// Only the first call on this instance builds a new line; later calls put the remembered
		// lines back into setenv.sh.
		if (oldSetenvLines == null) {
			StringBuffer fullOracleJar = new StringBuffer();
	        final String subst = "${ORACLE_JDBC_DRIVER_PATH}";
	        // replace all ORACLE_JDBC_DRIVER_PATH tokens with actual path
	        int newPos;
	        // Each ${ORACLE_JDBC_DRIVER_PATH} token is replaced by the path. For example, jar
	        // "${ORACLE_JDBC_DRIVER_PATH}/ojdbc14.jar" with path "/opt/oracle" finds the token at
	        // 0, appends "" and the path, and jumps to 26. The next search fails, so
	        // "/ojdbc14.jar" is appended, giving "/opt/oracle/ojdbc14.jar".
	        for (int findPos = 0; findPos < oracleJar.length(); findPos = (newPos+subst.length())) {
	        	newPos = oracleJar.indexOf(subst, findPos);
	        	if (newPos == -1) {
	        		fullOracleJar.append(oracleJar.substring(findPos));
	        		break;
	        	}
	        	
	        	fullOracleJar.append(oracleJar.substring(findPos, newPos));
	        	fullOracleJar.append(oraclePath);
	        }
	        
	        // The value is wrapped in single quotes so the shell keeps it as one word.
	        oldSetenvLines = setenv.setEnvVarLines("JDBC_DRIVER_JAR", "JDBC_DRIVER_JAR='"+fullOracleJar+"'");
		}
		else {
			setenv.setEnvVarLines("JDBC_DRIVER_JAR", oldSetenvLines);
		}
		setenv.save();
		
	}

	public void install() throws UpdateException {
		UpdateContext updateContext = getActionContext().getUpdateContext();
		String oracleJar = updateContext.getInputProperty("ms.oracle.driver.jar", "");
        if (oracleJar.length() == 0)
        	return;

		String oraclePath = updateContext.getRequiredInputProperty("ms.oracle.driver.path");
		setOracle(oracleJar, oraclePath, false);
}

	private void setOracle(String oracleJar, String oraclePath, boolean restore) throws UpdateException {

		String actionDir = getActionContext().getActionDir();

		ArrayList args = new ArrayList();
		String jacl = actionDir + "/changeOracleDriver.jacl";
		
		// A restore run hands the script restoreDriver.txt, so oldDriver.txt is not named as the
		// backup target while its contents are being applied.
		String backupFile = actionDir + (restore ? "/restoreDriver.txt" : "/oldDriver.txt");
			
		// Jacl follows Tcl quoting, where backslashes act as escapes, so Windows separators are
		// turned into forward slashes first.
		args.add(backupFile.replace('\\', '/'));
		args.add(oracleJar);
		args.add(oraclePath);

		Ms.runJacl(getActionContext(), jacl, args);
	}

	public void rollbackInstall() throws UpdateException {
		TextFile backup = new TextFile(getActionContext().getActionDir() + File.separator + "oldDriver.txt");
		if (backup.exists()) {
			ArrayList lines = backup.readLines();
			// Fewer than two lines means nothing usable was saved, and the driver is left as it
			// is.
			if (lines.size() >= 2) {
				oldOracleJar = (String) lines.get(0);
				oldOraclePath = (String) lines.get(1);
				setOracle(oldOracleJar, oldOraclePath, true);
				// The backup is removed after restoring, so a second rollback finds no file and
				// does nothing.
				backup.delete();
			}
		}
	}

	public void prepareUninstall() throws UpdateException {
		TextFile backup = new TextFile(getActionContext().getActionDir() + File.separator + "oldDriver.txt");
		if (backup.exists()) {
			ArrayList lines = backup.readLines();
			if (lines.size() >= 2) {
				oldOracleJar = (String) lines.get(0);
				oldOraclePath = (String) lines.get(1);
				updateSetEnv(oldOracleJar, oldOraclePath);
			}
		}
	}
	
	public void uninstall() throws UpdateException {
		if (oldOracleJar != null)
			setOracle(oldOracleJar, oldOraclePath, false);
	}

	public void rollbackUninstall() throws UpdateException {
		rollbackInstall();
	}

}
