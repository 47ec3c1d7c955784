package com.ibm.wsam.update.action.javaaction.custom.setdcsoapconn;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

import java.util.ArrayList;
import java.util.Properties;

public class SetDcSoapConnAction extends ActionBean
{
	private static Logger logger = Logger.get(SetDcSoapConnAction.class);

	public void prepareInstall() throws UpdateException
	{
		// no-op
	}

	public void install() throws UpdateException
	{
		ActionContext actionContext = getActionContext();
		UpdateContext updateContext = actionContext.getUpdateContext();
		//Get input properties, such as the Deployment manager host and port
		Properties inProps = updateContext.getInputProperties();
		String connType = inProps.getProperty("dc.was.connection.type");
		// If no connection type is defined, leave existing connection
		// definitions intact.
		if (connType==null || connType.trim().equals(""))
			return;
		
		String soapHost = inProps.getProperty("dc.was.soap.host");
		String soapPort = inProps.getProperty("dc.was.soap.port");
		if (soapHost!=null && !soapHost.trim().equals("") && soapPort!=null &&
				!soapPort.trim().equals(""))
		{
			String jaclScript = actionContext.getActionDir() + "/setDcSoapConn.jacl";
			ArrayList args = new ArrayList();
			// Host and port are used as given, not trimmed or checked as a number; for example
			// "dmhost" and "8879" give "deploymentmgr.soap.connection=dmhost:8879".
			args.add("deploymentmgr.soap.connection=" + soapHost + ":" + soapPort);
			// The type is always SOAP; dc.was.connection.type only has to be non-blank.
			args.add("deploymentmgr.connection.type=SOAP");		
			Dc.runJacl(actionContext, jaclScript, args);
		}
	}

	public void rollbackInstall() throws UpdateException
	{
		ActionContext actionContext = getActionContext();
		UpdateContext updateContext = actionContext.getUpdateContext();
		//Get input properties, such as the Deployment manager host and port
		Properties inProps = updateContext.getInputProperties();
		String connType = inProps.getProperty("dc.was.connection.type");
		// If no connection type is defined, install left the existing
		// connection definitions intact, so there is nothing to remove.
		if (connType==null || connType.trim().equals(""))
			return;
		String soapHost = inProps.getProperty("dc.was.soap.host");
		String soapPort = inProps.getProperty("dc.was.soap.port");
		// Same guard as install, so rollback runs the script only when install would have.
		if (soapHost!=null && !soapHost.trim().equals("") && soapPort!=null &&
				!soapPort.trim().equals(""))
		{
			// Remove the soap connection properties
			String jaclScript = actionContext.getActionDir() + "/setDcSoapConn.jacl";
			ArrayList args = new ArrayList();
			// Bare names, not the name=value pairs install passes to the same script.
			args.add("deploymentmgr.soap.connection");
			args.add("deploymentmgr.connection.type");
			Dc.runJacl(actionContext, jaclScript, args);
		}
	}

	public void prepareUninstall() throws UpdateException
	{
		// no-op
	}

	public void uninstall() throws UpdateException
	{
		// Uninstall runs the same removal as rollbackInstall, so it needs the same non-blank
		// connection type, host and port at uninstall time, or nothing is removed.
		rollbackInstall();	
	}

	public void rollbackUninstall() throws UpdateException
	{
		// Restores the connection by rerunning install, which reads the input properties again.
		install();
	}	
}
