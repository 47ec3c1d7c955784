/*
 * Runs as a WebSphere custom service that starts the probe once the application server reports it
 * is running. initialize registers the service as a JMX notification listener on the local server
 * MBean, and handleNotification then routes state changes. On the running state, handleServerStart
 * initializes ProbeSystem with a WASServer and adds the listener class names to the web container
 * properties. It then starts the probe controller, may start PortalPmi, and installs an optional
 * request mapper. Last, it attaches listener instances to each web group's servlet context.
 * shutdown stops the probe controller and tells ProbeUtils that the service has stopped.
 */
package com.welnomex.ws5;

import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.wsportal.PortalPmi;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.servlet.ServletContext;

public class ProbeService implements CustomService, NotificationListener {

	private static final String copyright = "(c) 2002 Acme Systems Corp.  All Rights Reserved";

	/**
	 * Controls all printMessage output; while it is true, every message goes to ProbeLogger with
	 * the "[PROBESERVICE] " prefix.
	 */
	private boolean debug = true;

    public void printMessage(String message) {
        if (debug) {
            ProbeLogger.getInstance().writeLog("[PROBESERVICE] " + message);
		}
    }

    public ProbeService() {
        printMessage("probe service constructed");
	}
	
	/**
     * CustomService initialize() method Implementation
     */
    public void initialize(java.util.Properties properties) throws Exception {
	
		printMessage("#### Codebase Property: " + System.getProperty("java.rmi.server.codebase"));
		printMessage("registering JMX Listener with AdminService");
		// registerJMXClient catches its own exceptions, so initialize returns normally even if no
		// listener was added, and the success message below is printed in that case too.
		registerJMXClient();
		printMessage("JMX registration with AdminService successful");
		
	}
	
	/**
     * Registers this service as a notification listener on the local server MBean.
     */
    private void registerJMXClient() {
        try {
            // When no admin service or local server MBean is found, no listener is added, so
            // handleNotification is never called and the probe never starts.
            AdminService adminService = AdminServiceFactory.getAdminService();
            if (adminService == null) {
				printMessage("Admin Service object is NULL, unsuccessfully");
				return;
            }
			printMessage("Admin Service created successfully");
            ObjectName serverMBean = adminService.getLocalServer();           
			if (serverMBean != null) {
           		printMessage("LocalServer.getDomain: "+ serverMBean.getDomain() );
            	printMessage("LocalServer.getKeyPropertyListString: "+ serverMBean.getKeyPropertyListString() );
            	printMessage("LocalServer.getCanonicalName: "+ serverMBean.getCanonicalName() );
				printMessage("Registering with LocalServer");
				// A null filter and a null handback deliver every notification from the local
				// server; handleNotification does the filtering by type.
				adminService.addNotificationListener(serverMBean, this, null, null);
				printMessage("Registering with LocalServer successful");
			} else {
				printMessage("Local Server was not found");
			}
        } catch (Exception ignore) {
			printMessage("Exception when connecting to AdminService" + ignore );
			printMessage("Exception when connecting to AdminService" + ignore.getMessage() + " " + ignore.getLocalizedMessage());
        }
    }

	/**
     * CustomService shutdown() method Implementation
     */
    public void shutdown() throws Exception {
	
		printMessage("probe service shutdown");
        try {

            printMessage("server is stopping");
            // The controller is stopped before ProbeUtils is notified; any exception is logged
            // with code -2 and not thrown, so the server's shutdown goes on.
            ProbeSystem.stopProbeController();
            ProbeUtils.notifyCustomServiceStop();
            printMessage(" Shutting down Acme Custom Service ");

        } catch (Exception e) {
            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[]{e});
        }
	}

    /**
     * ProbeService methods
     */
    private static Class wasSystemClass;

    /**
     * The add methods only call setProperty on the returned object and keep no reference to it, so
     * their effect relies on the properties the native call returns.
     */
    private native Properties getSystemProperties(Class cls);

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError; because that is an
     * Error, the catch (Exception) blocks in the add methods do not stop it, and it reaches
     * handleNotification's Throwable handler.
     */
    static Class loadClassOrFail(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Entry point for JMX notifications. A null notification is ignored, the type is matched
     * without regard to case, and other types are dropped. Every Throwable is caught here, so the
     * notifier never sees a failure.
     */
    public void handleNotification(Notification notification, Object handback) {
        try {
			if (notification == null) {
				return;
			}
			String eventType = notification.getType();
			if (eventType.equalsIgnoreCase( "j2ee.state.running" )) {
				handleServerStart(notification, handback);
			} else if (eventType.equalsIgnoreCase( "j2ee.state.stopped" )) {
				handleServerStopped(notification , handback);
			}
		} catch (Throwable exc) {
			printMessage("### Acme Probe may not have started, some severe exception occured Message: "+ exc.getMessage() + " " + exc );
			exc.printStackTrace();
			ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[]{exc});
			System.out.flush();
		}
    }

    private void handleServerStart(Notification notification, Object handback) {
		printMessage("probe service probe server started");

        WASServer server = new WASServer();
        // If initialization fails, the method returns before any listener is added or the
        // controller is started.
        if (!ProbeSystem.initialize(server)) {
			printMessage("probe failed to initialize");
            return;
        }
		
		// Only the class names are recorded here; the listener instances are attached to existing
		// web groups later, in registerServletInvocListeners.
		addServletInvocationListener("com.welnomex.ws5.ProbeListener");
		addServletErrorListener("com.welnomex.ws5.ProbeErrorListener");

        ProbeSystem.startProbeController();
		printMessage("probe service probe controller started");
		
		/* check on server platform */
		if ((server != null) && (server.getAppServerPlatform().equalsIgnoreCase("WS,P")) && !PortalPmi.getInstance().isAlive()) {
			PortalPmi portalPmi = PortalPmi.getInstance();
			portalPmi.start();
			ProbeLogger.getInstance().writeLog("Portal Pmi is starting ...");
		}
        /* 
         * Get the web groups, get the context,
         * add the listeners, if any
         */
		
		try {
			Enumeration webgroupnames = null;
			// register request mapper
			String mapperClassName = System.getProperty("welnomex.requestmapper");
			if (mapperClassName != null) {		
				try {
					RequestMapper mapper = (RequestMapper) Class.forName(mapperClassName).newInstance();
					ProbeListener.setRequestMapper(mapper);
					PortalPmi.getInstance().setRequestMapper(mapper);
				} catch (Exception e) {
					ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[]{e});			
				}				
			}
			registerServletInvocListeners();
		} catch (Throwable t) {
			t.printStackTrace();
		}
    }

	
	/**
	 * A single ProbeListener and a single ProbeErrorListener are shared by all web groups. A
	 * failure in one group is swallowed so that the remaining groups are still processed. A
	 * failure to reach the container or its group names is logged as "## No WebGroups".
	 */
	private void registerServletInvocListeners() {
		try {
			WebContainer webCon = WebContainer.getWebContainer();
			Enumeration wbGrpNamesIter = webCon.getWebGroupNames();
			ProbeListener listener = new ProbeListener();
			ProbeErrorListener errorListener = new ProbeErrorListener();
			while (wbGrpNamesIter.hasMoreElements()) {
				try {
					String webGrpName = (String)wbGrpNamesIter.nextElement();
					WebGroup webGroup = webCon.getWebGroup(webGrpName);
					if  (webGroup != null ) {
						WebApp webApp = (WebApp) webGroup.getWebApp();
						// Relies on the WebApp object also implementing ServletContext; if it does
						// not, the inner catch skips the group.
						ServletContext cxt = (ServletContext) webApp; // servlet2.3 

						ServletContextEventSource cxtEvtSrc = (ServletContextEventSource) cxt.getAttribute("com.ibm.websphere.servlet.event.ServletContextEventSource");
						// Groups whose context has no event-source attribute are skipped without a
						// message.
						if (cxtEvtSrc != null) {
							cxtEvtSrc.addServletInvocationListener(listener);	
							cxtEvtSrc.addServletErrorListener(errorListener);
							printMessage("Registered Servlet Listener for WebGrp: "+webGrpName + " ServletContext: " +cxt.getServletContextName());
						}
					}
				} catch (Throwable ignore) {}
			}
		} catch (Throwable ignore) {
			printMessage("## No WebGroups");
		}
	}
    
	private void handleServerStopped ( Notification notification , Object handback) {
	
	}

	/**
	 * Adds className to the comma-separated list under "listeners.servlet.invocation". For
	 * example, "x.A" becomes "x.A,com.welnomex.ws5.ProbeListener", and an empty value becomes just
	 * the class name. Duplicates are not checked, so each call appends again. Null properties and
	 * exceptions are ignored.
	 */
	public void addServletInvocationListener(String className) {
        Properties props = null;
        try {
			props = getSystemProperties((wasSystemClass == null) ? (wasSystemClass = loadClassOrFail("com.ibm.ws.webcontainer.util.WASSystem")) : wasSystemClass);
		    if (props != null) {
				String value = props.getProperty ("listeners.servlet.invocation", "");
				if (value.length() != 0)
				{
					value += ",";
				}
				value += className;
				props.setProperty ("listeners.servlet.invocation", value);
			}
		} catch (Exception ex) {};
	}
	
    /**
     * Works like addServletInvocationListener, but uses the "listeners.servlet.error" key.
     */
    public void addServletErrorListener(String className) {
		Properties props = null;
		try {
		    props = getSystemProperties( (wasSystemClass == null) ? (wasSystemClass = loadClassOrFail("com.ibm.ws.webcontainer.util.WASSystem")): wasSystemClass );
		    if (props != null) {
				String value = props.getProperty ("listeners.servlet.error", "");
				if (value.length() != 0)
					value += ",";
				value += className;
				props.setProperty ("listeners.servlet.error", value);
		    }
		} catch (Exception ex) {};
    }
}
