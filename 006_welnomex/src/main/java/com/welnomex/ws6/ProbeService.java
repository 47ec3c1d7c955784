/*
 * Runs inside the application server as a custom service that starts the probe once the server
 * reports it is running. initialize subscribes this object to notifications from the local server
 * MBean, and handleNotification routes a running-state event to handleServerStart. That method
 * initializes and starts the probe system, adds listener class names to the web container's
 * properties, optionally enables portal instrumentation and a request mapper, and attaches
 * listener instances to each web group exposing an event source. shutdown stops the controller and
 * cleans up JMX state.
 */
package com.welnomex.ws6;

import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.wsportal.MonitoredMethods;
import com.welnomex.wsportal.PortalPmi;
import com.welnomex.wsportal.PortalUtils;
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
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor Inc.\n\n"
			+ "\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"
			+ "@(#)45   1.2   ppe.probe/src/java/com/welnomex/ws5/ProbeService.java, am_ppe.probe, claret, 20050105010003 12/10/04 15:04:42\n";

	private static final String copyright = "(c) 2002 Example Probe Works Ltd.  All Rights Reserved";

	private boolean debug = true;

	public ProbeService() {
		super();
		String logKey="PROBESERVICE_CONSTRUCTED";
		// Only logs creation; setup happens in initialize and later notifications.
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {new String("at ProbeService")});
	}

	/**
	 * Initialize the service. Registers this service for notifications from
	 * the local server MBean.
	 */
	public void initialize(Properties props) throws Exception {
		String logKey="PROBESERVICE_CODEBASE_PROPERTY";
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {System.getProperty("java.rmi.server.codebase")});

		logKey="PROBESERVICE_REGISTERING";
		 ProbeLogger.getInstance().writeLog(0,
		 logKey, new Object[] {new String("at ProbeService")});

		 // The props argument is not read. registerJMXClient catches its own exceptions, so the
		 // success entry below is written even when no listener was attached.
		 registerJMXClient();
		 
		
		logKey="PROBESERVICE_REGISTERING_SUCCESS";
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {new String("at ProbeService")});
	}

	private void registerJMXClient() {
		try {
			// A null admin service or a null local server name is only logged, and this object
			// then gets no notifications from this registration.
			AdminService adminService = AdminServiceFactory.getAdminService();
			if (adminService == null) {
				String logKey="PROBESERVICE_CREATE_ADMINSERVICE_FAILED";
				ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {new String("at ProbeService")});
			} else {
				String logKey="PROBESERVICE_CREATE_ADMINSERVICE";
				ProbeLogger.getInstance().writeLog(0,logKey, new Object[] {new String("at ProbeService")});

				ObjectName serverMBean = adminService.getLocalServer();

				if (serverMBean != null) {
					
					String logKey1="PROBESERVICE_LOCALSERVER_INFO";
					ProbeLogger.getInstance().writeLog(0,logKey1, new Object[] {new String("getDomain: "+ serverMBean.getDomain())});
					ProbeLogger.getInstance().writeLog(0,logKey1, new Object[] {new String("getKeyPropertyListString: "+ serverMBean.getKeyPropertyListString())});
					ProbeLogger.getInstance().writeLog(0,logKey1, new Object[] {new String("getCanonicalName: "+ serverMBean.getCanonicalName())});
					
					String logKey2="PROBESERVICE_LOCALSERVER_REGISTERING_MBEAN";
					ProbeLogger.getInstance().writeLog(0,logKey2, new Object[] {new String(".")});
					// Null filter and handback subscribe to every notification the server MBean
					// emits; handleNotification does the filtering by type.
					adminService.addNotificationListener(serverMBean, this,
							null, null);
					ProbeLogger.getInstance().writeLog(0,logKey2, new Object[] {new String("successful")});
					
				} else {
					String logKey2="PROBESERVICE_LOCALSERVER_NOT_FOUND";
					ProbeLogger.getInstance().writeLog(0,logKey2, new Object[] {new String(".")});
				}
			}
		} catch (Exception ignore) {
			
			String logKey3="PROBESERVICE_LOCALSERVER_REGESTERING_EXCEPTION";
			// The exception is logged with its message text and swallowed, so initialize
			// continues.
			ProbeLogger.getInstance().writeLog(0, logKey3, new Object[] {new String(ignore.getMessage() + " " + ignore.getLocalizedMessage())});
		}
	}

	/**
	 * shutdown method stops the probe system
	 */
	public void shutdown() throws Exception {
		// The steps run in order: stop controller, notify stop, clean up JMX. An exception in one
		// skips the later ones and is logged at level -2 instead of being rethrown.
		try {
			String logKey="PROBESERVICE_SHUTDOWN";
			ProbeLogger.getInstance().writeLog(0, logKey,new Object[]{new String(".")});

			ProbeSystem.stopProbeController();
			ProbeUtils.notifyCustomServiceStop();
			JMXDelegate.getInstance().cleanUpJmx();
		} catch (Exception e) {
			String logKey2="PROBESERVICE_SHUTDOWN_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey2, new Object[] {e});
		}
	}

	/**
	 * Native method. The two listener registration methods call it with the container's WASSystem
	 * class and edit the Properties it returns.
	 */
	private native Properties getSystemProperties(Class c);

	/**
	 * Responds to server state notifications: <I>j2ee.state.running</I>
	 * starts the probe, <I>j2ee.state.stopped</I> is passed on to
	 * {@link #handleServerStopped(Notification, Object)}.
	 */
	public void handleNotification(Notification notification, Object handback) {
		try {

			// A null notification, or any type other than the two below, is ignored; the type
			// comparison ignores case.
			if (notification == null)
				return;
			String eventType = notification.getType();

			if (eventType.equalsIgnoreCase("j2ee.state.running")) {
				handleServerStart(notification, handback);
			} else if (eventType.equalsIgnoreCase("j2ee.state.stopped")) {
				handleServerStopped(notification, handback);
			}
		} catch (Throwable exc) {
			// Errors from handleServerStart arrive here, such as NoClassDefFoundError from
			// classForName, because the listener methods catch only Exception. They are logged and
			// printed, and standard output is flushed.
			String logKey = "PROBESERVICE_HANDLE_NOTIFICATION";
			ProbeLogger.getInstance().writeLog(
					-2, logKey, new Object[] { exc });
			exc.printStackTrace();
			System.out.flush();
		}
	}

	/**
	 * this method is called when we handle the matching start notification
	 */
	private void handleServerStart(Notification notification, Object handback) {
		
		String logKey="PROBESERVICE_SERVER_STARTED";
		ProbeLogger.getInstance().writeLog(0, logKey ,new Object[]{"."});
		
		WASServer server = new WASServer();

		// If the probe system does not initialize, nothing else is set up: no listeners,
		// controller or portal work.
		if (!ProbeSystem.initialize(server)) {
			String logKey2="PROBESERVICE_SERVER_FAILED_TOSTART";
			ProbeLogger.getInstance().writeLog(0, logKey2 ,new Object[]{"."});
			return;
		}

		// set invocation listener.
		addServletInvocationListener("com.welnomex.ws6.ProbeListener");
		addServletErrorListener("com.welnomex.ws6.ProbeErrorListener");

		ProbeSystem.startProbeController();

		ProbeLogger.getInstance().writeLog(0, logKey ,new Object[]{"."});
		
		//Enable portal instrumentation
		if (server != null && server.getAppServerPlatform().equalsIgnoreCase("WS,P")){
			// Portal platform only: every entry of MonitoredMethods.byteMap is pushed to the
			// native side before PortalPmi starts.
			Set keys = MonitoredMethods.byteMap.keySet();
			for (Iterator iter = keys.iterator();iter.hasNext();) {
				Byte b = (Byte)iter.next();
				String s = (String)MonitoredMethods.byteMap.get(b);
				PortalUtils.pushMonitoredMethodToNative(b,s);
			}
			PortalPmi portalPmi = PortalPmi.getInstance();
			portalPmi.start();
			
			String logKey2="PROBESERVICE_PORTAL_STARTING";
			ProbeLogger.getInstance().writeLog(0, logKey2 ,new Object[]{".."});
		
		}

		 /**
		  * Install servlet listeners
		  */
		 try {
		     
		     
		     // Install request mapper
		      Enumeration webgroupnames = null;

		     // The mapper class needs a public no-argument constructor and must be a
		     // RequestMapper. One instance is shared by ProbeListener and PortalPmi. A failure is
		     // logged and listener registration still proceeds.
		     String mapperClassName = System.getProperty("welnomex.requestmapper");
		     
		    if (mapperClassName != null) {
		         try {
		             RequestMapper mapper = (RequestMapper) Class.forName( mapperClassName ).newInstance();
		             ProbeListener.setRequestMapper( mapper );
		             PortalPmi.getInstance().setRequestMapper( mapper );
		         } catch ( Exception e ) {
		             ProbeLogger.getInstance().writeLog( -2,
		                     "ERROR", new Object[] { e } );
		         }
		     
		     }
		      registerServletInvocListeners();
		   
		 }
		 catch(Throwable t)
		 {
		     t.printStackTrace();
		     String logKey3="PROBESERVICE_PORTAL_START_EXCEPTION";
			 ProbeLogger.getInstance().writeLog(-2, logKey3,new Object[]{t});
			 
		 }
	}

	private void registerServletInvocListeners() {
		try {
		     
		     
			
		     WebContainer webCon =	WebContainer.getWebContainer();
		      Enumeration wbGrpNamesIter = webCon.getWebGroupNames();
		      // One ProbeListener and one ProbeErrorListener instance are shared by all web
		      // groups.
		      ProbeListener listener = new ProbeListener();
		      ProbeErrorListener errorListener = new ProbeErrorListener();
		     while (wbGrpNamesIter.hasMoreElements()) {
			     try
			     {
				      // Each group has its own try, so a failure in one does not stop the rest.
				      // Groups with no web group object or no event source attribute are skipped
				      // without logging.
				      String webGrpName = (String) wbGrpNamesIter.nextElement();
				      WebGroup webGroup = webCon.getWebGroup(webGrpName);
				      if(webGroup != null)
				      {
					      WebApp webApp = webGroup.getWebApp();
					      ServletContext servletCxt = webApp;
					      // The WebApp is used as a ServletContext, and the event source is
					      // fetched as a context attribute named after its interface.
					      ServletContextEventSource servletCntxEvntSrc = (ServletContextEventSource)
					        servletCxt.getAttribute(
					        "com.ibm.websphere.servlet.event.ServletContextEventSource");
					      if (servletCntxEvntSrc != null) {
					         servletCntxEvntSrc.addServletInvocationListener(listener);
					         servletCntxEvntSrc.addServletErrorListener(errorListener);
					         String logKey="PROBESERVICE_REGISTER_SERVLET";
							 ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {new String(webGrpName +" ServletContext: " + servletCxt.getServletContextName())});
					      }
				      }
			    }
			    catch(Throwable t)
			    {
			    	
			    }
		      
		     }
		 }
		 catch(Throwable t)
		 {
			    // Failure to reach the web container or list its groups is logged at level 0
			    // without details.
			    String logKey="PROBESERVICE_REGISTER_SERVLET_EXCEPTION";
				ProbeLogger.getInstance().writeLog(0, logKey,new Object[]{".."});
		 }
	}

	/**
	 * this method is called when we handle the matching stop notification
	 */
	private void handleServerStopped(Notification notification, Object handback) {

	}

	/**
	 * Appends the given class name to the web container's servlet invocation
	 * listeners property.
	 */
	public void addServletInvocationListener(String listenerClassName) {
		try {
			// The WASSystem class is looked up once and cached in wasSystemClass. For example, an
			// existing value 'a.L' becomes 'a.L,com.welnomex.ws6.ProbeListener', and an absent or
			// empty value becomes just the class name. Duplicates are not checked, so two calls
			// append twice.
			Properties props = getSystemProperties(wasSystemClass == null ? (wasSystemClass = classForName("com.ibm.ws.webcontainer.util.WASSystem"))
					: wasSystemClass);

			if (props != null) {
				String value = props.getProperty(
				"listeners.servlet.invocation", "");
				if (value.length() != 0)
					value += ",";

				value += listenerClassName;

				props.setProperty("listeners.servlet.invocation", value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends the given class name to the web container's servlet error
	 * listeners property.
	 */
	public void addServletErrorListener(String listenerClassName) {
		try {
			// Same append rule as addServletInvocationListener, applied to the servlet error
			// listeners property; a null Properties result leaves nothing changed.
			Properties props = getSystemProperties(wasSystemClass == null ? (wasSystemClass = classForName("com.ibm.ws.webcontainer.util.WASSystem"))
					: wasSystemClass);

			if (props != null) {
				String value = props.getProperty(
				"listeners.servlet.error", "");
				if (value.length() != 0)
					value += ",";

				value += listenerClassName;

				props.setProperty("listeners.servlet.error", value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Cached com.ibm.ws.webcontainer.util.WASSystem class.
	 */
	static java.lang.Class wasSystemClass;

	/**
	 * Loads the named class, rethrowing a missing class as an error.
	 */
	static Class classForName(String className) {
		try {
			// A missing class becomes NoClassDefFoundError, an Error, so callers need no checked
			// handling and their catch (Exception) blocks do not stop it.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
