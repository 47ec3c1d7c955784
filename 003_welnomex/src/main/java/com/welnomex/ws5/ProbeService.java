package com.welnomex.ws5;

import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.wsportal.MonitoredMethods;
import com.welnomex.wsportal.PortalPmi;
import com.welnomex.wsportal.PortalUtils;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.servlet.ServletContext;

public class ProbeService implements CustomService, NotificationListener {
	public static final String COPYRIGHT =
	"Licensed Materials - Property of Acme\n\n" +
	
	"\n" +
	"(C) Copyright Acme Ltd. 2005 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)45   1.4.1.6   ppe.probe/src/java/com/welnomex/ws5/ProbeService.java, am_ppe.probe, itcam6 6/30/05 20:31:11\n";
	
	private static final String copyright = "(c) 2002 Globex Labs Inc.  All Rights Reserved";
	private boolean debug = true;
	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT ="CYN.trc.datacollector";
	
	public static final String DATACOLLECTOR_MSGS =
	"com.ibm.tivoli.probe.resource.LogMessages";
	
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger( MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger( TRACE_COMPONENT);

	public void initialize(Properties properties) throws Exception {
		registerJMXClient();
	}
	
	/**
	* Registers this service as a notification listener
	* on the local server MBean.
	* */
	private void registerJMXClient() {
		final String METHOD = "registerJMXClient";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD);
		
		try {
			AdminService adminService = AdminServiceFactory.getAdminService();
			
			if (adminService == null) {
				// CYND4075E - The AdminServiceFactory.getAdminService( )
				// call returned a Null AdminService pointer.
				MSG_LOGGER.message(LogLevel.ERROR,this,
					"registerJMXClient","CYND4075E");
			    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				    TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,METHOD);
				return;
			}

			// Adds a listener to the local server mbean. This will get
			// notified when the server changes state.
			ObjectName serverMBean = adminService.getLocalServer();
			
			if (serverMBean != null) {	
				adminService.addNotificationListener(serverMBean,this,null,null);
			} else {
				// CYND4076E - Calling AdminService.getLocalServer( )
				// returned a Null ObjectName pointer.
				MSG_LOGGER.message(LogLevel.ERROR,this,
					"registerJMXClient","CYND4076E");			
			}
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "registerJMXClient",ignore);	
			// CYND4077E - Probe failed to register for a local
			// server mbean notification.
			MSG_LOGGER.message(LogLevel.ERROR,this,
					"registerJMXClient","CYND4077E", ignore);
		}	
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID,this, METHOD);		
	}

	public void shutdown() throws Exception {
		final String METHOD = "shutdown";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD);
		try {
			ProbeSystem.stopProbeController();
			ProbeUtils.notifyCustomServiceStop();
			// Clean up the JMX client resources used by the probe.
			JMXDelegate.getInstance().cleanUpJmx();
		} catch (Exception e){
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID,this, METHOD);
	}
	
	private native Properties getSystemProperties(Class systemClass);


	/**
	 * Process a JMX notification to this NotificationListener's callback.
	 *
	 * The Server Configuration NotificationType implemented is:
	 * <BR>
	 * <table border=1>
	 * <tr>
	 * <td> Notification Type </td> <td> Explanation </td>
	 * </tr>
	 * <br>
	 *  <tr>
	 * <td> "j2ee.state.running" </td><td> Server Started. </td>
	 * </tr>
	 * <br>
	 *  <tr>
	 * <td> "j2ee.state.stopped" </td><td> Server Stopped. </td>
	 * </tr>
	 * <br>
	 * </table>
	 *
	 * @param notification object passed to the JMX callback
	 * @param object object passed to the JMX callback
	 */
	public void handleNotification(Notification notification, Object object) {
		final String METHOD = "handleNotification";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,this,METHOD,notification,object);
		}

		try {
			if (notification == null) {
				if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,METHOD);
				}
				return;
			}		
			
			String eventType = notification.getType();

			if (eventType.equalsIgnoreCase("j2ee.state.running")) {
				handleServerStart(notification,object);
			} else if (eventType.equalsIgnoreCase("j2ee.state.stopped")) {
				handleServerStopped(notification,object);
			}
		} catch (Throwable exc) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,
				METHOD,exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,METHOD);
		}
	}
	
	//Handle a server start notification.
	private void handleServerStart(Notification notification, Object object) {
		final String METHOD = "handleServerStart";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, notification, object);

		// Build the WebSphere server information once when the server starts..
		WASServer server = new WASServer();

		if(!ProbeSystem.initialize(server)) {
			// CYND4078E - Initialization error in ProbeSystem
			// class from the ProbeService.handleServerStart() callback.
			MSG_LOGGER.message(LogLevel.ERROR,this,"handleServerStart", "CYND4078E");
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return;
		}

		// On a portal server, push the monitored methods to the native layer.
		boolean portalServer = (server != null 
				&& server.getAppServerPlatform().equalsIgnoreCase("WS,P"));
		
		if (portalServer) {
			Set keys = MonitoredMethods.byteMap.keySet();
			for (Iterator iter = keys.iterator();iter.hasNext();) {
				Byte b = (Byte)iter.next();
				String s = (String)MonitoredMethods.byteMap.get(b);
				PortalUtils.pushMonitoredMethodToNative(b,s);
			}
		}

		addServletInvocationListener("com.welnomex.ws5.ProbeListener");
		addServletErrorListener("com.welnomex.ws5.ProbeErrorListener");
		ProbeSystem.startProbeController();
		
		//If this is a portal server, perform the following startup activities.
		if (portalServer) {
			PortalPmi portalPmi = PortalPmi.getInstance();
			portalPmi.start();
		}
		
		try {
			// Registration of ServletInvocationListener
			Enumeration webgroupnames = null;
			
			// Check for help in managing the identity of the different
			// {portlet, webapp} in a Portal Server.
			String mapperClassName = System.getProperty("welnomex.requestmapper");
			if (mapperClassName != null) {
				try {
					RequestMapper mapper = (RequestMapper)Class.forName(mapperClassName).newInstance();
					ProbeListener.setRequestMapper(mapper);
					PortalPmi.getInstance().setRequestMapper(mapper);
				} catch (Exception e) {
					// the request mapper could not be loaded or installed
					TRC_LOGGER.exception(LogLevel.ERROR,this,"handleServerStart",e);
					MSG_LOGGER.message(LogLevel.ERROR,this,"handleServerStart","CYND4078E");
				}
			}
			
			registerServletInvocListeners();
			
		} catch (Throwable e) {
			// CYND4078E - Initialization error in ProbeService.
			TRC_LOGGER.exception(LogLevel.ERROR,this,"handleServerStart", e);
			MSG_LOGGER.message(LogLevel.ERROR,this,"handleServerStart", "CYND4078E");
		
		}
		 if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}
	
	/**
	 * This method is called out from handleServerStart().
	 */
	private void registerServletInvocListeners() {
		final String METHOD = "registerServletInvocListeners";
	
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,this,METHOD);	
	    try {
	    	WebContainer webCon = WebContainer.getWebContainer();
	    	Enumeration wbGrpNamesIter = webCon.getWebGroupNames();
	    	ProbeListener listener = new ProbeListener();
	    	ProbeErrorListener errorListener = new ProbeErrorListener();
	    
	    	while(wbGrpNamesIter.hasMoreElements()) {
	    		try {
	    			String webGrpName = (String)wbGrpNamesIter.nextElement();
	    			WebGroup webGroup = webCon.getWebGroup(webGrpName);
					if (webGroup != null) {
						 WebApp webApp = webGroup.getWebApp();
						 ServletContext cxt = webApp;
						 ServletContextEventSource cxtEvtSrc =
							(ServletContextEventSource)cxt.getAttribute(
							"com.ibm.websphere.servlet.event.ServletContextEventSource");
            
						if ( cxtEvtSrc != null ) { 
							cxtEvtSrc.addServletInvocationListener(listener);
							cxtEvtSrc.addServletErrorListener(errorListener);
           				}
					}
				} catch (Throwable ignore) {
					// error registering with this particular webgroup
				}			
	    	}
		} catch (Throwable ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,"registerServletInvocationListeners", ignore);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,METHOD);
	}

	private void handleServerStopped(Notification notification, Object object) {
		
	}
	
	// Cached WASSystem class, loaded on first use by the addServlet* methods.
	static Class wasSystemClass;
	
	public void addServletInvocationListener(String className) {
		
		final String METHOD = "addServletInvocationListener";
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,className);
		try {
			Properties props = getSystemProperties( (wasSystemClass == null) ? 
					(wasSystemClass = loadClass("com.ibm.ws.webcontainer.util.WASSystem")) 
					: wasSystemClass);
			
			if(props != null) {
				String value = props.getProperty("listeners.servlet.invocation","");
				if(value.length() != 0) 
					value += ",";
				value += className;
				props.setProperty("listeners.servlet.invocation", value);
			}
		} catch(Exception e) {
			if (TRC_LOGGER.isLogging(LogLevel.ERROR))
				TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);		
	}
	
	public void addServletErrorListener(String className){
		final String METHOD = "addServletErrorListener";
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,METHOD,className);
			try {
				Properties props = getSystemProperties( (wasSystemClass == null) ? 
					(wasSystemClass=loadClass("com.ibm.ws.webcontainer.util.WASSystem")) :
					wasSystemClass);
				
				if(props != null) {
					String value = props.getProperty("listeners.servlet.error","");
					if(value.length()!= 0)
						value += ",";
					value += className;
					props.setProperty("listeners.servlet.error",value);
				}
			} catch(Exception e) {
				if(TRC_LOGGER.isLogging(LogLevel.ERROR))
					TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			}
			if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);		
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
