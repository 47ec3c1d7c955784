/*
 * Collects WebSphere PMI performance statistics for the running application server and turns them
 * into the monitoring facade's runtime, pool, component, summary and snapshot objects. It is a
 * lazily initialised singleton. The first data call finds the server's own MBean and caches the
 * node, server and process names. Those names then appear in every ObjectName query. Most getters
 * follow one path: build a `WebSphere:` query, resolve it to ObjectNames, wrap each name in an
 * `MBeanStatDescriptor`, fetch `Stats` through `JMXDelegate`, and hand each `Stats` to `CynPro` to
 * build the result object. Failures are logged and turned into null or empty results rather than
 * thrown, so callers must tolerate missing data.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.ExecutionCountImpl;
import com.welnomex.was.monitoring.PerfSnapshotImpl;
import com.welnomex.was.monitoring.PerfSummaryImpl;
import com.welnomex.ws5.JMXDelegate;
import com.welnomex.ws5.WASServer;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.Statistic;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Single shared adapter. The fields below are written by `initialize()` and
 * `setInstLevelBasedonMODLevel` and read by every query-building method, so the class only works
 * after a successful `initialize()`.
 */
public class MonitoringAdapter implements PmiConstants, MonitoringFacade {
	public static final String ID = "@(#) @(#)64   1.11   itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/monitoring/MonitoringAdapter.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 11/15/07 13:21:37";
	public static final String MAINT = "@(#) PK32213";
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n" + "5724-L62\n\n" + "(C) Copyright Example Corp. 2004, 2006 " + "All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n" + "\n" + "@(#)64 1.6 ppe.probe_ws/src/java/com/welnomex/ws5/monitoring/MonitoringAdapter.java, am_ppe.probe_ws, itcam61 9/22/06 19:25:12\n\n";
	private String nodeName_ = null;
	private String appServerName_ = null;
	private String rmiConnPort_ = null;
	private PmiClient pmiClnt_ = null;
	private String connectorType_ = "RMI";
	private String version_ = "WAS50";
	/**
	 * Set by `initialize()` to the first ObjectName matching this server's Server MBean.
	 * `setStatLevel` uses it as the target of the level spec.
	 */
	private ObjectName serverOName_ = null;

	private static MonitoringAdapter instance_;
	/**
	 * Becomes true only after the server MBean has been found. Each public data path checks it and
	 * retries `initialize()` while it is false, so a server that was not ready earlier is picked
	 * up on a later call.
	 */
	private boolean isInitialized_ = false;
	private AdminService adminService_ = null;
	private JMXDelegate jmx_ = null;
	private String processName_ = null;
	private String processType_ = null;

	/**
	 * Last instrumentation level applied by `setInstLevelBasedonMODLevel`. It starts at -1 so the
	 * first call with any real level is never treated as unchanged.
	 */
	private int modLevel_ = -1;

	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";

	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

	/**
	 * Message logger for user-facing errors. Most getters report failures under message key
	 * CYND4079E with a short name of the data that could not be collected.
	 */
	public final static IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	/**
	 * Trace logger used for exception traces and debug output throughout the class.
	 */
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Private so that instances come only from `getInstance()`.
	 */
	private MonitoringAdapter() {
	}

	/**
	 * @return the shared MonitoringAdapter instance
	 */
	public static MonitoringAdapter getInstance() {
		// Double-checked creation. The outer check skips locking once the instance exists. The
		// inner check, made while holding the class lock, stops two threads that both saw null
		// from each creating an adapter.
		if (instance_ == null) {
			synchronized (MonitoringAdapter.class) {
				if (instance_ == null)
					instance_ = new MonitoringAdapter();
			}
		}
		return instance_;
	}

	/**
	 * Synchronized and guarded by the flag, so concurrent first callers run the discovery once.
	 * Later calls return at once after a success.
	 */
	private synchronized void initialize() {
		String method = "initialize()";
		if (isInitialized_) {
			return;
		}

		String os_name = System.getProperty("os.name");
		try {
			jmx_ = JMXDelegate.getInstance();
			processName_ = jmx_.getProcessName();
			processType_ = jmx_.getProcessType();
			appServerName_ = ProbeSystem.getAppServerName();
			// Cuts the server name at the first parenthesis so it can be used as an ObjectName key
			// value, for example "server1(abc)" becomes "server1".
			int index = appServerName_.indexOf("(");
			if (index != -1) {
				appServerName_ = appServerName_.substring(0, index);
			}
			adminService_ = jmx_.getAdminService();
			nodeName_ = adminService_.getNodeName();
			// Without an admin service the method leaves the flag false, so the next data call
			// tries again.
			if (adminService_ == null) {
				return;
			}
			if (os_name.equals("z/OS")) {
				nodeName_ = adminService_.getNodeName();
			}

			// Example with node "n1", server "server1" and process "server1":
			// `WebSphere:name=server1,type=Server,node=n1,process=server1,*`. The trailing `*`
			// lets other key properties match.
			String query = "WebSphere:name=" + appServerName_ + ",type=Server," + "node=" + nodeName_ + "," + "process=" + processName_ + ",*";

			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.log(LogLevel.DEBUG_MIN, this.getClass().getName(), method, query);
			}
			// Only the first returned name is kept. If nothing matches, the flag stays false and
			// later calls repeat this lookup.
			Set sList = jmx_.queryNames(new ObjectName(query), null);
			if (sList != null && sList.size() > 0) {
				serverOName_ = (ObjectName) sList.iterator().next();
				isInitialized_ = true;
			}
		} catch (Exception exc) {
			// Any failure, including a malformed ObjectName, is traced and leaves the adapter
			// uninitialised rather than propagating.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "initialize", exc);
		}
	}

	/**
	 * Applies one PMI level to the server MBean. It silently does nothing if initialisation cannot
	 * find that MBean.
	 */
	public void setStatLevel(int level) {
		if (!isInitialized_) {
			initialize();
		}
		if (!isInitialized_) {
			return;
		}

		// -1 is accepted as a request for the default and replaced by 7 before the spec is built.
		if (level == -1) {
			level = 7;
		}
		try {
			// The spec targets the cached server ObjectName with a null second argument. The true
			// flag passed to the delegate is forwarded as given.
			MBeanLevelSpec spec = new MBeanLevelSpec(serverOName_, null, level);
			jmx_.setStatLevel(nodeName_, appServerName_, spec, true);
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", ex);
		}
	}

	/**
	 * @return ClusterRuntime
	 */
	public ClusterRuntime getClusterRuntime() {
		// Always returns null; no cluster data is collected here.
		return null;
	}

	/**
	 * @return JMSRuntime
	 */
	public JMSRuntime getJMSRuntime() {
		// Always returns null; no JMS data is collected here.
		return null;
	}

	/**
	 * @return ServerRuntime
	 */
	public ServerRuntime getServerRuntime() {
		// Combines the first JVM Stats and the first SystemMetrics Stats. Either one may be null,
		// but if both are null the method returns null instead of building an empty runtime.
		ServerRuntimeImpl result = null;
		try {
			Stats jvmStat = getJVMRuntimeData();
			Stats sysStat = getSystemData();
			if (jvmStat == null && sysStat == null) {
				return null;
			}
			return CynPro.getServerRuntime(sysStat, jvmStat);
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServerRuntime", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getServerRuntime", "CYND4079E", "ServerRuntime", exc);
		}
		return result;
	}

	/**
	 * @return Set of ConnectorConnectionPool obj
	 */
	public Set getConnectorConnectionPools() {
		// Same data as `getConnectorConnections`; this is only another name for it.
		return getConnectorConnections();
	}

	/**
	 * API to get the set of connector connections
	 */
	public Set getConnectorConnections() {
		// Gathers J2CResourceAdapter stats scoped to this server. Each adapter yields a set of
		// connectors, and all of them are merged into one HashSet, so entries that are equal
		// collapse. Returns an empty set, never null.
		HashSet result = new HashSet();
		try {
			Stats[] jmsStat = getMBeanData("J2CResourceAdapter", true);
			if (jmsStat == null) {
				return result;
			}
			for (int i = 0; i < jmsStat.length; i++) {
				HashSet conns = CynPro.getConnector(jmsStat[i]).getConnectors();
				if (conns != null) {
					result.addAll(conns);
				}
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getConnectorConnections", ex);
		}
		return result;
	}

	/**
	 * @return Set of JDBCConnectionPool obj
	 */
	public Set getJDBCConnectionPools() {
		// Uses two ways to find JDBC stats. The first asks the delegate directly for JDBCProvider
		// MBeans and keeps only matching entries. The generic `getMBeanData` lookup is used only
		// if the first way produced no array at all.
		HashSet result = new HashSet();
		try {
			Stats[] jdbcStat = null;
			Stats[] tempStat = null;
			int numStats = 0;
			if (!isInitialized_)
				initialize();
			ObjectName[] onames = jmx_.getMBeanObjects("JDBCProvider");
			if (onames != null && onames.length > 0) {
				tempStat = jmx_.retrieveStatsArray(onames, true);
				if (tempStat != null && tempStat.length > 0) {
					jdbcStat = new Stats[tempStat.length];
					for (int i = 0; i < tempStat.length; i++) {
						// Only entries whose type is 17 are kept, packed at the front. For
						// example, with types 17, 9, 17 the array gets slots 0 and 1 filled,
						// `numStats` is 2 and slot 2 stays null. The loop below stops at
						// `numStats`, so the null tail is never read.
						if (tempStat[i] != null && tempStat[i].getType() == 17) {
							jdbcStat[numStats] = tempStat[i];
							numStats++;
						}
					}
				}
			}

			// If the first way built an array but nothing matched, `numStats` is 0 and the result
			// stays empty without trying the fallback.
			if (jdbcStat == null) {
				jdbcStat = getMBeanData("JDBCProvider", true);
				if (jdbcStat == null) {
					return result;
				}
				numStats = jdbcStat.length;
			}
			for (int i = 0; i < numStats; i++) {
				// Each provider's data sources are merged into the result. A provider with no data
				// sources contributes nothing.
				HashSet dsrs = CynPro.getJDBCConnectionPool(jdbcStat[i]).getDataSources();
				if (dsrs != null) {
					result.addAll(dsrs);
				}
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getJDBCConnectionPools", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getJDBCConnectionPools", "CYND4079E", "JDBCConnectionPools", ex);
		}
		return result;
	}

	/**
	 * @return JTARuntim obj
	 */
	public JTARuntime getJTARuntime() {
		// Only the first TransactionService Stats is used. An empty lookup or a failure gives
		// null.
		com.welnomex.ws50.monitoring.JTARuntime result = null;
		try {
			Stats[] jtaStat = getMBeanData("TransactionService", false);
			if (jtaStat != null && jtaStat.length > 0) {
				result = CynPro.getJTARuntime(jtaStat[0]);
			} else {
				result = null;
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getJTARuntime", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getJTARuntime", "CYND4079E", "JTARuntime", ex);
		}
		return result;
	}

	/**
	 * Always returns null; only the single-runtime getter is filled in.
	 */
	public Set getJTARuntimes() {
		return null;
	}

	/**
	 * @return ORBData obj
	 */
	public ORBData getORBData()
	{
		// Only the first ORB Stats is used. No data or an exception gives null.
		com.welnomex.ws50.monitoring.ORBData result = null;
		try {
			Stats[] orbStat = getMBeanData("ORB", false);
			if (orbStat != null && orbStat.length > 0) {
				result = CynPro.getORBData(orbStat[0]);
			} else {
				result = null;
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getORBData", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getORBData", "CYND4079E", "ORBData", ex);
		}
		return result;
	}

	/**
	 * @return Set of ServletSessions obj
	 */
	public Set getServletSessions() {
		// Builds one session object per SessionManager Stats found for the process; the query
		// omits the Server key. Returns an empty set on no data or error.
		HashSet result = new HashSet();
		try {
			Stats[] sessionStat = getMBeanData("SessionManager", false);
			if (sessionStat == null) {
				return result;
			}

			for (int i = 0; i < sessionStat.length; i++) {
				result.add(CynPro.getServletSession(sessionStat[i]));
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletSessions", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getServletSessions", "CYND4079E", "ServerletSessions", ex);
		}
		return result;
	}

	/**
	 * @return count of ServletSessions
	 */
	public int getServletSessionCount() {
		// Counts SessionManager MBeans, not sessions. Live sessions are totalled by
		// `getLiveServletSessionCount`.
		int count = 0;
		try {
			String type = "SessionManager";
			Set set = this.getMBeanONames(type, true, false);
			if (set != null) {
				count = set.size();
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletSessionCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getServletSessionCount", "CYND4079E", "ServerletSessionCount", exc);
		}
		return count;
	}

	/**
	 * @return count of Live ServletSessions
	 */
	public int getLiveServletSessionCount() {
		// Adds up the current value of each session manager's live-session range statistic.
		// Managers without that statistic add nothing, and no session managers gives 0.
		Set sessions = getServletSessions();
		Iterator iter = sessions.iterator();
		int count = 0;
		while (iter.hasNext()) {
			ServletSession sess = (ServletSession) iter.next();
			CynRangeStat stat = sess.getLiveSessions();
			if (stat != null) {
				count += stat.getCurrent();
			}
		}
		return count;
	}

	/**
	 * @return count of ExecuteQueue
	 */
	public long getExecuteQueueCount() {
		// Number of ThreadPool MBeans registered for this process, returned as a long. Errors give
		// 0.
		int count = 0;
		String type = "ThreadPool";
		try {
			Set set = this.getMBeanONames(type, true, false);
			if (set != null) {
				count = set.size();
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getExecuteQueueCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getExecuteQueueCount", "CYND4079E", "ExecuteQueueCount", exc);
		}
		return count;
	}

	/**
	 * @return count of EJBCount
	 */
	public long getEJBCount() {
		// Number of EJBModule MBeans on this node, server and process.
		int count = 0;
		try {
			String type = "EJBModule";
			Set set = this.getMBeanONames(type, true, true);
			if (set != null) {
				count = set.size();
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getEJBCount", "CYND4079E", "EJBCount", exc);
		}
		return count;
	}

	/**
	 * @return count of WebApp
	 */
	public long getWebAppCount() {
		// Number of WebModule MBeans on this node, server and process.
		int count = 0;
		try {
			String type = "WebModule";
			Set set = this.getMBeanONames(type, true, true);
			if (set != null) {
				count = set.size();
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getWebAppCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "WebModule", "CYND4079E", "WebModule", exc);
		}
		return count;
	}

	/**
	 * @return Set of ExecuteQueue obj
	 */
	public Set getExecuteQueues() {
		// One execute-queue object per distinct thread-pool name. The Vector records names already
		// handled so that a pool reported more than once is added once. Configured pool sizes come
		// from the app server object and are passed to each build.
		HashSet result = new HashSet();
		try {
			Stats[] threadStats = getMBeanData("ThreadPool", false);
			if (threadStats == null) {
				return result;
			}
			HashMap poolSizes = ((WASServer) ProbeSystem.getAppServer()).getThreadPoolSizes();
			Vector poolname = new Vector();
			for (int i = 0; i < threadStats.length; i++) {
				if (!poolname.contains(threadStats[i].getName())) {
					poolname.add(threadStats[i].getName());
					CynPro.getExecuteQueue(threadStats[i], poolSizes);
					result.add(CynPro.getExecuteQueue(threadStats[i], poolSizes));
				}
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getExceuteQueues", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getExecuteQueues", "CYND4079E", "ExecuteQueues", ex);
		}
		return result;
	}

	/**
	 * @return Set of Applications
	 */
	public Set getApplications() {
		// Always returns an empty set; applications are not collected here.
		HashSet result = new HashSet();
		return result;
	}

	/**
	 * @return Set of EJBCommponents
	 */
	public Set getEJBComponents() {
		// Queries the four bean kinds in turn and tags each with its own code (1003, 1001, 1002,
		// 1004) when building the component. An exception in one kind stops the later kinds, and
		// what was already added is returned.
		HashSet result = new HashSet();
		try {
			Stats[] ejbStats = getMBeanData("EntityBean", true);
			if (ejbStats != null) {
				for (int i = 0; i < ejbStats.length; i++) {
					result.add(CynPro.getEJBComponent(ejbStats[i], 1003));
				}
			}
			ejbStats = getMBeanData("StatelessSessionBean", true);
			if (ejbStats != null) {
				for (int i = 0; i < ejbStats.length; i++) {
					result.add(CynPro.getEJBComponent(ejbStats[i], 1001));
				}
			}
			ejbStats = getMBeanData("StatefulSessionBean", true);
			if (ejbStats != null) {
				for (int i = 0; i < ejbStats.length; i++) {
					result.add(CynPro.getEJBComponent(ejbStats[i], 1002));
				}
			}
			ejbStats = getMBeanData("MessageDrivenBean", true);
			if (ejbStats != null) {
				for (int i = 0; i < ejbStats.length; i++) {
					result.add(CynPro.getEJBComponent(ejbStats[i], 1004));
				}
			}
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBComponents", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getEJBComponents", "CYND4079E", "EJBComponents", ignore);
		}
		return result;
	}

	/**
	 * @return Set of WebOAppComponents
	 */
	public Set getWebAppComponents() {
		// One component per WebModule Stats. Failures here are traced only at debug level, and the
		// caller gets whatever was collected before the error.
		HashSet result = new HashSet();
		try {
			Stats[] webStats = getMBeanData("WebModule", true);
			if (webStats == null) {
				return result;
			}
			for (int i = 0; i < webStats.length; i++) {
				result.add(CynPro.getWebAppComponent(webStats[i]));
			}
		} catch (Exception ignore) {
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.exception(LogLevel.DEBUG_MIN, this, "getWebAppComponents", ignore);
			}
		}
		return result;
	}

	/**
	 * @return PerfSummary
	 */
	public PerfSummary getPerfSummary(boolean populateActivity) {
		// Builds a summary from JVM heap figures, JDBC pools, CPU figures, paging rate, system
		// properties and, when asked, EJB and servlet activity totals. On any exception it returns
		// null, not a partial summary.
		PerfSummaryImpl summ = null;
		long totalMemory = 0;
		long freeMemory = 0;
		long ejbCount = 0;
		long servletCount = 0;
		ConnectionPoolInfo[] pools = null;

		try {
			totalMemory = Runtime.getRuntime().totalMemory();
			freeMemory = Runtime.getRuntime().freeMemory();
			Set jdbcSet = getJDBCConnectionPools();
			Iterator jdbcIter = jdbcSet.iterator();
			// The pools array is sized from the set and filled in the set's iteration order, so
			// its order is not stable between calls.
			pools = new ConnectionPoolInfo[jdbcSet.size()];
			int i = 0;
			while (jdbcIter.hasNext()) {
				pools[i] = (ConnectionPoolInfo) jdbcIter.next();
				i++;
			}

			// When `populateActivity` is false, both activity totals stay 0 and no component stats
			// are fetched.
			if (populateActivity) {
				Set ejbComps = getEJBComponents();
				Iterator ejbIter = ejbComps.iterator();
				while (ejbIter.hasNext()) {
					// Totals come from each bean's total-method-calls count, and beans without
					// that statistic are skipped. Example: beans reporting 5 and 7 calls give
					// `ejbCount` 12.
					EJBComponentImpl ejbComp = (EJBComponentImpl) ejbIter.next();
					CynCountStat ejbStat = ejbComp.getTotalMethodCalls();
					if (ejbStat != null) {
						ejbCount += ejbStat.getCount();
					}
				}
				Set webComps = getWebAppComponents();
				Iterator webIter = webComps.iterator();
				while (webIter.hasNext()) {
					WebAppComponent webComp = (WebAppComponent) webIter.next();
					Set webAppServlets = webComp.getServlets();
					if (webAppServlets != null) {
						// Each web module holds per-servlet components. Their total-request counts
						// are added across all modules.
						for (Iterator lociter = webAppServlets.iterator(); lociter.hasNext();) {
							WebAppComponent servletStat = (WebAppComponent) lociter.next();
							CynCountStat webStat = servletStat.getTotalRequests();
							if (webStat != null) {
								servletCount += webStat.getCount();
							}
						}
					}
				}

			}
			double cpuUtilization = ProbeSystem.getPlatformCPU();
			int sessionCount = getLiveServletSessionCount();
			long pagingRate = com.welnomex.command.monitoring.PerfSummaryImpl.getPageRate();
			Properties sysprop = com.welnomex.command.monitoring.PerfSummaryImpl.getProps();
			double jvmCPU = ProbeSystem.getAppServerCPU();
			summ = new PerfSummaryImpl(totalMemory, freeMemory, ejbCount, servletCount, pools, cpuUtilization, sessionCount, pagingRate, jvmCPU, sysprop);
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getPerfSummary", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getPerfSummary", "CYND4079E", "PerfSummary", ignore);
		}
		return summ;
	}

	/**
	 * @return PerfSnapshot
	 */
	public PerfSnapshot getPerfSnapShot() {
		// Builds a snapshot from the JTA runtime, the execute queues, per-EJB and per-servlet
		// execution counts, and a freshly built activity summary. Any exception leads to null.
		PerfSnapshotImpl result = null;

		try {
			ExecutionCount[] webExecCount = null;
			ExecutionCount[] ejbExecCount = null;

			JTARuntime jtaRuntime = getJTARuntime();
			Set executeQueues = getExecuteQueues();
			Set ejbComps = getEJBComponents();
			Iterator ejbIter = ejbComps.iterator();
			ArrayList ejbExecCountArr = new ArrayList(ejbComps.size());
			while (ejbIter.hasNext()) {
				EJBComponentImpl ejbComp = (EJBComponentImpl) ejbIter.next();
				CynCountStat ejbStat = ejbComp.getTotalMethodCalls();
				if (ejbStat != null) {
					ExecutionCountImpl temp = new ExecutionCountImpl(ejbComp.getName(), ejbStat.getCount());
					ejbExecCountArr.add(temp);
				}
			}
			// The EJB array is created only when at least one bean had a count, so an application
			// with no beans passes null, not an empty array.
			if (ejbExecCountArr.size() > 0) {
				ejbExecCount = new ExecutionCountImpl[ejbExecCountArr.size()];
				ejbExecCountArr.toArray(ejbExecCount);
			}
			Set webComps = getWebAppComponents();
			Iterator webIter = webComps.iterator();
			ArrayList webExecCountArr = new ArrayList();
			while (webIter.hasNext()) {
				WebAppComponent webComp = (WebAppComponent) webIter.next();
				Set webAppServlets = webComp.getServlets();
				if (webAppServlets != null) {
					for (Iterator lociter = webAppServlets.iterator(); lociter.hasNext();) {
						WebAppComponent servletStat = (WebAppComponent) lociter.next();
						CynCountStat webStat = servletStat.getTotalRequests();
						if (webStat != null) {
							long count = webStat.getCount();
							// Servlet entries are named module then servlet joined by '#', for
							// example module "shop" and servlet "Cart" give "shop#Cart".
							ExecutionCountImpl temp = new ExecutionCountImpl(webComp.getName() + "#" + servletStat.getName(), count);
							webExecCountArr.add(temp);
						}
					}
				}
			}
			if (webExecCountArr.size() > 0) {
				webExecCount = new ExecutionCount[webExecCountArr.size()];
				webExecCountArr.toArray(webExecCount);
			}
			double cpuUtil = ProbeSystem.getAppServerCPU();
			// The memory, pool and total figures come from a separate `getPerfSummary(true)` call,
			// so the component stats are fetched again for the totals. The CPU value passed in is
			// the one read just before.
			PerfSummary perfSum = getPerfSummary(true);
			result = new PerfSnapshotImpl(perfSum.getTotalMemory(), perfSum.getFreeMemory(), perfSum.getTotalEJBExecutionCount(), perfSum.getTotalServletExecutionCount(), perfSum.getConnectionPools(), cpuUtil, webExecCount, ejbExecCount, jtaRuntime, executeQueues, perfSum
					.getJVMCPUTime());
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getPerfSnapShot", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getPerfSnapShot", "CYND4079E", "PerfSnapShot", ignore);
		}
		return result;
	}

	/**
	 * @return thread dump
	 */
	public String getThreadDump() {
		// Always returns null; thread dumps are not supported here.
		return null;
	}

	/**
	 * @param groupName
	 * @param threadName
	 * @return stack trace
	 */
	public java.util.ArrayList getStackTrace(String groupName, String threadName) {
		// Always returns null; stack traces are not supported here.
		return null;
	}

	/**
	 * @param appName
	 * @return Stats of EJBs based on App name
	 */
	private Stats[] getEJBStatsBasedOnApplication(String appName) {
		// Collects ObjectNames of all four bean kinds for one application, scoped to this node,
		// server and process, and fetches their stats in one call. The label "EJB" passed on means
		// the data-source fetch path is never chosen.
		String[] beanTypes = new String[] { "EntityBean", "StatelessSessionBean", "StatefulSessionBean", "MessageDrivenBean" };
		HashSet ejbONames = new HashSet();
		Stats[] result = null;
		try {
			for (int k = 0; k < beanTypes.length; k++) {
				String beanQuery = "WebSphere:Application=" + appName + ",type=" + beanTypes[k] + ",node=" + nodeName_ + ",Server=" + appServerName_ + ",process=" + processName_ + ",*";
				Set sList = this.getMBeanONamesBasedOnQuery(beanQuery);
				if (sList != null && sList.size() > 0) {
					ejbONames.addAll(sList);
				}
			}
			result = getStatsBasedOnObjNames(ejbONames, "EJB");
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBStatsBasedOnApplication", ignore);
		}
		return result;
	}

	/**
	 * @param appName
	 * @return Stats of ServletStats based on App name
	 */
	private Stats[] getServletStatsBasedOnApplication(String appName) {
		// Same pattern for Servlet MBeans of one application. Returns null when no servlet names
		// are found.
		String type = "Servlet";
		HashSet servONames = new HashSet();
		Stats[] result = null;
		try {
			String servletQuery = "WebSphere:Application=" + appName + ",type=" + type + ",node=" + nodeName_ + ",Server=" + appServerName_ + ",process=" + processName_ + ",*";
			Set sList = this.getMBeanONamesBasedOnQuery(servletQuery);
			if (sList != null && sList.size() > 0) {
				servONames.addAll(sList);
			}
			result = getStatsBasedOnObjNames(servONames, type);
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletStatsBasedOnApplication", ignore);
		}
		return result;
	}

	/**
	 * @return Set of Servlet data
	 */
	private Set getServletData() {
		// Always returns null.
		return null;
	}

	/**
	 * @return Set of WebModule data
	 */
	private Set getWebModuleData() {
		// Fetches WebModule stats but discards them and returns null.
		getMBeanData("WebModule", true);
		return null;
	}

	/**
	 * @return Set of EJBModule data
	 */
	private Set getEJBModuleData() {
		// Fetches EJBModule stats but discards them and returns null.
		getMBeanData("EJBModule", true);
		return null;
	}

	/**
	 * @return Stats of RunTime Data
	 */
	private Stats getJVMRuntimeData() {
		// First JVM Stats for the process, or null when none are reported.
		Stats[] jvmStats = getMBeanData("JVM", false);
		if (jvmStats != null && jvmStats.length > 0) {
			return jvmStats[0];
		} else {
			return null;
		}
	}

	/**
	 * @return Stats of System Data
	 */
	private Stats getSystemData() {
		// First SystemMetrics Stats for the process, or null when none are reported.
		Stats[] sysStats = getMBeanData("SystemMetrics", false);
		if (sysStats != null && sysStats.length > 0) {
			return sysStats[0];
		} else {
			return null;
		}
	}

	/**
	 * @param msg
	 */
	private void logMessage(String msg) {
		// Writes a text line through the probe logger under a fixed key, with severity argument 0.
		String logKey ="PROBE_WS_MONITORINGADAPTOR_MESSAGE";
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { msg});
	}

	/**
	 * @param exc
	 */
	private void logMessage(Exception exc) {
		// Same key and severity as the text variant, but the exception object itself is the
		// message argument.
		String logKey ="PROBE_WS_MONITORINGADAPTOR_MESSAGE";
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { exc});
	}

	/**
	 * @param type
	 * @return Stats of MBeanData
	 */
	private Stats[] getMBeanData(String type, boolean includeServer) {
		// Wraps a single type in an array so both forms share one lookup path.
		Stats[] result = null;
		result = this.getMBeanData(new String[] { type }, includeServer);
		return result;
	}

	/**
	 * @param types
	 * @return Stats of MBeanData
	 */
	private Stats[] getMBeanData(String[] types, boolean includeServer) {
		// Tries `initialize()` but goes on even if it failed. The ObjectNames of all requested
		// types are unioned before one stats fetch. Only the last type in the array is passed on
		// as the label, so a multi-type request takes the data-source path only when its last type
		// is JDBCProvider.
		Stats[] result = null;
		if (!isInitialized_) {
			initialize();
		}
		if (types != null && types.length > 0) {
			String type = null;
			try {
				HashSet mbeanDesc = new HashSet();
				Set objNames = new HashSet();
				for (int z = 0; z < types.length; z++) {
					type = types[z];
					Set objName1 = this.getMBeanONames(types[z], true, includeServer);
					if (objName1 != null) {
						objNames.addAll(objName1);
					}
				}
				result = getStatsBasedOnObjNames(objNames, type);
			} catch (Exception ex) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanData", ex);
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * @param query
	 * @return Stats-based on Query
	 */
	private Stats[] getMBeanDataBasedOnQuery(String query) {
		// Unlike the type-based lookup, this returns null straight away if initialisation still
		// fails. The raw query string is the label, so it never matches "JDBCProvider" exactly and
		// always uses the plain stats fetch.
		Stats[] result = null;
		if (!isInitialized_) {
			initialize();
			if (!isInitialized_) {
				return null;
			}
		}
		try {
			Set objNames = this.getMBeanONamesBasedOnQuery(query);
			if (objNames != null) {
				result = getStatsBasedOnObjNames(objNames, query);
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanDataBasedOnQuery", ex);
		}
		return result;
	}

	/**
	 * @param objNames
	 *            set of ObjectName
	 * @param query
	 * @return Stats[] of Object Names
	 */
	private Stats[] getStatsBasedOnObjNames(Set objNames, String query) {
		// Turns ObjectNames into stat descriptors and fetches their Stats in one delegate call.
		// The HashSet drops descriptors that are equal. An empty or null name set gives null
		// without contacting the delegate.
		Stats[] result = null;
		if (objNames != null && objNames.size() > 0) {
			try {
				HashSet mbeanDesc = new HashSet();
				if (objNames != null) {
					Iterator iter = objNames.iterator();
					while (iter.hasNext()) {
						ObjectName obj = (ObjectName) iter.next();
						mbeanDesc.add(new MBeanStatDescriptor(obj));
					}
				}
				MBeanStatDescriptor[] mbsd = new MBeanStatDescriptor[mbeanDesc.size()];
				mbeanDesc.toArray(mbsd);
				// The exact label "JDBCProvider" selects the delegate's data-source variant of the
				// fetch; every other label uses the general one.
				if (query.equals("JDBCProvider")) {
					result = jmx_.getStatsDS(nodeName_, appServerName_, mbsd, true);
				} else {
					result = jmx_.getStats(nodeName_, appServerName_, mbsd, true);
				}
			} catch (Exception ex) {
				TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsBasedOnObjNames", ex);
			}
			return result;
		}
		return null;
	}

	/**
	 * @param stat
	 */
	private void processStats(Stats stat) {
		// Starts the recursive dump with no indent.
		processStats(stat, "");
	}

	/**
	 * @param stat
	 *            ,indent
	 */
	private void processStats(Stats stat, String indent) {
		// Logs every statistic of a Stats tree, one line per statistic, then recurses into
		// sub-stats with four more spaces of indent per level.
		if (stat == null) {
			return;
		}
		stat.getName();
		Statistic[] allData = stat.getStatistics();
		com.ibm.websphere.pmi.stat.Statistic[] dataMembers = (com.ibm.websphere.pmi.stat.Statistic[]) allData;
		if (dataMembers != null) {
			for (int i = 0; i < dataMembers.length; i++) {
				this.logMessage(indent + "    " + "data name=" + dataMembers[i].getName() + ", description=" + PmiClient.getNLSValue(dataMembers[i].getDescription()) + ", unit=" + PmiClient.getNLSValue(dataMembers[i].getUnit()) + ", startTime=" + dataMembers[i].getStartTime()
						+ ", lastSampleTime=" + dataMembers[i].getLastSampleTime());
				// The data-info type decides which concrete class the statistic is cast to and
				// which extra values are logged. Type 2 is read as a count, type 4 as a timed
				// statistic and type 5 as a range. Other types log only the common line.
				if (dataMembers[i].getDataInfo() != null && dataMembers[i].getDataInfo().getType() == 2) {
					this.logMessage(", count=" + ((CountStatisticImpl) dataMembers[i]).getCount());
				} else if (dataMembers[i].getDataInfo() != null && dataMembers[i].getDataInfo().getType() == 4) {
					TimeStatisticImpl data = (TimeStatisticImpl) dataMembers[i];
					this.logMessage(", count=" + data.getCount() + ", total=" + data.getTotal() + ", mean=" + data.getMean() + ", min=" + data.getMin() + ", max=" + data.getMax());
				} else if (dataMembers[i].getDataInfo() != null && dataMembers[i].getDataInfo().getType() == 5) {
					RangeStatisticImpl data = (RangeStatisticImpl) dataMembers[i];
					this.logMessage(", current=" + data.getCurrent() + ", lowWaterMark=" + data.getLowWaterMark() + ", highWaterMark=" + data.getHighWaterMark() + ", integral=" + data.getIntegral() + ", avg=" + data.getMean());
				}
			}
		}
		Object[] stats = stat.getSubStats();
		// Sub-stats are cast to the PMI `Stats` array type so the recursion can walk them. A null
		// or empty array ends that branch.
		Stats[] substats = (Stats[]) stats;
		if (substats != null && substats.length != 0) {
			for (int i = 0; i < substats.length; i++) {
				processStats(substats[i], indent + "    ");
			}
		}
	}

	/**
	 * @param type
	 * @return query
	 */
	private String getQuery(String type) {
		// Builds a query keyed by the server name in the `name` property, unlike the type-based
		// queries, which use the `Server` key.
		String query = "WebSphere:name=" + appServerName_ + ",type=" + type + ",node=" + nodeName_ + ",process=" + processName_ + ",*";
		return query;
	}

	/**
	 * @param type
	 * @param doquery
	 * @param includeServer
	 * @return Set of MBeans names depending on type, doquery and boolean value
	 */
	public Set getMBeanONames(String type, boolean doquery, boolean includeServer) throws MalformedObjectNameException, ConnectorException {
		// Builds a type query with or without the Server key. With type "ThreadPool" and
		// includeServer false the query is `WebSphere:type=ThreadPool,node=n1,process=server1,*`.
		// `doquery` does not change the result. JMX exceptions propagate to the caller.
		if (!isInitialized_) {
			initialize();
		}
		Set result = null;
		String query = null;
		if (includeServer) {
			query = "WebSphere:type=" + type + ",node=" + nodeName_ + ",Server=" + appServerName_ + ",process=" + processName_ + ",*";
		} else {
			query = "WebSphere:type=" + type + ",node=" + nodeName_ + ",process=" + processName_ + ",*";
		}
		result = getMBeanONamesBasedOnQuery(query);
		return result;
	}

	/**
	 * @param query
	 * @return Set of MBeans names based on query
	 */
	private Set getMBeanONamesBasedOnQuery(String query) throws MalformedObjectNameException, ConnectorException {
		// Resolves any query string to a set of ObjectNames through the delegate, with no extra
		// filter.
		if (!isInitialized_) {
			initialize();
		}
		Set result = null;
		result = jmx_.queryNames(new ObjectName(query), null);
		return result;
	}

	/**
	 * Maps an instrumentation level to PMI settings and pushes them to WebSphere through the
	 * delegate, skipping the work when the level has not changed.
	 */
	public void setInstLevelBasedonMODLevel(int modLevel) {
		final String METHOD = "setInstLevelBasedonMODLevel(int modLevel)";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		// Repeating the current level is a no-op. Because the level is stored before the
		// system-property check, a call suppressed by that property still counts as applied for
		// later calls.
		if (modLevel_ == modLevel) {
			// in this case, there are no changes to instrumentation level, so no updates need to be made
			TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Instrumentation level is same as before, so Pmi settings are not being changed");

			return;
		}

		modLevel_ = modLevel;	// remember the instumentation level offered by MOD
		
		// make sure the jmx delegate is initialized, i.e. connection to WebSphere is done.
		if(jmx_ == null)
		{
			// The delegate is fetched here because this method may run before `initialize()`,
			// which is where the delegate is otherwise obtained.
			jmx_ = JMXDelegate.getInstance();
		}
		
		try {
			// just set the flag in the environment to override the changes
			// if you want to set the pmi instrumentation setting yourself
			
			boolean nochange = Boolean.getBoolean("am.pmi.settings.nochange");
			
		    // short circuit this method and return from here, to prevent the 
			// changes from occurring.
			if(nochange)
			{
				return;
			}
			
			// Per-level override property, for example level 2 reads "am.was5pmi.settings.2". A
			// non-empty value is used as given instead of the built-in default.
			String ws5custPropName = new StringBuffer().append("am.was5pmi.settings.").append(modLevel).toString();
			String was5custSettings = System.getProperty(ws5custPropName);
			
			if(was5custSettings == null || was5custSettings.length() == 0)
			{
				// Levels 1, 2 and 3 have built-in settings strings. Any other level with no
				// override leaves the settings null, so nothing is sent.
				if(modLevel == 1)
				{
					was5custSettings = "pmi=M";
				}
				else if(modLevel == 2)
				{
					was5custSettings = "pmi=H";
				}
				else if(modLevel == 3)
				{
					was5custSettings = "pmi=X";
				}
			}
			
			// we will set it only when there are some custom settings
			if(was5custSettings != null && was5custSettings.length() != 0)
			{
				// now set the instrumentation settings in WebSphere for PMI modules
				jmx_.setInstrumentationLevel(was5custSettings, true);
			}
			
			// This line is written even when no settings were sent, so it shows the level was
			// handled, not that PMI changed.
			TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Setting PMI Instrumentation Level based MOD done: " + modLevel);
			
		} catch (Throwable exc) {
			// Throwable is caught so that errors from the delegate cannot escape this call; they
			// are only traced.
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	/**
	 * @return count of live HTTP sessions
	 */
	public int getLiveHTTPSessionsCount() {
		// Always returns -1; live HTTP sessions are not counted by this method.
		return -1;
	}

	/**
	 * Test helper that exercises the monitoring getters.
	 */
	private void test() {
		// Exercises the main getters and logs their contents by reflection. Each call goes through
		// the same lazy initialisation as normal use.
		testSet(getConnectorConnections());
		testSet(getWebAppComponents());
		testObj(getServerRuntime());
		testObj(getORBData());
		testObj(getJTARuntime());
		testSet(getExecuteQueues());
		testSet(getJDBCConnectionPools());
		testSet(getServletSessions());
		testObj(getPerfSnapShot());
		testObj(getPerfSummary(true));
	}

	/**
	 * Test helper that invokes the public no-argument getters of an object.
	 */
	private void testObj(Object obj) {
		// Logs the short class name, then calls each public no-argument getter the class declares
		// and logs its return value. Inherited getters are not included. Any exception, including
		// one thrown by a getter or a null object, ends the dump for that object and is logged.
		logMessage(" ============= new testObj =============");
		try {
			Class myClass = obj.getClass();
			int ind = myClass.getName().lastIndexOf(".");
			String className = myClass.getName().substring(ind + 1);
			Method[] myMeths = myClass.getDeclaredMethods();
			logMessage("===============================");
			logMessage("         " + className);
			logMessage("===============================");
			if (myMeths != null) {
				for (int i = 0; i < myMeths.length; i++) {
					Method meth = myMeths[i];
					String methName = meth.getName();
					int modifier = meth.getModifiers();
					int len = meth.getParameterTypes().length;
					if (Modifier.isPublic(modifier) && methName.startsWith("get") && len == 0) {
						logMessage("               invoking meth: " + className + "." + methName);
						logMessage("               returned value: " + meth.invoke(obj, null));
					}
				}
			}
		} catch (Exception ex) {
			logMessage("Exception test(Object)");
			logMessage(ex);
		}
	}

	/**
	 * Test helper that runs testObj on every element of a set.
	 */
	private void testSet(Set set) {
		// Runs the reflective dump on each element in iteration order.
		logMessage(" ============= new testSet =============");
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Object temp = iter.next();
			testObj(temp);
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Entry point for running the test dump against the shared adapter in the current JVM.
		MonitoringAdapter pAgent = MonitoringAdapter.getInstance();
		pAgent.test();
	}
}
