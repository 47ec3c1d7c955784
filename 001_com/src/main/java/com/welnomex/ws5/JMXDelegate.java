/*
 * Gives a data collector inside an application server process one shared entry point to that
 * server's JMX admin service, configuration service and PMI statistics clients. The private
 * constructor reads the process name and type, cell, node and install directories from the local
 * admin service. Most public methods call initialize lazily on first use; it builds the admin
 * client, then the config service, then the PMI clients, and finally looks up the Perf MBean. The
 * process type ("UnManagedProcess" or not) and the deploymentmgr.connection.type system property
 * decide which hosts, ports and connector types are used. Most remote calls run inside CynAction
 * blocks whose act methods trace an exception and return null, so callers get null or empty
 * results instead of exceptions.
 */
package com.welnomex.ws5;

import com.welnomex.was.JMXDelegateBase;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.ConfigRepositoryFactory;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.models.config.appdeployment.ApplicationDeployment;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.DataDescriptor;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.security.util.AccessController;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Does most of the work talking to the MBeanServer. Epsiodically, accesses the
 * local file system to retrieve information. Inherits from a superclase that
 * factors out common gorp for all WAS JMXDelegates.
 * 
 */
public class JMXDelegate extends JMXDelegateBase {
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n" + "\n" + "5724-L62\n" + "\n" + "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n"
			+ "\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"
			+ "\n" + "@(#)54   1.21   itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/JMXDelegate.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 4/1/08 15:56:39\n";
	public final static String ID = "@(#)54 1.21 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/JMXDelegate.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 4/1/08 15:56:39";
	public final static String MAINT = "@(#) PK16656, " + "172326," + "PK38254," + "PK48702," + "178721," + "PK54561," + "184047";

	private boolean debug_ = true;

	/**
	 * Lazily created single instance; only getInstance assigns it, and only while holding the lock
	 * on the class object.
	 */
	private static JMXDelegate instance_;

	/**
	 * Local admin service taken from the factory in the constructor. Every MBean query and invoke
	 * in this class goes through it, not through adminClient_.
	 */
	private AdminService adminService_;
	/**
	 * Set by initializeConfigService to one of two things: the local config service for an
	 * unmanaged process, or a proxy over adminClient_ for a managed one. It is null when neither
	 * could be built, which is why each config query first tests getConfigService() for null.
	 */
	private ConfigService configService_;
	/**
	 * Remote admin client built from the first host:port entry of the deployment manager
	 * connection string. It is null if creation failed, and a managed process then gets no config
	 * service.
	 */
	private AdminClient adminClient_;
	/**
	 * Client for the configured connection; getStats and setStatLevel read through it.
	 */
	private PmiClient pmiClient_;
	/**
	 * In a managed process, this client is bound to the local ORB host and bootstrap port. In an
	 * unmanaged process it is the same object as pmiClient_. getStatsDS reads through it.
	 */
	private PmiClient localPmiClient_;
	/**
	 * Cached once in the constructor; reinitialize does not refresh it. It becomes part of every
	 * MBean query pattern and of the server config scope.
	 */
	private String processName_;
	/**
	 * When this equals "UnManagedProcess" (case ignored), the local connection paths are chosen
	 * throughout; any other value selects the deployment manager paths.
	 */
	private String processType_;

	/**
	 * Cleared by reinitialize. initialize sets it after the admin client and config service exist
	 * but before the PMI clients are built.
	 */
	private boolean isInitialized_ = false;
	/**
	 * Cache for getAdminServerPort; -1 means the ORB port has not been found yet. A failed lookup
	 * therefore leaves -1, and the lookup is tried again on the next call.
	 */
	private int adminPort_ = -1;
	/**
	 * Holds CY_APP_EXT_DIR when that is set and not empty, otherwise user.install.root.
	 */
	private String userInstallDir_ = null;
	private String cell_ = null;
	private String nodeName_ = null;
	/**
	 * Built by the constructor as <install dir>/installedApps/<cell>; getAppInstallRoot checks
	 * that this directory exists before handing it out.
	 */
	private String appInstallRoot_ = null;

	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
	/**
	 * The message logger writes coded CYND messages from the named resource bundle. The trace
	 * logger gets entry, exit and exception records, mostly guarded by an isLogging(DEBUG_MID)
	 * check.
	 */
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Filled on the first getUsername or getPassword call and shared by all threads. It stays an
	 * empty Properties object when com.ibm.CORBA.ConfigURL is unset or the reads fail, so it is
	 * never loaded a second time.
	 */
	private static Properties configprops = null;

	private Vector nopmi_datasource = new Vector();

	/**
	 * One config session shared by every config service call in this class; main passes it to
	 * discardConfigSession when finished.
	 */
	private Session session = new Session();

	/**
	 * Holds the first Perf MBean found for this process, or null if none was found.
	 * setInstrumentationLevel and retrieveStatsArray send their operations to this name.
	 */
	private ObjectName onPerfMBean = null;

	static String validateURL(String propURL) {
		final String METHOD = "validateURL";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", METHOD, propURL);

		/* retry the with the file: in the right format */
		StringBuffer strBuff = new StringBuffer();
		// fNameInd stays 0 when nothing but separators follows the colon, and then the whole input
		// is appended unchanged after "file:/".
		int fNameInd = 0;
		for (int i = propURL.indexOf(':', 0) + 1; i < propURL.length(); i++) {
			if (propURL.charAt(i) != '/' && propURL.charAt(i) != '\\') {
				fNameInd = i;
				break;
			}
		}
		strBuff.append("file:/");
		strBuff.append(propURL.substring(fNameInd));
		String retryURL = strBuff.toString();

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", METHOD, strBuff);

		return retryURL;
	}

	/**
	 * Loads configprops from the URL given by the com.ibm.CORBA.ConfigURL system property, reading
	 * inside AccessController.doPrivileged. configprops is replaced by an empty Properties object
	 * first. As a result, a null property or failed reads still leave it non-null, and getUsername
	 * and getPassword never call this method again.
	 */
	private static void loadProperties() {

		final String METHOD = "loadProperties";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", METHOD);

		String propertiesURL = System.getProperty("com.ibm.CORBA.ConfigURL");
		String retryURL = "";

		configprops = new Properties();
		if (propertiesURL == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", METHOD);
			return;
		}

		/*
		 * If loading fails, retry once with the URL rewritten to the "file:/"
		 * form.
		 */
		try {
			// run catches and traces any failure to build the URL, open the stream or load it, so
			// doPrivileged normally returns. Only an exception thrown from is.close() or by
			// doPrivileged itself reaches the catch blocks below and triggers the retry.
			AccessController.doPrivileged(new PrivilegedExceptionAction() {

				public Object run() throws Exception {
					InputStream is = null;
					try {
						URL url = new URL(propertiesURL);
						is = url.openStream();
						configprops.load(is);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate", "loadProperties", e);
					} finally {
						if (is != null) {
							is.close();
						}
					}
					if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
						TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", "loadProperties");
					return null;
				}
			});
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", METHOD);
			// Reached whenever the first doPrivileged returns normally, whether or not any
			// properties were actually loaded.
			return;
		} catch (PrivilegedActionException pe) {
			TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate", "loadProperties", pe);
			// validateURL supplies the rewritten "file:/" form used by the second and last
			// attempt.
			retryURL = validateURL(propertiesURL);
		} catch (Exception ex) {
			// rest of the general exceptions.
			TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate", "loadProperties", ex);
			retryURL = validateURL(propertiesURL);
		}
		/** retrying **/
		final String propertiesURL_retry = retryURL;
		try {
			// Second and final attempt; failures here are only traced, and configprops keeps
			// whatever the earlier load put into it.
			AccessController.doPrivileged(new PrivilegedExceptionAction() {

				public Object run() throws Exception {
					InputStream is = null;
					try {
						URL url = new URL(propertiesURL_retry);
						is = url.openStream();
						configprops.load(is);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate", "loadProperties", e);
					} finally {
						if (is != null) {
							is.close();
						}
					}
					if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
						TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate", "loadProperties");
					return null;

				}
			});
		} catch (PrivilegedActionException pe) {
			TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate", "loadProperties", pe);
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate", "loadProperties", ex);
		}
	}

	/**
	 * Returns com.ibm.CORBA.loginUserid from configprops, loading the properties on first use;
	 * null when that key is absent.
	 */
	private static String getUsername() {
		String username = null;
		if (configprops == null) {
			loadProperties();
		}
		username = configprops.getProperty("com.ibm.CORBA.loginUserid");
		return username;
	}

	/**
	 * Returns com.ibm.CORBA.loginPassword from configprops, loading the properties on first use;
	 * null when that key is absent.
	 */
	private static String getPassword() {
		String password = null;
		if (configprops == null) {
			loadProperties();
		}
		password = configprops.getProperty("com.ibm.CORBA.loginPassword");
		return password;
	}

	private static boolean isSecurityEnabled() {
		boolean security = false;
		return security;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance. The whole lookup is wrapped
	 * in one catch of Throwable that logs CYND4066E, so any field set after the failing step keeps
	 * its default value.
	 */
	private JMXDelegate() {
		final String method = "JMXDelegate()";
		/*
		 * Is this z/OS?
		 */
		String os_name = System.getProperty("os.name");
		// isZOS is only ever set to true here, when os.name equals "z/OS" with case ignored;
		// otherwise it is left as it was.
		if (os_name != null && os_name.equalsIgnoreCase("z/OS"))
			isZOS = true;
		try {
			adminService_ = AdminServiceFactory.getAdminService();
			processName_ = adminService_.getProcessName();
			processType_ = adminService_.getProcessType();
			// An empty CY_APP_EXT_DIR counts as unset, and the code falls back to
			// user.install.root, which can itself be null.
			userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
			if ((userInstallDir_ == null) || (userInstallDir_.equals(""))) {
				userInstallDir_ = System.getProperty("user.install.root");
			}

			cell_ = adminService_.getCellName();
			nodeName_ = adminService_.getNodeName();
			// For example, install dir /opt/srv and cell c1 give /opt/srv/installedApps/c1.
			appInstallRoot_ = "" + userInstallDir_ + "" + "/installedApps" + "/" + cell_;
		} catch (Throwable ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "JMXDelegate", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "JMXDelegate", "CYND4066E", ignore);
		}
	}

	/**
	 * Published interface for acquiring the single instance of this class.
	 * Uniquness (the singleton property) is acheived by the double-test
	 * "if (instance_ == null)".
	 */
	public static JMXDelegate getInstance() {
		// Checks instance_ once without the lock and again inside it, so threads racing on the
		// first call build only one instance. The lock object is this class, fetched once through
		// classForName and cached in jmxDelegateClass.
		if (instance_ == null) {
			Class  c = jmxDelegateClass == null
			? (jmxDelegateClass=classForName("com.welnomex.ws5.JMXDelegate"))
					: jmxDelegateClass;
			synchronized (c) {
				if (instance_ == null) {
					instance_ = new JMXDelegate();
				}
			}
		}
		return instance_;
	}

	/**
	 * Clears the flag and runs initialize again, which rebuilds the admin client, config service
	 * and PMI clients from the current system properties. Values cached by the constructor, such
	 * as process name, cell and node, are not re-read.
	 */
	protected void reinitialize() {
		final String METHOD = "reinitizlize()";
		isInitialized_ = false;
		TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Reinitializing JMXDelegate");
		initialize();
	}

	/**
	 * Sets up the admin client, the config service and the PMI client once,
	 * and looks up the Perf MBean.
	 */
	private synchronized void initialize() {
		// Repeat calls return at once. Because the method is synchronized, threads that passed
		// their own unlocked isInitialized_ checks wait here and then return without rebuilding
		// anything.
		if (isInitialized_)
			return;

		final String METHOD = "initialize";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		initAdminParams();
		// The admin client has to exist before the config service, because in a managed process
		// the config service is a proxy over adminClient_.
		initializeAdminClient();
		initializeConfigService();
		// Must be set before initializePMIClient runs. That method reaches getAttributes through
		// getPMIAppServerVersion, and getMBeanObjects is called next; both test this flag and
		// would otherwise call initialize again and recurse.
		isInitialized_ = true;

		initializePMIClient();
		// Only the first Perf MBean is kept. An empty or failed query leaves onPerfMBean
		// unchanged: null on the first run, or the earlier name after reinitialize.
		ObjectName[] onNames = getMBeanObjects("Perf");
		if (onNames != null && onNames.length > 0)
			onPerfMBean = onNames[0];
		if (onPerfMBean != null)
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "PerfMBean Name is " + onPerfMBean.toString());
		else
			TRC_LOGGER.log(LogLevel.WARN, this, METHOD, "PerfMBean is null - PMI Service may not be available");

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

	}

	/**
	 * Returns a list of ObjectNames for the provided type of MBean.
	 * <p>
	 * Note that this call uses the type and the process name as the search
	 * parameters. The type corresponds to the "type" property in the JMX
	 * ObjectName of the MBean, assigned by the creator of the
	 * MBean.
	 */
	public ObjectName[] getMBeanObjects(String objType) {
		final String METHOD = "getMBeanObjects";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objType);

		if (!isInitialized_) {
			initialize();
		}

		// Search based on type and process. This is the
		// xpath-like query string syntax
		final String query = "WebSphere:type=" + objType + ",process=" + processName_ + ",*";

		// The pattern for type Perf and process server1 is
		// "WebSphere:type=Perf,process=server1,*"; the trailing * lets other key properties take
		// any value.
		Set mbeanSet = null;
		try {
			// A pattern that cannot be parsed, a failing query, or an exception thrown around
			// perform all end with mbeanSet null; the block below turns that into an empty array.
			mbeanSet = (Set) new CynAction() {
				public Object act() throws Exception {
					try {
						ObjectName queryName = null;
						try {
							queryName = new ObjectName(query);
						} catch (Throwable ignore) {
							MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4067E", ignore);
							if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
								TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
							return new ObjectName[0];
						}
						return adminService_.queryNames(queryName, null);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
						MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4067E", e);
						if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
							TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
						return null;
					}
				}
			}.perform();
		} catch (Throwable t0) {// if exception is thrown then this should
			// return empty
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, t0);
		}
		// Every failure is logged with CYND4068I and returned as an empty array, so callers check
		// length instead of testing for null.
		if (mbeanSet == null) {
			MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4068I", objType, processName_);
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return new ObjectName[0];
		}
		// Convert to return type
		ObjectName[] objNames = new ObjectName[mbeanSet.size()];
		Iterator iter = mbeanSet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			objNames[i++] = (ObjectName) iter.next();
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, objNames);
		return objNames;
	}

	/**
	 * Reads the given attributes of an MBean; returns an empty list on failure.
	 */
	public AttributeList getAttributes(final ObjectName mbean, final String[] params, boolean log) {
		final String METHOD = "getAttributes";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, mbean, params);

		if (!isInitialized_) {
			initialize();
		}

		AttributeList result = null;
		// act traces any exception from the admin service and returns null; the null check below
		// turns that into an empty AttributeList.
		result = (AttributeList) new CynAction() {
			public Object act() throws Exception {
				try {
					return adminService_.getAttributes(mbean, params);
				} catch (Exception e) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
					return null;
				}
			}
		}.perform();
		if (result == null) {
			result = new AttributeList(0);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
		return result;
	}

	/**
	 * Reads the given attributes of the first MBean of the given type.
	 */
	public AttributeList getAttributes(final String objType, final String[] params, boolean log) {
		final String METHOD = "getAttributes";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objType, params);

		if (!isInitialized_) {
			initialize();
		}

		AttributeList result = null;
		// Only mbeans[0] is read; when several MBeans of this type exist in the process, the rest
		// are ignored.
		ObjectName[] mbeans = getMBeanObjects(objType);
		if (mbeans.length > 0) {
			result = getAttributes(mbeans[0], params, log);
		} else {
			result = new AttributeList(0);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
		return result;

	}

	/**
	 * Invokes an operation on an MBean; returns null on failure.
	 */
	public Object invoke(final ObjectName mbean, final String operName, final Object[] params, final String[] signature) {
		final String METHOD = "invoke";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] { mbean, operName, params, signature });

		if (!isInitialized_) {
			initialize();
		}

		Object result = null;
		// Null comes back both when the invoke fails and when the operation itself returns null,
		// so callers cannot tell the two cases apart.
		result = new CynAction() {
			public Object act() throws Exception {
				try {
					return adminService_.invoke(mbean, operName, params, signature);
				} catch (Exception e) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
					return null;
				}
			}
		}.perform();
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
		return result;

	}

	/**
	 * Invokes an operation on the first MBean of the given type.
	 */
	public Object invoke(String mbeanName, String operName, Object[] params, String[] signature) {
		final String METHOD = "invoke";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] { mbeanName, operName, params, signature });

		if (!isInitialized_) {
			initialize();
		}

		Object result = null;
		// When no MBean of the type exists, result stays null, the same as for a failed invoke.
		ObjectName[] objType = getMBeanObjects(mbeanName);
		if (objType.length > 0) {
			result = invoke(objType[0], operName, params, signature);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
		return result;

	}

	private void connectToClientService() {
		final String METHOD = "connectToClientService";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		Properties connectProps = new Properties();
		connectProps.setProperty("type", "SOAP");

		connectProps.setProperty("host", "localhost");
		connectProps.setProperty("port", "8880");
		AdminClient adminClient = null;
		try {
			adminClient = AdminClientFactory.createAdminClient(connectProps);

			String nodeName = "node01.example";
			String query = "WebSphere:type=Server,process=" + processName_ + ",*";
			ObjectName queryName = new ObjectName(query);
			ObjectName nodeAgent = null;
			adminClient.getServerMBean();
			Set s = adminClient.queryNames(queryName, null);
			if (!s.isEmpty()) {
				nodeAgent = (ObjectName) s.iterator().next();
			}
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
			MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4069E", e);
		}
	}

	private void logMessage(String msg) {
	}

	/**
	 * Queries the config objects of the given type, optionally within the
	 * given scope. When resolve is set, unresolved ConfigDataId references are
	 * replaced by the objects they refer to.
	 */
	private ObjectName[] getConfigObjList(String type, String scopeName, boolean resolve) throws Exception {

		final String METHOD = "getConfigObjList";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type, new Boolean(resolve));

		if (!isInitialized_) {
			initialize();
		}

		ObjectName[] oList = null;

		// A missing config service yields null; the public wrappers turn that null into an empty
		// array.
		if (getConfigService() == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return oList;
		}

		ObjectName typeON = null;
		ObjectName scopeON = null;
		Hashtable scopetable = null;

		Hashtable table = new Hashtable();
		oList = null;

		// The type pattern carries only the config data type key, for example
		// _Websphere_Config_Data_Type=DataSource in the WebSphere domain.
		table.put("_Websphere_Config_Data_Type", type);
		typeON = new ObjectName("WebSphere", table);

		// scopeName is a containment path such as "Cell=c1:Node=n1"; resolve must return at least
		// one object, and only the first one becomes the scope.
		if (scopeName != null) {
			scopeON = (configService_.resolve(session, scopeName))[0];
		}

		oList = getConfigService().queryConfigObjects(session, scopeON, typeON, null);

		// Resolved ids are kept as they are. Each unresolved id is replaced by the first object
		// returned by a query on that id, and list order is preserved.
		if (resolve) {
			Vector newList = new Vector();
			for (int i = 0; i < oList.length; i++) {
				ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
				if (id.isResolved()) {
					newList.add(oList[i]);
				} else {
					ObjectName[] tList = getConfigService().queryConfigObjects(session, null, oList[i], null);
					newList.add(tList[0]);
				}
			}
			oList = new ObjectName[newList.size()];
			oList = (ObjectName[]) newList.toArray(oList);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, oList);
		return oList;
	}

	/**
	 * Queries the config objects of the given type scoped to this server. For
	 * data sources, those of the node- and cell-level JDBC providers are added.
	 */
	private ObjectName[] getServerConfigObjList(String type, boolean resolve) throws Exception {

		final String METHOD = "getServerConfigObjList";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type, new Boolean(resolve));

		if (!isInitialized_) {
			initialize();
		}

		ObjectName[] oList = null;

		if (getConfigService() == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return oList;
		}

		Vector oVector = new Vector();

		ObjectName typeON = null;
		ObjectName scopeON = null;
		Hashtable scopetable = null;

		Hashtable table = new Hashtable();
		oList = null;

		// Besides the data type, the type pattern carries this process's cell, node and process
		// name as key properties.
		table.put("_Websphere_Config_Data_Type", type);
		table.put("cell", cell_);
		table.put("node", nodeName_);
		table.put("process", processName_);

		// The scope is this server, for example "Cell=c1:Node=n1:Server=server1". It is resolved
		// outside any try block, so a failure here propagates to the caller.
		scopeON = (configService_.resolve(session, "Cell=" + cell_ + ":Node=" + nodeName_ + ":Server=" + processName_))[0];

		try {
			typeON = new ObjectName("WebSphere", table);
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ex);
			MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4070E", type, ex);
			// A key value that cannot go into an ObjectName returns null here, and
			// getMBeanServerConfigObjects then returns an empty array.
			return null;
		}

		oList = getConfigService().queryConfigObjects(session, scopeON, typeON, null);

		try {
			for (int i = 0; i < oList.length; i++) {
				oVector.add(oList[i]);
			}
			// Data sources may also be defined under node- or cell-level
			// JDBC providers
			if ("DataSource".equals(type) || "WAS40DataSource".equals(type)) {
				try {
					ObjectName node = (getConfigService().resolve(session, "Node=" + nodeName_))[0];
					ObjectName[] jdbcprovider = getConfigService().getRelationship(session, node, "JDBCProvider");

					/** try and fetch from the node **/
					for (int x = 0; x < jdbcprovider.length; x++) {
						if (jdbcprovider[x] != null) {
							ObjectName[] oList1 = getConfigService().getRelationship(session, jdbcprovider[x], type);
							for (int j = 0; j < oList1.length; j++) {
								oVector.add(oList1[j]);
							}
						}
					}
				} catch (Throwable ig) {
				}
				/** try and fetch for cell **/
				try {
					ObjectName cell = (getConfigService().resolve(session, "Cell=" + cell_))[0];
					ObjectName[] jdbcprovider = getConfigService().getRelationship(session, cell, "JDBCProvider");

					/** try and fetch from the cell **/
					for (int y = 0; y < jdbcprovider.length; y++) {
						if (jdbcprovider[y] != null) {
							ObjectName[] oList2 = getConfigService().getRelationship(session, jdbcprovider[y], type);
							for (int k = 0; k < oList2.length; k++) {
								oVector.add(oList2[k]);
							}
						}
					}
				} catch (Throwable ig) {
				}
				// oList is rebuilt from oVector only in this branch; for every other type it
				// remains the array returned by the server-scope query.
				oList = new ObjectName[oVector.size()];
				oList = (ObjectName[]) oVector.toArray(oList);
			}

			// Uses the same replacement rule as getConfigObjList: each unresolved id becomes the
			// first object a query on it returns.
			if (resolve) {
				Vector newList = new Vector();
				for (int i = 0; i < oList.length; i++) {
					ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
					if (id.isResolved()) {
						newList.add(oList[i]);
					} else {
						ObjectName[] tList = getConfigService().queryConfigObjects(session, null, oList[i], null);
						newList.add(tList[0]);
					}
				}
				oList = new ObjectName[newList.size()];
				oList = (ObjectName[]) newList.toArray(oList);
			}

		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", exc);
			MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigObjList", "CYND4070E", type, exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, oList);

		return oList;
	}

	/*
	 * Returns the resolved server-scoped config objects of the given type, or
	 * an empty array on failure.
	 */
	public ObjectName[] getMBeanServerConfigObjects(final String type) {
		final String METHOD = "getMBeanServerConfigObjects";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type);

		if (!isInitialized_) {
			initialize();
		}

		ObjectName[] ret = null;
		ObjectName[] oList = null;
		try {
			// A null result from getServerConfigObjList, including when there is no config
			// service, becomes an empty array. A thrown exception is logged with CYND4070E and
			// also gives an empty array.
			oList = (ObjectName[]) new CynAction() {
				public Object act() throws Exception {
					return getServerConfigObjList(type, true);
				}
			}.perform();
			if (oList == null) {
				if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
				return new ObjectName[0];
			}
		} catch (Exception se) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, se);
			MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4070E", type, se);
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return new ObjectName[0];
		}

		ret = oList;

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ret);
		return ret;

	}

	/**
	 * Returns the resolved config objects of the given type in any scope.
	 */
	public ObjectName[] getMBeanConfigObjects(String type) {
		// A null scope makes getConfigObjList skip the scope resolve and query without a scope.
		return getMBeanConfigObjects(type, null);
	}

	/**
	 * Returns the resolved config objects of the given type within the given
	 * scope, or an empty array on failure.
	 */
	public ObjectName[] getMBeanConfigObjects(final String type, final String scopeName) {
		final String METHOD = "getMBeanConfigObjects";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type);

		if (!isInitialized_) {
			initialize();
		}

		ObjectName[] ret = null;
		ObjectName[] oList = null;
		try {
			// Failures are handled the same way as in getMBeanServerConfigObjects: null or an
			// exception both end in an empty array.
			oList = (ObjectName[]) new CynAction() {
				public Object act() throws Exception {
					return getConfigObjList(type, scopeName, true);
				}
			}.perform();
			if (oList == null) {
				return new ObjectName[0];
			}
		} catch (Exception se) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, se);
			MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4070E", type, se);
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return new ObjectName[0];
		}

		ret = oList;

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ret);

		return ret;

	}

	/**
	 * Builds a listing name of the form "displayName(configId)".
	 */
	private String getListingName(ObjectName objName) {
		final String METHOD = "getListingName";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objName);

		String ret = null;

		if (objName != null) {
			String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");
			String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");
			if (dispName != null) {
				// Display name db1 with id ds1 gives "db1(ds1)". With no display name the result
				// is "(ds1)", and a null id prints as "(null)". A null objName returns null.
				ret = dispName + "(" + configId + ")";
			} else {
				ret = "(" + configId + ")";
			}

			/*
			 * Names containing spaces are enclosed in quotes so that they can
			 * be parsed later.
			 */
			if (ret.indexOf(" ") >= 0) {
				// For example, My DB(ds1) is returned wrapped in double quotes.
				ret = "\"" + ret + "\"";
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ret);
		return ret;
	}

	/**
	 * Reads the attributes of a config object through the config service.
	 */
	public AttributeList getConfigObjAttributes(final ObjectName objName, final String[] attrArray) {
		final String METHOD = "getConfigObjAttributes";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		if (!isInitialized_) {
			initialize();
		}

		if (objName == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			// Both a null object and a missing config service return null rather than an empty
			// list, which is why main tests the result for null.
			return null;
		}

		if (getConfigService() == null) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return null;
		}

		AttributeList result = null;
		try {
			result = (AttributeList) new CynAction() {
				public Object act() throws Exception {
					// attrArray is passed on as it is, so main's null reaches the config service
					// unchanged. On failure CYND4071E is logged and result stays null.
					return getConfigService().getAttributes(session, objName, attrArray, true);
				}
			}.perform();
		} catch (Exception se) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, se);
			MSG_LOGGER.message(LogLevel.FATAL, this, METHOD, "CYND4071E", se);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		return result;
	}

	public Set getRootBinaries() {
		return getDeployedApplications();
	}

	/**
	 * Substitutes only the first $(APP_INSTALL_ROOT) with <user.install.root>/installedApps and
	 * the first $(CELL) with the cell name. For example, $(APP_INSTALL_ROOT)/$(CELL)/a.ear becomes
	 * /opt/srv/installedApps/c1/a.ear. It returns null when no deployment is loaded or when any
	 * step throws.
	 */
	private String getBinaryURL(String deploymentURI) {
		String result = null;
		String dir1 = System.getProperty("user.install.root");
		String appInstallRoot = "" + dir1 + "" + "/installedApps" + "";
		String cell = adminService_.getCellName();
		try {
			ConfigRepository repository = ConfigRepositoryFactory.getConfigRepository();

			DocumentContentSource documentcontentsource = repository.extract(deploymentURI);
			InputStream inputstream = documentcontentsource.getSource();
			ApplicationDeployment applicationdeployment = loadDeployment(inputstream);
			if (applicationdeployment == null) {
				return null;
			}
			String binURL = applicationdeployment.getBinariesURL();
			String appInstStr = "$(APP_INSTALL_ROOT)";
			String cellStr = "$(CELL)";
			int ind = 0;
			if ((ind = binURL.indexOf(appInstStr)) != -1) {
				StringBuffer strBuff = new StringBuffer(binURL);
				strBuff.replace(ind, ind + appInstStr.length(), appInstallRoot);
				binURL = strBuff.toString();
			}

			if ((ind = binURL.indexOf(cellStr)) != -1) {
				StringBuffer strBuff = new StringBuffer(binURL);
				strBuff.replace(ind, ind + cellStr.length(), cell);
				binURL = strBuff.toString();
			}
			result = binURL;
		} catch (Throwable ignore) {
		}
		return result;
	}

	private ApplicationDeployment loadDeployment(InputStream inputstream) {
		ApplicationDeployment applicationdeployment = null;
		return applicationdeployment;
	}

	/**
	 * Starts from 2809. An unmanaged process takes the ORB bootstrap port, which is -1 if that
	 * lookup fails. A managed process parses deploymentmgr.rmi.port; a missing value logs
	 * CYND4072E, and both a missing and an unparsable value keep 2809.
	 */
	private int getDeploymentMgrRMIPort() {
		final String METHOD = "getDeploymentMgrRMIPort";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		int port = 2809; // default port value.

		try {
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
				// unmanaged: use the ORB bootstrap port
				port = getAdminServerPort();
			} else {
				// managed: take the deployment manager port from a system
				// property
				String portStr = System.getProperty("deploymentmgr.rmi.port");
				try {
					if (portStr != null) {
						port = Integer.parseInt(portStr);
					} else {
						MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4072E");
					}
				} catch (Exception ignore) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
				}
			}

		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		return port;
	}

	/**
	 * Starts from "localhost". An unmanaged process uses the local host name. A managed process
	 * uses deploymentmgr.rmi.host, logging CYND4073E and keeping "localhost" when that property is
	 * unset.
	 */
	private String getDeploymentMgrRMIHost() {
		final String METHOD = "getDeploymentMgrRMIHost";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		String hostName = "localhost";

		try {
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
				// unmanaged: use the local host name
				hostName = InetAddress.getLocalHost().getHostName();
			} else {
				// managed: take the deployment manager host from a system
				// property
				String hostStr = System.getProperty("deploymentmgr.rmi.host");
				if (hostStr != null) {
					hostName = hostStr;
				} else {
					MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4073E");
				}
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		return hostName;
	}

	/**
	 * Returns the node name, not a server name. The admin service is asked only when the cached
	 * nodeName_ is null.
	 */
	public String getAdminServerName() {
		if (nodeName_ != null) {
			return nodeName_;
		}

		nodeName_ = adminService_.getNodeName();

		return nodeName_;
	}

	/**
	 * Returns the ORB bootstrap port, looked up once and then cached; -1 if it
	 * cannot be found.
	 */
	public int getAdminServerPort() {
		ORB orb = null;
		if (adminPort_ != -1) {
			return adminPort_;
		}

		try {
			// The ORB comes from the JNDI name java:comp/ORB. A NamingException is printed and
			// leaves orb null, so -1 is returned and the lookup is repeated on the next call.
			Context initialContext = new InitialContext();
			orb = (ORB) initialContext.lookup("java:comp/ORB");
		} catch (NamingException x) {
			x.printStackTrace();
		}

		if (orb != null) {
			adminPort_ = orb.getBootstrapPort();
		}

		return adminPort_;
	}

	private synchronized void initializeAdminClient() {
		final String METHOD = "initializeAdminClient";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		// SOAP is chosen only when this property equals SOAP after trimming, with case ignored;
		// any other value, or no value, means RMI.
		String conntype = System.getProperty("deploymentmgr.connection.type");
		String connstring = "";
		if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {
			connstring = getDeploymentMgrSOAPConn();
		} else {
			connstring = getDeploymentMgrRMIConn();
		}
		// Only the first comma-separated entry is used. For example, "dmgr.host:8879,backup:8880"
		// gives host dmgr.host and port 8879.
		StringTokenizer st = new StringTokenizer((connstring != null) ? connstring : "", ",");
		try {
			// A null or empty connection string makes nextToken throw, and so does a missing colon
			// or a non-numeric port. The catch below then leaves adminClient_ unchanged.
			String cstr = st.nextToken();
			int i = cstr.indexOf(":");
			String nodeName = cstr.substring(0, i);
			int rmiConnPort = Integer.parseInt(cstr.substring(i + 1, cstr.length()));

			final Properties props = new Properties();
			props.put("host", nodeName);
			// The port is re-rendered from the parsed int, so "08879" is sent as "8879".
			props.put("port", (new Integer(rmiConnPort)).toString());
			if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {
				props.put("type", "SOAP");
			} else {
				props.put("type", "RMI");
			}
			AdminClient adminClient = null;
			final Properties cprop = props;
			adminClient = (AdminClient) new CynAction() {
				public Object act() throws Exception {
					try {
						return AdminClientFactory.createAdminClient(cprop);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
						return null;
					}
				}
			}.perform();
			// Assigned even when creation failed, so a failed rebuild replaces an earlier client
			// with null.
			adminClient_ = adminClient;
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Admin Client: " + adminClient_);
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4069E", exc);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Triggers lazy initialization on first use; returns null when the admin client could not be
	 * built.
	 */
	public AdminClient getAdminClient() {
		if (!isInitialized_) {
			initialize();
		}
		return adminClient_;
	}

	/**
	 * Triggers lazy initialization, although adminService_ itself was already set by the
	 * constructor.
	 */
	public AdminService getAdminService() {
		if (!isInitialized_) {
			initialize();
		}
		return adminService_;
	}

	/**
	 * A managed process with no admin client leaves cfg null, so configService_ becomes null and
	 * every config query in this class returns null or an empty array. If processType_ is null,
	 * the exception is traced and configService_ keeps its old value.
	 */
	private synchronized void initializeConfigService() {
		final String METHOD = "initializeConfigService";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		try {
			ConfigService cfg = null;
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
				/*
				 * Unmanaged process: use the local config service.
				 */
				final AdminClient admin = adminClient_;
				cfg = (ConfigService) new CynAction() {
					public Object act() throws Exception {
						try {
							return ConfigServiceFactory.getConfigService();
						} catch (Exception e) {
							TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
							return null;
						}
					}
				}.perform();

				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "ConfigService for Unmanaged system: " + cfg);
			} else if (adminClient_ != null) {
				/*
				 * Managed process: go through a proxy on the admin client.
				 */
				final AdminClient admin = adminClient_;
				cfg = (ConfigService) new CynAction() {
					public Object act() throws Exception {
						try {
							return new ConfigServiceProxy(admin);
						} catch (Exception e) {
							TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
							return null;
						}
					}
				}.perform();
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "ConfigService for managed system: " + cfg);
			}
			configService_ = cfg;
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	}

	/**
	 * Triggers lazy initialization on first use; null means neither the local service nor the
	 * proxy could be built.
	 */
	public ConfigService getConfigService() {
		if (!isInitialized_) {
			initialize();
		}
		return configService_;
	}

	/**
	 * Returns "host:port". An unmanaged process uses appserver.rmi.host (or the local host name)
	 * plus the ORB bootstrap port, for example "appsrv1:2809". A managed process returns
	 * deploymentmgr.rmi.connection as it is, which may list comma-separated entries; it is null
	 * when unset, after CYND4074E is logged. An exception thrown before connString is reassigned
	 * leaves "localhost:2809".
	 */
	private String getDeploymentMgrRMIConn() {
		final String METHOD = "getDeploymentMgrRMIConn";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		int port = 2809;
		String hostName = "localhost";
		String connString = hostName + ":" + port;
		try {
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
				// unmanaged: configured app server host, else the local host
				hostName = System.getProperty("appserver.rmi.host");
				// An empty appserver.rmi.host counts as unset.
				if (hostName == null || hostName.length() == 0) {
					hostName = InetAddress.getLocalHost().getHostName();
				}

				port = getAdminServerPort();
				connString = hostName;
				connString += ":" + Integer.toString(port);

			} else {
				// managed: take "host:port" of the deployment manager from a
				// system property
				connString = System.getProperty("deploymentmgr.rmi.connection");
				try {
					if (connString == null) {
						MSG_LOGGER.message(LogLevel.ERROR, this, "getDeploymentMgrRmiConn", "CYND4074E");
					}
				} catch (Exception ignore) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRmiConn", ignore);
				}
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRmiConn", exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		return connString;
	}

	/**
	 * Reads deploymentmgr.soap.connection whatever the process type. When that property is unset,
	 * CYND4074E is logged and null is returned, so the "localhost:8879" default does not survive.
	 */
	private String getDeploymentMgrSOAPConn() {
		final String METHOD = "getDeploymentMgrSOAPConn";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		int port = 8879;
		String hostName = "localhost";
		String connString = hostName + ":" + port;

		try {
			connString = System.getProperty("deploymentmgr.soap.connection");
			try {
				if (connString == null) {
					MSG_LOGGER.message(LogLevel.ERROR, this, "getDeploymentMgrSoapConn", "CYND4074E");
				}
			} catch (Exception ignore) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrSoapConn", ignore);
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrSoapConn", exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		return connString;
	}

	/**
	 * Asks the process-wide ORB from GlobalORBFactory for its local host name; returns null when
	 * there is no global ORB.
	 */
	private String getORBlocalHost() {
		final String METHOD = "getORBlocalHost";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		ORB orb = GlobalORBFactory.globalORB();

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		if (orb != null) {
			return orb.getLocalHost();
		}
		return null;
	}

	/**
	 * Initialize the PMI client.
	 */
	private synchronized void initializePMIClient() {
		final String METHOD = "initializePMIClient";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		// Fetched first, through getAttributes on the Server MBean; this is why initialize sets
		// isInitialized_ before it calls this method.
		final String version = getPMIAppServerVersion();

		String conntype = System.getProperty("deploymentmgr.connection.type");
		String connstring = "";

		if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {

			connstring = getDeploymentMgrSOAPConn();
		} else {
			connstring = getDeploymentMgrRMIConn();
		}
		// Parses the connection string the same way as initializeAdminClient: first
		// comma-separated entry, split at its first colon into host and port.
		StringTokenizer st = new StringTokenizer((connstring != null) ? connstring : "", ",");
		try {
			String cstr = st.nextToken();
			int i = cstr.indexOf(":");
			final String nodeName = cstr.substring(0, i);
			final int rmiConnPort = Integer.parseInt(cstr.substring(i + 1, cstr.length()));

			PmiClient pmiClient = null;
			PmiClient localPmiClient = null;

			// Determine "flags" for pmiClient.
			final boolean isClientInServer;
			// An unmanaged process gets a single client flagged as running in the server; a
			// managed process gets two clients.
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
				isClientInServer = true;
			} else {
				isClientInServer = false;
			}

			// Print for trouble shooting
			String baseOrND = "BASE";
			if (!isClientInServer) {
				baseOrND = "ND";
			}

			final String connectorType;
			if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {
				connectorType = "SOAP";
			} else {
				connectorType = "RMI";
			}

			// The trace shows only whether a password is set, never its value.
			String pw = "*****";
			if ((pswd_ == null || pswd_.length() == 0)) {
				pw = "no password";
			}
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD, " About to initialize PMI client " + " Type: " + baseOrND + " Connection type: " + connectorType + " PORT: " + (rmiConnPort)
					+ " NODE: " + nodeName + " Userid: " + user_ + " Passwd: " + pw);

			if (isClientInServer) {
				pmiClient = (com.ibm.websphere.pmi.client.PmiClient) new CynAction() {
					public Object act() throws Exception {
						try {
							return new PmiClient(nodeName, (new Integer(rmiConnPort)).toString(), version, isClientInServer, connectorType);
						}

						catch (Exception e) {
							TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
							return null;
						}

					}
				}.perform();
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "BASE: new PmiClient - complete: " + pmiClient);

				// For Base Profile, save this one to
				// both "local" and "pmiClient" variables
				//
				localPmiClient_ = pmiClient;
				pmiClient_ = pmiClient;

			}

			else {
				// Two PmiClients are created: a local one on the ORB host and
				// bootstrap port, and one for the configured connection.

				final int orbPort = getAdminServerPort();
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "ND: First, get local PMI client " + "ORBlocalHost:  ORB HOST: " + getORBlocalHost() + " ORB PORT: "
						+ (new Integer(orbPort)).toString());
				localPmiClient = (com.ibm.websphere.pmi.client.PmiClient) new CynAction() {
					public Object act() throws Exception {
						try {
							return new PmiClient(getORBlocalHost(), (new Integer(orbPort)).toString(), version, true, // local
									// pmiClient
									"RMI");

						} catch (Exception e) {
							TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
							return null;
						}
					}
				}.perform();
				// Stored even when null, so a failed creation replaces a client built by an
				// earlier initialize.
				localPmiClient_ = localPmiClient;
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "ND: Local PMI client - " + localPmiClient_);

				pmiClient = (com.ibm.websphere.pmi.client.PmiClient) new CynAction() {
					public Object act() throws Exception {
						try {
							return new PmiClient(nodeName, (new Integer(rmiConnPort)).toString(), version, isClientInServer, connectorType);

						}

						catch (Exception e) {
							TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
							return null;
						}
					}
				}.perform();
				pmiClient_ = pmiClient;
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "PMIClient created: " + pmiClient_);
			}

		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "initializePmiClient", exc);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

	}

	public PmiClient getPMIClient() {
		if (!isInitialized_) {
			initialize();
		}
		return pmiClient_;
	}

	public String getProcessName() {
		return processName_;
	}

	public String getProcessType() {
		return processType_;
	}

	/**
	 * Returns the path only if that directory exists on the local file system when called;
	 * otherwise null, also when the constructor left appInstallRoot_ null.
	 */
	public String getAppInstallRoot() {
		if (appInstallRoot_ != null) {
			File appRoot = new File(appInstallRoot_);
			if (appRoot != null && appRoot.exists()) {
				return appRoot.getPath();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Interactive test utility.
	 * <p>
	 */
	public static void main(String[] args) {

		// Exercises the config path: initializes, lists this server's Transport config objects and
		// reads sslEnabled, host and port from each HTTP transport.
		JMXDelegate jmx = JMXDelegate.getInstance();
		jmx.initialize();

		List hosts = new ArrayList();
		try {

			// Walk the HTTP transports and read scheme, host and port from
			// their attributes.

			ObjectName[] tranConfObjs = jmx.getMBeanServerConfigObjects("Transport");
			if (tranConfObjs != null && tranConfObjs.length > 0) {
				for (int i = 0; i < tranConfObjs.length; i++) {
					if (tranConfObjs[i] != null) {
						String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
						// Only transports whose config data type is HTTPTransport (case ignored)
						// are read.
						if (transType != null && transType.equalsIgnoreCase("HTTPTransport")) {
							AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);
							if (attList != null) {
								String host = null;
								String scheme = null;
								int port = 0;
								Iterator iter = attList.iterator();
								while (iter.hasNext()) {
									Attribute attr = (Attribute) iter.next();
									String attName = attr.getName();
									Object attVal = attr.getValue();
									if (attVal != null && attName != null) {
										if (attName.equalsIgnoreCase("sslEnabled")) {
											// sslEnabled true maps to https and false to http; a
											// non-Boolean value throws, and the outer catch ends
											// main.
											if (((Boolean) attVal).booleanValue()) {
												scheme = "https";
											} else {
												scheme = "http";
											}
										} else if (attName.equalsIgnoreCase("address")) {
											// address holds a nested AttributeList whose host and
											// port entries are cast to String and Integer; a value
											// of another type ends main through the outer catch.
											AttributeList addList = (AttributeList) attVal;
											Iterator aiter = addList.iterator();
											while (aiter.hasNext()) {
												Attribute addAtt = (Attribute) aiter.next();
												String addName = addAtt.getName();
												if (addName != null) {
													if (addName.equalsIgnoreCase("host")) {
														String hostVal = (String) addAtt.getValue();
														if (hostVal != null) {
															host = hostVal;
														}
													} else if (addName.equalsIgnoreCase("port")) {
														Integer portStr = (Integer) addAtt.getValue();
														if (portStr != null) {
															port = portStr.intValue();
														}
													}
												}
											}
										}
									}
								}

							}
						}
					}
				}
			}
		} catch (Exception exc) {
			return;
		} finally {
			// The shared config session is discarded on every exit, including the early return
			// from the catch.
			jmx.discardConfigSession(jmx.getSession());
		}
	}

	/**
	 * Returns "WAS50ND" when the first serverVersion value contains "ND"; otherwise, or when there
	 * is no Server MBean or value, it returns "WAS50".
	 */
	private String getPMIAppServerVersion() {
		String actResult = "WAS50";
		String result = null;
		/*
		 * Get Server Version String
		 */
		AttributeList attList = getAttributes("Server", new String[] { "serverVersion" }, false);
		Iterator iter = attList.iterator();
		if (iter.hasNext()) {
			Attribute att = (Attribute) iter.next();
			result = (String) att.getValue();
		}
		if (result != null) {
			if (result.indexOf("ND") != -1) {
				actResult = "WAS50ND";
			} else {
				actResult = "WAS50";
			}
		}
		return actResult;
	}

	/*
	 * Queries MBean names through the admin service; the query expression is
	 * not passed on.
	 */
	public Set queryNames(final ObjectName objectname, final QueryExp queryexp) {
		final String METHOD = "queryNames";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objectname, queryexp);

		// Does not call initialize, relying on adminService_ from the constructor. Both a failed
		// query and an exception around perform return null.
		try {
			Set mbeanSet = (Set) new CynAction() {
				public Object act() throws Exception {
					try {
						return adminService_.queryNames(objectname, null);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
						return null;
					}
				}

			}.perform();
			return mbeanSet;
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return null;
		}
	}

	/*
	 * Sets the PMI statistic level through the PMI client.
	 */
	public void setStatLevel(final String nodeName, final String appServerName, final MBeanLevelSpec spec, final boolean flag) {

		// Uses pmiClient_ without initializing first. Any error, including a null client, is
		// traced inside act and never reaches the caller.
		new CynAction() {
			public Object act() throws Exception {
				try {
					pmiClient_.setStatLevel(nodeName, appServerName, spec, flag);
				} catch (Exception e) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", e);
				}
				return null;
			}
		}.perform();

	}

	/**
	 * Retrieves stats through the PMI client; returns null on failure.
	 */
	public Stats[] getStats(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean flag) {
		final String METHOD = "getStats";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] { nodeName, appServerName, mbsd, new Boolean(flag) });

		// Does not call initialize, so pmiClient_ must already exist from an earlier initialize; a
		// null client or a failed call returns null.
		try {
			Stats[] res = (Stats[]) new CynAction() {
				public Object act() throws Exception {
					try {
						return pmiClient_.getStats(nodeName, appServerName, mbsd, flag);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
						return null;
					}
				}
			}.perform();

			return res;
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
			return null;
		}
	}

	/**
	 * Method to specically use the pmiClient_local and its PMIConnector to
	 * retrieve Stats on a per Datasource Basis
	 */
	public Stats[] getStatsDS(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean flag) {
		final String METHOD = "getStatsDS";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] { nodeName, appServerName, mbsd, new Boolean(flag) });

		// mbsd must not be null, since its length is read before the try. Mbsdarray is sized for
		// every descriptor, but only its first x slots get filled.
		final MBeanStatDescriptor[] Mbsdarray = new MBeanStatDescriptor[mbsd.length];
		Stats[] res = null;
		try {
			res = (Stats[]) new CynAction() {
				public Object act() throws Exception {
					try {
						DataDescriptor connectionPoolModuleDD = new DataDescriptor(new String[] { "connectionPoolModule" });

						if (connectionPoolModuleDD == null) {
							return null;
						}
						// Lists the members registered under connectionPoolModule in this JVM's
						// PMI registry; each member's MBean name is then looked up, and a failed
						// lookup leaves that slot null.
						DataDescriptor[] ddlist = PmiRegistry.listMembers(connectionPoolModuleDD);
						int x = 0;
						if (ddlist != null) {

							// Now convert the DataDescriptors to
							// ObjectName

							ObjectName[] mBeanList = new ObjectName[ddlist.length];

							for (int z = 0; z < ddlist.length; z++) {
								try {

									mBeanList[z] = PmiRegistry.findModuleItem(ddlist[z]).getInstance().getMBeanName();

								} catch (Exception e) {
									TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
								}
							}

							// A null slot in mBeanList makes the match below throw, which sends
							// the whole call to the catch and returns null.
							for (int i = 0; i < mbsd.length; i++) {
								boolean found = false;
								for (int j = 0; j < mBeanList.length; j++) {

									// match on the trailing mbean identifier
									if (mbsd[i].getIdentifier().endsWith(mBeanList[j].getKeyProperty("mbeanIdentifier"))) {
										found = true;
										break;
									}
								}
								// Matching descriptors are packed in input order; each is added at
								// most once because the inner loop stops at the first match.
								if (found) {
									Mbsdarray[x] = mbsd[i];
									x++;
								}
							}
						}

						// When ddlist is null or nothing matches, x is 0 and an empty descriptor
						// array is sent to the local client.
						MBeanStatDescriptor[] used = new MBeanStatDescriptor[x];
						System.arraycopy(Mbsdarray, 0, used, 0, x);
						return localPmiClient_.getStats(nodeName, appServerName, used, flag);
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
						if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
							TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
						return null;
					}
				}
			}.perform();

			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, res);
			return res;
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, ignore);

			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, res);
			return res;
		}

	}

	/**
	 * Sets the PMI instrumentation level through the Perf MBean.
	 */
	public void setInstrumentationLevel(String levelSpecStr, boolean recursive) {
		final String METHOD = "setInstrumentationLevel";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

		if (!isInitialized_) {
			initialize();
		}

		// A null or empty spec returns right after initialization, without calling the Perf MBean.
		if (levelSpecStr == null || levelSpecStr.length() == 0)
			return;

		// A missing Perf MBean only produces a warning; the invokes below still run, and their
		// failure is traced inside act.
		if (onPerfMBean == null)
			TRC_LOGGER.log(LogLevel.WARN, this, METHOD, "Performance MBean is not initialized, " + "so cannot perform the setInstrumentaiton operation");

		try {
			final Object[] params = { levelSpecStr, new Boolean(recursive) };
			// The signature entries are the class names of the two params, in the same order.
			final String[] signature = { "java.lang.String", "java.lang.Boolean" }; // class names of String and Boolean

			new CynAction() {
				public Object act() throws Exception {
					try {
						// The level string is read before and after the set, so the trace shows
						// both the old and the new settings.
						String curr = (String) adminService_.invoke(onPerfMBean, "getInstrumentationLevelString", null, null);
						TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Old PMI Level Settings: " + curr);

						adminService_.invoke(onPerfMBean, "setInstrumentationLevel", params, signature);

						String newStr = (String) adminService_.invoke(onPerfMBean, "getInstrumentationLevelString", null, null);
						TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "New PMI Level Settings: " + newStr);

					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
					}
					return null;
				}
			}.perform();

		} catch (Throwable exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

		return;
	}

	/**
	 * Retrieves the stats of the given MBeans through the Perf MBean.
	 */

	public Stats[] retrieveStatsArray(ObjectName[] onNames, boolean isRecursive) {
		final String method = "retrieveStatsArray(OjectNames[] onNames, boolean isRecursive";

		// The tab-separated list of names is built only when DEBUG_MID tracing is on, so the cost
		// is paid only while tracing.
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {

			StringBuffer sbuf = new StringBuffer();
			if (onNames != null) {
				for (int i = 0; i < onNames.length; i++) {
					sbuf.append(onNames[i].toString()).append("\t");
				}
			}

			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, method, sbuf, new Boolean(isRecursive));
		}
		final Object[] params = new Object[2];
		params[0] = onNames;
		params[1] = new Boolean(isRecursive);

		// The first entry is the JVM name of the ObjectName[] type, so onNames travels as one
		// array argument.
		final String[] signature = { "[Ljavax.management.ObjectName;", "java.lang.Boolean" };

		// Does not call initialize; onPerfMBean is whatever the last initialize found. A failed
		// operation yields null.
		Stats[] stats = (Stats[]) invokeMBeanOperation(onPerfMBean, "getStatsArray", params, signature);
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, method, stats);
		}
		return stats;
	}

	/**
	 * Invokes an operation on the given MBean through the admin service;
	 * returns null on failure.
	 */
	private Object invokeMBeanOperation(final ObjectName objectName, final String operation, final Object[] parameters, final String[] signiture) {
		final String method = "invokeMBeanOperation(final ObjectName objectName,final String operation,final Object[] parameters,final String[] signiture)";

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			Object[] parms = new Object[] { objectName, operation, parameters, signiture };
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, method, parms);
		}

		Object result = null;
		// Same as invoke with an ObjectName, but without lazy initialization: a failure is traced
		// and returns null.
		result = new CynAction() {
			public Object act() throws Exception {
				try {
					return adminService_.invoke(objectName, operation, parameters, signiture);
				} catch (Exception e) {
					TRC_LOGGER.exception(LogLevel.ERROR, this, method, e);
					return null;
				}
			}
		}.perform();
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, method, result);
		return result;
	}

	public String getCellName() {
		return cell_;
	}
	
	public String getNodeName() {
		return nodeName_;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Class object used as the lock in getInstance, cached on first use.
	 */
	static Class  jmxDelegateClass;
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so getInstance declares no checked
	 * exception.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
