/*
 * Adapts the probe's monitoring facade to WebSphere PMI statistics reached through a JMX delegate.
 * A lazily created singleton resolves node, server and process names, the AdminClient, the
 * PmiClient and the server ObjectName in initialize(), which public getters retry until it
 * succeeds. Getters build WebSphere ObjectName patterns and query the matching MBean names. They
 * wrap the names in MBeanStatDescriptors, fetch Stats through the delegate and hand each Stats to
 * CynPro to become a monitoring object. Most getters catch exceptions, log them through
 * ProbeLogger and return null, an empty set or zero. getPerfSummary and getPerfSnapShot combine
 * the other getters into aggregate figures.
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
 * This is the monitoring implementation in WAS v5.0.
 */

public class MonitoringAdapter implements PmiConstants, MonitoringFacade {

public static final String COPYRIGHT =
    "Licensed Materials - Property of Example\n\n\n" +
    "(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
    "@(#)58   1.2   ppe.probe/src/java/com/welnomex/ws5/monitoring/MonitoringAdapter.java, am_ppe.probe, claret, 20050108010004 12/10/04 15:04:32\n";

   private AdminClient adminClient_ = null;
   private String nodeName_ = null;
   private String appServerName_ = null;
   private String rmiConnPort_ = null;
   private PmiClient pmiClnt_ = null;
   private String connectorType_ = "RMI"; //default
   private String version_ = "WAS50";
   /**
    * Set only when initialize() finds a Server MBean for this node, server and process;
    * setStatLevel builds its level spec on it.
    */
   private ObjectName serverOName_ = null;
   private JMXDelegate jmx_ = null;
   private String processName_ = null;
   private String processType_ = null;

   /**
    * Single shared instance created on first getInstance() call; all callers share its cached
    * names and clients.
    */
   private static MonitoringAdapter instance_;
   /**
    * Becomes true only after both clients exist and the server MBean was found. While false,
    * getters call initialize() again, so a server that was unreachable earlier is picked up on a
    * later call.
    */
   private boolean isInitialized_ = false;

   private MonitoringAdapter()
   {
   }

   /**
    * Returns a single instance of a MonitoringAdapter
    */

   public static MonitoringAdapter getInstance()
   {
      // The unlocked check skips synchronization once the instance exists; only the first callers
      // take the lock.
      if (null == instance_)
      {
         synchronized (MonitoringAdapter.class)
         {
           // Rechecked under the lock so that two threads that both saw null construct only one
           // adapter.
           if (null == instance_)
           {
             instance_ = new MonitoringAdapter();
           }
         }
      }
      return instance_;
   }

   /**
    * Sets up the JMX delegate and resolves the server MBean; succeeds only once
    * both the AdminClient and the PmiClient are available.
    */

   private synchronized void initialize() {
     // The method is synchronized, so concurrent first callers run it one at a time and later ones
     // return here once the first has succeeded.
     if (isInitialized_) {
         return;
     }

     try
     {
         jmx_ = JMXDelegate.getInstance();
       processName_ = jmx_.getProcessName();
       processType_ = jmx_.getProcessType();
       // The node name comes from the admin server name and is used as the node= key in every
       // query built below.
       nodeName_ = ProbeSystem.getAdminServerName();

       appServerName_ = ProbeSystem.getAppServerName();
       // drop any parenthesized suffix from the server name
       int index = appServerName_.indexOf("(");
       if (index != -1) {
         // For example "server1(x)" becomes "server1", which is the form used as the name= and
         // Server= keys in queries.
         appServerName_ = appServerName_.substring(0,index);
       }

       adminClient_ = jmx_.getAdminClient();
       pmiClnt_ = jmx_.getPMIClient();
       // Returning here leaves isInitialized_ false, so the next getter call repeats the whole
       // setup instead of caching a half-ready state.
       if (adminClient_ == null || pmiClnt_ == null) {
         return;
       }

       // With server1, node1 and process p1 this yields
       // "WebSphere:name=server1,type=Server,node=node1,process=p1,*"; the trailing * lets other
       // keys in the name vary.
       String query = "WebSphere:name="+appServerName_+",type=Server,node="+nodeName_+",process="+processName_+",*";
       Set sList = jmx_.queryNames(new ObjectName(query),null);
       if (sList != null && sList.size() >0) {
         // Only the first match is kept; if several names match, which one is taken depends on the
         // set's iteration order.
         serverOName_ = (ObjectName)sList.iterator().next();
          isInitialized_ = true;
       }
     }
     catch(Exception exc)
     {
               // Any failure, including a malformed query, is logged at level -2 and leaves the
               // adapter uninitialized for a later retry.
               String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { exc });
     }
   }  // initialize

   public void setStatLevel(int level)
   {
     // The first check triggers setup; the second stops the call when setup still failed, because
     // serverOName_ would be null.
     if (!isInitialized_) {
       initialize();
     }
     if (!isInitialized_) {
       return;
     }

     // A level of -1 is replaced by 7 before the spec is built; any other value is passed through
     // unchanged.
     if (level == -1) {
       level = 7;
     }
     logMessage("\n setting Stat Level \n");

     try {
       // The spec targets the server MBean found during initialize(); the delegate applies it for
       // this node and server.
       MBeanLevelSpec spec = new MBeanLevelSpec(serverOName_,null, level);
       jmx_.setStatLevel(nodeName_,appServerName_,spec,true);
       logMessage("After setStatLevel on server MBean \n");
     }
     catch(Exception ex) {
       String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { ex });
     }

   }

   public ClusterRuntime getClusterRuntime()
   {
         return null;
   }

   public JMSRuntime getJMSRuntime()
   {
         return null;
   }

   public ServerRuntime getServerRuntime()
   {
       // Stays null, so the exception path and the case of no stats both end in a null return.
       ServerRuntimeImpl result = null;
       try {
       Stats jvmStat = getJVMRuntimeData();
       Stats sysStat = getSystemData();

       // Null is returned only when neither the JVM nor the SystemMetrics stats exist; if just one
       // is missing, the null is passed on to CynPro.
       if (jvmStat == null && sysStat == null) {
         return null;
       }
             return CynPro.getServerRuntime(sysStat, jvmStat);
       }
       catch (Exception exc){
       String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { "Exception occured when getting ServerRuntime "+exc.getMessage()+exc });
       }

       return result;
   }

   public Set getConnectorConnectionPools()
   {
       // Both facade methods report the same J2C connector data.
       return getConnectorConnections();
   }

   /**
    * Collects J2CResourceAdapter stats scoped to this server and merges each adapter's connector
    * set into one result. Entries that are equal under HashSet rules appear once. An exception
    * stops the loop, and the connectors gathered so far are still returned.
    */
   public Set getConnectorConnections()
   {
      HashSet result = new HashSet();

      try
      {
         Stats jmsStat [] = getMBeanData( "J2CResourceAdapter", true);
         if (jmsStat == null) {
             // No matching MBeans gives an empty set rather than null, so callers can iterate
             // safely.
             return result;
         }

         for (int i = 0; i < jmsStat.length; i++) {
             HashSet conns = CynPro.getConnector(jmsStat[i]).getConnectors();
             if (conns != null) {
                 result.addAll(conns);
             }
         }
      }
      catch(Exception ex)
      {
           String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] {"Exception from getConnectorData " + ex });
      }


      return result;
   }

   /**
    * Gathers the data sources of every JDBCProvider MBean on this server into one set. The type
    * string "JDBCProvider" also makes getStatsBasedOnObjNames fetch through getStatsDS instead of
    * getStats.
    */
   public Set getJDBCConnectionPools()
   {  HashSet result = new HashSet();
      try {
          Stats jdbcStat [] = getMBeanData( "JDBCProvider",true);
          if (jdbcStat == null) {
              return result;
          }
          for (int i = 0; i < jdbcStat.length; i++) {
              HashSet dsrs = CynPro.getJDBCConnectionPool(jdbcStat[i]).getDataSources();
              if (dsrs != null) {
                 result.addAll(dsrs);
             }
          }
      }
      catch(Exception ex) {
          String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
          ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] {"Exception from getJDBCData" +ex.getMessage() +ex });
      }
      return result;
   }

   /**
    * Queries TransactionService MBeans without the Server key and converts only the first Stats
    * returned; null when none match or on error.
    */
   public JTARuntime getJTARuntime()
   {
      com.welnomex.ws50.monitoring.JTARuntime result = null;

      try {
          Stats jtaStat [] = getMBeanData( "TransactionService",false);
          if (jtaStat != null && jtaStat.length > 0) {
             result = CynPro.getJTARuntime(jtaStat[0]);
          }
          else {
              result = null;
          }
      }
      catch(Exception ex) {
          String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
          ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { "Exception from getJTARuntime" + ex.getMessage() + ex });
      }
      return result;
   }

   public Set getJTARuntimes()
   {
         return null;
   }
   /**
    * Like getJTARuntime, converts only the first ORB Stats found for this node and process, or
    * returns null.
    */
   public ORBData getORBData() {
      com.welnomex.ws50.monitoring.ORBData result = null;

      try {
          Stats orbStat[] = getMBeanData( "ORB",false);
          if (orbStat != null && orbStat.length > 0) {
             result = CynPro.getORBData(orbStat[0]);
          }
          else {
              result = null;
          }
      }
      catch(Exception ex) {
          String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
          ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { "Exception from getJTARuntime" +ex.getMessage() +ex });
      }
      return result;

   }
  /**
   * Produces one ServletSession per SessionManager Stats; the query omits the Server key, so it
   * matches on node and process only.
   */
  public Set getServletSessions()
   {
       HashSet result = new HashSet();

      try {
          Stats sessionStat [] = getMBeanData( "SessionManager",false);
          if (sessionStat == null) {
              return result;
          }
          for (int i = 0; i < sessionStat.length; i++) {
              result.add(CynPro.getServletSession(sessionStat[i]));
          }
      }
      catch(Exception ex) {
          String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
          ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { "Exception from getServletSessions"+ ex.getMessage() +ex });
      }

      return result;
   }

   /**
    * Counts SessionManager MBean names, not sessions; unlike getServletSessions this query also
    * requires the Server key.
    */
   public int  getServletSessionCount()
   {
       int count = 0;

       try {
       String type = "SessionManager";
       Set set = getMBeanONames(type, true, false);
       if (set != null) {
           count = set.size();
       }
       }
       catch (Exception exc){
           String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { "Exception from getServletSessions"+ exc });
       }

      return count;
   }

   /**
    * Sums the current value of each manager's live-session range statistic; managers 3 and 5 give
    * 8. getServletSessions never returns null, so iterating without a check is sound; managers
    * with no statistic add nothing.
    */
   public int  getLiveServletSessionCount()
   {
       Set sessions = getServletSessions();
       Iterator iter = sessions.iterator();
       int count = 0;
       while(iter.hasNext()) {
          ServletSession sess = (ServletSession)iter.next();
          CynRangeStat stat = sess.getLiveSessions();
          if (stat != null) {
             count +=stat.getCurrent();
          }
       }

      return count;
   }

   /**
    * Counts ThreadPool MBeans registered for this server; the int count is widened to the long
    * return type.
    */
   public long getExecuteQueueCount()
   {
       int count = 0;
       String type = "ThreadPool";
       try {
        Set set = getMBeanONames(type, true,false);
        if (set != null) {
            count = set.size();
        }
       }
       catch (Exception exc){
           String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { exc });
       }
       return count;
   }

   /**
    * Number of EJBModule MBeans scoped to this server, or 0 when the query fails or matches
    * nothing.
    */
   public long getEJBCount()
   {
       int count = 0;
       try{
        String type = "EJBModule";
       Set set = getMBeanONames(type, true, true);
       if (set != null) {
           count = set.size();
       }
       }
       catch (Exception exc){
           String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { exc });
       }
      return count;
   }

   /**
    * Number of WebModule MBeans scoped to this server, counted the same way as EJB modules.
    */
   public  long getWebAppCount()
   {
      int count = 0;
      try{
        String type = "WebModule";
        Set set = getMBeanONames(type, true, true);
        if (set != null) {
            count = set.size();
        }
      }
      catch (Exception exc) {
           String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
           ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { exc });

      }
      return count;
   }

   /**
    * Builds one execute-queue object per distinct thread pool name, using the pool sizes reported
    * by the application server. The query omits the Server key, so names are compared to skip
    * repeated pools.
    */
   public Set getExecuteQueues()
   {
      HashSet result = new HashSet();
      try {
          Stats threadPools[] = getMBeanData("ThreadPool", false);
          if (threadPools == null) {
              return result;
          }
          // The cast requires the probe's app server object to be a WASServer; any other type
          // throws and is logged, leaving the set empty.
          HashMap poolSizes = ((WASServer)(ProbeSystem.getAppServer())).getThreadPoolSizes();
          Vector poolname = new Vector();
          for (int i = 0; i < threadPools.length; i++) {
              // Vector.contains compares names with equals; the first Stats seen for a name wins
              // and later ones are skipped.
              if (!poolname.contains(threadPools[i].getName())) {
                  poolname.add(threadPools[i].getName());
                  CynPro.getExecuteQueue(threadPools[i], poolSizes);
                  result.add(CynPro.getExecuteQueue(threadPools[i], poolSizes));
              }
          }
      }
      catch(Exception ex) {
          String logKey ="PROBE_WS_MONITORINGADAPTOR_EXCEPTION";
          ProbeLogger.getInstance().writeLog( -2,
                                             logKey,
                                             new Object[] { "Exception from getExecuteQueues" +ex });
      }
      return result;
   }

   public Set getApplications()
   {
      HashSet result = new HashSet();

      return result;
   }

   /**
    * Queries the four EJB kinds in turn and converts each Stats, passing a distinct integer code
    * per kind to CynPro.getEJBComponent. Kinds with no MBeans are skipped. An exception abandons
    * the remaining kinds but keeps the components already added.
    */
   public Set getEJBComponents()
   {
       HashSet result = new HashSet();
       try {
           Stats ejbStats[] = getMBeanData("EntityBean" , true);
           if (ejbStats != null) {
               for (int i = 0 ; i < ejbStats.length; i++) {
                   result.add(CynPro.getEJBComponent(ejbStats[i],1003));
               }
           }
           ejbStats = getMBeanData("StatelessSessionBean", true);
           if (ejbStats != null) {
               for (int i = 0 ; i < ejbStats.length; i++) {
                   result.add(CynPro.getEJBComponent(ejbStats[i],1001));
               }
           }
              ejbStats = getMBeanData("StatefulSessionBean", true);
           if (ejbStats != null) {
               for (int i = 0 ; i < ejbStats.length; i++) {
                   result.add(CynPro.getEJBComponent(ejbStats[i],1002));
               }
           }
              ejbStats = getMBeanData("MessageDrivenBean", true);
           if (ejbStats != null) {
               for (int i = 0 ; i < ejbStats.length; i++) {
                   result.add(CynPro.getEJBComponent(ejbStats[i],1004));
               }
           }

       }
       catch (Exception ignore) {
           logMessage("Exception from get getEJBComponents");
           logMessage(ignore);
        }

       return result;
   }

   /**
    * One web-app component per WebModule Stats on this server; an exception keeps the components
    * already added.
    */
   public Set getWebAppComponents()
   {
       HashSet result = new HashSet();
       try {
           Stats webStats[] = getMBeanData("WebModule" , true);
           if (webStats == null) {
               return result;
           }
           for (int i = 0 ; i < webStats.length; i++) {
                   result.add(CynPro.getWebAppComponent(webStats[i]));
           }
       }
       catch (Exception ignore) {
           logMessage("Exception from get getWebAppComponents");
           logMessage(ignore);
         }

      return result;
   }

   /**
    * Memory figures come from Runtime, so they describe the JVM this code runs in. Connection
    * pools are always collected. EJB and servlet counts stay 0 unless populateActivity is true.
    * Any exception makes the whole summary null.
    */
   public PerfSummary getPerfSummary(boolean populateActivity)
   {
      PerfSummaryImpl summ = null;
      long totalMemory = 0;
      long freeMemory = 0;
      long ejbCount = 0;
      long servletCount = 0;
      ConnectionPoolInfo pools[] = null;
      try {
           totalMemory = Runtime.getRuntime().totalMemory();
           freeMemory = Runtime.getRuntime().freeMemory();

           Set jdbcSet =  getJDBCConnectionPools();
           Iterator jdbcIter = jdbcSet.iterator();
           // The array is sized from the same set the iterator walks, so i ends at exactly
           // jdbcSet.size() and never overruns.
           pools = new ConnectionPoolInfo[jdbcSet.size()];
           int i = 0;
           while (true) {
               if (!jdbcIter.hasNext()) {
                   break;
               }
               pools[i] = (ConnectionPoolInfo)jdbcIter.next();
               i++;
           }
           if (populateActivity) {
           Set ejbComps = getEJBComponents();
           Iterator ejbIter = ejbComps.iterator();
           while (ejbIter.hasNext()) {
               // The cast requires getEJBComponents to hold EJBComponentImpl objects; totals add
               // each component's method-call count, e.g. 10 and 15 give 25.
               EJBComponentImpl ejbComp = (EJBComponentImpl)ejbIter.next();
               CynCountStat ejbStat = ejbComp.getTotalMethodCalls();
               if (ejbStat != null) {
                   ejbCount += ejbStat.getCount();
               }
           }
           Set webComps = getWebAppComponents();
           Iterator webIter = webComps.iterator();
           while (webIter.hasNext()) {
               WebAppComponent webComp = (WebAppComponent)webIter.next();
               Set webAppServlets = webComp.getServlets();
               if (webAppServlets != null) {
                   Iterator lociter = webAppServlets.iterator();
                   while(lociter.hasNext()) {
                       // Each web app's servlet entries are read as WebAppComponent too, and their
                       // request counts are summed over all apps.
                       WebAppComponent servletStat = (WebAppComponent)lociter.next();
                       CynCountStat webStat = servletStat.getTotalRequests();
                       if (webStat != null) {
                           servletCount+= webStat.getCount();
                       }
                   }
               }
           }
           }

           // Platform-wide CPU goes into the summary, while jvmCPU below comes from the
           // application server.
           double cpuUtilization = ProbeSystem.getPlatformCPU();
           int sessionCount = getLiveServletSessionCount();
           // Paging rate and properties come from the command package's PerfSummaryImpl, a
           // different class from the imported one constructed below.
           long pagingRate = com.welnomex.command.monitoring.PerfSummaryImpl.getPageRate();
           Properties sysprop = com.welnomex.command.monitoring.PerfSummaryImpl.getProps();
           double jvmCPU = ProbeSystem.getAppServerCPU();

           summ = new PerfSummaryImpl(totalMemory,freeMemory, ejbCount, servletCount,
                              pools, cpuUtilization, sessionCount, pagingRate ,jvmCPU, sysprop);

      }
      catch (Exception ignore) {
           logMessage("Exception from get getPerfSummary");
           logMessage(ignore);
      }


      return summ;
   }

   /**
    * Builds per-EJB and per-servlet execution counts plus JTA and execute-queue data, then takes
    * memory, totals, pools and JVM CPU from a fresh getPerfSummary(true). That call queries EJB
    * and web stats a second time, so the totals may differ slightly from the per-item counts. If
    * the summary is null, the dereference throws, is caught, and the snapshot is null.
    */
   public PerfSnapshot getPerfSnapShot()
   {
      PerfSnapshotImpl result = null;
      try {
          ExecutionCount [] webExecCount = null;
          ExecutionCount [] ejbExecCount = null;
          JTARuntime jtaRuntime = getJTARuntime();
          Set executeQueues = getExecuteQueues();

          Set ejbComps = getEJBComponents();
            Iterator  ejbIter = ejbComps.iterator();
            ArrayList ejbExecCountArr = new ArrayList(ejbComps.size());
            while (ejbIter.hasNext()) {
                EJBComponentImpl ejbComp = (EJBComponentImpl)ejbIter.next();
                CynCountStat ejbStat = ejbComp.getTotalMethodCalls();
                if (ejbStat != null) {
                    ExecutionCountImpl temp = new ExecutionCountImpl(ejbComp.getName(),ejbStat.getCount());
                    ejbExecCountArr.add(temp);
                }
            }
            // The array stays null when no EJB reported a method-call statistic, so consumers see
            // null rather than an empty array.
            if (ejbExecCountArr.size() > 0) {
               ejbExecCount = new ExecutionCountImpl[ejbExecCountArr.size()];
               ejbExecCountArr.toArray(ejbExecCount);
            }

          Set webComps = getWebAppComponents();
          Iterator webIter = webComps.iterator();
          ArrayList webExecCountArr = new ArrayList();
          long count = 0;
          while (webIter.hasNext()) {
               WebAppComponent webComp = (WebAppComponent)webIter.next();
               Set webAppServlets = webComp.getServlets();
               if (webAppServlets != null) {
                   Iterator lociter = webAppServlets.iterator();
                   while(lociter.hasNext()) {
                       WebAppComponent servletStat = (WebAppComponent)lociter.next();
                       CynCountStat webStat = servletStat.getTotalRequests();
                       if (webStat != null) {
                           count = webStat.getCount();
                           // Servlet entries are named "<webapp>#<servlet>", e.g. "shop#Cart", so
                           // equal servlet names in different apps stay distinct.
                           ExecutionCountImpl temp = new ExecutionCountImpl(webComp.getName()+"#"+servletStat.getName(),count);
                           webExecCountArr.add(temp);
                       }
                   }
               }
          }
          // As with EJBs, webExecCount stays null when no servlet reported a request count.
          if (webExecCountArr.size() > 0) {
               webExecCount = new ExecutionCount[webExecCountArr.size()] ;
               webExecCountArr.toArray(webExecCount);
          }

          // Uses the application server's CPU, unlike the platform CPU inside the summary.
          double cpuUtil = ProbeSystem.getAppServerCPU();
          PerfSummary perfSum = getPerfSummary(true);
          result = new PerfSnapshotImpl(perfSum.getTotalMemory(),
                                       perfSum.getFreeMemory(),
                                       perfSum.getTotalEJBExecutionCount(),
                                       perfSum.getTotalServletExecutionCount(),
                                       perfSum.getConnectionPools(),
                                       cpuUtil,
                                       webExecCount,
                                       ejbExecCount,
                                       jtaRuntime,
                                       executeQueues,
                                       perfSum.getJVMCPUTime());
      }
      catch (Exception ignore) {
           logMessage("Exception from get getPerfSummary");
           logMessage(ignore);
      }
      return result;
   }

   public String getThreadDump()
   {
         return null;
   }

   public ArrayList getStackTrace(String groupName, String threadName)
   {
         return null;
   }

   // private helper methods
   private Stats[] getEJBStatsBasedOnApplication(String appName) {

      // Unions the MBean names of all four EJB kinds for one application, scoped by the
      // Application and Server keys. The "EJB" label sends the fetch through getStats, not the
      // JDBC path.
      String beanTypes[]= {"EntityBean","StatelessSessionBean","StatefulSessionBean","MessageDrivenBean"};
      HashSet ejbONames = new HashSet();
      Stats result [] = null;
      try {
          Set sList = null;
          for (int k = 0; k < beanTypes.length;k++){
             String beanQuery = "WebSphere:Application="+appName+",type="+beanTypes[k]+",node="+nodeName_+",Server="+appServerName_+",process="+processName_+",*";
             sList =  getMBeanONamesBasedOnQuery(beanQuery);
             if (sList != null && sList.size() > 0) {
                  ejbONames.addAll(sList);
             }
         }
         result = getStatsBasedOnObjNames(ejbONames, "EJB");
     }
      catch (Exception ignore) {
         logMessage("Exception from get getEJBsBasedOnApplication");
         logMessage(ignore);
      }

      return result;
  }

    /**
     * Same pattern for Servlet MBeans of one application; a failure returns null.
     */
    private Stats[] getServletStatsBasedOnApplication(String appName) {

      String type= "Servlet";
      HashSet servONames = new HashSet();
      Stats result [] = null;
      try {
          Set sList = null;
              String servletQuery = "WebSphere:Application="+appName+",type="+type+",node="+nodeName_+",Server="+appServerName_+",process="+processName_+",*";
              sList =  getMBeanONamesBasedOnQuery(servletQuery);
              if (sList != null && sList.size() > 0) {
                 servONames.addAll(sList);
             }
          result = getStatsBasedOnObjNames(servONames, type);
      }
      catch (Exception ignore) {
        logMessage("Exception from get getEJBsBasedOnApplication");
        logMessage(ignore);
     }
      return result;
  }


     private Set getServletData() {
        return null;
   }

    private Set getWebModuleData() {
        getMBeanData( "WebModule",true);
      return null;


   }

    private Set getEJBModuleData() {
        getMBeanData( "EJBModule",true);
        return null;

   }


    private Stats getJVMRuntimeData() {
    // Only the first JVM Stats is used; the query omits the Server key.
    Stats jvmStats [] = getMBeanData("JVM", false);
    if (jvmStats != null && jvmStats.length > 0) {
        return jvmStats[0];
    }
    return null;


    }

    private Stats getSystemData() {
        // Only the first SystemMetrics Stats is used, or null when none is found.
        Stats sysStats []= getMBeanData("SystemMetrics", false);
        if (sysStats != null && sysStats.length > 0) {
        return sysStats[0];
        }
        return null;

    }

    // private methods
    private void logMessage(String msg) {
    // Informational messages are written at level 0, while the adapter's error paths above use
    // level -2.
    String logKey ="PROBE_WS_MONITORINGADAPTOR_MESSAGE";
              ProbeLogger.getInstance().writeLog( 0,
                                             logKey,
                                             new Object[] { msg});

    }

    private void logMessage(Exception exc) {
     String logKey ="PROBE_WS_MONITORINGADAPTOR_MESSAGE";
              ProbeLogger.getInstance().writeLog( 0,
                                             logKey,
                                             new Object[] { exc});

    }



    /**
     * Single-type convenience wrapper around the array version below.
     */
    private Stats[] getMBeanData(String type, boolean includeServer) {
     Stats result[] = null;
     result = getMBeanData(new String[] {type}, includeServer);
     return result;
    }


    /**
     * Unions the MBean names of all given types, then fetches their stats in one call. The label
     * passed on is the last type in the array, and only "JDBCProvider" changes the fetch path.
     * Null or empty types are logged and give null.
     */
    private Stats[] getMBeanData(String[] types,boolean includeServer) {
        Stats result[] = null;
      if (!isInitialized_) {
          initialize();
       }

      if (types != null && types.length > 0) {
          String type = null;
          try {
              new HashSet();
              Set objNames = new HashSet();
              Set objName1= null;
              for (int z = 0; z < types.length; z++){
                  type = types[z];
                  // includeServer adds the Server key to the query, narrowing the match to this
                  // application server.
                  objName1 = getMBeanONames(types[z], true,includeServer);
                  if (objName1 != null) {
                      objNames.addAll(objName1);
                  }
              }
         // An empty union makes getStatsBasedOnObjNames return null, so callers see null rather
         // than an empty array.
         result = getStatsBasedOnObjNames(objNames, type);
         }
         catch (Exception ex) {
             logMessage("Exception from get "+type+" Data");
             logMessage(ex);
          }
      }
      else {
          logMessage("Invalid types: null");
          return null;
      }
      return result;
    }


     /**
      * Unlike getMBeanData, this gives up with null when initialization still fails after a retry.
      * The raw query is passed as the label, so the JDBC path is taken only if the query is
      * exactly "JDBCProvider".
      */
     private Stats[] getMBeanDataBasedOnQuery(String query) {
    // query is usually of the form
    // "WebSphere:name=<server>,type=Server,node=<node>,process=<process>,*"
        Stats result[] = null;
      if (!isInitialized_) {
          initialize();
          if (!isInitialized_) {
              logMessage(" Tried again, Could not connect to either AdminClient or PmiClient");
              return null;
          }
       }

            try {
              Set objNames = getMBeanONamesBasedOnQuery(query);
               if (objNames != null) {
                  result = getStatsBasedOnObjNames(objNames, query);
              }

         }
         catch (Exception ex) {
             logMessage("Exception from Data based on query:  "+query);
             logMessage(ex);
          }
      return result;
    }


    /**
     * Turns each ObjectName into an MBeanStatDescriptor and fetches all of their stats in one
     * delegate call for this node and server. Null or empty input returns null before any call is
     * made. A failed fetch is logged and also gives null.
     */
    private Stats[] getStatsBasedOnObjNames(Set objNames, String query) {
      Stats result [] = null;

       // The size check also guards the later toArray, which would otherwise produce an empty
       // descriptor array.
       if (objNames == null || objNames.size() <= 0) {
        return null;
       }
       try {
         HashSet mbeanDesc = new HashSet();
         if (objNames != null ) {
            Iterator iter = objNames.iterator();
            ObjectName obj;
            while (iter.hasNext()) {
               obj = (ObjectName) iter.next();
               mbeanDesc.add(new MBeanStatDescriptor(obj));
            }
         }
         MBeanStatDescriptor mbsd[] = new MBeanStatDescriptor[mbeanDesc.size()];
         mbeanDesc.toArray(mbsd);
         // JDBC provider stats are fetched through a separate delegate call
         if (query.equals("JDBCProvider")) {
             result = jmx_.getStatsDS(nodeName_, appServerName_, mbsd, true);
         }

         else {
            // Every label other than "JDBCProvider", such as a type name, "EJB" or a full query,
            // takes this path.
            result = jmx_.getStats(nodeName_, appServerName_, mbsd, true);
         }
       }
       catch (Exception ex) {
           logMessage("Exception when getting Stats");
           logMessage(ex);

       }
       return result;
    }


    // utlitity test method
  private void processStats(Stats stat) {
      // Starts the recursive dump with no indentation.
      processStats(stat,"");
  }

  /**
   * Logs a Stats tree: the stats name, then each statistic's name, description, unit and sample
   * times. Three data-info types add value fields, and each sub-stats level is indented by four
   * more spaces.
   */
  private void processStats(Stats stat, String indent) {
      if (stat == null) {
         return;
      }
      logMessage("\n\n");
      String name = stat.getName();
      logMessage(indent + "stats name=" + name);

      Statistic[] allData = stat.getStatistics();
      // The cast requires the array to actually be the PMI Statistic type, as PMI Stats return it.
      com.ibm.websphere.pmi.stat.Statistic dataMembers[] = (com.ibm.websphere.pmi.stat.Statistic[]) allData;
      if (dataMembers != null)
      {
          for (int i=0; i<dataMembers.length; i++)
          {
              logMessage( indent + "    " + "data name=" + dataMembers[i].getName() +
                      ", description=" + PmiClient.getNLSValue(dataMembers[i].getDescription()) +
                      ", unit=" + PmiClient.getNLSValue(dataMembers[i].getUnit()) +
                      ", startTime=" + dataMembers[i].getStartTime() +
                      ", lastSampleTime=" + dataMembers[i].getLastSampleTime());

              // Type 2 is read as a count statistic, type 4 as a time statistic, and type 5 as a
              // range statistic. Any other type logs only the common fields.
              if (dataMembers[i].getDataInfo() != null &&
                  dataMembers[i].getDataInfo().getType() == 2) {
                  logMessage( ", count=" + ((CountStatisticImpl)dataMembers[i]).getCount());
              }
              else if (dataMembers[i].getDataInfo() != null &&
                       dataMembers[i].getDataInfo().getType() == 4)
              {
                  TimeStatisticImpl data = (TimeStatisticImpl) dataMembers[i];
                  logMessage( ", count=" + data.getCount() + ", total=" + data.getTotal() +
                              ", mean=" + data.getMean() + ", min=" + data.getMin() +
                              ", max=" + data.getMax());
              }
              else if (dataMembers[i].getDataInfo() != null &&
                       dataMembers[i].getDataInfo().getType() == 5)
              {
                  RangeStatisticImpl data = (RangeStatisticImpl)dataMembers[i];
                  logMessage( ", current=" + data.getCurrent() + ", lowWaterMark=" + data.getLowWaterMark() +
                              ", highWaterMark=" + data.getHighWaterMark() + ", integral=" + data.getIntegral() +
                              ", avg=" + data.getMean());
              }
          }
      }

      // Recursion stops at leaves, which have null or empty sub-stats arrays.
      Stats substats[] = (Stats[]) stat.getSubStats();

      if (substats == null || substats.length == 0)
          return;

      for (int i=0; i<substats.length; i++)
      {
          processStats(substats[i], indent + "    ");
      }
  }


   /**
    * Builds a name-keyed query like the one in initialize(), with the given type in place of
    * Server.
    */
   private String getQuery(String type) {
       String query =  "WebSphere:name="+appServerName_+",type="+type+",node="+nodeName_
                                        +",process="+processName_+",*";
        return query;
   }


/**
 * With includeServer false this yields "WebSphere:type=ThreadPool,node=node1,process=p1,*". True
 * adds ",Server=server1". The doquery flag does not affect the result. Query and connector errors
 * propagate to the caller.
 */
public Set getMBeanONames(String type, boolean doquery, boolean includeServer) throws MalformedObjectNameException, ConnectorException {
                Set result = null;
                String query = null;
                if (includeServer) {
                query = "WebSphere:type="+type+",node="+nodeName_
                                        +",Server="+appServerName_+",process="+processName_+",*";
                }
                else {
                query = "WebSphere:type="+type+",node="+nodeName_
                                        +",process="+processName_+",*";
                }
                result = getMBeanONamesBasedOnQuery(query);
                return result;

}


/**
 * Retries initialization and then runs the query through the delegate, returning whatever set it
 * gives, possibly null.
 */
private Set getMBeanONamesBasedOnQuery(String query) throws MalformedObjectNameException, ConnectorException {
                if (!isInitialized_) {
                    initialize();
                }
                Set result = null;
                result = jmx_.queryNames(new ObjectName(query),null);
                return result;
}


    /**
     * Calls each major getter and logs the results through testObj or testSet, in the order shown.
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
     * Uses reflection on the object's own declared methods, not inherited ones, to invoke each
     * public no-argument method whose name starts with "get" and log its return value. A null
     * object or a failing method is caught and logged, ending the dump for that object.
     */
    private void testObj(Object obj) {
        logMessage(" ============= new testObj =============");


        try {
            Class myClass = obj.getClass();
           int ind=myClass.getName().lastIndexOf(".");
            String className = myClass.getName().substring(ind+1);
            Method[] myMeths = myClass.getDeclaredMethods();
             logMessage("===============================");
            logMessage("         "+className);
            logMessage("===============================");
            if (myMeths != null) {
               for (int i = 0; i < myMeths.length; i++) {
               Method meth = myMeths[i];
                   String methName = meth.getName();
                   int modifier = meth.getModifiers();
                  int len = meth.getParameterTypes().length;
                if (Modifier.isPublic(modifier) && methName.startsWith("get") && len ==0) {
                    logMessage("               invoking meth: "+className+"."+methName);
                    logMessage("               returned value: "+meth.invoke(obj,null));
                }
               }
            }
        }
        catch(Exception ex) {
            logMessage("Exception test(Object)");
            logMessage(ex);
        }
    }

    /**
     * Dumps each element of the set with testObj.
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
     * Runs the reflective dump on the singleton, which needs a reachable server for the getters to
     * return data.
     */
    public static void main(String[] args) {

    MonitoringAdapter pAgent = MonitoringAdapter.getInstance();
    pAgent.test();
    }


}
