/*
 * Adapts WebSphere JMX and PMI statistics to the MonitoringFacade interface. Each data getter
 * builds a JMX ObjectName pattern from the node, server and process names, queries matching MBeans
 * through JMXDelegate, fetches PMI Stats for them, and hands each Stats to CynPro to build the
 * result objects. Connection state is resolved lazily by initialize(), which the query helpers
 * call before issuing a query, and setStatLevel does nothing until some earlier call has completed
 * that step. Most getters log failures through ProbeLogger and return null, zero or an empty set
 * instead of throwing. The summary and snapshot methods combine the other getters, and main() runs
 * a reflective self-test over their results.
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
import com.ibm.websphere.management.AdminClient;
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
 * One shared instance serves all callers. Implementing PmiConstants gives the class the PMI
 * constant names without qualification.
 */
public class MonitoringAdapter implements PmiConstants,
    MonitoringFacade
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n\n" + 
      "(C) Copyright IBM Corp. 2005 2006 All Rights Reserved.\n\n" + 
      "US Government Users Restricted Rights - Use, duplication or\n" + 
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  public static final String ID = "@(#)58   1.4.1.1   ppe.probe/src/java/com/welnomex/ws5/monitoring/MonitoringAdapter.java, am_ppe.probe, claret, 20060911194700 4/20/06 01:32:24";
  public static final String MAINT = "@(#) PK23162";

  // WAS PROPERTIES
  private String appServerName_ = null;
  private String connectorType_ = "RMI";
  /**
   * Used as the node= key in every MBean query; initialize() fills it from
   * ProbeSystem.getAdminServerName().
   */
  private String nodeName_ = null;
  private String processName_ = null;
  private String processType_ = null;
  private String rmiConnPort_ = null;
  private String version_ = "WAS50";
  /**
   * Becomes true only after the server MBean has been found, so a failed or partial initialize()
   * is retried on the next query.
   */
  private boolean isInitialized_ = false;
  /**
   * When true, every fetched Stats tree is dumped to standard output by processStats.
   */
  private boolean debug_ = false;

  /**
   * ObjectName of this server's Server MBean; setStatLevel builds its level spec on it.
   */
  private ObjectName serverOName_ = null;
  /**
   * These handles come from JMXDelegate in initialize(); jmx_ performs every query and stats call.
   */
  private AdminClient adminClient_ = null;
  private PmiClient pmiClnt_ = null;
  private JMXDelegate jmx_ = null;

  /**
   * Created eagerly at class initialization, so getInstance normally finds it already set.
   */
  private static MonitoringAdapter instance_ = new MonitoringAdapter();

  private MonitoringAdapter()
  {
  }

  /**
   * Uses a double-checked pattern that locks on the Class object, which classForName resolves once
   * and caches in monitoringAdapterClass. Because instance_ is assigned when the class loads, the
   * locked branch only runs if instance_ is null at that point.
   */
  public static MonitoringAdapter getInstance()
  {
    if (instance_ == null)
    {
      synchronized (monitoringAdapterClass == null ? monitoringAdapterClass = classForName("com.welnomex.ws5.monitoring.MonitoringAdapter")
          : monitoringAdapterClass)
      {
        if (instance_ == null)
        {
          instance_ = new MonitoringAdapter();
        }
      }
    }

    return instance_;
  }

  /**
   * Synchronized and idempotent once it succeeds. It reads the process, node and server names and
   * the client handles, then looks up the Server MBean. An exception is logged and leaves
   * isInitialized_ false, so the next query attempts the whole setup again.
   */
  private synchronized void initialize()
  {
    if (isInitialized_)
    {
      return;
    }

    try
    {
      jmx_ = JMXDelegate.getInstance();
      processName_ = jmx_.getProcessName();
      processType_ = jmx_.getProcessType();
      adminClient_ = jmx_.getAdminClient();
      pmiClnt_ = jmx_.getPMIClient();
      nodeName_ = ProbeSystem.getAdminServerName();
      appServerName_ = ProbeSystem.getAppServerName();
      // Boolean.valueOf ignores case, so "TRUE" also turns debug output on; any other value leaves
      // it off.
      debug_ = Boolean.valueOf(System.getProperty("am.jmxstat.debug", "false")).booleanValue();

      // Strip any parenthesized suffix from the server name
      int index = appServerName_.indexOf("(");
      // For example, "server1(x)" becomes "server1", which is the form the name= and Server= query
      // keys need.
      if (index != -1)
      {
        appServerName_ = appServerName_.substring(0, index);
      }
      // Returning here leaves isInitialized_ false, so a later call retries once JMXDelegate can
      // supply both clients.
      if (adminClient_ == null || pmiClnt_ == null) { return; }
      // The trailing "*" makes this a pattern, so the Server MBean matches even though it carries
      // more keys than the ones listed.
      String query = "WebSphere:name=" + appServerName_ + ",type=Server,node=" + nodeName_ + ",process=" + processName_ + ",*";
      Set sList = jmx_.queryNames(new ObjectName(query), null);
      if (sList != null && sList.size() > 0)
      {
        // If the pattern matches several MBeans, whichever one the set's iterator yields first is
        // used.
        serverOName_ = (ObjectName) sList.iterator().next();
        isInitialized_ = true;
      }
    }
    catch (Exception exc)
    {
      logErrMessage(exc);
    }
  }

  /**
   * Has no effect before initialization, because serverOName_ would still be null. An argument of
   * -1 is replaced by 7 before the spec is built, and any other value is passed through unchanged.
   */
  public void setStatLevel(int level)
  {
    if (!isInitialized_) { return; }
    if (level == -1)
    {
      level = 7;
    }
    try
    {
      // The spec targets the Server MBean with a null stat descriptor; JMXDelegate applies it for
      // this node and server.
      MBeanLevelSpec spec = new MBeanLevelSpec(serverOName_, null, level);
      jmx_.setStatLevel(nodeName_, appServerName_, spec, true);
      logDebugMessage("After setStatLevel on server MBean \n");
    }
    catch (Exception ex)
    {
      logErrMessage(ex);
    }
  }

  public ClusterRuntime getClusterRuntime()
  {
    // No Platform implementation for this
    return null;
  }

  public JMSRuntime getJMSRuntime()
  {
    // No Platform implementation for this
    return null;
  }

  /**
   * Returns null only when both the JVM and the SystemMetrics lookups come back empty. If just one
   * is missing, CynPro receives a null for that side. The result variable is never assigned, so an
   * exception also yields null.
   */
  public ServerRuntime getServerRuntime()
  {
    ServerRuntimeImpl result = null;
    try
    {
      Stats jvmStat = getJVMRuntimeData();
      Stats sysStat = getSystemData();
      if (jvmStat == null && sysStat == null) { return null; }
      return CynPro.getServerRuntime(sysStat, jvmStat);
    }
    catch (Exception exc)
    {
      logErrMessage("Exception occured" + " when getting ServerRuntime");
      logErrMessage(exc);
    }
    return result;
  }

  /**
   * Returns the same set as getConnectorConnections.
   */
  public Set getConnectorConnectionPools()
  {
    return getConnectorConnections();
  }

  /**
   * Queries J2CResourceAdapter MBeans scoped to this server and merges the connector entries of
   * every adapter into one set. Entries that are equal collapse to one. An exception keeps
   * whatever was merged before it.
   */
  public Set getConnectorConnections()
  {
    HashSet result = new HashSet();
    try
    {
      Stats[] jmsStat = getMBeanData("J2CResourceAdapter", true);
      if (jmsStat == null) { return result; }

      for (int i = 0; i < jmsStat.length; i++)
      {
        HashSet conns = CynPro.getConnector(jmsStat[i]).getConnectors();
        if (conns != null)
        {
          result.addAll(conns);
        }
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from getConnectorData ");
      logErrMessage(ex);
    }

    return result;
  }

  /**
   * The "JDBCProvider" type makes getStatsBasedOnObjNames use jmx_.getStatsDS instead of getStats.
   * The data sources of every provider are merged into one set, and a failure returns what was
   * gathered so far.
   */
  public Set getJDBCConnectionPools()
  {
    HashSet result = new HashSet();
    try
    {
      Stats[] jdbcStat = getMBeanData("JDBCProvider", true);
      logDebugMessage("getJDBCConnectionPools() called");
      if (jdbcStat == null)
      {
        logDebugMessage("no JDBCProvider return from getMBeanData");
        return result;
      }
      logDebugMessage("getJDBCConnectionPools() : jdbcStat is not null of size " + jdbcStat.length);

      for (int i = 0; i < jdbcStat.length; i++)
      {
        HashSet dsrs = CynPro.getJDBCConnectionPool(jdbcStat[i]).getDataSources();
        if (dsrs != null)
        {
          result.addAll(dsrs);
        }
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from getJDBCData ");
      logErrMessage(ex.getMessage() + " " + ex);
      ex.printStackTrace();
    }

    return result;
  }

  /**
   * TransactionService is queried without the Server= key. Only the first Stats returned is
   * converted, so any further matches are ignored.
   */
  public JTARuntime getJTARuntime()
  {
    com.welnomex.ws50.monitoring.JTARuntime result = null;
    try
    {
      Stats[] jtaStat = getMBeanData("TransactionService", false);
      logDebugMessage("getJTARuntime() called");
      if (jtaStat == null || jtaStat.length <= 0)
      {
        logDebugMessage("no JTA return from getJTARuntime");
        return result;
      }
      result = CynPro.getJTARuntime(jtaStat[0]);
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from getJTARuntime");
      logErrMessage(ex);
    }
    return result;
  }

  public Set getJTARuntimes()
  {
    return null;
  }

  /**
   * As with JTA, only the first ORB Stats is converted; a null or empty result gives null.
   */
  public com.welnomex.command.monitoring.ORBData getORBData()
  {
    com.welnomex.ws50.monitoring.ORBData result = null;
    try
    {

      Stats[] orbStat = getMBeanData("ORB", false);
      logDebugMessage("getORBData() called");
      if (orbStat == null || orbStat.length <= 0)
      {
        result = null;
        logDebugMessage("no ORB return from getORBData ");
      }
      else
      {
        result = CynPro.getORBData(orbStat[0]);
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from getJTARuntime ");
      logErrMessage(ex);
    }

    return result;
  }

  /**
   * SessionManager MBeans are queried without the Server= key, and each Stats becomes one
   * ServletSession entry.
   */
  public Set getServletSessions()
  {
    HashSet result = new HashSet();
    try
    {
      Stats[] sessionStat = getMBeanData("SessionManager", false);
      logDebugMessage("getServletSessions() called");
      if (sessionStat == null)
      {
        logDebugMessage("no sessionStat return from SessionManager");
        return result;
      }
      logDebugMessage("getServletSessions() : sessionStat is not null of size " + sessionStat.length);

      for (int i = 0; i < sessionStat.length; i++)
      {
        result.add(CynPro.getServletSession(sessionStat[i]));
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from getServletSessions");
      logErrMessage(ex);
    }

    return result;
  }

  /**
   * Counts matching SessionManager MBean names without fetching their statistics. An exception
   * leaves the count at 0.
   */
  public int getServletSessionCount()
  {
    int count = 0;
    try
    {
      Set set = this.getMBeanONames("SessionManager", true, false);
      if (set != null)
      {
        count = set.size();
      }
    }
    catch (Exception exc)
    {
      logErrMessage("Exception from getServletSessions");
      logErrMessage(exc);
    }
    logDebugMessage("Servlet Session count: " + count);
    return count;
  }

  /**
   * Sums the current value of each session manager's live-sessions range statistic. For example,
   * managers at 3 and 5 give 8. getServletSessions returns a set even on failure, so the loop
   * needs no null check, and managers without the statistic add nothing.
   */
  public int getLiveServletSessionCount()
  {
    Set sessions = getServletSessions();
    Iterator iter = sessions.iterator();
    int count = 0;
    while (iter.hasNext())
    {
      ServletSession sess = (ServletSession) iter.next();
      CynRangeStat stat = sess.getLiveSessions();
      if (stat != null)
      {
        count += stat.getCurrent();
      }
    }
    logDebugMessage("Live Servlet Session count: " + count);
    return count;
  }

  /**
   * Counts ThreadPool MBean names, not their statistics, so it equals the number of matching pool
   * MBeans.
   */
  public long getExecuteQueueCount()
  {
    long count = 0;
    try
    {
      Set set = this.getMBeanONames("ThreadPool", true, false);
      if (set != null)
      {
        count = set.size();
      }
    }
    catch (Exception exc)
    {
      logErrMessage(exc);
    }
    logDebugMessage("ThreadPool count: " + count);
    return count;
  }

  /**
   * EJBModule names are counted with the Server= key included, so only modules of this server are
   * counted.
   */
  public long getEJBCount()
  {
    long count = 0;
    try
    {
      Set set = this.getMBeanONames("EJBModule", true, true);
      if (set != null)
      {
        count = set.size();
      }

    }
    catch (Exception exc)
    {
      logErrMessage(exc);
    }
    logDebugMessage("EJB count: " + count);
    return count;
  }

  /**
   * Counts WebModule names scoped to this server, in the same way as getEJBCount.
   */
  public long getWebAppCount()
  {
    long count = 0;
    try
    {
      Set set = this.getMBeanONames("WebModule", true, true);
      if (set != null)
      {
        count = set.size();
      }
    }
    catch (Exception exc)
    {
      logErrMessage(exc);
    }
    logDebugMessage("WebModule count: " + count);
    return count;
  }

  /**
   * Builds one execute-queue entry per distinct Stats name, using the pool sizes held by the
   * WASServer. When two Stats share the name "WebContainer", only the first is converted. If
   * getAppServer does not return a WASServer, the cast throws, the error is logged, and the set is
   * returned empty.
   */
  public Set getExecuteQueues()
  {
    HashSet result = new HashSet();
    try
    {
      Stats[] threadStats = getMBeanData("ThreadPool", false);
      if (threadStats == null) { return result; }

      WASServer server_ = (WASServer) ProbeSystem.getAppServer();

      HashMap poolSizes = server_.getThreadPoolSizes();

      Vector poolname = new Vector();

      for (int i = 0; i < threadStats.length; i++)
      {
        // The Vector records names already handled; contains() compares with equals, so duplicates
        // are detected by name.
        if (!poolname.contains(threadStats[i].getName()))
        {
          poolname.add(threadStats[i].getName());
          CynPro.getExecuteQueue(threadStats[i], poolSizes);
          result.add(CynPro.getExecuteQueue(threadStats[i], poolSizes));
        }
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from getExecuteQueues ");
      logErrMessage(ex);
    }

    return result;
  }

  /**
   * Returns an empty set, never null.
   */
  public Set getApplications()
  {
    return new HashSet();
  }

  /**
   * Collects all four bean kinds into one set. Each MBean type name is paired with the numeric
   * type code that CynPro receives for its beans.
   */
  public Set getEJBComponents()
  {
    HashSet result = new HashSet();
    getEJBComponent("EntityBean", 1003, result);
    getEJBComponent("StatelessSessionBean", 1001, result);
    getEJBComponent("StatefulSessionBean", 1002, result);
    getEJBComponent("MessageDrivenBean", 1004, result);
    return result;
  }

  /**
   * Adds into the caller's set instead of returning a new one. A failure for one bean type is
   * logged, and the remaining types passed by getEJBComponents still run.
   */
  private void getEJBComponent(String beanName, int beanType, HashSet result)
  {
    try
    {
      Stats[] ejbStats = getMBeanData(beanName, true);
      if (ejbStats == null) { return; }

      for (int i = 0; i < ejbStats.length; i++)
      {

        result.add(CynPro.getEJBComponent(ejbStats[i], beanType));
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from get getEJBComponents");
      logErrMessage(ex);
    }
  }

  /**
   * Converts each WebModule Stats of this server. On an exception, the modules converted before
   * the failure are still returned.
   */
  public Set getWebAppComponents()
  {
    HashSet result = new HashSet();
    try
    {
      Stats[] webStats = getMBeanData("WebModule", true);
      if (webStats == null) { return result; }

      for (int i = 0; i < webStats.length; i++)
      {
        result.add(CynPro.getWebAppComponent(webStats[i]));
      }
    }
    catch (Exception ignore)
    {
      logErrMessage("Exception from get getWebAppComponents");
      logErrMessage(ignore);
    }

    logDebugMessage("WebAppComponents.size: " + result.size());
    return result;
  }

  /**
   * Memory figures describe the JVM running this code, read through Runtime. EJB and servlet
   * totals stay 0 unless populateActivity is true. CPU, live-session count, paging rate and system
   * properties are gathered in every case. Any exception discards everything and returns null.
   */
  public PerfSummary getPerfSummary(boolean populateActivity)
  {
    PerfSummaryImpl summ = null;

    long totalMemory = 0;
    long freeMemory = 0;
    long ejbCount = 0;
    long servletCount = 0;
    ConnectionPoolInfo[] pools = null;

    try
    {
      totalMemory = Runtime.getRuntime().totalMemory();
      freeMemory = Runtime.getRuntime().freeMemory();

      Set jdbcSet = getJDBCConnectionPools();
      // The array is sized from the set and then filled in iterator order, so each slot is filled
      // exactly once.
      pools = new ConnectionPoolInfo[jdbcSet.size()];

      Iterator jdbcIter = jdbcSet.iterator();

      int i = 0;
      while (jdbcIter.hasNext())
      {
        pools[i] = (ConnectionPoolInfo) jdbcIter.next();
        i++;
      }

      if (populateActivity)
      {
        Set ejbComps = getEJBComponents();
        Iterator ejbIter = ejbComps.iterator();

        EJBComponentImpl ejbComp = null;
        CynCountStat ejbStat = null;
        WebAppComponent webComp = null;
        WebAppComponent servletStat = null;

        // Adds up each bean's total method calls; beans without that statistic add nothing.
        while (ejbIter.hasNext())
        {
          ejbComp = (EJBComponentImpl) ejbIter.next();
          ejbStat = ejbComp.getTotalMethodCalls();
          if (ejbStat != null)
          {
            ejbCount += ejbStat.getCount();
          }
        }

        Set webComps = getWebAppComponents();
        Iterator webIter = webComps.iterator();

        // getServlets yields WebAppComponent entries, one per servlet, and their total requests
        // are summed across all modules.
        while (webIter.hasNext())
        {
          webComp = (WebAppComponent) webIter.next();

          Set webAppServlets = webComp.getServlets();
          if (webAppServlets != null)
          {
            Iterator lociter = webAppServlets.iterator();
            CynCountStat webStat = null;
            while (lociter.hasNext())
            {
              servletStat = (WebAppComponent) lociter.next();
              webStat = servletStat.getTotalRequests();
              if (webStat != null)
              {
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
    }
    catch (Exception ignore)
    {
      logErrMessage("Exception from get getPerfSummary");
      logErrMessage(ignore);
    }

    return summ;
  }

  /**
   * Builds per-EJB and per-servlet execution counts alongside the JTA runtime and execute queues.
   * Memory, pools, totals and JVM CPU come from getPerfSummary(true), which queries the EJB and
   * web components a second time. Either count array stays null when no entries carry the needed
   * statistic.
   */
  public PerfSnapshot getPerfSnapShot()
  {
    PerfSnapshotImpl result = null;

    try
    {
      ExecutionCount[] webExecCount = null;
      ExecutionCount[] ejbExecCount = null;

      JTARuntime jtaRuntime = getJTARuntime();
      Set executeQueues = getExecuteQueues();

      Set ejbComps = getEJBComponents();
      Iterator ejbIter = ejbComps.iterator();
      ArrayList ejbExecCountArr = new ArrayList(ejbComps.size());

      // EJB
      EJBComponentImpl ejbComp = null;
      CynCountStat ejbStat = null;
      while (ejbIter.hasNext())
      {
        ejbComp = (EJBComponentImpl) ejbIter.next();
        ejbStat = ejbComp.getTotalMethodCalls();
        if (ejbStat != null)
        {
          // Only beans that expose a total-method-calls statistic produce an entry; the entry
          // pairs the bean name with that count.
          ExecutionCountImpl temp = new ExecutionCountImpl(ejbComp.getName(), ejbStat.getCount());
          ejbExecCountArr.add(temp);
        }
      }
      if (ejbExecCountArr.size() > 0)
      {
        ejbExecCount = new ExecutionCountImpl[ejbExecCountArr.size()];
        ejbExecCountArr.toArray(ejbExecCount);
      }

      // WEB
      Set webComps = getWebAppComponents();
      Iterator webIter = webComps.iterator();

      ArrayList webExecCountArr = new ArrayList();

      WebAppComponent webComp = null;
      WebAppComponent servletStat = null;

      while (webIter.hasNext())
      {
        webComp = (WebAppComponent) webIter.next();

        Set webAppServlets = webComp.getServlets();
        if (webAppServlets != null)
        {
          Iterator lociter = webAppServlets.iterator();
          CynCountStat webStat = null;
          while (lociter.hasNext())
          {
            servletStat = (WebAppComponent) lociter.next();
            webStat = servletStat.getTotalRequests();
            if (webStat != null)
            {
              long count = webStat.getCount();
              // Entries are keyed as module name, "#", servlet name; servlet "Checkout" in module
              // "shop" gives "shop#Checkout".
              ExecutionCountImpl temp = new ExecutionCountImpl(webComp.getName() + "#" + servletStat.getName(), count);
              webExecCountArr.add(temp);
            }
          }
        }

      }
      if (webExecCountArr.size() > 0)
      {
        webExecCount = new ExecutionCount[webExecCountArr.size()];
        webExecCountArr.toArray(webExecCount);
      }

      // CPU here comes from getAppServerCPU, whereas the summary's own utilization figure comes
      // from getPlatformCPU.
      double cpuUtil = ProbeSystem.getAppServerCPU();
      PerfSummary perfSum = getPerfSummary(true);

      result = new PerfSnapshotImpl(perfSum.getTotalMemory(), perfSum.getFreeMemory(), perfSum.getTotalEJBExecutionCount(), perfSum
          .getTotalServletExecutionCount(), perfSum.getConnectionPools(), cpuUtil, webExecCount, ejbExecCount, jtaRuntime, executeQueues, perfSum
          .getJVMCPUTime());
    }
    catch (Exception ignore)
    {
      logErrMessage("Exception from get getPerfSummary");
      logErrMessage(ignore);
    }
    return result;
  }

  public String getThreadDump()
  {
    // No Platform implementation for this
    return null;
  }

  public ArrayList getStackTrace(String groupName, String threadName)
  {
    // No Platform implementation for this
    return null;
  }

  /**
   * Unions the MBean names of the four bean kinds whose Application key equals appName, then
   * fetches their statistics in one call. The "EJB" selector keeps the regular getStats path.
   */
  private Stats[] getEJBStatsBasedOnApplication(String appName)
  {
    String[] beanTypes = { "EntityBean", "StatelessSessionBean", "StatefulSessionBean", "MessageDrivenBean" };
    HashSet ejbONames = new HashSet();

    Stats[] result = null;
    try
    {
      for (int k = 0; k < beanTypes.length; k++)
      {
        String beanQuery = "WebSphere:Application=" + appName + ",type=" + beanTypes[k] + ",node=" + nodeName_ + ",Server=" + appServerName_ +
            ",process=" + processName_ + ",*";

        Set sList = getMBeanONamesBasedOnQuery(beanQuery);

        if (sList != null && sList.size() > 0)
        {
          ejbONames.addAll(sList);
        }
      }
      result = getStatsBasedOnObjNames(ejbONames, "EJB");
    }
    catch (Exception ignore)
    {
      logErrMessage("Exception from get getEJBsBasedOnApplication");
      logErrMessage(ignore);
    }

    return result;
  }

  /**
   * Collects Servlet MBean names for one application and fetches their statistics in one call.
   * Returns null when nothing matches or on failure.
   */
  private Stats[] getServletStatsBasedOnApplication(String appName)
  {
    String type = "Servlet";

    HashSet servONames = new HashSet();

    Stats[] result = null;
    try
    {
      String servletQuery = "WebSphere:Application=" + appName + ",type=" + type + ",node=" + nodeName_ + ",Server=" + appServerName_ +
          ",process=" + processName_ + ",*";

      Set sList = getMBeanONamesBasedOnQuery(servletQuery);

      if (sList != null && sList.size() > 0)
      {
        servONames.addAll(sList);
      }

      result = getStatsBasedOnObjNames(servONames, type);
    }
    catch (Exception ignore)
    {
      logErrMessage("Exception from get getEJBsBasedOnApplication");
      logErrMessage(ignore);
    }
    return result;
  }

  private Set getServletData()
  {
    /*
     * Not yet defined
     */
    return null;
  }

  /**
   * Fetches WebModule statistics and discards them; the only lasting effect is the debug dump when
   * debug_ is set. Returns null.
   */
  private Set getWebModuleData()
  {
    getMBeanData("WebModule", true);
    return null;
  }

  /**
   * The same as getWebModuleData, for EJBModule MBeans.
   */
  private Set getEJBModuleData()
  {
    getMBeanData("EJBModule", true);
    return null;
  }

  /**
   * Only the first JVM Stats is used; an empty or missing result gives null.
   */
  private Stats getJVMRuntimeData()
  {

    Stats[] jvmStats = getMBeanData("JVM", false);
    if (jvmStats != null && jvmStats.length > 0) { return jvmStats[0]; }
    return null;
  }

  private Stats getSystemData()
  {
    Stats[] sysStats = getMBeanData("SystemMetrics", false);
    // only the first entry is used
    if (sysStats != null && sysStats.length > 0) { return sysStats[0]; }
    return null;
  }

  /**
   * Writes to standard output with a fixed prefix, only when debug_ is set.
   */
  private void logDebugMessage(String msg)
  {

    if (debug_)
    {
      System.out.println("###AMDEBUG:" + msg);
    }
  }

  /**
   * Writes at level 0 under the adapter's message key, with msg as the single substitution
   * argument.
   */
  private void logMessage(String msg)
  {
    String logKey = "PROBE_WS_MONITORINGADAPTOR_MESSAGE";
    ProbeLogger.getInstance().writeLog(0, logKey,
        new java.lang.Object[] { msg });
  }

  /**
   * Errors go out at level -2 under the exception key; this overload passes the exception itself
   * as the argument.
   */
  private void logErrMessage(Exception exc)
  {
    ProbeLogger.getInstance().writeLog(-2, "PROBE_WS_MONITORINGADAPTOR_EXCEPTION",
        new java.lang.Object[] { exc });
  }

  private void logErrMessage(String msg)
  {
    ProbeLogger.getInstance().writeLog(-2, "PROBE_WS_MONITORINGADAPTOR_EXCEPTION",
        new java.lang.Object[] { msg });
  }

  /**
   * Wraps a single type in an array for the general overload.
   */
  private Stats[] getMBeanData(String type, boolean includeServer)
  {
    Stats[] result = null;
    result = getMBeanData(new String[] { type }, includeServer);
    return result;
  }

  /**
   * Calls initialize() first, then unions the MBean names of every requested type. The last type
   * in the array is passed on as the selector, so {"JDBCProvider"} selects the data-source path.
   * When no names match, the result is null rather than an empty array. A null or empty types
   * array is logged and also gives null.
   */
  private Stats[] getMBeanData(String[] types, boolean includeServer)
  {
    if (types != null && types.length > 0)
    {
      initialize();
      Stats[] result = null;
      String type = null;
      try
      {
        Set objName1 = null;

        HashSet objNames = new HashSet();
        for (int z = 0; z < types.length; z++)
        {
          type = types[z];
          objName1 = getMBeanONames(types[z], true, includeServer);
          if (objName1 != null)
          {
            objNames.addAll(objName1);
          }
        }

        result = getStatsBasedOnObjNames(objNames, type);
      }
      catch (Exception ex)
      {
        logErrMessage("Exception from get " + type + " Data");
        logErrMessage(ex);
      }
      return result;
    }
    logMessage("Invalid types: null");
    return null;
  }

  /**
   * Passes the whole query string as the selector, so only the literal "JDBCProvider" would switch
   * to the data-source path. The result is null when no names match or on error.
   */
  private Stats[] getMBeanDataBasedOnQuery(String query)
  {
    Stats[] result = null;
    Set objNames = null;

    initialize();
    try
    {
      objNames = getMBeanONamesBasedOnQuery(query);
      if (objNames != null)
      {
        result = getStatsBasedOnObjNames(objNames, query);
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception from Data based on query:  " + query);
      logErrMessage(ex);
    }
    return result;
  }

  /**
   * Wraps each ObjectName in an MBeanStatDescriptor, copies them to an array, and makes one stats
   * call for the whole batch. A null or empty name set returns null without calling JMX, and an
   * exception is logged and also yields null.
   */
  private Stats[] getStatsBasedOnObjNames(Set objNames, String query)
  {
    Stats[] result = null;
    if (objNames != null && objNames.size() > 0)
    {

      // Get a Stats[] from AdminClient from set of MBeanStatDescriptors
      // Build a Set of MBeanStatDescriptors from set of ObjNames.

      try
      {
        HashSet mbeanDesc = new HashSet();
        Iterator iter = null;

        MBeanStatDescriptor mbsd[] = null;

        if (objNames != null)
        {
          iter = objNames.iterator();
          ObjectName obj = null;

          while (iter.hasNext())
          {
            obj = (ObjectName) iter.next();
            mbeanDesc.add(new MBeanStatDescriptor(obj));
          }
        }
        mbsd = new MBeanStatDescriptor[mbeanDesc.size()];
        mbeanDesc.toArray(mbsd);

        // The selector must equal "JDBCProvider" exactly to use getStatsDS; every other value,
        // including "EJB" or a full query string, goes to getStats.
        if (query.equals("JDBCProvider"))
        {
          result = jmx_.getStatsDS(nodeName_, appServerName_, mbsd, true);
        }
        else
        {
          result = jmx_.getStats(nodeName_, appServerName_, mbsd, true);
        }
        if (debug_ && result != null)
        {
          for (int i = 0; i < result.length; i++)
          {
            processStats(result[i]);
          }
        }
      }
      catch (Exception ex)
      {
        logErrMessage("Exception when getting Stats");
        logErrMessage(ex);
      }
      return result;
    }
    return null;
  }

  private void processStats(Stats stat)
  {
    processStats(stat, "");
  }

  /**
   * Logs one Stats and then recurses into its sub-stats, adding four spaces of indent per level.
   * Statistics whose type is not one of the three handled codes are logged without values.
   */
  private void processStats(Stats stat, String indent)
  {
    if (stat == null) { return; }
    String name = null;
    logDebugMessage("\n\n");
    name = stat.getName();
    logDebugMessage(indent + "stats name=" + name);
    String[] dataNames = stat.getStatisticNames();
    for (int i = 0; i < dataNames.length; i++)
    {
      logDebugMessage(indent + "    " + "data name=" + dataNames[i]);
    }
    logDebugMessage("\n");
    Statistic[] allData = stat.getStatistics();
    // The cast relies on the returned array being the PMI implementation's Statistic array;
    // otherwise it throws.
    com.ibm.websphere.pmi.stat.Statistic[] dataMembers = (com.ibm.websphere.pmi.stat.Statistic[]) allData;
    if (dataMembers != null)
    {
      for (int i = 0; i < dataMembers.length; i++)
      {
        logDebugMessage(indent + "    " +
            "data name=" + dataMembers[i].getName() + ", description=" + PmiClient.getNLSValue(dataMembers[i].getDescription()) + ", unit="
            + PmiClient.getNLSValue(dataMembers[i].getUnit()) + ", startTime=" + dataMembers[i].getStartTime() + ", lastSampleTime="
            + dataMembers[i].getLastSampleTime());
        // data info type: 2 = count, 4 = time, 5 = range
        if (dataMembers[i].getDataInfo() != null && dataMembers[i].getDataInfo().getType() == 2)
        {
          logDebugMessage(", count=" + ((CountStatisticImpl) dataMembers[i]).getCount());
        }
        else if (dataMembers[i].getDataInfo() != null && dataMembers[i].getDataInfo().getType() == 4)
        {
          TimeStatisticImpl data = (TimeStatisticImpl) dataMembers[i];
          logDebugMessage(", count=" + data.getCount() + ", total=" + data.getTotal() + ", mean=" + data.getMean() + ", min=" + data.getMin()
              + ", max=" + data.getMax());
        }
        else if (dataMembers[i].getDataInfo() != null && dataMembers[i].getDataInfo().getType() == 5)
        {
          RangeStatisticImpl data = (RangeStatisticImpl) dataMembers[i];
          logDebugMessage(", current=" + data.getCurrent() + ", lowWaterMark=" + data.getLowWaterMark() + ", highWaterMark="
              + data.getHighWaterMark() + ", integral=" + data.getIntegral() + ", avg=" + data.getMean());
        }
      }
    }
    Stats[] substats = (com.ibm.websphere.pmi.stat.Stats[]) stat.getSubStats();
    // A node with no sub-stats ends that branch of the recursion.
    if (substats == null || substats.length == 0) { return; }
    for (int i = 0; i < substats.length; i++)
    {
      processStats(substats[i], indent + "    ");
    }
  }

  /**
   * Builds a pattern keyed by name=, which matches an MBean whose name equals the server's name,
   * such as the Server MBean.
   */
  private String getQuery(String type)
  {
    String query = "WebSphere:name=" + appServerName_ + ",type=" + type + ",node=" + nodeName_ + ",process=" + processName_ + ",*";
    return query;
  }

  /**
   * This method get the ObjectName for an platform type
   */
  public Set getMBeanONames(String type, boolean doquery, boolean includeServer) throws MalformedObjectNameException, ConnectorException
  {
    Set result = null;
    String query = null;
    // includeServer adds the Server= key, limiting matches to this application server's MBeans.
    // For type "ThreadPool" without it, the pattern is
    // "WebSphere:type=ThreadPool,node=<node>,process=<process>,*".
    if (includeServer)
    {
      query = "WebSphere:type=" + type + ",node=" + nodeName_ + ",Server=" + appServerName_ + ",process=" + processName_ + ",*";
    }
    else
    {
      query = "WebSphere:type=" + type + ",node=" + nodeName_ + ",process=" + processName_ + ",*";
    }

    result = getMBeanONamesBasedOnQuery(query);
    return result;
  }

  /**
   * Calls initialize() before querying. A null query expression means every name matching the
   * pattern is returned. Malformed names and connector errors propagate to the caller.
   */
  private Set getMBeanONamesBasedOnQuery(String query) throws MalformedObjectNameException, ConnectorException
  {
    initialize();
    Set result = null;
    result = jmx_.queryNames(new ObjectName(query), null);
    return result;
  }

  /**
   * Runs the getters in a fixed order and logs each result through testObj or testSet.
   */
  private void test()
  {

    Set connConnections = getConnectorConnections();
    testSet(connConnections);

    Set applications = getWebAppComponents();
    testSet(applications);

    // Server Runtime
    ServerRuntime sRuntime = getServerRuntime();
    testObj(sRuntime);

    // Server getORBData
    ORBData orb = getORBData();
    testObj(orb);

    // Get JTARuntime
    JTARuntime jta = getJTARuntime();
    testObj(jta);

    Set threads = getExecuteQueues();
    testSet(threads);

    Set connectionPools = getJDBCConnectionPools();
    testSet(connectionPools);

    Set servletSes = getServletSessions();
    testSet(servletSes);

    PerfSnapshot perfSnap = getPerfSnapShot();
    testObj(perfSnap);

    PerfSummary perfSumm = getPerfSummary(true);
    testObj(perfSumm);

  }

  /**
   * Uses reflection to call every public, zero-argument method starting with "get" that is
   * declared directly on the object's runtime class, and logs each returned value. The class name
   * is taken after the last dot. A null obj or a failing invocation is logged, and the remaining
   * methods are skipped.
   */
  private void testObj(Object obj)
  {
    logMessage(" ============= new testObj =============");

    try
    {
      Class myClass = obj.getClass();
      int ind = myClass.getName().lastIndexOf(".");
      String className = myClass.getName().substring(ind + 1);

      Method myMeths[] = myClass.getDeclaredMethods();

      logMessage("===============================");
      logMessage("         " + className);
      logMessage("===============================");

      if (myMeths == null) { return; }

      Method meth;

      int modifier;
      int len;

      for (int i = 0; i < myMeths.length; i++)
      {
        meth = myMeths[i];
        String methName = meth.getName();
        modifier = meth.getModifiers();
        len = meth.getParameterTypes().length;

        if (Modifier.isPublic(modifier) && methName.startsWith("get") && len == 0)
        {
          logMessage("               invoking meth: " + className + "." + methName);
          logMessage("               returned value: " + meth.invoke(obj, null));
        }
      }
    }
    catch (Exception ex)
    {
      logErrMessage("Exception test(Object)");
      logErrMessage(ex);
    }
  }

  /**
   * Iterates without a null check; every set passed in by test() comes from a getter that returns
   * a HashSet.
   */
  private void testSet(Set set)
  {
    logMessage(" ============= new testSet =============");
    Iterator iter = set.iterator();
    Object temp = null;
    while (iter.hasNext())
    {
      temp = iter.next();

      testObj(temp);
    }
  }

  /**
   * Runs the self-test against the shared instance, which initializes lazily on its first query.
   */
  public static void main(String[] args)
  {
    MonitoringAdapter pAgent = MonitoringAdapter.getInstance();
    pAgent.test();
  }

  /**
   * Caches the adapter's Class object, resolved on first use in getInstance, for use as its lock.
   */
  static Class monitoringAdapterClass;

  /**
   * Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so callers need no
   * throws clause.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
