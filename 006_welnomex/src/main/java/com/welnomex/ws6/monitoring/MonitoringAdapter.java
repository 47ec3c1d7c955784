/*
 * Turns WebSphere PMI performance data, read over JMX, into the monitoring facade's runtime, pool,
 * component and summary objects. One shared instance keeps the connection state. initialize()
 * fills in the process, node and server names and the server MBean name from JMXDelegate and
 * ProbeSystem, and marks itself ready only once that MBean is found. Most getters then resolve and
 * cache the "Perf" MBean name, build either an ObjectName pattern or a StatDescriptor path, fetch
 * WSStats arrays through JMXDelegate and pass them to CynPro for conversion. Exceptions are logged
 * rather than thrown, so callers get null or an empty set. getPerfSummary and getPerfSnapShot are
 * built on these getters and add up EJB method calls and servlet requests.
 */
package com.welnomex.ws6.monitoring;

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
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.welnomex.ws6.JMXDelegate;
import com.welnomex.ws6.WASServer;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.Statistic;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiModuleConfig;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.websphere.pmi.stat.WSStats;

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

public class MonitoringAdapter implements PmiConstants, MonitoringFacade {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    public static final String ID = "@(#)66   1.7   ppe.probe/src/java/com/welnomex/ws6/monitoring/MonitoringAdapter.java, am_ppe.probe, claret, 20060911194700 4/20/06 01:17:12";

    public static final String MAINT = "(#)";

    /**
     * Holds the server name with any "(...)" suffix removed by initialize; it is used in every
     * server-scoped query.
     */
    private String appServerName_ = null;
    private String connectorType_ = "RMI";
    private String nodeName_ = null;
    private String processName_ = null;
    private String processType_ = null;
    private String rmiConnPort_ = null;
    private String version_ = "WAS50";
    /**
     * Becomes true only after the server MBean has been found, so initialize repeats its lookups
     * on every call until one succeeds.
     */
    private boolean isInitialized_=false;

    /**
     * Chooses whether setServerConfig loads PMI configs through the local AdminService or the
     * remote AdminClient; the static block below overwrites the default.
     */
    private static boolean useLocalPmi_ = true;

    static {
      // Get System Property to determine if you are using remote or local PMI
        try {
            String str = null;
            // Boolean.valueOf is true only for "true" in any letter case, so any other value, such
            // as "yes" or "1", turns local PMI off.
            str = System.getProperty("use.local.pmi", "true");
            useLocalPmi_ = (Boolean.valueOf(str)).booleanValue();
            logMessage("## Using local Pmi: " + useLocalPmi_);
        } catch (Throwable t) {
        }
    }

    /**
     * Read from the am.jmxstat.debug property in initialize; it controls logDebugMessage and the
     * name listing in processStats.
     */
    private boolean debug_ = false;
    private AdminClient adminClient_ = null;
    private AdminService adminService_ = null;
    private JMXDelegate jmx_ = null;
    /**
     * The first server MBean matched in initialize; setStatLevel uses it as the target of the
     * level spec.
     */
    private ObjectName serverOName_ = null;
    /**
     * Resolved lazily by many methods and reused once it is non-null, so only the first successful
     * lookup goes to JMXDelegate.
     */
    private ObjectName perfOName=null; 
    private ObjectName serverOName = null;

    /**
     * Loaded once by setServerConfig and then reused for every later call while it is non-null.
     */
    private PmiModuleConfig[] configs = null;

  /**
   * For each direct substat of a server-type WSStats, looks up the PmiModuleConfig whose name
   * matches the substat's name with PmiClient.findConfig and attaches it. Only one level is
   * handled; deeper substats are not visited. It returns quietly on null input, on a type other
   * than 12 or when there are no substats. A substat with no matching config is logged and left as
   * it is, and any exception is printed, not rethrown.
   */
  public void setServerConfig(WSStats s) {
    if (s == null) return;

    // check s is a server or not
    if (s.getType() != 12) return;

    PmiModuleConfig pc = null;

    try {
      //load configs
      if (configs == null) {
        // Which admin channel answers the getConfigs call depends on the static flag; the result
        // is cached so later calls skip the remote invoke.
        if (useLocalPmi_) {
          configs = (PmiModuleConfig[])adminService_.invoke(perfOName,
              "getConfigs", null, null);
        } else {
          configs = (PmiModuleConfig[])adminClient_.invoke(perfOName,
              "getConfigs", null, null);
        }
      }

      WSStats[] statList = s.getSubStats();
      if (statList == null || statList.length == 0) return;

      WSStats oneStat = null;
      for (int i = 0; i < statList.length; ++i) {
        oneStat = statList[i];
        if (oneStat != null) {
          pc = PmiClient.findConfig(configs, oneStat.getName());
          if (pc != null) {
            oneStat.setConfig(pc);
          } else {
            logMessage("Error: get null config for " + oneStat.getName());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * Created when the class is initialized, so getInstance normally returns it without taking the
     * lock.
     */
    private static MonitoringAdapter instance_ = new MonitoringAdapter();

    /**
     * Class object used as the lock in getInstance; it is loaded by name the first time it is
     * needed.
     */
    static Class monitoringAdapterClass;

    /**
     * Double-checked creation: the lock is taken only while the instance is null, and the null
     * test is repeated inside it so at most one instance is built.
     */
    public static MonitoringAdapter getInstance() {
        if (instance_ == null) {
            Class c;
            if (monitoringAdapterClass == null)
                monitoringAdapterClass = loadClass("com.welnomex.ws6.monitoring.MonitoringAdapter");
            c = monitoringAdapterClass;
            synchronized (c) {
                if (instance_ == null)
                    instance_ = new MonitoringAdapter();
            }
        }
        return instance_;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Private so that instances come only from the static field and getInstance.
     */
    private MonitoringAdapter() {
    }

    /**
     * Synchronized so that concurrent getters do not fill in the fields at the same time.
     * Exceptions are logged and leave the flag false, so the next caller tries again.
     */
    private synchronized void initialize() {
	
	if (isInitialized_) return;

	try{
        	jmx_ = JMXDelegate.getInstance();
       	 	processName_ = jmx_.getProcessName();
        	processType_ = jmx_.getProcessType();
        	adminClient_ = jmx_.getAdminClient();
        	adminService_ = jmx_.getAdminService();
        	nodeName_ = ProbeSystem.getAdminServerName();
        	appServerName_ = ProbeSystem.getAppServerName();
        	// Only the text before the first "(" is kept; a name with no parenthesis is left
        	// unchanged.
        	if (appServerName_.indexOf("(") != -1) // "server(profile)" on WebSphere 6
        		appServerName_ = appServerName_.substring(0, appServerName_.indexOf("("));

		debug_ = (Boolean.valueOf(System.getProperty("am.jmxstat.debug", "false"))).booleanValue();
		
		// Without the local AdminService the server MBean lookup is skipped and the adapter stays
		// uninitialized, even though jmx_ and the names are already set.
		if (adminService_ == null) return;

		// With server "server1", node "n1" and process "server1" this gives
		// "WebSphere:name=server1,type=Server,node=n1,process=server1,*"; the trailing "*" makes
		// it a pattern, so MBeans with extra key properties still match.
		String query = "WebSphere:name=" + appServerName_ + ",type=Server,"
					+ "node=" + nodeName_ + ",process=" + processName_
					+ ",*";
		Set sList = jmx_.queryNames(new ObjectName(query), null);
		if (sList != null && sList.size() > 0) {
	    	    // Only the first name the iterator returns is kept when several match.
	    	    serverOName_ = (ObjectName) sList.iterator().next();
	    	    isInitialized_ = true;
	    	}
	} catch (Exception exc) {
		logErrMessage(exc);
	}
    }

    /**
     * Does nothing unless initialization succeeds. A level of -1 is replaced by 7 before the spec
     * is built. The spec targets the server MBean with no stat descriptor, and failures are
     * logged, not thrown.
     */
    public void setStatLevel(int level) {

	initialize();
	if (!isInitialized_) return;

        if (level == -1) {
            level = 7;
        }

	if (serverOName_ == null) return;
		
	try {
        	MBeanLevelSpec mbLevelSpec = new MBeanLevelSpec(serverOName_, null,
            	level);
		jmx_.setStatLevel(nodeName_, appServerName_, mbLevelSpec, true);
		logDebugMessage("After setStatLevel on server MBean \n");
	} catch (Exception ex) {
		logErrMessage(ex);
	}
    }

    public ClusterRuntime getClusterRuntime() {
        return null;
    }

    public JMSRuntime getJMSRuntime() {
        return null;
    }

    /**
     * Reads the first JVM and the first SystemMetrics stats. It returns null only when both are
     * missing; otherwise both are passed on, and one of them may be null. An exception also gives
     * null.
     */
    public ServerRuntime getServerRuntime() {
        ServerRuntimeImpl result = null;
        try {
            WSStats jvmStat = getJVMRuntimeData();
            WSStats sysStat = getSystemData();
            if (jvmStat == null && sysStat == null)
                return null;
            return CynPro.getServerRuntime(sysStat,
                    jvmStat);
        } catch (Exception exc) {
            logErrMessage("Exception occured when getting ServerRuntime ");
            logErrMessage(exc);
        }
        return result;
    }

    /**
     * Shares its whole result with getConnectorConnections.
     */
    public Set getConnectorConnectionPools() {
	return getConnectorConnections();
    }
    /**
     * Asks the Perf MBean for the "j2cModule" stats and merges the connector set that CynPro
     * builds from each returned entry. Missing Perf MBean, no data and exceptions all give an
     * empty set, never null.
     */
    public Set getConnectorConnections() {
        HashSet result = new HashSet();
        try {
	    initialize();
	    if (perfOName == null) {
		perfOName = jmx_
                    .getMBeanObjectName("Perf");
	    }
	    if (perfOName == null) {
		return result;
	    }
	    String[] fullPath ={"j2cModule"};
	    StatDescriptor sd = new StatDescriptor(fullPath);
	    StatDescriptor[] statdescArray = new StatDescriptor[1];
	    statdescArray[0] = sd;

		Object[] params = new Object[2];
		params[0] = statdescArray;
        	params[1] = new Boolean(true);  
		// The signature strings must list the parameter types in the same order as params: the JVM
		// name of a StatDescriptor array, then Boolean.
		String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
				"java.lang.Boolean" };
		 WSStats pmiStats = null;
        	WSStats[] webs = jmx_.getStatsArray(perfOName, params,
            signature);
        if (webs == null || webs.length <= 0)   return result;

		
		 for (int i = 0; i < webs.length; i++) {
		 	// The result is a HashSet, so connectors that are equal across entries appear only
		 	// once.
		 	HashSet conns = CynPro.getConnector(webs[i]).getConnectors();
			if (conns != null) result.addAll(conns);
		 }

        } catch (Exception ex) {
		logErrMessage(ex);
	}
        return result;

    }

    /**
     * Same flow as getConnectorConnections with the "connectionPoolModule" path; the data sources
     * from each returned entry are merged into one set.
     */
    public Set getJDBCConnectionPools() {
        HashSet result = new HashSet();
        try {
            logDebugMessage("getJDBCConnectionPools() called");
	    initialize();
	    if (perfOName == null) {
		perfOName = jmx_
                    .getMBeanObjectName("Perf");
		}
	    if (perfOName == null) {
            logDebugMessage("perfOName is null in getJDBCConnectionPool");
            return result;
	    }

	    String[] fullPath ={"connectionPoolModule"};
	    StatDescriptor sd = new StatDescriptor(fullPath);
	    StatDescriptor[] statdescArray = new StatDescriptor[1];
	    statdescArray[0] = sd;

		Object[] params = new Object[2];
		params[0] = statdescArray;
        	params[1] = new Boolean(true);  
		String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
				"java.lang.Boolean" };
		WSStats pmiStats = null;
        	WSStats[] webs = jmx_.getStatsArray(perfOName, params,
                signature);
        if (webs == null || webs.length <= 0) return result;


        logDebugMessage("getJDBCConnectionPools() : jdbcStat is not null of size "
                + webs.length);


		for (int i = 0; i < webs.length; i++) {
	    HashSet dsrs = CynPro
                .getJDBCConnectionPool(webs[i]).getDataSources();
	    if (dsrs != null) result.addAll(dsrs);
		}


       	} catch (Exception ex) {
		logErrMessage(ex);
	}
        return result;
    }

    /**
     * Uses only the first TransactionService stats, queried without the server-name key; it
     * returns null when there are none or when an exception occurs.
     */
    public JTARuntime getJTARuntime() {
        JTARuntime result = null;
        logDebugMessage("getJTARuntime() called");
        try {
            WSStats[] jtaStat = getMBeanData("TransactionService", false);
            if (jtaStat == null || jtaStat.length <= 0) {
                // no data for JTA
                logDebugMessage("no JTA return from getJTARuntime");
            } else {
                // return JTA data
                result = (JTARuntime) CynPro.getJTARuntime(jtaStat[0]);
            }
        } catch (Exception ex) {
            logErrMessage("Exception from getJTARuntime");
            logErrMessage(ex);
        }
        return result;
    }

    public Set getJTARuntimes() {
        return null;
    }

    /**
     * Same pattern as getJTARuntime for the "ORB" type: only the first stats entry is converted,
     * otherwise the result is null.
     */
    public ORBData getORBData() {
        ORBData result = null;
        logDebugMessage("no JTA return from getJTARuntime");
        try {
            WSStats[] orbStat = getMBeanData("ORB", false);
            if (orbStat == null || orbStat.length <= 0) {
                result = null;
                // no data for ORB
                logDebugMessage("no JTA return from getJTARuntime");
            } else {
                // return ORB data
                result = (ORBData) CynPro.getORBData(orbStat[0]);
            }
        } catch (Exception ex) {
            logErrMessage("Exception from getJTARuntime");
            logErrMessage(ex);
        }
        return result;
    }

    /**
     * Adds one ServletSession per SessionManager stats entry, queried without the server-name key.
     * It returns an empty set when there is no data.
     */
    public Set getServletSessions() {
        HashSet result = new HashSet();
        try {
            logDebugMessage("getServletSessions() called");
            // Get session manager stats
            WSStats[] sessionStat = getMBeanData("SessionManager", false);
            if (sessionStat == null) {
                logDebugMessage("no sessionStat return from SessionManager");
                return result;
            }

            logDebugMessage("getServletSessions() : sessionStat is not null of size "
                    + sessionStat.length);
            for (int i = 0; i < sessionStat.length; i++) {
                result.add(CynPro.getServletSession(sessionStat[i]));
            }
        } catch (Exception ex) {
            logErrMessage("Exception from getServletSessions");
            logErrMessage(ex);
        }
        return result;
    }

    /**
     * Counts SessionManager MBean names scoped to this server, not their stats; the middle
     * argument has no effect in getMBeanONames.
     */
    public int getServletSessionCount() {
        int count = 0;
        try {
            Set set = getMBeanONames("SessionManager", true, false);
            if (set != null)
                count = set.size();
        } catch (Exception exc) {
            logErrMessage("Exception from getServletSessions");
            logErrMessage(exc);
        }
        logDebugMessage("Servlet Session count: " + count);

        return count;
    }

    /**
     * Adds up the current value of each session manager's live-session range statistic; for
     * example, current values of 3 and 5 give 8. Managers with no such statistic add nothing.
     */
    public int getLiveServletSessionCount() {
        Set sessions = getServletSessions();
        Iterator iter = sessions.iterator();
        int count = 0;
        while (iter.hasNext()) {
            ServletSession sess = (ServletSession) iter.next();
            CynRangeStat stat = (CynRangeStat) sess.getLiveSessions();
            if (stat != null)
                count += stat.getCurrent();
        }
        logDebugMessage("Live Servlet Session count: " + count);
        return count;
    }

    /**
     * Counts this server's ThreadPool MBean names; the int count is widened to long on return.
     */
    public long getExecuteQueueCount() {
        int count = 0;
        try {
            Set set = getMBeanONames("ThreadPool", true, false);
            if (set != null)
                count = set.size();
        } catch (Exception exc) {
            logErrMessage(exc);
        }
        logDebugMessage("ThreadPool count: " + count);

        return count;
    }

    /**
     * Returns the size of the set from getEJBComponents, or 0 on error.
     */
    public long getEJBCount() {
        int count = 0;
        try {
            String type = "EJBModule";
            Set set = getEJBComponents();
            if (set != null)
                count = set.size();
        } catch (Exception exc) {
            logErrMessage(exc);
        }
        logDebugMessage("EJB count: " + count);

        return count;
    }

    /**
     * Counts web application components, not the servlets inside them, using getWebAppComponents.
     */
    public long getWebAppCount() {
        int count = 0;
        try {
            String type = "WebModule";
            Set set = getWebAppComponents();
            if (set != null)
                count = set.size();
        } catch (Exception exc) {
            logErrMessage(exc);
        }
        logDebugMessage("Servlet count: " + count);

        return count;
    }

    /**
     * Builds one execute queue per distinct thread-pool name, querying ThreadPool stats without
     * the server-name key. When two entries share a name, such as two "WebContainer" entries, only
     * the first is converted. The pool sizes come from the app server, which is cast to WASServer,
     * and are passed to every conversion.
     */
    public Set getExecuteQueues() {
        HashSet result = new HashSet();
        try {
            WSStats[] threadStats = getMBeanData("ThreadPool", false);
            if (threadStats == null)
                return result;

            HashMap poolSizes = ((WASServer) ProbeSystem.getAppServer())
                    .getThreadPoolSizes();

            Vector poolname = new Vector();

            // The Vector records names already handled, so the contains check drops later entries
            // with the same name and skips null entries.
            for (int i = 0; i < threadStats.length; i++) {
                if (threadStats[i] != null
                        && !poolname.contains(threadStats[i].getName())) {
                    logDebugMessage("Thread Pool name: [" + i + "] "
                            + threadStats[i].getName());

                    poolname.add(threadStats[i].getName());
                    result
                            .add((Object) CynPro.getExecuteQueue(
                                    threadStats[i], poolSizes));
                }
            }

        } catch (Exception ex) {
            logErrMessage(ex);
        }
        return result;
    }

    public Set getApplications() {
        HashSet result = new HashSet();

          return result;
        }
    

    /**
     * Fetches the "beanModule" stats from the Perf MBean and hands the whole array to CynPro in
     * one call; the set it returns replaces the empty default. Exceptions are logged by message
     * only.
     */
    public Set getEJBComponents() {
        HashSet result = new HashSet();
        try {
	    initialize();
	    if (perfOName == null) {
		perfOName = jmx_
                    .getMBeanObjectName("Perf");
		}
	    if (perfOName == null) {
            return result;
	    }
	    String[] fullPath ={"beanModule"};
	    StatDescriptor sd = new StatDescriptor(fullPath);
	    StatDescriptor[] statdescArray = new StatDescriptor[1];
	    statdescArray[0] = sd;

		Object[] params = new Object[2];
		params[0] = statdescArray;
        	params[1] = new Boolean(true);  
		String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
				"java.lang.Boolean" };
	 WSStats pmiStats = null;
        WSStats[] webs = jmx_.getStatsArray(perfOName, params,
                signature);
        if (webs == null || webs.length <= 0) return result;

        result = CynPro.getEJBComponent(webs);
	} catch (Exception ignore) {
        logErrMessage("Exception from get getEJBComponents");
    	}
        return result;
    }

    /**
     * Fetches the "webAppModule" stats and goes one level down: each substat of each top-level
     * entry becomes a component. Top-level entries with no substats are skipped.
     */
    public Set getWebAppComponents() {
        HashSet result = new HashSet();
        try {
	    String[] fullPath ={"webAppModule"};
	    initialize();
	    if (perfOName == null) {
		perfOName = jmx_
                    .getMBeanObjectName("Perf");
		}
	    if (perfOName == null) {
            return result;
	    }
	    	StatDescriptor sd = new StatDescriptor(fullPath);
	    	StatDescriptor[] statdescArray = new StatDescriptor[1];
	    	statdescArray[0] = sd;

		Object[] params = new Object[2];
		params[0] = statdescArray;
        	params[1] = new Boolean(true);  
		String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
				"java.lang.Boolean" };
         	WSStats pmiStats = null;
        	WSStats[] webs = jmx_.getStatsArray(perfOName, params,
                signature);
        if (webs != null && webs.length > 0) {

		for (int h = 0; h < webs.length; h++) {
		WSStats[] wss = webs[h].getSubStats();

		if (wss == null || wss.length <= 0)     continue;
			for (int k = 0; k < wss.length; k++) {
			result.add(CynPro.getWebAppComponent(wss[k]));
		}
		}
        }
    
        } catch (Exception ignore) {
        logErrMessage("Exception from get getWebAppComponents");
        logErrMessage(ignore);
        }
        logDebugMessage(" WebAppComponents.size: " + result.size());
        return result;
    } 

    /**
     * Combines JVM memory from Runtime, the JDBC pools, CPU figures, the live session count and
     * system values into a PerfSummaryImpl. EJB and servlet execution totals stay 0 unless
     * populateActivity is true. Any exception leaves the result null.
     */
    public PerfSummary getPerfSummary(boolean populateActivity) {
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
            if (jdbcSet != null) {
                Iterator jdbcIter = jdbcSet.iterator();
                // The array is sized to the set, so the loop fills every slot in iteration order.
                pools = new ConnectionPoolInfo[jdbcSet.size()];
                int i = 0;
                while (jdbcIter.hasNext()) {
                    pools[i] = (ConnectionPoolInfo) jdbcIter.next();
                    i++;
                }
            }

            if (populateActivity) {
                Set ejbComps = getEJBComponents();
                Iterator ejbIter = ejbComps.iterator();
                while (ejbIter.hasNext()) {
                    // The elements are cast to EJBComponentImpl and their statistics to
                    // CynCountStat; a mismatch throws and makes the whole summary null.
                    EJBComponentImpl ejbComp = (EJBComponentImpl) ejbIter
                            .next();
                    CynCountStat ejbStat = (CynCountStat) ejbComp
                            .getTotalMethodCalls();
                    if (ejbStat != null) {
                        ejbCount += ejbStat.getCount();
                    }
                }
                Set webComps = getWebAppComponents();
                Iterator webIter = webComps.iterator();
                while (webIter.hasNext()) {
                    WebAppComponent webComp = (WebAppComponent) webIter
                            .next();
                    // The servlets of a web app are WebAppComponent objects too; for example, two
                    // servlets with 10 and 15 total requests add 25 to servletCount.
                    Set webAppServlets = webComp.getServlets();
                    if (webAppServlets != null) {
                        Iterator lociter = webAppServlets.iterator();
                        while (lociter.hasNext()) {
                            WebAppComponent servletStat = (WebAppComponent) lociter
                                    .next();
                            CynCountStat webStat = (CynCountStat) servletStat
                                    .getTotalRequests();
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
            double jvmCPU = ProbeSystem.getAppServerCPU(); //%CPU time
            summ = new PerfSummaryImpl(totalMemory, freeMemory, ejbCount,
                    servletCount, pools, cpuUtilization, sessionCount,
                    pagingRate, jvmCPU, sysprop);
        } catch (Exception ignore) {
            logErrMessage("Exception from get getPerfSummary");
            logErrMessage(ignore);
        }
        return summ;
    }

    /**
     * Builds per-EJB and per-servlet execution counts, then takes memory, totals, pools and JVM
     * CPU time from getPerfSummary(true), which fetches the components again. Any exception gives
     * null.
     */
    public PerfSnapshot getPerfSnapShot() {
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

                CynCountStat ejbStat = (CynCountStat) ejbComp
                        .getTotalMethodCalls();
                if (ejbStat != null) {
                    ExecutionCountImpl temp = new ExecutionCountImpl(ejbComp
                            .getName(), ejbStat.getCount());
                    ejbExecCountArr.add((Object) temp);
                }
            }

            // Both count arrays stay null, not empty, when no statistics were found.
            if (ejbExecCountArr.size() > 0) {
                ejbExecCount = new ExecutionCountImpl[ejbExecCountArr.size()];
                ejbExecCountArr.toArray(ejbExecCount);
            }

            Set webComps = getWebAppComponents();
            Iterator webIter = webComps.iterator();
            ArrayList webExecCountArr = new ArrayList();
            while (webIter.hasNext()) {
                WebAppComponent webComp = (WebAppComponent) webIter
                        .next();
                Set webAppServlets = webComp.getServlets();
                if (webAppServlets != null) {
                    Iterator lociter = webAppServlets.iterator();
                    while (lociter.hasNext()) {
                        WebAppComponent servletStat = (WebAppComponent) lociter
                                .next();
                        CynCountStat webStat = (CynCountStat) servletStat
                                .getTotalRequests();

                        if (webStat != null) {
                            long count = webStat.getCount();
                            // Each servlet is labelled as web app name, "#", then servlet name,
                            // for example "shop#Checkout".
                            ExecutionCountImpl temp = new ExecutionCountImpl(
                                    webComp.getName() + "#"
                                            + servletStat.getName(), count);
                            webExecCountArr.add((Object) temp);
                        }
                    }
                }
            }
            if (webExecCountArr.size() > 0) {
                webExecCount = new ExecutionCount[webExecCountArr.size()];
                webExecCountArr.toArray(webExecCount);
            }
            double cpuUtil = ProbeSystem.getAppServerCPU();
            // A null summary makes the calls below throw, and the catch then returns null.
            PerfSummary perfSum = getPerfSummary(true);
            result = new PerfSnapshotImpl(perfSum.getTotalMemory(), perfSum
                    .getFreeMemory(), perfSum.getTotalEJBExecutionCount(),
                    perfSum.getTotalServletExecutionCount(), perfSum
                            .getConnectionPools(), cpuUtil, webExecCount,
                    ejbExecCount, jtaRuntime, executeQueues, perfSum
                            .getJVMCPUTime());

        } catch (Exception ignore) {
            logErrMessage("Exception from get getPerfSummary");
            logErrMessage(ignore);
        }
        return result;
    }

    public String getThreadDump() {
        return null;
    }

    public ArrayList getStackTrace(String groupName, String threadName) {
        return null;
    }

    /**
     * Runs one query per bean type listed here, scoped to the application, node, server and
     * process, then fetches stats for the union of the matched names. Returns null on error or
     * when nothing matched.
     */
    private WSStats[] getEJBStatsBasedOnApplication(String appName) {
        String[] beanTypes = { "EntityBean", "StatelessSessionBean",
                "StatefulSessionBean", "MessageDrivenBean" };
        HashSet ejbONames = new HashSet();
        WSStats[] result = null;
        try {
            for (int k = 0; k < beanTypes.length; k++) {
                String beanQuery = "WebSphere:Application=" + appName
                        + ",type=" + beanTypes[k] + ",node=" + nodeName_
                        + ",Server=" + appServerName_ + ",process="
                        + processName_ + ",*";
                Set sList = getMBeanONamesBasedOnQuery(beanQuery);
                if (sList != null && sList.size() > 0) {
                    ejbONames.addAll(sList);
                }
            }
            result = getStatsBasedOnObjNames(ejbONames, "EJB");
        } catch (Exception ignore) {
            logErrMessage("Exception from get getEJBsBasedOnApplication");
            logErrMessage(ignore);
        }
        return result;
    }

    /**
     * Same as the EJB version but with the single "Servlet" type.
     */
    private WSStats[] getServletStatsBasedOnApplication(String appName) {
        String type = "Servlet";
        HashSet servONames = new HashSet();
        WSStats[] result = null;

        try {
            String servletQuery = "WebSphere:Application=" + appName
                    + ",type=" + type + ",node=" + nodeName_ + ",Server="
                    + appServerName_ + ",process=" + processName_ + ",*";
            Set sList = getMBeanONamesBasedOnQuery(servletQuery);
            if (sList != null && sList.size() > 0) {
                servONames.addAll(sList);
            }
            result = getStatsBasedOnObjNames(servONames, type);
        } catch (Exception ignore) {
            logErrMessage("Exception from get getEJBsBasedOnApplication");
            logErrMessage(ignore);
        }
        return result;
    }

    private Set getServletData() {
        return null;
    }

    private Set getWebModuleData() {
        getMBeanData("WebModule", true);
        return null;
    }

    private Set getEJBModuleData() {
        getMBeanData("EJBModule", true);
        return null;
    }

    /**
     * Returns the first JVM stats found without the server-name key, or null when there are none.
     */
    private WSStats getJVMRuntimeData() {
        WSStats result = null;
        WSStats[] jvmStats = null;
        jvmStats = getMBeanData("JVM", false);
        if (jvmStats == null || jvmStats.length <= 0) {
            return null;
        }
            result = jvmStats[0];

        return result;
    }

    /**
     * Returns the first SystemMetrics stats, or null when there are none.
     */
    private WSStats getSystemData() {

        WSStats result = null;
        WSStats[] sysStats = null;

        sysStats = getMBeanData("SystemMetrics", false);

        if (sysStats == null || sysStats.length <= 0) {
            return null;
        }
                result = sysStats[0];

        return result;
    }

    /**
     * Static so that the static initializer can use it; it writes at level 0 under the adaptor
     * message key.
     */
    private static void logMessage(String msg) {
        String logKey = "PROBE_WS_MONITORINGADAPTOR_MESSAGE";
        ProbeLogger.getInstance().writeLog(0, logKey,
                new Object[] { msg });
    }

    private void logMessage(Exception exc) {
        String logKey = "PROBE_WS_MONITORINGADAPTOR_MESSAGE";
        ProbeLogger.getInstance().writeLog(0, logKey,
                new Object[] { exc });
    }

    /**
     * Prints to standard output, and only when debug_ is set.
     */
    private void logDebugMessage(String msg) {
        if (this.debug_) {
            System.out.println("###AMDEBUG:" + msg);
        }
    }

    /**
     * Exceptions are written at level -2 under the exception key; the overload below uses the same
     * level and key for plain text.
     */
    private void logErrMessage(Exception exc) {
        ProbeLogger.getInstance().writeLog(-2,
                "PROBE_WS_MONITORINGADAPTOR_EXCEPTION", new Object[] { exc });
    }

    private void logErrMessage(String msg) {
        ProbeLogger.getInstance().writeLog(-2,
                "PROBE_WS_MONITORINGADAPTOR_EXCEPTION", new Object[] { msg });
    }

    /**
     * Wraps a single type in an array for the multi-type version.
     */
    private WSStats[] getMBeanData(String type, boolean includeServer) {
        WSStats[] result = null;
        result = getMBeanData(new String[] { type }, includeServer);
        return result;
    }

    /**
     * Collects the MBean names for every type into one set, then fetches their stats in one call
     * to the Perf MBean. It returns null for a null or empty type array, a missing Perf MBean, no
     * matching names or an exception.
     */
    private WSStats[] getMBeanData(String[] types, boolean includeServer) {
        WSStats[] result = null;

        initialize();

		if (perfOName == null) {
			perfOName = jmx_
						.getMBeanObjectName("Perf");
			}
		if (perfOName == null) return null;

        if (types == null || types.length <= 0) {
            logMessage("Invalid types: null");
            return null;
        }

        String type = null;
        try {
            Set objNames = new HashSet();
            for (int z = 0; z < types.length; z++) {
                type = types[z];
                Set objName = getMBeanONames(types[z], true, includeServer);
                if (objName != null) {
                    objNames.addAll(objName);
                }
            }
            // After the loop, type holds the last type in the array, and that is what gets passed
            // on here.
            result = getStatsBasedOnObjNames(objNames, type);
        } catch (Exception ex) {
            logErrMessage("Exception from get " + type + " Data");
            logErrMessage(ex);
        }
        return result;
    }

    /**
     * Copies the names into an array and asks JMXDelegate for their stats, scoped to this server.
     * It returns null for an empty or null set, a missing Perf MBean or an error.
     */
    private WSStats[] getStatsBasedOnObjNames(Set objNames, String query) {
        WSStats[] result = null;
        ObjectName[] oarray = null;
       
	if (objNames == null || objNames.size() <= 0) return null;
	
	if (perfOName == null) {
			perfOName = jmx_
						.getMBeanObjectName("Perf");
		}
	if (perfOName == null) return null;
		
	try {
            // call the JMX API for the stats
            oarray = new ObjectName[objNames.size()];
            objNames.toArray(oarray);
            result = jmx_.getStatsAdmin(perfOName, appServerName_, oarray, true);
	} catch (Exception ex) {
		logErrMessage("Exception when getting Stats");
		logErrMessage(ex);
	}
        return result;
    }

    /**
     * Starts the recursive debug dump with no indent.
     */
    private void processStats(Stats stat) {
        processStats(stat, "");
    }

    /**
     * Logs a stats tree, adding four spaces of indent per level. Every output line goes through
     * logDebugMessage, so nothing appears unless debug_ is set.
     */
    private void processStats(Stats stat, String indent) {
        if (stat == null) {
            return;
        }

        logDebugMessage("\n\n");
        String name = stat.getName();
        logDebugMessage(indent + "stats name=" + name);

        // The statistic names are listed only in debug mode, so the array is not built otherwise.
        if (debug_) {
            String[] dataNames = stat.getStatisticNames();
            for (int i = 0; i < dataNames.length; i++) {
                logDebugMessage(indent + "    " + "data name=" + dataNames[i]);
            }

            logDebugMessage("\n");
        }

        Statistic[] allData = stat.getStatistics();
        // This cast works only when the returned array's runtime type is the PMI Statistic array.
        com.ibm.websphere.pmi.stat.Statistic[] dataMembers = (com.ibm.websphere.pmi.stat.Statistic[]) allData;
        if (dataMembers != null) {
            for (int i = 0; i < dataMembers.length; i++) {
                logDebugMessage(indent
                        + "    "
                        + "data name="
                        + dataMembers[i].getName()
                        + ", description="
                        + PmiClient.getNLSValue(dataMembers[i].getDescription())
                        + ", unit="
                        + PmiClient.getNLSValue(dataMembers[i].getUnit())
                        + ", startTime="
                        + dataMembers[i].getStartTime()
                        + ", lastSampleTime="
                        + dataMembers[i].getLastSampleTime());

                // Data type 2 is printed as a count, 4 as a time statistic and 5 as a range
                // statistic; any other type shows only the common fields above.
                if (dataMembers[i].getDataInfo() != null
                        && dataMembers[i].getDataInfo().getType() == 2) {
                    logDebugMessage(", count="
                            + ((CountStatisticImpl) dataMembers[i]).getCount());
                } else if (dataMembers[i].getDataInfo() != null
                        && dataMembers[i].getDataInfo().getType() == 4) {

                    TimeStatisticImpl data = ((TimeStatisticImpl) dataMembers[i]);

                    logDebugMessage(", count=" + data.getCount() + ", total="
                            + data.getTotal() + ", mean=" + data.getMean()
                            + ", min=" + data.getMin() + ", max="
                            + data.getMax());
                } else if (dataMembers[i].getDataInfo() != null
                        && dataMembers[i].getDataInfo().getType() == 5) {
                    RangeStatisticImpl data = ((RangeStatisticImpl) dataMembers[i]);
                    logDebugMessage(", current=" + data.getCurrent()
                            + ", lowWaterMark=" + data.getLowWaterMark()
                            + ", highWaterMark=" + data.getHighWaterMark()
                            + ", integral=" + data.getIntegral() + ", avg="
                            + data.getMean());
                }
            }
        }

        Stats[] substats = (Stats[]) stat.getSubStats();
        if (substats == null || substats.length == 0) {
            return;
        }
        for (int i = 0; i < substats.length; i++) {
            processStats(substats[i], indent + "    ");
        }
    }

    /**
     * Builds a server-scoped pattern; for type "JVM" and server "server1" it gives
     * "WebSphere:name=server1,type=JVM,node=...,process=...,*".
     */
    private String getQuery(String type) {
        String query = null;
        query = "WebSphere:name=" + appServerName_ + ",type=" + type + ","
                + "node=" + nodeName_ + "," + "process=" + processName_ + ","
                + "*";

        return query;
    }

    /**
     * doquery is not used. When includeServer is true, the Server key limits the results to this
     * server; for example, "ThreadPool" gives "WebSphere:type=ThreadPool,Server=server1,*".
     */
    public Set getMBeanONames(String type, boolean doquery, boolean includeServer)
            throws MalformedObjectNameException, ConnectorException {
        String query = null;
        Set result = null;

        if (includeServer) {
            query = "WebSphere:type=" + type + ",Server=" + appServerName_ + ",*";
        } else {
            query = "WebSphere:type=" + type + ",*";
        }
        result = getMBeanONamesBasedOnQuery(query);
        return result;

    }

    private Set getMBeanONamesBasedOnQuery(String query)
            throws MalformedObjectNameException, ConnectorException {
		// Initializing first makes sure jmx_ has been set from JMXDelegate before the query runs.
		initialize();
        Set result = null;
		result = jmx_.queryNames(new ObjectName(query), null);
        return result;
    }

    /**
     * Calls each main getter in turn and dumps what it returns through the reflective helpers
     * below.
     */
    private void test() {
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
     * Calls every public, no-argument method whose name starts with "get" among the methods
     * declared on the object's own class, not inherited ones, and logs each return value. A null
     * object throws, and that is logged like any other exception.
     */
    private void testObj(Object obj) {
        logMessage(" ============= new testObj =============");
        try {
            Class myClass = obj.getClass();
            int ind = myClass.getName().lastIndexOf(".");
            String className = myClass.getName().substring(ind + 1);
            Method[] myMeths = myClass.getDeclaredMethods();

            logMessage("===============================");
            logMessage("         " + className);
            logMessage("===============================");

           if (myMeths == null ) return;

                for (int i = 0; i < myMeths.length; i++) {
                   
                    Method meth = myMeths[i];
                    String methName = meth.getName();
                    int modifier = meth.getModifiers();
                    int len = meth.getParameterTypes().length;
                    if (Modifier.isPublic(modifier) && methName.startsWith("get")
                            && len == 0) {
                        logMessage("               invoking meth: " + className
                                + "." + methName);
                        logMessage("               returned value: "
                                + meth.invoke(obj, null));
                    }
                }
            
        } catch (Exception ex) {
            logMessage("Exception test(Object)");
            logMessage(ex);
        }
    }

    /**
     * Passes each element to testObj; a null set throws before the loop.
     */
    private void testSet(Set set) {
        logMessage(" ============= new testSet =============");
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            Object temp = iter.next();
            testObj(temp);
        }
    }

    /**
     * Gets the shared instance and runs the getter dump on it.
     */
    public static void main(String[] args) {
        MonitoringAdapter pAgent = MonitoringAdapter.getInstance();

        pAgent.test();

    }
}
