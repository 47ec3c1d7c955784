/*
 * Adapts WebSphere PMI statistics, read over JMX through a JMXDelegate, to the MonitoringFacade
 * interface of the monitoring command layer. One lazily created instance resolves the node, server
 * and process names once in initialize(). It then builds JMX ObjectName queries from those names.
 * Most getters query MBean names by type, turn them into PMI Stats arrays through getMBeanData and
 * getStatsBasedOnObjNames, and hand each Stats to CynPro to build a result object. getPerfSummary
 * and getPerfSnapShot combine those getters with ProbeSystem CPU figures and JVM memory, and most
 * public getters log failures and return null, an empty set or zero rather than throwing.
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
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.ExecutionCountImpl;
import com.welnomex.was.monitoring.PerfSnapshotImpl;
import com.welnomex.was.monitoring.PerfSummaryImpl;
import com.welnomex.ws5.JMXDelegate;
import com.welnomex.ws5.WASServer;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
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
 * Singleton implementation of MonitoringFacade. Implementing PmiConstants brings the PMI constant
 * names into scope without qualification.
 */
public class MonitoringAdapter
implements PmiConstants, MonitoringFacade {

    public static final String COPYRIGHT =
            "Licensed Materials - Property of IBM\n\n"
            + "\n(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."
            + "\n\n@(#)58   1.11   ppe.probe/src/java/com/welnomex/ws5/monitoring/MonitoringAdapter.java, am_ppe.probe, itcam6, 12032007140000 7/15/07 13:26:15\n";

    /**
     * Node key for every query, taken from ProbeSystem.getAdminServerName() during initialize().
     * It stays null until then.
     */
    private String nodeName_ = null;
    /**
     * Server name used in the name= and Server= keys. Any suffix from the first "(" on is cut off,
     * so "server1(x)" becomes "server1".
     */
    private String appServerName_ = null;
    private String rmiConnPort_ = null;
    private PmiClient pmiClnt_ = null;

    private String connectorType_ = "RMI";
    private String version_ = "WAS50";

    // example: "WebSphere:name=server1,type=Server,node=test1Node01,process=server1,*"
    private ObjectName serverOName_ = null;

    // singleton instance
    private static MonitoringAdapter instance_ = null;

    /**
     * Becomes true only after the server ObjectName has been found. While it is false, the data
     * paths call initialize() again, so a failed start is retried on later calls.
     */
    private boolean isInitialized_ = false;
    /**
     * Fetched from the delegate during initialize(). If it is null, initialization stops early and
     * the flag stays false.
     */
    private AdminService adminService_ = null;
    /**
     * Every MBean name query and every PMI stats read goes through this delegate. It is null until
     * initialize() reaches its first step.
     */
    private JMXDelegate jmx_ = null;
    /**
     * processName_ fills the process= key of each query.
     */
    private String processName_ = null;
    /**
     * Compared case-insensitively with "ManagedProcess". When it matches, SystemMetrics statistics
     * are read from the node agent rather than from this process.
     */
    private String processType_ = null;

    /**
     * Component and resource bundle names given to LogUtil when the two loggers below are built.
     */
    public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
    public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
    public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

    /**
     * Handles message logging.
     */
    public static final IExtendedLogger MSG_LOGGER =
            LogUtil.getMessageLogger(MSGS_COMPONENT,
            DATACOLLECTOR_MSGS);

    /**
     * Handles trace logging.
     */
    public static final IExtendedLogger TRC_LOGGER =
            LogUtil.getTraceLogger(TRACE_COMPONENT);

    /**
     * private constructor
     */
    private MonitoringAdapter() {
    }

    /**
     * singleton
     * @return MonitoringAdapter
     */
    public static MonitoringAdapter getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance_ == null) {
            synchronized (MonitoringAdapter.class) {
                if (instance_ == null) {
                    instance_ = new MonitoringAdapter();
                }
            }
        }

        return instance_;
    }

    /**
     * initialize
     */
    private synchronized void initialize() {
        //if already initialized return
        if (isInitialized_) {
            // The method is synchronized, so a thread that waited here while another thread
            // initialized sees the flag and leaves without querying again.
            return;
        }

        // Any exception, such as a malformed query or a connector failure, is logged below and
        // leaves isInitialized_ false, so the next data call tries again.
        try {
            // get JMX delegate
            jmx_ = JMXDelegate.getInstance();

            // Process name and type come from the delegate, not from ProbeSystem. They are read
            // before the AdminService check, so they are set even when initialization stops early.
            processName_ = jmx_.getProcessName();
            processType_ = jmx_.getProcessType();

            // get nodeName and serverName of the connected managed server
            nodeName_ = ProbeSystem.getAdminServerName();
            appServerName_ = ProbeSystem.getAppServerName();

            // indexOf gives -1 when there is no "(", and the name is then kept whole.
            int index = appServerName_.indexOf("(");
            if (index != -1) {
                appServerName_ = appServerName_.substring(0, index);
            }

            adminService_ = jmx_.getAdminService();
            // Returning here skips the flag, so every later data access will call initialize()
            // again.
            if (adminService_ == null) {
                return;
            }

            // construct the serverOName_
            //"WebSphere:name=server1,type=Server,node=test1Node01,process=server1,*"
            String query =
                    "WebSphere:name=" + appServerName_
                    + ",type=Server,node=" + nodeName_
                    + ",process=" + processName_
                    + ",*";

            // The trailing ",*" lets the pattern match names that carry extra keys. Only the first
            // match is kept. With no match, serverOName_ stays null and the adapter stays
            // uninitialized.
            Set sList = jmx_.queryNames(new ObjectName(query), null);
            if (sList != null && sList.size() > 0) {
                serverOName_ = (ObjectName) sList.iterator().next();
                isInitialized_ = true;
            }
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "initialize", exc);
        }

    }

    /**
     * Sets  PMI statistics level to the value passed in
     * @param level
     */
    public void setStatLevel(int level) {
        // Unlike the data getters, this does not trigger initialize(). Before a successful
        // initialization the call does nothing.
        if (!isInitialized_) {
            return;
        }

        // -1 is replaced by 7. Every other level passes through unchanged.
        if (level == -1) {
            level = 7;
        }

        try {
            // The spec targets the server MBean resolved in initialize(), and is applied through
            // the delegate for this node and server.
            MBeanLevelSpec spec = new MBeanLevelSpec(serverOName_, null, level);
            jmx_.setStatLevel(nodeName_, appServerName_, spec, true);
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", ex);
        }
    }

    /**
     * getClusterRuntime.  Returns null for WebSphere 5.0
     * @return ClusterRuntime null for WebSphere 5.0
     */
    public ClusterRuntime getClusterRuntime() {
        return null;
    }

    /**
     * getJMSRuntime.  Returns null for WebSphere 5.0
     * @return JMSRuntime null for WebSphere 5.0
     */
    public JMSRuntime getJMSRuntime() {
        return null;
    }

    /**
     * Reads JVM statistics and system metrics separately. null is returned only when both are
     * missing. Otherwise CynPro builds the runtime from both, and either argument may be null.
     */
    public ServerRuntime getServerRuntime() {
        // Never assigned, so the exception path returns null.
        ServerRuntimeImpl result = null;

        try {
            // getServer Runtime information
            Stats jvmStat = getJVMRuntimeData();

            // get System information ex, CPU usage, memory usage
            Stats sysStat = getSystemData();

            if (jvmStat == null && sysStat == null) {
                return null;
            }

            return CynPro.getServerRuntime(sysStat, jvmStat);
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getServerRuntime", exc);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getServerRuntime",
                    "CYND4079E", "ServerRuntime", exc);
        }
        return result;
    }

    /**
     * getConnectorConnectionPools
     * @return Set of ConnectorConnectionPoolImpls
     */
    public Set getConnectorConnectionPools() {
        // Same set as getConnectorConnections().
        return getConnectorConnections();
    }

    /**
     * getConnectorConnections
     * @return Set of ConnectorConectionPoolImpls
     */
    public Set getConnectorConnections() {
        // Collects connectors from every J2CResourceAdapter MBean that carries a Server key. Each
        // Stats is converted by CynPro and its connector set is merged, so equal entries collapse
        // into one. On an exception, the connectors gathered so far are still returned.
        HashSet result = new HashSet();
        try {
            String type = "J2CResourceAdapter";
            Stats[] jmsStat = getMBeanData(type, true);
            if (jmsStat == null) {
                return result;
            }

            for (int i = 0; i < jmsStat.length; i++) {
                HashSet conns = CynPro.getConnector(jmsStat[i])
                        .getConnectors();

                if (conns != null) {
                    result.addAll(conns);
                }
            }
            return result;
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getConnectorConnections",
                    ex);
        }
        return result;
    }

    /**
     * getJDBCConnectionPools
     * @return Set of JDBCConnectionPooolImpls
     */
    public Set getJDBCConnectionPools() {
        // Gathers data sources from every JDBCProvider MBean under this server into one set. The
        // result is empty, never null, when nothing matches or a lookup fails part way.
        HashSet result = new HashSet();

        try {
            String type = "JDBCProvider";
            Stats[] jdbcStat = getMBeanData(type, true);

            if (jdbcStat == null) {
                return result;
            }

            for (int i = 0; i < jdbcStat.length; i++) {
                HashSet dsrs = CynPro.getJDBCConnectionPool(jdbcStat[i])
                        .getDataSources();

                if (dsrs != null) {
                    result.addAll(dsrs);
                }
            }
            return result;
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getJDBCConnectionPools",
                    ex);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getJDBCConnectionPools",
                    "CYND4079E", "JDBCConnectionPools", ex);
        }
        return result;
    }

    /**
     * getJTARuntime
     * @return JTARuntime
     */
    public JTARuntime getJTARuntime() {
        // Only the first TransactionService Stats is used. The query omits the Server key.
        com.welnomex.ws50.monitoring.JTARuntime result = null;

        try {
            Stats[] jtaStats = getMBeanData("TransactionService", false);

            // Guards both a failed lookup (null) and an empty array before index 0 is read.
            if (jtaStats == null || jtaStats.length <= 0) {
                return null;
            }

            result = CynPro.getJTARuntime(jtaStats[0]);
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getJTARuntime", ex);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getJTARuntime",
                    "CYND4079E", "JTARuntime", ex);
        }
        return result;
    }

    /**
     * getJTARuntimes. Returns null for WS5.0
     * @return Set containing JTARuntimeImpl
     */
    public Set getJTARuntimes() {
        return null;
    }

    /**
     * getORBData
     * @return ORBData
     */
    public ORBData getORBData() {
        // As with the JTA runtime, only the first ORB Stats is converted.
        com.welnomex.ws50.monitoring.ORBData result = null;
        try {
            // get ORB stats
            Stats[] orbStats = getMBeanData("ORB", false);

            if (orbStats == null || orbStats.length <= 0) {
                return null;
            }
            result = CynPro.getORBData(orbStats[0]);

        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getORBData", ex);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getORBData",
                    "CYND4079E", "ORBData", ex);
        }
        return result;
    }

    /**
     * getServletSessionCount
     * @return int
     */
    public int getServletSessionCount() {
        // Counts SessionManager MBean names, not sessions. Two session managers give 2 however
        // many sessions they hold, and a failed query gives 0.
        int count = 0;

        try {
            String type = "SessionManager";
            Set set = getMBeanONames(type, true, false);

            if (set != null) {
                count = set.size();
            }
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletSessionCount",
                    exc);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getServletSessionCount",
                    "CYND4079E", "ServerletSessionCount", exc);
        }
        return count;
    }

    /**
     * getServletSessions
     * @return Set of ServletSessionImpl
     */
    public Set getServletSessions() {
        // Builds one ServletSession per SessionManager Stats. The result is an empty set, never
        // null, on failure.
        HashSet result = new HashSet();

        try {
            String type = "SessionManager";
            Stats[] sessionStat = getMBeanData(type, false);
            if (sessionStat == null) {
                return result;
            }

            for (int i = 0; i < sessionStat.length; i++) {
                result.add(CynPro.getServletSession(sessionStat[i]));
            }

        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletSessions", ex);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getServletSessions",
                    "CYND4079E", "ServerletSessions", ex);
        }
        return result;
    }

    /**
     * Sums the current value of each session manager's live-sessions range statistic. Managers at
     * 3 and 5 give 8. It relies on getServletSessions() always returning a set, and on CynPro's
     * results being ServletSession instances.
     */
    public int getLiveServletSessionCount() {
        Set sessions = getServletSessions();
        Iterator iter = sessions.iterator();
        int count = 0;
        while (iter.hasNext()) {
            ServletSession sess = (ServletSession) iter.next();

            CynRangeStat stat = sess.getLiveSessions();
            // A manager without a live-sessions statistic adds nothing.
            if (stat != null) {
                count += stat.getCurrent();
            }
        }

        return count;
    }

    /**
     * Gets ExecuteQueue count in the application server
     * @return long ExecuteQueue count, 0 on error.
     */
    public long getExecuteQueueCount() {

        // Number of ThreadPool MBean names for this process. The int count widens to long on
        // return.
        int count = 0;
        String type = "ThreadPool";
        try {
            Set set = getMBeanONames(type, true, false);

            if (set != null) {
                count = set.size();
            }
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getExecuteQueueCount",
                    exc);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getExecuteQueueCount",
                    "CYND4079E", "ExecuteQueueCount", exc);
        }
        return count;
    }

    /*
     * Gets the EJB module count deployed in the application server
     * @return long EJB module count, 0 on error.
     */
    public long getEJBCount() {
        // Counts EJBModule MBean names that carry this server's Server key.
        int count = 0;
        try {
            String type = "EJBModule";
            Set set = getMBeanONames(type, true, true);

            if (set != null) {
                count = set.size();
            }
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBCount", exc);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getEJBCount",
                    "CYND4079E", "EJBCount", exc);
        }

        return count;
    }

    /*
     * Gets the WebApplication module count deployed in the application server
     * @return long the Web Application module count, 0 on error.
     */
    public long getWebAppCount() {
        // Counts WebModule MBean names with the Server key. On failure the message logger is given
        // "WebModule" as the method name.
        int count = 0;

        try {
            String type = "WebModule";
            Set set = getMBeanONames(type, true, true);

            if (set != null) {
                count = set.size();
            }
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getWebAppCount", exc);
            MSG_LOGGER.message(LogLevel.ERROR, this, "WebModule",
                    "CYND4079E", "WebModule", exc);
        }

        return count;
    }

    /**
     * getExecuteQueues
     * @return Set of ExecuteQueueIMpl
     */
    public Set getExecuteQueues() {
        // Builds one execute queue per distinctly named ThreadPool Stats. Each queue is paired
        // with the pool-size map from the application server.
        HashSet result = new HashSet();

        try {
            String type = "ThreadPool";
            Stats[] threadStats = getMBeanData(type, false);
            if (threadStats == null) {
                return result;
            }

            // The cast requires ProbeSystem.getAppServer() to be a WASServer. Otherwise a
            // ClassCastException is thrown, caught below, and an empty set is returned.
            HashMap poolSizes = ((WASServer) ProbeSystem.getAppServer())
                    .getThreadPoolSizes();
            Vector poolname = new Vector();
            for (int i = 0; i < threadStats.length; i++) {
                // Stats names are tracked in poolname. When two Stats share a name, only the first
                // becomes a queue.
                if (!poolname.contains(threadStats[i].getName())) {
                    poolname.add(threadStats[i].getName());
                    CynPro.getExecuteQueue(threadStats[i], poolSizes);

                    result.add(CynPro.getExecuteQueue(threadStats[i],
                            poolSizes));

                }
            }

        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getExceuteQueues", ex);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getExecuteQueues",
                    "CYND4079E", "ExecuteQueues", ex);
        }
        return result;
    }

    /**
     * getApplications
     * @return empty Set for WS5.0
     */
    public Set getApplications() {
        // Always returns an empty Set
        HashSet result = new HashSet();

        return result;
    }

    /**
     * getEJBComponents.  Return Set of EJBComponentImpls for WebSphere 5.0
     * @return Set of EJBComponentImpls
     */
    public Set getEJBComponents() {
        // Collects entity, stateless, stateful and message-driven beans in that order. Each kind
        // is passed to CynPro with its own integer code. An exception stops the remaining kinds,
        // but components already added are still returned.
        HashSet result = new HashSet();
        try {
            // EntityBean
            Stats[] ejbStats = getMBeanData("EntityBean", true);
            if (ejbStats != null) {
                for (int i = 0; i < ejbStats.length; i++) {
                    result.add(CynPro.getEJBComponent(ejbStats[i],
                            1003));
                }
            }

            // StatelessSessionBean
            ejbStats = getMBeanData("StatelessSessionBean", true);
            if (ejbStats != null) {
                for (int i = 0; i < ejbStats.length; i++) {
                    result.add(CynPro.getEJBComponent(ejbStats[i],
                            1001));
                }
            }

            // StatefulSessionBean
            ejbStats = getMBeanData("StatefulSessionBean", true);
            if (ejbStats != null) {
                for (int i = 0; i < ejbStats.length; i++) {
                    result.add(CynPro.getEJBComponent(ejbStats[i],
                            1002));
                }
            }
            // message-driven
            ejbStats = getMBeanData("MessageDrivenBean", true);
            if (ejbStats != null) {
                for (int i = 0; i < ejbStats.length; i++) {
                    result.add(CynPro.getEJBComponent(ejbStats[i],
                            1004));
                }
            }

        } catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBComponents",
                    ignore);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getEJBComponents",
                    "CYND4079E", "EJBComponents", ignore);
        }
        return result;
    }

    /**
     * getWebAppComponents
     * @return Set of WebAppComponentImpls
     */
    public Set getWebAppComponents() {
        // Converts each WebModule Stats under this server into a WebAppComponent.
        HashSet result = new HashSet();
        try {

            // Set of WebAppComponentImpl for each WebModule
            Stats[] webStats = getMBeanData("WebModule", true);
            if (webStats == null) {
                return result;
            }
            for (int i = 0; i < webStats.length; i++) {
                result.add(CynPro.getWebAppComponent(webStats[i]));
            }

        } catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getWebAppComponents",
                    ignore);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getWebAppComponents",
                    "CYND4079E", "WebAppComponents", ignore);
        }
        return result;
    }

    /**
     * getPerfSummary
     * @param populateActivity
     * @return PerfSummaryImpl
     */
    public PerfSummary getPerfSummary(boolean populateActivity) {
        // Counters start at zero. When populateActivity is false, the EJB and servlet totals
        // therefore stay 0.
        PerfSummaryImpl summ = null;
        long totalMemory = 0;
        long freeMemory = 0;
        long ejbCount = 0;
        long servletCount = 0;
        ConnectionPoolInfo[] pools = null;

        try {
            // get the total memory
            totalMemory = Runtime.getRuntime().totalMemory();
            freeMemory = Runtime.getRuntime().freeMemory();

            // get connection pool info
            Set jdbcSet = getJDBCConnectionPools();
            Iterator jdbcIter = jdbcSet.iterator();
            // The array is sized to the set and filled in iteration order. Every element must
            // implement ConnectionPoolInfo, or the cast throws and the summary is null.
            pools = new ConnectionPoolInfo[jdbcSet.size()];
            for (int i = 0; jdbcIter.hasNext(); i++) {
                pools[i] = (ConnectionPoolInfo) jdbcIter.next();
            }

            if (populateActivity) {
                // get EJB count
                Set ejbComps = getEJBComponents();
                Iterator ejbIter = ejbComps.iterator();
                while (ejbIter.hasNext()) {
                    EJBComponentImpl ejbComp = (EJBComponentImpl) ejbIter.next();

                    CynCountStat ejbStat = ejbComp.getTotalMethodCalls();
                    if (ejbStat != null) {
                        // Adds each bean's total method calls. Beans with 10 and 32 calls give an
                        // ejbCount of 42, and beans without the statistic add nothing.
                        ejbCount += ejbStat.getCount();
                    }

                }

                // get Web Components
                Set webComps = getWebAppComponents();
                Iterator webIter = webComps.iterator();
                while (webIter.hasNext()) {
                    WebAppComponent webComp = (WebAppComponent) webIter.next();

                    Set webAppServlets = webComp.getServlets();
                    if (webAppServlets != null) {
                        Iterator lociter = webAppServlets.iterator();
                        while (lociter.hasNext()) {
                            // Servlets inside a web module are themselves read as WebAppComponent,
                            // and their total requests are summed into servletCount.
                            WebAppComponent servletStat = (WebAppComponent) lociter
                                    .next();

                            // got a good servlet, get the total requests
                            CynCountStat webStat = servletStat
                                    .getTotalRequests();
                            if (webStat != null) {
                                servletCount += webStat.getCount();
                            }
                        }
                    }
                }
            }

            // get cpu utilization
            double cpuUtilization = ProbeSystem.getPlatformCPU();

            // get current number of live servlet sessions
            int sessionCount = getLiveServletSessionCount();

            // get page out rate
            long pagingRate = com.welnomex.command.monitoring.PerfSummaryImpl.getPageRate();

            // get system properties
            Properties sysprop = com.welnomex.command.monitoring.PerfSummaryImpl.getProps();

            //Add jvm processor cpu time
            double jvmCPU = ProbeSystem.getAppServerCPU();

            // Reached only when every step above succeeded. Any exception leaves summ null.
            summ = new PerfSummaryImpl(totalMemory, freeMemory, ejbCount,
                    servletCount, pools, cpuUtilization, sessionCount,
                    pagingRate, jvmCPU, sysprop);
        } catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getPerfSummary", ignore);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getPerfSummary",
                    "CYND4079E", "PerfSummary", ignore);
        }
        return summ;
    }

    /**
     * getPerfSnapShot
     * @return PerfSnapShotImpl
     */
    public PerfSnapshot getPerfSnapShot() {
        // Assembles a snapshot from the JTA runtime, execute queues, per-EJB and per-servlet
        // execution counts, and a fresh performance summary.
        PerfSnapshotImpl result = null;
        try {
            ExecutionCount[] webExecCount = null;
            ExecutionCount[] ejbExecCount = null;
            double cpuUtil = 0;

            // get JTARuntime
            JTARuntime jtaRuntime = getJTARuntime();

            // get executeQueues
            Set executeQueues = getExecuteQueues();

            Set ejbComps = getEJBComponents();
            Iterator ejbIter = ejbComps.iterator();
            // Sized to the component count, since each EJB gives at most one entry.
            ArrayList ejbExecCountArr = new ArrayList(ejbComps.size());

            while (ejbIter.hasNext()) {
                EJBComponentImpl ejbComp = (EJBComponentImpl) ejbIter.next();

                CynCountStat ejbStat = ejbComp.getTotalMethodCalls();
                if (ejbStat != null) {
                    ExecutionCountImpl temp = new ExecutionCountImpl(ejbComp
                            .getName(), ejbStat.getCount());
                    ejbExecCountArr.add(temp);
                }

            }
            // When no EJB reported method calls, ejbExecCount stays null rather than an empty
            // array.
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
                    Iterator lociter = webAppServlets.iterator();
                    while (lociter.hasNext()) {
                        WebAppComponent servletStat = (WebAppComponent) lociter
                                .next();
                        CynCountStat webStat = servletStat.getTotalRequests();
                        if (webStat != null) {
                            long count = webStat.getCount();

                            // Each entry is named module name, "#", then servlet name. Module
                            // "shop" with servlet "Cart" gives "shop#Cart".
                            ExecutionCountImpl temp = new ExecutionCountImpl(
                                    webComp.getName() + "#" + servletStat.getName(),
                                    count);
                            webExecCountArr.add(temp);
                        }
                    }
                }
            }
            // As with EJBs, no servlet counts leaves webExecCount null.
            if (webExecCountArr.size() > 0) {
                webExecCount = new ExecutionCount[webExecCountArr.size()];
                webExecCountArr.toArray(webExecCount);
            }
            // get cpu utilization
            cpuUtil = ProbeSystem.getAppServerCPU();

            // Requesting activity makes the summary read the EJB and web components again. If the
            // summary came back null, the next dereference throws and the catch below leaves
            // result null.
            PerfSummary perfSum = getPerfSummary(true);
            result = new PerfSnapshotImpl(perfSum.getTotalMemory(), perfSum
                    .getFreeMemory(), perfSum.getTotalEJBExecutionCount(),
                    perfSum.getTotalServletExecutionCount(), perfSum
                    .getConnectionPools(), cpuUtil, webExecCount, ejbExecCount,
                    jtaRuntime, executeQueues, perfSum.getJVMCPUTime());
        } catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getPerfSnapShot", ignore);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getPerfSnapShot",
                    "CYND4079E", "PerfSnapShot", ignore);
        }
        return result;
    }

    /*
     * Returns a String containing a thread dump.  Returns null for WebSphere
     * 5.0
     * @return String containing threads for thread dump.  Returns null for
     *         WebSphere 5.0
     */
    public String getThreadDump() {
        return null;
    }

    /*
     * Returns a List containing stack elements for the thread name.  Returns
     * null for WebSphere 5.0
     * @return List of stack elements.  null for
     *         WebSphere 5.0
     */
    public ArrayList getStackTrace(String groupName, String threadName) {
        return null;
    }

    /**
     * Gathers MBean names for all four bean kinds in one application, using Application, node,
     * Server and process keys. It then reads their statistics with "EJB" as the type string. null
     * is returned on failure or when nothing matched.
     */
    private Stats[] getEJBStatsBasedOnApplication(String appName) {
        String[] beanTypes = {
            "EntityBean", "StatelessSessionBean", "StatefulSessionBean",
            "MessageDrivenBean"
        };

        Set sList;
        HashSet ejbONames = new HashSet();
        Stats[] result = null;

        try {
            // Each kind is queried separately. The names are unioned into one set, so a name
            // matched twice counts once.
            for (int k = 0; k < beanTypes.length; k++) {
                String beanQuery =
                        "WebSphere:Application=" + appName
                        + ",type=" + beanTypes[k]
                        + ",node=" + nodeName_
                        + ",Server=" + appServerName_
                        + ",process=" + processName_
                        + ",*";

                sList = getMBeanONamesBasedOnQuery(beanQuery);
                if (sList != null && sList.size() > 0) {
                    ejbONames.addAll(sList);
                }
            }

            result = getStatsBasedOnObjNames(ejbONames, "EJB");

        } catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getEJBStatsBasedOnApplication", ignore);
        }
        return result;
    }

    /**
     * Same approach as the EJB variant, for Servlet MBeans of one application.
     */
    private Stats[] getServletStatsBasedOnApplication(String appName) {
        String type = "Servlet";
        Set sList;
        HashSet servONames = new HashSet();
        Stats[] result = null;

        try {
            String servletQuery =
                    "WebSphere:Application=" + appName
                    + ",type=" + type
                    + ",node=" + nodeName_
                    + ",Server=" + appServerName_
                    + ",process=" + processName_
                    + ",*";

            sList = getMBeanONamesBasedOnQuery(servletQuery);
            if (sList != null && sList.size() > 0) {
                servONames.addAll(sList);
            }

            result = getStatsBasedOnObjNames(servONames, type);
        } catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getServletStatsBasedOnApplication", ignore);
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
     * First JVM Stats for this process, or null when none was found.
     */
    private Stats getJVMRuntimeData() {
        Stats[] jvmStats = getMBeanData("JVM", false);

        if (jvmStats != null && jvmStats.length > 0) {
            return jvmStats[0];
        }

        return null;
    }

    /**
     * Reads SystemMetrics for this process. For a managed process with no local metrics, it
     * queries the node agent on the same node through the cell-level lookup.
     */
    private Stats getSystemData() {
        Stats[] sysStats = getMBeanData("SystemMetrics", false);

        // managed processes get system metrics from the node agent
        if (sysStats == null && processType_.equalsIgnoreCase(
                "ManagedProcess")) {
            String query = "WebSphere:type=SystemMetrics,process=nodeagent,node="
                    + nodeName_ + ",*";

            sysStats = getMBeanDataBasedOnQueryCell(query);
        }

        // Only the first Stats is returned, whichever query produced it.
        if (sysStats != null && sysStats.length > 0) {
            return sysStats[0];
        }

        return null;
    }

    private void logMessage(String msg) {
    }

    private void logMessage(Exception exc) {
    }

    /**
     * Uses AdminService to get PMI data
     * @param type
     * @return
     */
    private Stats[] getMBeanData(String type, boolean includeServer) {
        Stats[] result = null;
        result = getMBeanData(new String[] {
            type
        }, includeServer);

        return result;
    }

    /**
     * Lazily initializes, then unions the MBean names for every type. Stats are read only when
     * some name matched. null is returned for a null or empty types array, no matches, or a
     * failure.
     */
    private Stats[] getMBeanData(String[] types, boolean includeServer) {

        Stats[] result = null;

        // Whether initialization succeeded is not checked here. When it failed, the name queries
        // run with whatever fields are set, and any exception is logged below.
        if (!isInitialized_) {
            initialize();
        }

        if (types != null && types.length > 0) {
            String type = null;
            try {
                Set sList = new HashSet();
                Set objNames = new HashSet();

                for (int z = 0; z < types.length; z++) {
                    type = types[z];
                    Set objName1 = getMBeanONames(types[z], true, includeServer);
                    if (objName1 != null) {
                        objNames.addAll(objName1);
                    }
                }

                // After the loop, type holds the last element of types. That value is what
                // getStatsBasedOnObjNames receives as its query.
                result = getStatsBasedOnObjNames(objNames, type);
            } catch (Exception ex) {
                TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanData", ex);
            }

            return result;
        }
        return null;
    }

    /**
     * Unlike getMBeanData, this returns null when initialization still fails after a retry. The
     * query string itself is passed on, so its text decides which branch getStatsBasedOnObjNames
     * takes.
     */
    private Stats[] getMBeanDataBasedOnQuery(String query) {
        Stats[] result = null;

        if (!isInitialized_) {
            initialize();
            if (!isInitialized_) {
                return null;
            }
        }

        try {
            Set objNames = getMBeanONamesBasedOnQuery(query);

            if (objNames != null) {
                result = getStatsBasedOnObjNames(objNames, query);
            }
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getMBeanDataBasedOnQuery", ex);
        }
        return result;
    }

    // query for process type=nodeagent
    private Stats[] getMBeanDataBasedOnQueryCell(String query) {
        Stats[] result = null;

        if (!isInitialized_) {
            initialize();
            if (!isInitialized_) {
                return null;
            }
        }

        try {
            Set objNames = getMBeanONamesBasedOnQueryCell(query);

            if (objNames != null) {
                result = getStatsBasedOnObjNames(objNames, query);
            }
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getMBeanDataBasedOnQueryCell", ex);
        }
        return result;
    }

    /**
     * get Stats based on the passed in Set of objectNames
     * @param objNames
     * @param query
     * @return
     */
    private Stats[] getStatsBasedOnObjNames(Set objNames, String query) {
        Stats[] result = null;

        if (objNames != null && objNames.size() > 0) {
            try {
                HashSet mbeanDesc = new HashSet();

                if (objNames != null) {
                    for (Iterator iter = objNames.iterator(); iter.hasNext(); ) {
                        ObjectName obj = (ObjectName) iter.next();
                        mbeanDesc.add(new MBeanStatDescriptor(obj));
                    }
                }
                // Descriptors are built from each matched name and gathered into an array. The
                // fetch below is driven by the query string and the node and server names.
                MBeanStatDescriptor mbsd[] = new MBeanStatDescriptor[mbeanDesc
                        .size()];

                mbeanDesc.toArray(mbsd);

                // The getSystemData fallback query
                // "WebSphere:type=SystemMetrics,process=nodeagent,node=N1,*" contains
                // "type=SystemMetrics". For a managed process it goes to the node agent here.
                // getMBeanData("SystemMetrics") passes just "SystemMetrics", so it takes the else
                // branch.
                if (query.indexOf("type=SystemMetrics") != -1 && processType_
                        .equalsIgnoreCase("ManagedProcess")) {
                    // nodeagent is always the processname for type=SystemMetrics
                    result = jmx_.getMBeanStatsByTypeCell("SystemMetrics",
                            "nodeagent", nodeName_, false);
                } else {
                    result = jmx_.getMBeanStatsByType(query, appServerName_,
                            nodeName_, false);
                }

            } catch (Exception ex) {
                TRC_LOGGER.exception(LogLevel.ERROR, this,
                        "getStatsBasedOnObjNames", ex);
            }

            return result;
        }
        return null;
    }

    /**
     * Starts the recursive dump with no indentation.
     */
    private void processStats(Stats stat) {
        processStats(stat, "");
    }

    /**
     * Writes each statistic of a Stats tree through logMessage, then recurses into its sub-stats.
     * A null Stats ends that branch.
     */
    private void processStats(Stats stat, String indent) {
        if (stat == null) {
            return;
        }

        String name = stat.getName();
        Statistic[] allData = stat.getStatistics();

        // The cast needs the runtime array to be the PMI Statistic array type, or a
        // ClassCastException is thrown.
        com.ibm.websphere.pmi.stat.Statistic[] dataMembers =
                (com.ibm.websphere.pmi.stat.Statistic[]) allData;
        if (dataMembers != null) {
            for (int i = 0; i < dataMembers.length; i++) {
                logMessage(indent + "    "
                        + "data name=" + dataMembers[i].getName()
                        + ", description=" + PmiClient.getNLSValue(
                        dataMembers[i].getDescription())
                        + ", unit=" + PmiClient
                        .getNLSValue(dataMembers[i].getUnit())
                        + ", startTime=" + dataMembers[i].getStartTime()
                        + ", lastSampleTime="
                        + dataMembers[i].getLastSampleTime());

                // The data-info type code decides the cast. Type 2 is read as a count statistic, 4
                // as a time statistic and 5 as a range statistic. Any other type, or missing data
                // info, logs only the common fields.
                if (dataMembers[i].getDataInfo() != null && dataMembers[i]
                        .getDataInfo().getType() == 2) {
                    logMessage(", count="
                            + ((CountStatisticImpl) dataMembers[i]).getCount());
                } else if (dataMembers[i].getDataInfo() != null && dataMembers[
                        i]
                        .getDataInfo().getType() == 4) {
                    TimeStatisticImpl data = (TimeStatisticImpl) dataMembers[i];
                    logMessage(", count=" + data.getCount()
                            + ", total=" + data.getTotal()
                            + ", mean=" + data.getMean()
                            + ", min=" + data.getMin()
                            + ", max=" + data.getMax());
                } else if (dataMembers[i].getDataInfo() != null && dataMembers[
                        i]
                        .getDataInfo().getType() == 5) {
                    RangeStatisticImpl data = (RangeStatisticImpl) dataMembers[
                            i];
                    logMessage(", current=" + data.getCurrent()
                            + ", lowWaterMark=" + data.getLowWaterMark()
                            + ", highWaterMark=" + data.getHighWaterMark()
                            + ", integral=" + data.getIntegral()
                            + ", avg=" + data.getMean());
                }
            }
        }

        // Each level adds four spaces to the indent. A statistic two levels down is written after
        // twelve spaces: eight from the indent and four more before "data name".
        Stats[] substats = (Stats[]) stat.getSubStats();
        if (substats != null && substats.length != 0) {
            for (int i = 0; i < substats.length; i++) {
                processStats(substats[i], indent + "    ");
            }
        }

    }

    /**
     * Builds the name-keyed server query, in the same shape initialize() uses to find the server
     * MBean.
     */
    private String getQuery(String type) {

        String query = "WebSphere:name=" + appServerName_
                + ",type=" + type
                + ",node=" + nodeName_
                + ",process=" + processName_
                + ",*";

        return query;
    }

    /**
     * Builds a type query for this process and returns the matching ObjectNames. Unlike the facade
     * getters, failures propagate to the caller. ThreadPool on node N1 and process server1 without
     * the server key gives "WebSphere:type=ThreadPool,node=N1,process=server1,*".
     */
    public Set getMBeanONames(String type, boolean doquery, boolean includeServer)
            throws MalformedObjectNameException, ConnectorException {
        Set result = null;
        String query = null;
        // With includeServer, the Server= key limits matches to MBeans registered under this
        // application server.
        if (includeServer) {
            query = "WebSphere:type=" + type
                    + ",node=" + nodeName_
                    + ",Server=" + appServerName_
                    + ",process=" + processName_
                    + ",*";
        }
        else {
            query = "WebSphere:type=" + type
                    + ",node=" + nodeName_
                    + ",process=" + processName_
                    + ",*";
        }

        result = getMBeanONamesBasedOnQuery(query);

        return result;
    }

    /**
     * Initialization is attempted first, so jmx_ is usually set before the query. The result is
     * whatever the delegate's queryNames returns, which may be null.
     */
    private Set getMBeanONamesBasedOnQuery(String query)
            throws MalformedObjectNameException, ConnectorException {
        if (!isInitialized_) {
            initialize();
        }

        Set result = null;

        result = jmx_.queryNames(new ObjectName(query), null);

        return result;
    }

    /**
     * Same as getMBeanONamesBasedOnQuery, but it uses the delegate's cell-level name query.
     */
    private Set getMBeanONamesBasedOnQueryCell(String query)
            throws MalformedObjectNameException, ConnectorException {
        if (!isInitialized_) {
            initialize();
        }

        Set result = null;

        result = jmx_.queryNamesCell(new ObjectName(query), null);

        return result;
    }

    /**
     * Calls each public getter in turn and passes the results to testSet or testObj, which report
     * through logMessage.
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
     * Reflectively calls every public, zero-argument method whose name starts with "get" and that
     * is declared directly on the object's runtime class. Inherited methods are not included. A
     * null object throws inside the try and is caught.
     */
    private void testObj(Object obj) {
        logMessage(" ============= new testObj =============");

        try {

            Class myClass = obj.getClass();
            // Keeps the simple class name. For "a.b.ServerRuntimeImpl" the last dot gives
            // "ServerRuntimeImpl". A name with no dot gives index -1, and substring(0) keeps it
            // whole.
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
                    // invoke every public no-arg getter
                    if (Modifier.isPublic(modifier) && methName.startsWith("get")
                            && len
                            == 0) {
                        logMessage("               invoking meth: "
                                + className + "." + methName);
                        // Passing null as the argument array invokes the method with no arguments.
                        logMessage("               returned value: "
                                + meth.invoke(obj, null));
                    }
                }
            }

        } catch (Exception ex) {
            logMessage("Exception test(Object)");
            logMessage(ex);
        }

    }

    private void testSet(Set set) {
        logMessage(" ============= new testSet =============");
        // There is no null check or catch here, so a null set throws to the caller.
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            Object temp = iter.next();
            testObj(temp);
        }
    }

    /**
     * Gets the singleton and runs test(). Initialization happens lazily on the first data lookup.
     */
    public static void main(String[] args) {

        MonitoringAdapter pAgent = getInstance();

        pAgent.test();
    }
}
