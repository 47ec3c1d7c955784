/*
 * Runs a wsadmin Jacl script against a WAS installation and fails if it reports errors. runJacl
 * reads connection settings from the update context's input properties, builds the wsadmin command
 * line, runs it, and checks the exit code and output.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;

public class Ms {

	public static void runJacl(ActionContext ac, String jacl, ArrayList args) throws UpdateException {
		UpdateContext updateContext = ac.getUpdateContext();
		ac.getActionDir();
		String soapHost = updateContext.getInputProperty( "updateVe.was.soap.host", "");
        String soapPort = updateContext.getInputProperty( "updateVe.was.soap.port", "");
		String wasNode = updateContext.getRequiredInputProperty("updateVe.was.node");
		String wasServer = updateContext.getRequiredInputProperty("updateVe.was.server");
		String wasUser = updateContext.getInputProperty("updateVe.was.user", "");
		String wasPassword = updateContext.getInputProperty("updateVe.was.password", "");
		ArrayList cmdLine = new ArrayList();
		UpdateFileService fs = updateContext.getFileService();
		String wasRoot = updateContext.getProductEnvironment().getRequiredProperty("WAS_HOME");
		// Resolves WAS_HOME/bin/wsadmin plus the platform's shell extension to a canonical path.
		String wsadminScript = fs.getCanonicalPath( wasRoot+File.separator+"bin"+File.separator+"wsadmin"+ OsUtils.getWasShellExt());
		cmdLine.add( wsadminScript);
		cmdLine.add( "-conntype");
		// An empty SOAP host selects a local NONE connection, so the port, user and password are
		// left out.
		if( soapHost.length()==0) {
			cmdLine.add( "NONE");
		}
		else {
			cmdLine.add( "SOAP");
			cmdLine.add( "-host");
			cmdLine.add( soapHost);
			cmdLine.add( "-port");
			cmdLine.add( soapPort);
			// Credentials are passed only when a user is set; an empty password is still passed.
			if( wasUser.length()>0) {
				cmdLine.add( "-user");
				cmdLine.add( wasUser);
				cmdLine.add( "-password");
				cmdLine.add( wasPassword);
			}
		}
		cmdLine.add( "-f");
		cmdLine.add( jacl);
		// The script receives node and server as its first two arguments, ahead of the caller's
		// args.
		cmdLine.add( wasNode);
		cmdLine.add( wasServer);
		cmdLine.addAll( args);
		// 30*60*1000L is 1,800,000 ms, a 30-minute limit.
		OsUtils.CommandResult res = OsUtils.runCommand( cmdLine, 30*60*1000L, null);
		// A zero exit code still fails if "ERROR" appears in stdout or stderr.
		if (res.returnCode != 0 ||
			TokenFinder.isTokenAvailable( "ERROR", res.stdOut, false) ||
			TokenFinder.isTokenAvailable( "ERROR", res.stdErr, false) ) {

			throw new UpdateException("Failed to update WAS config");
		}
	}
	
}
