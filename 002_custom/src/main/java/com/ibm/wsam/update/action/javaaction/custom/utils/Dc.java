/*
 * Runs a wsadmin script once for each dcInputs.txt file found under the product's
 * _uninst/configured directory. Each file is read as properties that give the WAS home, a
 * cell/node/server path and how to connect. The command line is built from these, and the script
 * is run with a backup file path named after that server. If the backup file is produced, the
 * cell, node and server names are put at its top. Callers pass extra arguments either as a fixed
 * list or through GetArgs, which can build them from each file's properties.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.utils.FilePattern;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class Dc {
	/**
	 * Adapts a fixed argument list to GetArgs by ignoring the properties it is given.
	 */
	static class GetArgsField implements GetArgs {
		ArrayList args;
		GetArgsField( ArrayList args) {
			this.args = args;
		}
		public ArrayList getArgs(Properties dcInput) {
			return args;
		}
	}
	
	public interface GetArgs {
		ArrayList getArgs(Properties dcInput);
	}
	
	private static Logger logger = Logger.get(Dc.class);

	public static void runJacl( ActionContext actionContext, String jacl, ArrayList args) throws UpdateException {
		runJacl( actionContext, jacl, new GetArgsField(args));
	}
	
	public static void runJacl( ActionContext actionContext, String jacl, GetArgs args) throws UpdateException {
		UpdateContext updateContext = actionContext.getUpdateContext();
		Properties inProps = updateContext.getInputProperties();
		FilePattern dcInputs = new FilePattern("**/dcInputs.txt");
		String dir = updateContext.getProductDir()+"/_uninst/configured/";
		dir = dir.replace('/',File.separatorChar);
		ArrayList dcInputsColl = dcInputs.findMatchingFies(dir);

		for( int i=0; i < dcInputsColl.size(); i++) {
			// Each match is joined onto dir, so the paths found are taken as relative to it.
			String dcInputName = dir + (String) dcInputsColl.get(i);
			Properties dcInput = new Properties();
			try {
			   dcInput.load( new FileInputStream(dcInputName));
			} catch (Exception e) {
				throw new UpdateException( "Failed to load properties from file {0}: {1}", dcInputName, e);
			}
			String was_home = dcInput.getProperty("WAS_HOME");
			String ws_admin =  
				was_home + File.separator + 
				"bin" + File.separator +
				"wsadmin" + OsUtils.getWasShellExt();
			String names = dcInput.getProperty("APP_SERVER_NAMES");
			// cell name
			    StringTokenizer tz = new StringTokenizer(names, "/");
			    tz.nextToken();
			    String cellName = tz.nextToken();
			// node name
				tz.nextToken();
				String nodeName = tz.nextToken();
			// server name
				tz.nextToken();
				String serverName = tz.nextToken();
			ArrayList cmd = new ArrayList();
			cmd.add( ws_admin);
			cmd.add( "-conntype" );

			// Only when IS_ND is true does wsadmin connect to a deployment manager; any other
			// value runs it with conntype NONE.
			boolean isnd = "true".equalsIgnoreCase( dcInput.getProperty("IS_ND"));
        	if( isnd) {
				String dmgr_rmi = dcInput.getProperty("DMGR_RMI");
				// DMGR_RMI is split at its first colon, e.g. dmhost:9809 gives host dmhost and
				// port 9809.
				int delimPos = dmgr_rmi.indexOf(':');
				String dmgr_host = dmgr_rmi.substring( 0, delimPos);
				String dmgr_port = dmgr_rmi.substring( delimPos+1);
				String user= dcInput.getProperty("WS_USER");
				String password= dcInput.getProperty("WS_PASSWORD");

				// consider invoking wsadmin on the remote host if dc.was.soap.host was defined
				String soapHost = inProps.getProperty( "dc.was.soap.host");
	        	String soapPort = inProps.getProperty( "dc.was.soap.port");
				// SOAP to the given host is used only when both input properties are non-blank;
				// otherwise RMI goes to the deployment manager.
				if( soapHost != null && !soapHost.trim().equals("")
				    && soapPort != null && !soapPort.trim().equals("")) {
					cmd.add( "SOAP");
					cmd.add( "-host");
					cmd.add( soapHost);
					cmd.add( "-port");
					cmd.add( soapPort);
				}
				else {
					cmd.add( "RMI");
					cmd.add( "-host");
					cmd.add( dmgr_host);
					cmd.add( "-port");
					cmd.add( dmgr_port);
				}
				// Credentials are added only for a non-blank user, and the password goes in as an
				// OsUtils.CmdArg rather than as a plain string.
				if( user != null && user.trim().length() > 0) {
					cmd.add( "-user");
					cmd.add( user);
					cmd.add( "-password");
					cmd.add( new OsUtils.CmdArg( password, true));
				}
			}
			else {
				cmd.add( "NONE");
			}
			cmd.add( "-f");
			cmd.add( jacl);
			// The script receives the node, the server, the backup file path and then the caller's
			// arguments, in that order.
			cmd.add( nodeName);
			cmd.add( serverName);
			String jaclBaseName = new File(jacl).getName();
			// Slashes, spaces and braces become underscores, so cell a b, node n1, server s1 and
			// script x.jacl give backup.a_b.n1.s1.x.jacl.txt, which getBackupPattern matches.
			String name = "backup." + cellName + "." + nodeName + "." + serverName + "." + jaclBaseName + ".txt";
			name = name.replace('/', '_');
			name = name.replace('_', '_');
			name = name.replace(' ', '_');
			name = name.replace('{', '_');
			name = name.replace('}', '_');
			
			String backupFile = actionContext.getActionDir()+"/"+ name;
			backupFile = backupFile.replace('\\', '/');
			cmd.add( backupFile);
			cmd.addAll( args.getArgs(dcInput));
	        // The run may take up to 30*60*1000 ms, that is 30 minutes.
	        OsUtils.CommandResult result = OsUtils.runCommand(cmd,30*60*1000L, null);
			// A nonzero exit or an ERROR token in either output stream fails the whole call, so
			// any later dcInputs files are not processed.
			if( result.returnCode!=0 ||
				TokenFinder.isTokenAvailable( "ERROR", result.stdOut, true) ||
				TokenFinder.isTokenAvailable( "ERROR", result.stdErr, true)
			 ) {
			   throw new UpdateException("jacl failed");
			}
			TextFile textFile = new TextFile( backupFile);
			if( textFile.exists()) {
				ArrayList lines = textFile.readLines();
				lines.add( 0, cellName);
				lines.add( 1, nodeName);
				lines.add( 2, serverName);
				textFile.writeLines(lines);
			}
		}
	}
	public static String getBackupPattern() {
		// backup.<cell>.<node>.<server>.<jacl name>.txt
		return "backup.*.*.*.*.txt";
	}
}
