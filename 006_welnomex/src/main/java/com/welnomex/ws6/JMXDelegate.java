/*
 * Wraps the WebSphere administration interfaces of the running server process so a monitoring
 * probe can query MBeans, configuration objects, PMI statistics and installed application
 * archives. A single shared instance reads process, cell and node identity from the local admin
 * service when constructed. The first public call runs initialize(), which fetches credentials,
 * connects an admin client, builds a config service on top of it and finally creates a PMI client,
 * in that order. When a security login produced a subject, most calls run inside a
 * CynPrivilegedAction through doAs, which logs in fresh and retries once on a CORBA permission
 * error. Failures are logged and turned into null or empty results rather than thrown.
 */
package com.welnomex.ws6;

import com.welnomex.probe.log.ProbeLogger;
import com.ibm.CORBA.iiop.ORB;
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
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.WSStats;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;
import com.ibm.ws.exception.WsException;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.security.core.SecurityConfig;

import java.io.File;
import java.net.InetAddress;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class JMXDelegate {

	static String validateURL (String url) {
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		for (int j = (url.indexOf(':',0))+1; j < url.length(); j++)
			if (url.charAt(j) != '/' && url.charAt(j) != '\\') {
				i = j;
				break;
			}
		buffer.append("file:/");
		buffer.append(url.substring(i));
		return buffer.toString();
	}

	// type strings used while searching for various beans
	public static String APP_MANAGEMENT = "AppManagement";
	public static String APPLICATION = "Application";
	public static String APP_MGR = "ApplicationManager";
	public static String CLUSTER = "Cluster";
	public static String CLUSTER_MGR = "ClusterMgr";
	/**
	 * getServerConfigObjList compares the type against these two literal values to decide whether
	 * node- and cell-level JDBC providers are also searched.
	 */
	public static String DATASOURCE = "DataSource";
	public static String DATASOURCE_WAS40 = "WAS40DataSource";
	public static String DEPLOYED_OBJ = "DeployedObject";
	public static String DEPLOYED_MGR = "DeployedManager";
	public static String EJB = "EJB";
	public static String JDBC_PROVIDER = "JDBCProvider";
	public static String JMS_DESTINATION = "JMSDestination";
	public static String JMS_SERVER = "JMSServer";
	public static String JMX_CONNECTOR = "JMXConnector";
	public static String JVM = "JVM";
	public static String NAME_SERVER = "NameServer";
	public static String NODE_AGENT = "NodeAgent";
	public static String SEC_ADMIN = "SecurityAdmin";
	public static String SERVER = "Server";
	public static String THREAD_POOL = "ThreadPool";
	public static String TRANSACTION = "Transaction";
	public static String WEB_CONTAINER = "WebContainer";

	/**
	 * Read from the am.jmx.debug property in the constructor; it gates the timing lines printed by
	 * elapse and the extra per-object logging.
	 */
	private boolean debug_ = false;
	/**
	 * Set by initialize after the admin client and config service are built but before the PMI
	 * client, so calls made while the PMI client is being set up return early instead of repeating
	 * the setup.
	 */
	private boolean isInitialized_ = false;
	/**
	 * Created eagerly during class loading. Static initializers run in text order, so this
	 * constructor runs before the static block below sets useLocalPmi_; the constructor does not
	 * read that flag.
	 */
	private static JMXDelegate instance_ = new JMXDelegate();
	private AdminService adminService_;
	private ConfigService configService_;
	/**
	 * Connection built by initializeAdminClient. It stays null when no connection string is
	 * available or every attempt fails. It is used when useLocalPmi_ is false, and in managed
	 * processes it backs the config service proxy.
	 */
	private AdminClient adminClient_;
	/**
	 * Assigned by initializePMIClient. The statistics methods call it directly, so it needs
	 * initialize to have run first.
	 */
	private PmiClient pmiClient_;
	private String processName_;
	private String processType_;
	/**
	 * Taken from CY_APP_EXT_DIR, falling back to user.install.root when that property is unset or
	 * empty.
	 */
	private String userInstallDir_ = null;
	private String cell_ = null;
	private String nodeName_ = null;
	/**
	 * Built in the constructor as "<install dir>/installedApps/<cell>". It is the first directory
	 * searched for archives, and it is what getAppInstallRoot reports.
	 */
	private String appInstallRoot_ = null;
	/**
	 * -1 means the bootstrap port has not yet been read from the ORB; getAdminServerPort caches
	 * the value here.
	 */
	private int adminPort_ = -1;
	/**
	 * Filled only when security is enabled. When both credentials are non-null, connections are
	 * made with security and a login is attempted.
	 */
	private transient String user_ = null;
	private transient String pswd_ = null;

	private static Properties configprops = null;
	/**
	 * Identifiers of data source descriptors for which no PMI module was found. getStatsDS adds to
	 * it and checks it, so later calls skip those descriptors without another registry lookup.
	 * Nothing in this class removes entries.
	 */
	private Vector nopmi_datasource = new Vector();
	/**
	 * True sends MBean queries and invocations to the in-process adminService_, false sends them
	 * to the remote adminClient_.
	 */
	private static boolean useLocalPmi_;
	private LoginContext loginContext_;
	/**
	 * Set by populateLoginContext after a successful login. Once it is non-null, most public
	 * methods route their work through doAs.
	 */
	private Subject subject_;
	/**
	 * A single config-service session shared by every configuration query; cleanUpJmx discards it.
	 */
	private Session session = new Session();

	static {
		useLocalPmi_ = true;
		// Check if we should use local PMI interface or remote client interface.
		try  {
			// Boolean.valueOf yields true only for "true" in any letter case, so any other value
			// switches to the remote client. With the property absent, the default "true" keeps
			// local mode.
			useLocalPmi_ = Boolean.valueOf(System.getProperty("use.local.pmi","true")).booleanValue();
			logMessage("## Using local Pmi: " + useLocalPmi_);
		} catch (Throwable ignore) { }
	}

	/**
	 * Reads the process identity from the in-process admin service. Any failure is logged, and the
	 * fields keep their defaults, for example null names and an install root built from whatever
	 * values were read.
	 */
	private JMXDelegate() {
		logMessage("##JMX loaded");
		try {
			adminService_ = AdminServiceFactory.getAdminService();
			processName_ = adminService_.getProcessName();
			processType_ = adminService_.getProcessType();
			cell_ = adminService_.getCellName();
			nodeName_ = adminService_.getNodeName();

			// A non-empty CY_APP_EXT_DIR takes precedence over the server's user.install.root.
			userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");

			debug_ = Boolean.valueOf(System.getProperty("am.jmx.debug", "false")).booleanValue();
			if((userInstallDir_ == null) || userInstallDir_.equals("")) {
				userInstallDir_ = System.getProperty("user.install.root");
			}

			// For install dir "/opt/was" and cell "c1" this gives "/opt/was/installedApps/c1". A
			// null part is appended by StringBuffer as the text "null".
			appInstallRoot_ = (new StringBuffer()).append("").append(userInstallDir_).append("/installedApps").append("/").append(cell_).toString();
			logMessage((new StringBuffer()).append("Process Name: ").append(processName_).append(" processType: ").append(processType_).toString());
			logMessage((new StringBuffer()).append("Apps Installed Directory: ").append(appInstallRoot_).append(" Node: ").append(nodeName_).toString());
		} catch (Throwable ignore) {
			logErrMessage((new StringBuffer()).append("JMX proxy for AppManagement Service could not be initialized, ").append(ignore.getMessage()).append(" ").append(ignore).toString());
		}
	}

	/**
	 * instance_ is normally already set by the static initializer, so the instance is returned
	 * directly. The null branch locks on the class object obtained by name and re-checks before
	 * constructing.
	 */
	public static JMXDelegate getInstance() {
		if(instance_ == null) {
			Class class1;
			if(jmxDelegateClass == null) {
				class1 = classForName("com.welnomex.ws6.JMXDelegate");
				jmxDelegateClass = class1;
			} else {
				class1 = jmxDelegateClass;
			}
			synchronized(class1) {
				if(instance_ == null) {
					instance_ = new JMXDelegate();
				}
			}
		}
		return instance_;
	}

	/**
	 * getConfigService runs initialize first, so this call may set up the connections before
	 * discarding the shared session. A discard failure is logged and not rethrown.
	 */
	public void cleanUpJmx() {
		if(getConfigService() != null) {
			try {
				getConfigService().discard(session);
			} catch(WsException ex1) {
				logMessage((new StringBuffer()).append(" Exception occured when discarding session of ConfigService:  exception msg: ").append(ex1.getMessage()).append(" exc: ").append(ex1).toString());
			}
		}
	}

	/**
	 * Synchronized and guarded by isInitialized_, so only the first caller performs setup and
	 * concurrent first callers wait. The order matters: initAdminParams supplies the credentials
	 * used by initializeAdminClient, and in a managed process initializeConfigService needs the
	 * adminClient_ built just before it.
	 */
	private synchronized void initialize() {
		long start = 0;

		// Already initialized
		if (isInitialized_) {
			return;
		}
		start = System.currentTimeMillis();
		initAdminParams();
		elapse(start, "initAdminParams");

		start = System.currentTimeMillis();
		initializeAdminClient();
		elapse(start, "initAdminClient");

		start = System.currentTimeMillis();
		initializeConfigService();
		elapse(start, "initConfigService");

		// Setting the flag here matters because initializePMIClient calls getPMIAppServerVersion,
		// which calls getAttributes and through it initialize again. The lock is reentrant, and
		// the flag makes that nested call return at once instead of repeating the setup.
		isInitialized_ = true;

		// Must be done after initialized
		start = System.currentTimeMillis();
		initializePMIClient();
		elapse(start, "initializePMIClient");
	}

	/**
	 * Prints the time elapsed since start, but only when debug_ is on, so timing calls cost almost
	 * nothing otherwise.
	 */
	void elapse(long start, String name) {
		if (debug_) {
			System.out.println("##AMDEBUG: " + name + " elapsed " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * With security disabled, user_ and pswd_ stay null, and the connection code then takes its
	 * no-security paths.
	 */
	private synchronized void initAdminParams() {
		if (SecurityHelper.getHelper().isSecurityEnabled()) {
			user_ = (String)SecurityConfig.getConfig().getValue("security.serverId");
			pswd_ = (String)SecurityConfig.getConfig().getValue("security.serverPasswd");
		}
	}

	/**
	 * Builds a pattern such as "WebSphere:type=JVM,node=n1,process=server1,*" and returns the
	 * first name from the resulting set. The order of a Set is not defined, so with several
	 * matches the chosen one is arbitrary. Returns null when nothing matches or the query fails.
	 */
	public ObjectName getMBeanObjectName(final String typeName) {
		long start = System.currentTimeMillis();
		ObjectName on = null;

		try {
			initialize();
			final String query = (new StringBuffer()).append("WebSphere:type=").append(typeName).append(",node=").
			append(nodeName_).append(",process=").append(processName_).append(",*").toString();

			Set nameSet = null;
			// The anonymous action cannot return a value through run, which always returns null,
			// so it stores the query result in its result field for the caller to read after doAs.
			if(subject_ != null) {
				CynPrivilegedAction act = new CynPrivilegedAction() {
					public Object execute() throws Exception {
						if(useLocalPmi_) {
							result = adminService_.queryNames(new ObjectName(query), null);
						} else {
							result = adminClient_.queryNames(new ObjectName(query), null);
						}
						return null;
					}
				};
				doAs(act);
				nameSet = (Set)act.result;
			} else {
				if(useLocalPmi_) {
					nameSet = adminService_.queryNames(new ObjectName(query), null);
				} else {
					nameSet = adminClient_.queryNames(new ObjectName(query), null);
				}
			}
			for (Iterator it = nameSet.iterator(); it.hasNext();) {
				on = (ObjectName)it.next();
				break; // only the first name is used
			}
		} catch (Exception ex) {
			logErrMessage((new StringBuffer()).append("ERROR: Unable to obtain MBean object name for ").
			append(typeName).append(": ").append(ex.getMessage()).toString());
		}
		elapse(start, (new StringBuffer()).append("getMBeanObjectName").append(typeName).toString());
		return on;
	}

	/**
	 * Calls the "getStatsArray" operation of a performance MBean with caller-supplied arguments
	 * and signature. Any exception is swallowed and leaves the result null.
	 */
	public WSStats[] getStatsArray(final ObjectName perfOName, final Object params[], final String signature[]) {
		long start = System.currentTimeMillis();
		initialize();
		WSStats[] webs = null;
		try {
			if (subject_ != null) {
				CynPrivilegedAction act = new CynPrivilegedAction() {
					public Object execute() throws Exception {
						if(useLocalPmi_)
						result = adminService_.invoke(perfOName, "getStatsArray", params, signature);
						else
						result = adminClient_.invoke(perfOName, "getStatsArray", params, signature);
						return null;
					}
				};
				doAs(act);
				webs = (WSStats[])act.result;
			} else {
				if(useLocalPmi_)
				webs = (WSStats[])adminService_.invoke(perfOName, "getStatsArray", params, signature);
				else
				webs = (WSStats[])adminClient_.invoke(perfOName, "getStatsArray", params, signature);
			}
		}
		catch (Exception e) { }
		elapse(start, "getStatsArray ");
		return webs;
	}

	/**
	 * The pattern has no node key, so it matches MBeans of this type in any process with the same
	 * name, for example "WebSphere:type=Server,process=server1,*". Both branches query
	 * adminService_ whatever useLocalPmi_ says. The method returns an empty array, never null,
	 * when the query cannot be made.
	 */
	public ObjectName[] getMBeanObjects(String objType) {
		long start = System.currentTimeMillis();
		initialize();
		final String query =
				(new StringBuffer())
				.append("WebSphere:type=")
				.append(objType)
				.append(",process=")
				.append(processName_)
				.append(",*")
				.toString();
		Set mbeanSet = null;
		if(subject_ == null) {
			try {
				ObjectName queryName = null;
				try {
					queryName = new ObjectName(query);
				} catch (Throwable ignore) {
					logErrMessage((new StringBuffer())
							.append("Exception when creating ObjectName: ")
							.append(ignore.getMessage())
							.append(ignore).toString());
					return new ObjectName[0];
				}
				mbeanSet = adminService_.queryNames(queryName, null);
			} catch (Exception ignore) {
				ignore.printStackTrace();
				logErrMessage((new StringBuffer())
						.append("Exception when querying Names ObjectName: ")
						.append(ignore.getMessage())
						.append(ignore)
						.toString());
			}
		} else {
			CynPrivilegedAction act = new CynPrivilegedAction() {
				public Object execute() throws Exception {
					ObjectName queryName = null;
					try {
						queryName = new ObjectName(query);
					} catch (Throwable ignore) {
						logErrMessage((new StringBuffer())
								.append("Exception when creating ObjectName: ")
								.append(ignore.getMessage())
								.append(ignore)
								.toString());
						result = new ObjectName[0];
						return null;
					}
					result = adminService_.queryNames(queryName, null);
					return null;
				}
			};
			doAs(act);
			mbeanSet = (Set)act.result;
		}
		// A failed query in either branch leaves the set null, and that case becomes an empty
		// array here.
		if (mbeanSet == null) {
			logMessage((new StringBuffer())
					.append("No MBean objects returned, type: ")
					.append(objType)
					.append(" in process: ")
					.append(processName_)
					.toString());
			return new ObjectName[0];
		}
		// The array is sized from the set, so the index counter fills exactly mbeanSet.size()
		// slots.
		ObjectName[] objNames = new ObjectName[mbeanSet.size()];
		int i = 0;
		for(Iterator iter = mbeanSet.iterator(); iter.hasNext(); i++)
			objNames[i] = (ObjectName)iter.next();
		elapse(start, (new StringBuffer()).append("getMBeanObjects").append(objType).toString());
		return objNames;
	}

	/**
	 * Reads the named attributes from the in-process admin service. The result is never null: an
	 * exception in the direct path or a null result becomes an empty AttributeList.
	 */
	public AttributeList getAttributes(ObjectName mbean, final String params[], boolean log) {
		initialize();
		AttributeList result = null;
		if(subject_ != null) {
			CynPrivilegedAction act = new CynPrivilegedAction() {

				public Object execute() throws Exception {
					this.result = adminService_.getAttributes(mbean, params);
					return null;
				}
			};
			doAs(act);
			result = (AttributeList)act.result;
		} else {
			try {
				result = adminService_.getAttributes(mbean, params);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
				if(log) {
					logMessage(ignore.getMessage());
				}
				// The log flag only controls the message; the stack trace is printed either way.
				return new AttributeList(0);
			}
		}
		if(result == null) {
			result = new AttributeList(0);
		}
		return result;
	}

	/**
	 * Resolves the type to its MBeans in this process and reads attributes from the first one
	 * only. When no MBean matches, an empty list is returned.
	 */
	public AttributeList getAttributes(String objType, String[] params, boolean log) {
		initialize();
		AttributeList result = null;
		ObjectName mbeans[] = getMBeanObjects(objType);
		if(mbeans.length > 0) {
			result = getAttributes(mbeans[0], params, log);
		} else {
			result = new AttributeList(0);
		}
		return result;
	}

	/**
	 * Returns the operation's result, or null when the operation fails or returns nothing, so
	 * callers cannot tell those cases apart.
	 */
	public Object invoke(ObjectName mbean, final String operName, final Object params[], final String signature[]) {
		initialize();
		Object result = null;
		if(subject_ != null) {
			CynPrivilegedAction act = new CynPrivilegedAction() {
				public Object execute() throws Exception {
					this.result = adminService_.invoke(mbean, operName, params, signature);
					return null;
				}

			};
			doAs(act);
			result = act.result;
		} else {
			try {
				result = adminService_.invoke(mbean, operName, params, signature);
			} catch (Throwable ignore) {
				logErrMessage((new StringBuffer())
						.append("JMXDelegate.invoke exception: ")
						.append(ignore.getMessage())
						.append(ignore)
						.toString());
			}
		}
		return result;
	}

	/**
	 * Invokes the operation on the first MBean of the named type. When no MBean of that type
	 * exists, the result is null and nothing is invoked.
	 */
	public Object invoke(String mbeanName, String operName, Object params[], String signature[]) {
		initialize();
		Object result = null;
		ObjectName objType[] = getMBeanObjects(mbeanName);
		if(objType.length > 0) {
			result = invoke(objType[0], operName, params, signature);
		}
		return result;
	}

	/**
	 * Writes informational entries at level 0; logErrMessage below uses level -2 for errors.
	 */
	private static void logMessage(String msg) {
		String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {
			msg
		});
	}

	private static void logErrMessage(String msg) {
		String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
		ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {
			msg
		});
	}
	/**
	 * Queries the whole configuration, with a null scope, for objects whose config data type key
	 * equals type. It returns null when there is no config service or the pattern is invalid. With
	 * resolve set, each unresolved id is re-queried and the replacement is kept; an exception
	 * during that loop falls through and returns the unresolved list from the first query.
	 */
	private ObjectName[] getConfigObjList(String type, boolean resolve) {
		initialize();
		if(getConfigService() == null) {
			return null;
		}
		ObjectName oList[] = null;
		ObjectName typeON = null;
		ObjectName scopeON = null;
		Hashtable scopetable = null;
		Hashtable table = new Hashtable();
		oList = null;
		table.put("_Websphere_Config_Data_Type", type);
		try {
			typeON = (new ObjectName("WebSphere", table));
		} catch (Exception ex) {
			logErrMessage((new StringBuffer()).append("Improper Object Name Exception: ").append(ex.getMessage()).toString());
			return null;
		}
		try {
			long start = System.currentTimeMillis();
			oList = getConfigService().queryConfigObjects(session, scopeON, typeON, null);
			elapse(start, "getConfigObjects");
			if(resolve) {
				Vector newList = new Vector();
				int i = 0;
				for(int j = oList.length; i < j; i++) {
					start = System.currentTimeMillis();
					ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
					elapse(start, (new StringBuffer()).append("getConfigDataId [").append(i).append("] ").toString());
					if(id.isResolved()) {
						newList.add(oList[i]);
					} else {
						logMessage("Id is not resolved; need to make another call.");
						// Queries again using the unresolved object itself as the pattern,
						// expecting exactly one resolved match.
						ObjectName tList[] = getConfigService().queryConfigObjects(session, null, oList[i], null);
						if(tList == null || tList.length != 1) {
							logMessage((new StringBuffer()).append("Cannot get resolved confid id: ").append(oList[i]).toString());
						}
						newList.add(tList[0]);
					}
				}
				oList = new ObjectName[newList.size()];
				oList = (ObjectName[])newList.toArray(oList);
				return oList;
			}
		} catch (Exception exc) {
			logErrMessage((new StringBuffer()).append("Exception when querying for Config Objects of type: ").append(type).toString());
		}
		return oList;
	}

	/**
	 * Scopes the query to this server through a containment path; cell c1, node n1, process
	 * server1 gives "Cell=c1:Node=n1:Server=server1", and the first resolved object is used as
	 * scope. For data source types it also adds the data sources under node- and cell-level JDBC
	 * providers. With resolve set, unresolved ids are re-queried as in getConfigObjList.
	 */
	private ObjectName[] getServerConfigObjList(String type, boolean resolve) {
		initialize();
		if(getConfigService() == null) {
			return null;
		}
		ObjectName oList[] = null;
		Vector oVector = new Vector();
		ObjectName typeON = null;
		ObjectName scopeON = null;
		Hashtable scopetable = null;
		Hashtable table = new Hashtable();
		// Besides the data type, the pattern carries cell, node and process keys, so only objects
		// whose names carry these values match.
		table.put("_Websphere_Config_Data_Type", type);
		table.put("cell", cell_);
		table.put("node", nodeName_);
		table.put("process", processName_);
		try {
			long start = System.currentTimeMillis();
			scopeON = configService_.resolve(session, (new StringBuffer()).append("Cell=").append(cell_).append(":Node=").append(nodeName_).append(":Server=").append(processName_).toString())[0];
			elapse(start, (new StringBuffer()).append(type).append(" configService resolve").toString());
			typeON = (new ObjectName("WebSphere", table));
		} catch (Exception ex) {
			logErrMessage((new StringBuffer()).append("Improper Object Name Exception: ").append(ex.getMessage()).toString());
			return null;
		}
		try {
			long start = System.currentTimeMillis();
			oList = getConfigService().queryConfigObjects(session, scopeON, typeON, null);
			elapse(start, (new StringBuffer()).append("Get server level JDBC ").append(type).toString());
			for(int i = 0; i < oList.length; i++)
				oVector.add(oList[i]);

			// data sources may also be defined at node and cell level
			if("DataSource".equals(type) || "WAS40DataSource".equals(type)) {
				// A failure at node level only logs and goes on to the cell lookup, keeping the
				// entries already collected. The entries are added without any check for
				// duplicates.
				try {
					ObjectName node = getConfigService().resolve(session, (new StringBuffer()).append("Node=").append(nodeName_).toString())[0];

					start = System.currentTimeMillis();
					ObjectName jdbcprovider[] = getConfigService().getRelationship(session, node, "JDBCProvider");
					elapse(start, (new StringBuffer()).append("Get node level JDBCProvider of type ").append(type).toString());
					start = System.currentTimeMillis();
					for(int x = 0; x < jdbcprovider.length; x++) {
						if(jdbcprovider[x] != null) {
							ObjectName oList2[] = getConfigService().getRelationship(session, jdbcprovider[x], type);
							for(int j = 0; j < oList2.length; j++) {
								oVector.add(oList2[j]);
							}
						}
					}
					elapse(start, (new StringBuffer()).append("Get node level JDBC ").append(type).append(" relationship").toString());
				} catch (Throwable ex) {
					logMessage("INFO: No NODE LEVEL JDBC Provider defined");
				}

				try {
					ObjectName cell = getConfigService().resolve(session, (new StringBuffer()).append("Cell=").append(cell_).toString())[0];

					start = System.currentTimeMillis();
					ObjectName jdbcprovider[] = getConfigService().getRelationship(session, cell, "JDBCProvider");
					elapse(start, "Get cell level JDBC Provider ");
					start = System.currentTimeMillis();
					for(int y = 0; y < jdbcprovider.length; y++) {
						if(jdbcprovider[y] != null) {
							ObjectName oList2[] = getConfigService().getRelationship(session, jdbcprovider[y], type);
							for(int k = 0; k < oList2.length; k++) {
								oVector.add(oList2[k]);
							}
						}
					}
					elapse(start, (new StringBuffer()).append("Get cell level JDBC relationship type ").append(type).toString());
				} catch (Throwable ex) {
					logMessage("INFO: No CELL LEVEL JDBC Provider defined");
				}
				// Only the data source branch rebuilds oList from the vector; for other types it
				// remains the array from the server-scoped query.
				oList = new ObjectName[oVector.size()];
				oList = (ObjectName[])oVector.toArray(oList);
			}
			if(resolve) {
				Vector newList = new Vector();
				for(int i = 0; i < oList.length; i++) {
					ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
					if(id.isResolved()) {
						newList.add(oList[i]);
					} else {
						logMessage("Id is not resolved; need to make another call.");
						ObjectName tList[] = getConfigService().queryConfigObjects(null, null, oList[i], null);
						if(tList == null || tList.length != 1) {
							logMessage((new StringBuffer()).append("Cannot get resolved confid id: ").append(oList[i]).toString());
						}
						newList.add(tList[0]);
					}
				}
				oList = new ObjectName[newList.size()];
				oList = (ObjectName[])newList.toArray(oList);
				return oList;
			}
		} catch (Exception exc) {
			logErrMessage((new StringBuffer()).append("Exception when querying for Config Objects of type: ").append(type).toString());
		}
		return oList;
	}

	/**
	 * Returns the server-scoped, resolved objects of the type, run under the subject when logged
	 * in. A null list or an exception becomes an empty array, so callers never receive null.
	 */
	public ObjectName[] getMBeanServerConfigObjects(final String type) {
		initialize();
		ObjectName ret[] = null;
		ObjectName oList[] = null;
		try {
			if(subject_ != null) {
				CynPrivilegedAction act = new CynPrivilegedAction() {

					public Object execute() {
						result = getServerConfigObjList(type, true);
						return null;
					}

				};
				doAs(act);
				oList = (ObjectName[])act.result;
			} else {
				oList = getServerConfigObjList(type, true);
			}
			if(oList == null) {
				logMessage((new StringBuffer()).append(" No config objects returned of type: ").append(type).toString());
				return new ObjectName[0];
			}
		} catch (Exception se) {
			logErrMessage((new StringBuffer()).append(" Exception occured when getting Config object of type: ").append(type).append(" exception msg: ").append(se.getMessage()).append(" exc: ").append(se).toString());
			return new ObjectName[0];
		}
		ret = oList;
		return ret;
	}

	/**
	 * Same contract as getMBeanServerConfigObjects but over the whole configuration. With debug_
	 * on it also logs each object's listing name and type.
	 */
	public ObjectName[] getMBeanConfigObjects(final String type) {
		initialize();
		ObjectName ret[] = null;
		ObjectName oList[] = null;
		try {
			if(subject_ != null) {
				CynPrivilegedAction act = new CynPrivilegedAction() {

					public Object execute() {
						result = getConfigObjList(type, true);
						return null;
					}

				};
				doAs(act);
				oList = (ObjectName[])act.result;
			} else {
				oList = getConfigObjList(type, true);
			}
			if(oList == null) {
				logMessage((new StringBuffer()).append(" No config objects returned of type: ").append(type).toString());
				return new ObjectName[0];
			}
			if(debug_) {
				for(int i = 0; i < oList.length; i++) {
					String dName = getListingName(oList[i]);
					String objType = oList[i].getKeyProperty("_Websphere_Config_Data_Type");
					logMessage((new StringBuffer()).append("##AMDEBUG: type Name: ").append(dName).append(" objType: ").append(objType).toString());
				}

			}
		} catch (Exception se) {
			logErrMessage((new StringBuffer()).append(" Exception occured when getting Config object of type: ").append(type).append(" exception msg: ").append(se.getMessage()).append(" exc: ").append(se).toString());
			return new ObjectName[0];
		}
		ret = oList;
		return ret;
	}

	/**
	 * Formats a config object as display name plus "(configId)" and wraps the result in quotes if
	 * it contains a space. Display name "ds A" with id "x#1" gives "\"ds A(x#1)\"". Without a
	 * display name it is just "(x#1)", and a null argument gives null.
	 */
	private String getListingName(ObjectName objName) {
		String ret = null;
		if(objName != null) {
			String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");
			String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");
			if(dispName != null) {
				ret = (new StringBuffer()).append(dispName).append("(").append(configId).append(")").toString();
			} else {
				ret = (new StringBuffer()).append("(").append(configId).append(")").toString();
			}
			if(ret.indexOf(" ") >= 0) {
				ret = (new StringBuffer()).append("\"").append(ret).append("\"").toString();
			}
		}
		return ret;
	}

	/**
	 * Reads attributes of one config object through the shared session. It returns null for a null
	 * name, for a missing config service, or after a logged exception.
	 */
	public AttributeList getConfigObjAttributes(final ObjectName objName, final String attrArray[]) {
		initialize();
		if(objName == null) {
			logMessage("ObjectName is null, cannot get attributes");
			return null;
		}
		if(getConfigService() == null) {
			logMessage(" No config Service available, cannot get the attributes");
			return null;
		}
		AttributeList result = null;
		try {
			if(subject_ != null) {
				CynPrivilegedAction act = new CynPrivilegedAction() {

					public Object execute() throws Exception {
						this.result = getConfigService().getAttributes(session, objName, attrArray, true);
						return null;
					}

				};
				doAs(act);
				result = (AttributeList)act.result;
			} else {
				result = getConfigService().getAttributes(session, objName, attrArray, true);
			}
		} catch (Exception se) {
			logErrMessage((new StringBuffer()).append(" Exception occured when getting Config object attributes for obj: ").append(objName).append(" Attributes: ").append(attrArray).toString());
		}
		return result;
	}

	/**
	 * Returns absolute paths of the .war and .ear entries lying directly in the install root. If
	 * the cell directory is missing it looks under installedApps/<node>. It returns an empty set
	 * when neither exists or when the install dir or cell is null. The suffix match is
	 * case-sensitive and does not descend into subdirectories.
	 */
	public Set getRootBinaries() {
		return getEARSWARS();
	}

	private Set getEARSWARS() {
		Set result = new HashSet();
		if(userInstallDir_ != null && cell_ != null) {
			try {
				File dir = new File(appInstallRoot_);
				if(!dir.exists()) {
					String instDir = (new StringBuffer()).append("").append(userInstallDir_).append("/installedApps").append("/").append(nodeName_).toString();
					dir = new File(instDir);
					if(!dir.exists()) {
						return result;
					}
				}
				File childFiles[] = dir.listFiles();
				if(childFiles != null) {
					for(int i = 0; i < childFiles.length; i++) {
						String tempName = childFiles[i].getName();
						if(tempName.endsWith(".war") || tempName.endsWith(".ear")) {
							try {
								String fullName = childFiles[i].getAbsolutePath();
								result.add(fullName);
							} catch (Exception ignore) {
								logErrMessage((new StringBuffer()).append(ignore.getMessage()).append(ignore).toString());
							}
						}
					}

				}
			} catch (Exception e) {
				logErrMessage((new StringBuffer()).append(e.getMessage()).append(e).toString());
			}
		} else {
			logMessage((new StringBuffer()).append("Incorrect system properties, user.install.root: ").append(userInstallDir_).append(" cell: ").append(cell_).toString());
		}
		return result;
	}

	//This is the port for deployment manager or non-managed admin server.
	private int getDeploymentMgrRMIPort() {
		int port  = 2809; //default port for Deployment Manager
		try {
			// An unmanaged process reports its own ORB bootstrap port. Otherwise the
			// deploymentmgr.rmi.port property is used, and the default is kept when that property
			// is missing or not a number.
			if(processType_.equalsIgnoreCase("UnManagedProcess")) {
				port = getAdminServerPort();
			} else {
				String portStr = System.getProperty("deploymentmgr.rmi.port");
				try {
					if(portStr!=null) {
						port = Integer.parseInt(portStr);
						logMessage((new StringBuffer()).append("Deployment Manager RMI port: ").append(portStr).toString());
					}
					else
						logMessage("deploymentmgr.rmi.port is not set, please set it in datacollector.properties");
				} catch(Exception ignore) {
					String logKey2 = "PROBE_WS_JMSDELEGATE_EXCEPTION";
					ProbeLogger.getInstance().writeLog(-2, logKey2, new Object[] {
						"## Exception when getting deploymentmgr.rmi.port, please set it in datacollector.properties"
					});
				}

			}
		} catch(Exception exc) {
			String logKey3 = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey3, new Object[] {
				exc
			});
		}
		return port;
	}

	private String getDeploymentMgrRMIHost() {
		String hostName = "localhost"; //default host for Deployment Manager
		try {
			// An unmanaged process uses the local host name. Otherwise deploymentmgr.rmi.host is
			// used, with "localhost" kept when it is not set.
			if(processType_.equalsIgnoreCase("UnManagedProcess")) {
				hostName = InetAddress.getLocalHost().getHostName();
			} else {
				String hostStr = System.getProperty("deploymentmgr.rmi.host");
				String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
				ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {
					(new StringBuffer()).append("Deployment Manager RMI port: ").append(hostStr).toString()
				});
				if(hostStr!=null)
					hostName = hostStr;
				else
					logMessage("deploymentmgr.rmi.host is not set, please set it in datacollector.properties");
			}
		} catch(Exception exc) {
			String logKey2 = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey2, new Object[] {
				"## Exception when getting deploymentmgr.rmi.host, please set it in datacollector.properties"
			});
		}
		return hostName;
	}

	/**
	 * Caches the node name, taking it from the admin service when the constructor did not set it.
	 */
	public String getAdminServerName() {
		if(nodeName_ != null) {
			return nodeName_;
		} else {
			nodeName_ = adminService_.getNodeName();
			return nodeName_;
		}
	}
	
	/**
	 * The port is cached once read. If no global ORB exists, it stays -1 and later calls try
	 * again.
	 */
	public int getAdminServerPort() {
		if(adminPort_ != -1)
			return adminPort_;
		ORB orb = GlobalORBFactory.globalORB();
		if(orb != null) {
			adminPort_ = orb.getBootstrapPort();
		}
		return adminPort_;
	}

	/**
	 * The connection string is a comma-separated list of host:port entries, for example
	 * "hostA:1234,hostB:5678", tried in order until one yields a client. An entry without a colon
	 * makes substring(0, -1) throw; the exception is logged and the next entry is tried.
	 */
	private synchronized void initializeAdminClient() {
		String connstring = getDeploymentMgrRMIConn();
		if(connstring == null) {
			return;
		}
		StringTokenizer st = new StringTokenizer(connstring, ",");
		while (st.hasMoreTokens()) {
			try {
				AdminClient adminClient = null;
				Properties props = null;
				String cstr = st.nextToken();
				int i = cstr.indexOf(":");
				String nodeName = cstr.substring(0, i);
				int rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));

				props = new Properties();
				props.put("host", nodeName);
				props.put("port", new Integer(rmiConnPort).toString());
				props.put("type", "RMI");
				// With credentials, the client is configured with security and a JAAS login is
				// attempted. A successful login sets subject_, which from then on routes most
				// calls through doAs.
				if(user_ != null && pswd_ != null) {
					props.put("securityEnabled", "true");
					props.put("username", user_);
					props.put("password", pswd_);
					logMessage((new StringBuffer()).append(" Connecting to admin client with SECURITY ENABLED using nodename: ").append(nodeName).append(" port: ").append(rmiConnPort).toString());
					try {
					populateLoginContext();
					if(subject_ != null)
						logMessage("populating login context successful");
					} catch(Throwable th) {
						ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] {
							th
						});
					}
				} else {
					logMessage((new StringBuffer()).append(" Connecting to admin client with NO SECURITY using nodename: ").append(nodeName).append(" port: ").append(rmiConnPort).toString());
				}
				// An unmanaged server builds its client from the properties. A managed one first
				// asks the admin service for its deployment manager client and falls back to the
				// properties if that yields null.
				if(processType_.equalsIgnoreCase("UnManagedProcess")) {
					adminClient = AdminClientFactory.createAdminClient(props);
				} else {
					try {
						adminClient = adminService_.getDeploymentManagerAdminClient();
					} catch(Exception exc1) {
						logMessage("Could not get a reference to the AdminClient connection to the Deployment Manager. It is possible that the server process has not discovered the nodeagent process.");
					}
				}
				if(adminClient == null) {
					logMessage("Trying to get a referece to the AdminClient connection to the Deployment Manager using properties");
					adminClient = AdminClientFactory.createAdminClient(props);
				}
				// The field is assigned even when the attempt produced null, and the loop then
				// goes on to the next entry.
				adminClient_ = adminClient;
				if(adminClient_ != null) {
					logMessage("AdminClient connection successful");
					break;
				}
			} catch (Exception exc) {
				ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] {
					exc
				});
				logMessage("Exception when connecting to adminclient");
			}
		}
	}

	public AdminClient getAdminClient() {
		initialize();
		return adminClient_;
	}

	public AdminService getAdminService() {
		initialize();
		return adminService_;
	}
	
	/**
	 * An unmanaged server uses the local config service. A managed one wraps adminClient_ in a
	 * proxy, which is why this step follows initializeAdminClient. With no admin client the field
	 * stays null, and the config queries return null or empty results.
	 */
	private synchronized void initializeConfigService() {
		try {
			Object o = null;
			if(processType_.equalsIgnoreCase("UnManagedProcess")) {
				o = ConfigServiceFactory.getConfigService();
			} else {
				if(adminClient_ != null)
					o = new ConfigServiceProxy(adminClient_);
				else
					logMessage("AdminClient was null, so cannot initialize ConfigService client");
			}
			configService_ = (ConfigService)o;
			logMessage(" ConfigService connection successful");
		} catch(Exception ignore) {
			logErrMessage((new StringBuffer()).append("JMX proxy for ConfigService could not be initialized, ").append(ignore.getMessage()).toString());
		}
	}

	public ConfigService getConfigService() {
		initialize();
		return configService_;
	}

	/**
	 * An unmanaged server connects to itself as "<local host name>:<bootstrap port>". A managed
	 * one reads deploymentmgr.rmi.connection, which may be null; both initializers then return
	 * without connecting.
	 */
	private String getDeploymentMgrRMIConn() {
		String connString = null;
		try {
			if(processType_.equalsIgnoreCase("UnManagedProcess")) {
				connString = (new StringBuffer()).append(InetAddress.getLocalHost().getHostName()).append(":").append(Integer.toString(getAdminServerPort())).toString();
			} else {
				connString = System.getProperty("deploymentmgr.rmi.connection");
				try {
					if(connString==null) {
						logMessage("deploymentmgr.rmi.connection is not set, please set it in datacollector.properties");
					}
				} catch(Exception ignore) {
					logErrMessage("## Exception when getting deploymentmgr.rmi.connection, please set it in datacollector.properties");
					logErrMessage((new StringBuffer()).append(ignore.getMessage()).append(ignore).toString());
				}
			}
		} catch(Exception exc) {
			logErrMessage((new StringBuffer()).append(exc.getMessage()).append(exc).toString());
		}
		return connString;
	}

	/**
	 * Parses the same host:port list as initializeAdminClient and stops at the first non-null
	 * client. In remote mode it uses secure properties or host and port. In local mode an
	 * unmanaged server uses the entry's host and port, while a managed one connects with a null
	 * host to this process's bootstrap port.
	 */
	private synchronized void initializePMIClient() {
		String connstring = getDeploymentMgrRMIConn();
		if(connstring == null || connstring.length() == 0) {
			return;
		}
		StringTokenizer st = new StringTokenizer(connstring, ",");
		while (st.hasMoreTokens()) {
			try {
				String cstr = st.nextToken();
				int i = cstr.indexOf(":");
				String nodeName = cstr.substring(0, i);
				int rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));

				PmiClient pmiClient = null;
				// Called once per entry. It reads the Server MBean through getAttributes, which
				// works here only because isInitialized_ is already true.
				String version = getPMIAppServerVersion();
				Properties props = null;
				boolean isClientInServer =false;
				if(processType_.equalsIgnoreCase("UnManagedProcess")) {
					isClientInServer = true;
				}
				String connectorType = "RMI";
				if(!useLocalPmi_) {
					if(user_ != null && pswd_ != null) {
						props = new Properties();
						props.put("host", nodeName);
						props.put("port", new Integer(rmiConnPort).toString());
						props.put("type", "RMI");
						props.put("securityEnabled", "true");
						props.put("username", user_);
						props.put("password", pswd_);
						pmiClient = new PmiClient(props, version);
						logMessage((new StringBuffer()).append("Pmi Client connection successful with security ENABLED "+"with Version: ").append(version).append(" using nodename: ").append(nodeName).append(" port: ").append(rmiConnPort).toString());
					} else {
						pmiClient = new PmiClient(nodeName, (new Integer(rmiConnPort)).toString(), version, isClientInServer, connectorType);
						logMessage((new StringBuffer()).append("Pmi Client connection successful with NO security "+"with Version: ").append(version).append(" using nodename: ").append(nodeName).append(" port: ").append(rmiConnPort).toString());
					}
				} else {
					if(isClientInServer) {
						logMessage((new StringBuffer()).append(" Connecting to PMI client using nodename: ").append(nodeName).append(" RMI port: ").append(rmiConnPort).toString());
						pmiClient = new PmiClient(nodeName, (new Integer(rmiConnPort)).toString(), version, true, connectorType);
					} else {
						int orbPort = getAdminServerPort();
						logMessage((new StringBuffer()).append(" Connecting to PMI client using localhost bootstrap port: ").append(orbPort).toString());
						pmiClient = new PmiClient(null, (new Integer(orbPort)).toString(), version, true, connectorType);
					}
					logMessage("Local Pmi Client connection successful");
				}
				pmiClient_ = pmiClient;
				if(pmiClient_ != null) {
					return;
				}
			} catch (Exception exc) {
				logErrMessage("Exception when connecting to PMIClient");
			}
		}
	}
	/**
	 * Logs in with the "WSLogin" JAAS configuration and keeps the resulting subject. On failure
	 * the stack trace is printed and subject_ keeps its earlier value. doAs calls this before
	 * every privileged action, so each such call performs a new login.
	 */
	private synchronized void populateLoginContext() {
		if(user_==null || pswd_==null) {
			logMessage("Incorrect user id or password, not using security");
		}
		try {
			loginContext_ = new LoginContext("WSLogin", new WSCallbackHandlerImpl(user_, pswd_));
			loginContext_.login();
			subject_ = loginContext_.getSubject();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

	public PmiClient getPMIClient() {
		initialize();
		return pmiClient_;
	}

	public String getProcessName() {
		return processName_;
	}
	public String getProcessType() {
		return processType_;
	}

	/**
	 * Reports the install root only if that directory exists at the time of the call; otherwise it
	 * returns null.
	 */
	public String getAppInstallRoot() {
		if(appInstallRoot_ != null) {
			File appRoot = new File((new StringBuffer()).append(appInstallRoot_).toString());
			if(appRoot != null && appRoot.exists())
				return appRoot.getPath();
			else 
				return null;
		} else {
			return null;
		}
	}


	/**
	 * Initializes the instance and walks the server-scoped Transport config objects. For each
	 * HTTPTransport it reads all attributes and derives scheme, host and port.
	 */
	public static void main(String args[]) {
		JMXDelegate jmx = getInstance();
		jmx.initialize();
		ArrayList targets = new ArrayList();
		try {
			ObjectName tranConfObjs[] = jmx.getMBeanServerConfigObjects("Transport");
			int i = 0;
			for(int j = tranConfObjs.length; i < j; i++) {
				if(tranConfObjs[i] != null) {
					String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
					if(transType != null && transType.equalsIgnoreCase("HTTPTransport")) {
						AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);
						if(attList != null) {
							String host = null;
							String scheme = null;
							int port = 0;
							for(Iterator iter = attList.iterator(); iter.hasNext();) {
								Attribute attr = (Attribute)iter.next();
								String attName = attr.getName();
								Object attVal = attr.getValue();
								if(attVal != null && attName != null) {
									if(attName.equalsIgnoreCase("sslEnabled")) {
										// sslEnabled is cast to Boolean: true selects "https",
										// false "http".
										if(((Boolean)attVal).booleanValue()) {
											scheme = "https";
										} else {
											scheme = "http";
										}
									} else
									if(attName.equalsIgnoreCase("address")) {
										// The address attribute is itself a list of attributes,
										// which holds the host and port values.
										AttributeList addList = (AttributeList)attVal;
										for(Iterator aiter = addList.iterator(); aiter.hasNext();) {
											Attribute addAtt = (Attribute)aiter.next();
											String addName = addAtt.getName();
											if(addName != null) {
												if(addName.equalsIgnoreCase("host")) {
													String hostVal = (String)addAtt.getValue();
													if(hostVal != null) {
														host = hostVal;
													}
												} else
												if(addName.equalsIgnoreCase("port")) {
													Integer portStr = (Integer)addAtt.getValue();
													if(portStr != null) {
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
		} catch(Exception exc) {
			String logKey2 = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey2, new Object[] {
				exc
			});
		}
	}

	/**
	 * Reads serverVersion from the first Server MBean. A value containing "ND" maps to "WAS50ND",
	 * and any other value or a missing attribute maps to "WAS50". This string is what the PMI
	 * client constructors receive.
	 */
	private String getPMIAppServerVersion() {
		String actResult = "WAS50";
		String result = null;
		AttributeList attList = getAttributes(SERVER, new String[] {
				"serverVersion"
		}, false);
		Iterator iter = attList.iterator();
		if(iter.hasNext()) {
			Attribute att = (Attribute)iter.next();
			result = (String)att.getValue();
		}

		if(result != null) {
			if(result.indexOf("ND") != -1) {
				actResult = "WAS50ND";
			} else {
				actResult = "WAS50";
			}
		}
		logMessage((new StringBuffer()).append("PMI AppServer Version: ").append(actResult).toString());
		return actResult;
	}

	/**
	 * Does not call initialize itself, so adminService_, adminClient_ and subject_ are whatever
	 * earlier calls set up. Without a subject, a failed query is logged and gives null.
	 */
	public Set queryNames(final ObjectName objectname, final QueryExp queryexp) {
		CynPrivilegedAction act;
		if(subject_ != null) {
			act = new CynPrivilegedAction() {
				public Object execute() throws Exception {
					if(useLocalPmi_) {
						result = adminService_.queryNames(objectname, null);
					} else {
						result = adminClient_.queryNames(objectname, null);
					}
					return null;
				}
			};
			doAs(act);
			Set mbeanSet = (Set)act.result;
			return mbeanSet;
		}
		try {
			Set mbeanSet = null;
			if(useLocalPmi_) {
				mbeanSet = adminService_.queryNames(objectname, null);
			} else {
				mbeanSet = adminClient_.queryNames(objectname, null);
			}
			return mbeanSet;
		} catch(Exception ignore) {
			logErrMessage((new StringBuffer()).append("Exception when querying Names ObjectName: ").append(ignore.getMessage()).append(ignore).toString());
			ignore.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses pmiClient_ directly without initialize, so another method must have triggered setup
	 * first.
	 */
	public void setStatLevel(final String nodeName, final String appServerName, final MBeanLevelSpec spec, final boolean flag) {
		if(subject_ != null) {
			CynPrivilegedAction act = new CynPrivilegedAction() {

				public Object execute() {
					pmiClient_.setStatLevel(nodeName, appServerName, spec, flag);
					return null;
				}

			};
			doAs(act);
		} else {
			try {
				pmiClient_.setStatLevel(nodeName, appServerName, spec, flag);
			} catch(Exception ignore) {
				logErrMessage((new StringBuffer()).append("Exception when querying Names ObjectName: ").append(ignore.getMessage()).append(ignore).toString());
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * Wraps all the stat names in a single StatDescriptor and passes it with the flag to
	 * getStatsArray. The signature strings use the JVM descriptor form, so "[L...;" denotes an
	 * array of that class. This call does not go through doAs.
	 */
	public WSStats[] getStatsByNames(ObjectName perfOName, boolean flag, String statnames[]) {
		Object params[] = new Object[2];
		StatDescriptor sd = new StatDescriptor(statnames);
		StatDescriptor sdarray[] = new StatDescriptor[1];
		sdarray[0] = sd;
		params[0] = sdarray;
		params[1] = new Boolean(flag);
		String[] signature = {
				"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
		"java.lang.Boolean"};
		WSStats wsStatsArray[] = null;
		try {
			if(useLocalPmi_)
				wsStatsArray = (WSStats[])adminService_.invoke(perfOName, "getStatsArray", params, signature);
			else
				wsStatsArray = (WSStats[])adminClient_.invoke(perfOName, "getStatsArray", params, signature);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return wsStatsArray;
	}

	//Get the stats array for the given MBeans
	public WSStats[] getStatsAdmin(final ObjectName perfOName, String appServerName, ObjectName mbsd[], final boolean flag) {
		// The MBean names and Boolean.TRUE are passed as the operation's two arguments, with a
		// signature naming an ObjectName array and a Boolean.
		final Object params[] = new Object[2];
		params[0] = mbsd;
		params[1] = new Boolean(true);
		final String signature[] = {
				"[Ljavax.management.ObjectName;",
		"java.lang.Boolean"};
		WSStats[] wsStatsArray = null;
		try {
			if(subject_ != null) {
				CynPrivilegedAction act = new CynPrivilegedAction() {

					public Object execute() throws Exception {
						if(useLocalPmi_)
							result = (WSStats[])adminService_.invoke(perfOName, "getStatsArray", params, signature);
						else
							result = (WSStats[])adminClient_.invoke(perfOName, "getStatsArray", params, signature);
						return null;
					}

				};
				doAs(act);
				WSStats res[] = (WSStats[])act.result;
				return res;
			}
			if(useLocalPmi_)
				wsStatsArray = (WSStats[])adminService_.invoke(perfOName, "getStatsArray", params, signature);
			else
				wsStatsArray = (WSStats[])adminClient_.invoke(perfOName, "getStatsArray", params, signature);
			if(debug_) {
				int len = wsStatsArray.length;
				for(int i = 0; i < len; i++) {
					WSStats wst = wsStatsArray[i];
					logMessage((new StringBuffer()).append("##AMDEBUG: Stats name = ").append(wst.getName()).toString());
				}

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return wsStatsArray;
	}

	/**
	 * Asks the PMI client for statistics of the given descriptors. Without a subject, an exception
	 * is logged and null is returned.
	 */
	public Stats[] getStats(final String nodeName, final String appServerName, final MBeanStatDescriptor mbsd[], final boolean flag) {
		if(subject_ != null) {
			CynPrivilegedAction act = new CynPrivilegedAction() {
				public Object execute() throws Exception {
					result = pmiClient_.getStats(nodeName, appServerName, mbsd, flag);
					return null;
				}
			};
			doAs(act);
			Stats res[] = (Stats[])act.result;
			return res;
		}
		try {
			Stats res[] = pmiClient_.getStats(nodeName, appServerName, mbsd, flag);
			return res;
		} catch(Exception ignore) {
			ignore.printStackTrace();
			logErrMessage((new StringBuffer()).append("Exception when querying Names ObjectName: ").append(ignore.getMessage()).append(ignore).toString());
		}
		return null;
	}

	/**
	 * Filters descriptors before asking the PMI client. Identifiers already known to lack a PMI
	 * module are skipped; each remaining descriptor is looked up in PmiRegistry. Misses are
	 * remembered, and hits are packed into the scratch array. With inputs A, B, C where B has no
	 * module, used becomes [A, C], B is remembered, and the next call skips B without a lookup.
	 */
	public Stats[] getStatsDS(final String nodeName, final String appServerName, MBeanStatDescriptor mbsd[], final boolean flag) {
		// Scratch array sized for the worst case where every descriptor is kept; j counts the
		// filled slots, and only those are copied into used.
		final MBeanStatDescriptor Mbsdarray[] = new MBeanStatDescriptor[mbsd.length];
		if(subject_ != null) {
			CynPrivilegedAction act = new CynPrivilegedAction() {

				public Object execute() throws Exception {
					int j = 0;
					for(int i = 0; i < mbsd.length; i++)
						if(!nopmi_datasource.contains(mbsd[i].getIdentifier())) {
							if(PmiRegistry.findPmiModule(mbsd[i]) == null)
								nopmi_datasource.add(mbsd[i].getIdentifier());
							else {
								Mbsdarray[j] = mbsd[i];
								j++;
							}
						}

					MBeanStatDescriptor used[] = new MBeanStatDescriptor[j];
					System.arraycopy(Mbsdarray, 0, used, 0, j);
					result = pmiClient_.getStats(nodeName, appServerName, used, flag);
					return null;
				}

			};
			doAs(act);
			Stats res[] = (Stats[])act.result;
			return res;
		}
		try {
			int j = 0;
			for(int i = 0; i < mbsd.length; i++)
				if(!nopmi_datasource.contains(mbsd[i].getIdentifier())) {
					if(PmiRegistry.findPmiModule(mbsd[i]) == null)
						nopmi_datasource.add(mbsd[i].getIdentifier());
					else {
						Mbsdarray[j] = mbsd[i];
						j++;
					}
				}

			MBeanStatDescriptor used[] = new MBeanStatDescriptor[j];
			System.arraycopy(Mbsdarray, 0, used, 0, j);
			Stats res[] = pmiClient_.getStats(nodeName, appServerName, used, flag);
			return res;
		} catch(Exception ignore) {
			logErrMessage((new StringBuffer()).append("Exception when querying Names ObjectName: ").append(ignore.getMessage()).append(ignore).toString());
			ignore.printStackTrace();
		}
		return null;
	}

	/**
	 * Logs in, then runs the action under the subject. If the captured exception's message
	 * contains "org.omg.CORBA.NO_PERMISSION", it logs in again and reruns the action once. Any
	 * exception still recorded is printed, and the action's result is returned.
	 */
	private Object doAs(CynPrivilegedAction action) {
		populateLoginContext();
		WSSubject.doAs(subject_, action);
		if(action.exc != null) {
			String msg = action.exc.getMessage();
			if(msg != null && msg.indexOf("org.omg.CORBA.NO_PERMISSION") != -1) {
				logMessage("Doing WAS relogin.");
				populateLoginContext();
				WSSubject.doAs(subject_, action);
			}
		}
		if(action.exc != null) {
			action.exc.printStackTrace();
		}
		return action.result;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so getInstance can
	 * call it without a try block.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n\n(C) Copyright IBM Corp. 2005 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static final String ID = "@(#)50   1.22   ppe.probe/src/java/com/welnomex/ws6/JMXDelegate.java, am_ppe.probe, claret, 20060911194700 8/25/06 16:23:41";
	public static final String MAINT = "@(#) PK16656,PK16656-2,150284,PK23162";
	/**
	 * Holds the class object that getInstance locks on, set by name on first use.
	 */
	static Class jmxDelegateClass;
	/**
	 * A non-static inner class, so the anonymous subclasses can read the outer fields. run always
	 * returns null; execute passes its value through the result field and its exception through
	 * exc, so nothing propagates out of WSSubject.doAs.
	 */
	abstract class CynPrivilegedAction implements PrivilegedAction {

		public abstract Object execute() throws Exception;

		public final Object run() {
			try {
				execute();
			} catch(Exception e) {
				exc = e;
			}
			return null;
		}

		public Object result = null;
		public Exception exc;

	}

}
