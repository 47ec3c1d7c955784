/*
 * Converts WebSphere PMI Stats trees into monitoring objects through static factory methods that
 * share no state. Each method takes one Stats node, keeps its name and turns its statistics into a
 * map from statistic name to converted stat using CynUtils.processData, then wraps both in an
 * implementation object. Some methods also walk sub-stats. Web app and EJB components look only at
 * the children of the first sub-stats entry, ORB data gathers interceptors from every grandchild,
 * and JDBC pools and connectors recurse on each direct child. A null node gives an empty object,
 * and the server runtime also rescales memory statistics from kilobytes to bytes.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.welnomex.ws6.monitoring.JDBCConnectionPoolImpl;
import com.welnomex.ws6.monitoring.JTARuntimeImpl;
import com.ibm.websphere.pmi.stat.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CynPro {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example\n\n\n"
      + "(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - " + "Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Corp.\n\n" + "@(#)51   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/CynPro.java, am_ppe.probe, itcam6, 12032007140000 "
      + "6/30/05 20:30:55\n";

  /**
   * Builds a web app component whose servlets are built by calling this same method on each child
   * of the first sub-stats entry, so deeper levels nest the same way; null input gives a null
   * name, an empty table and an empty servlet set.
   */
  public static WebAppComponent getWebAppComponent(Stats pmiData_) {
    HashMap table_ = null;
    String name_ = null;
    HashSet servlets_ = new HashSet();
    WebAppComponent wac_ = null;
    Stats tempS = null;

    if (pmiData_ == null) {
      wac_ = new WebAppComponentImpl(name_, new HashMap(), servlets_);
      return wac_;
    } else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);
      Stats[] tempS_ = tempS.getSubStats();
      if ((tempS_ != null) && (tempS_.length > 0)) {
        // Only index 0 is examined, so for sub-stats [A, B] the servlets come from A's children
        // and B contributes nothing.
        Stats[] substats = tempS_[0].getSubStats();
        if ((substats != null) && (substats.length > 0)) {
          for (int i = 0; i < substats.length; i++) {
            // tempS is reused as the loop variable, which is harmless because the node's name and
            // table were captured before the loop.
            tempS = substats[i];

            if ((tempS != null)) {
              WebAppComponent comp_ = getWebAppComponent(tempS);
              // The servlet set is a HashSet, so children that WebAppComponentImpl treats as equal
              // are kept once.
              servlets_.add(comp_);
            }
          }
          wac_ = new WebAppComponentImpl(name_, table_, servlets_);

          return wac_;
        } else {
          wac_ = new WebAppComponentImpl(name_, table_, servlets_);
          return wac_;
        }
      } else {
        wac_ = new WebAppComponentImpl(name_, table_, servlets_);
        return wac_;
      }
    }

  }

  /**
   * Unlike most of the other factories, a null node here yields an empty-string name rather than
   * null.
   */
  public static ServletSession getServletSession(Stats pmiData_) {
    HashMap table_ = null;
    String name_ = "";
    Stats tempS = null;

    ServletSession ss_ = null;
    if (pmiData_ == null) {
      ss_ = new ServletSessionImpl(new HashMap(), name_);
      return ss_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);

      ss_ = new ServletSessionImpl(table_, name_);
      return ss_;
    }

  }

  /**
   * Merges system and JVM statistics under the fixed name SystemRuntime; a missing side gets an
   * empty table, so with only JVM data the system table is the empty map created just above.
   */
  public static ServerRuntime getServerRuntime(Stats sysMetrics_, Stats jvm_) {
    HashMap systemTable_ = null;
    HashMap jvmTable_ = null;
    String name_ = "SystemRuntime";

    if (sysMetrics_ == null)
      systemTable_ = new HashMap();

    if (jvm_ == null && sysMetrics_ == null) {
      jvmTable_ = new HashMap();
      ServerRuntime serRuntime = new ServerRuntimeImpl(systemTable_, jvmTable_, name_);
      return serRuntime;
    } else {
      if (sysMetrics_ != null)
        systemTable_ = CynUtils.processData(sysMetrics_);
      if (jvm_ != null)
        jvmTable_ = CynUtils.processData(jvm_);
      else
        jvmTable_ = new HashMap();
      // memory values are scaled from KB to bytes

      // Get usedMemory statistic
      CynCountStatImpl stat = (CynCountStatImpl) jvmTable_.get("jvmRuntimeModule.usedMemory");
      // The lookups cast to CynCountStatImpl, so each key must map to a count statistic when
      // present; processData creates fresh stat objects on every call, so this in-place multiply
      // happens once per conversion, e.g. 2048 KB becomes 2097152 bytes.
      if (stat != null) {
        // make sure it was set
        stat.setCount(stat.getCount() * 1024); // set the new usedMemory
      }

      // Get freeMemory statistic
      stat = (CynCountStatImpl) jvmTable_.get("jvmRuntimeModule.freeMemory");
      if (stat != null) {
        // make sure it was set
        stat.setCount(stat.getCount() * 1024); // set the new freeMemory
      }

      // Total memory is a range statistic and only its current value is multiplied by 1024; the
      // low and high water marks and the mean keep their original values.
      CynRangeStatImpl stat1 = (CynRangeStatImpl) jvmTable_.get("jvmRuntimeModule.totalMemory");
      if (stat1 != null) {
        stat1.setCurrent(stat1.getCurrent() * 1024);
      }

      // Scale system free memory
      stat = (CynCountStatImpl) systemTable_.get("systemModule.freeMemory");
      // This key can exist even when the statistic had no name, because CynUtils derives
      // systemModule names from the statistic id.
      if (stat != null)
        stat.setCount(stat.getCount() * 1024);

      ServerRuntime serRuntime = new ServerRuntimeImpl(systemTable_, jvmTable_, name_);
      return serRuntime;
    }

  }

  /**
   * Leaf conversion with no sub-stats handling; a null node gives an empty table and an
   * empty-string name.
   */
  public static ORBInterceptor getORBInterceptor(Stats pmiData_) {
    HashMap table_ = null;
    String name_ = "";
    Stats tempS = null;

    ORBInterceptor orb_ = null;
    if (pmiData_ == null) {
      orb_ = new ORBInterceptorImpl(new HashMap(), name_);
      return orb_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);

      orb_ = new ORBInterceptorImpl(table_, name_);
      return orb_;
    }

  }

  /**
   * Interceptors come from the grandchildren, following the ORB, interceptor-sum, interceptor
   * nesting; sub-stats S1 with 2 children and S2 with 3 give 5 interceptors, in that order.
   */
  public static ORBData getORBData(Stats pmiData_) {
    HashMap table_ = null;
    String name_ = null;
    ORBInterceptor[] interceptors_ = null;
    Stats tempS = null;
    ORBData orb_ = null;

    if (pmiData_ == null) {
      orb_ = new ORBDataImpl(new HashMap(), name_, new ORBInterceptor[0]);
      return orb_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);

      Stats[] tempS_ = tempS.getSubStats();

      if ((tempS_ != null) && (tempS_.length > 0)) {
        ArrayList interArr = new ArrayList();

        for (int i = 0; i < tempS_.length; i++) {
          // format of ORB is <ORB, <ORB_InterceptorSum <ITS>>>
          Stats interSumStat = tempS_[i];

          if (interSumStat != null) {
            Stats[] interSumSubStats = interSumStat.getSubStats();

            if ((interSumSubStats != null) && (interSumSubStats.length > 0)) {
              for (int j = 0; j < interSumSubStats.length; j++) {
                ORBInterceptor interceptor = getORBInterceptor(interSumSubStats[j]);
                interArr.add(interceptor);
              }
            } // end if(....length....)
          } // end-if( interSumStat != null )
        } // end foreach

        // The array matches the list size, so when no grandchildren exist it is zero length and
        // toArray is skipped.
        interceptors_ = new ORBInterceptor[interArr.size()];

        if (interArr.size() > 0) {
          interArr.toArray(interceptors_);
        }

        orb_ = new ORBDataImpl(table_, name_, interceptors_);
        return orb_;
      } // end if(....length....)
      else {
        // Without any sub-stats the interceptor array is still null here, while a null node passes
        // an empty array.
        orb_ = new ORBDataImpl(table_, name_, interceptors_);
        return orb_;
      }
    }

  }

  /**
   * Leaf conversion; both branches produce a JTARuntimeImpl and the non-null branch returns
   * through the shared statement at the end.
   */
  public static JTARuntime getJTARuntime(Stats pmiData_) {
    HashMap table_ = null;
    String name_ = null;
    Stats tempS = null;
    JTARuntime jta_ = null;
    if (pmiData_ == null) {
      jta_ = new JTARuntimeImpl(new HashMap(), name_);
      return jta_;
    } else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);
      jta_ = new JTARuntimeImpl(table_, name_);
    }
    return jta_;

  }

  /**
   * Each non-null direct child is converted by this same method, so data sources are pools
   * themselves and may hold their own nested sources.
   */
  public static JDBCConnectionPoolImpl getJDBCConnectionPool(Stats pmiData_) {
    HashMap table_ = null;
    String name_ = null;
    HashSet dataSources_ = null;
    Stats tempS = null;

    JDBCConnectionPoolImpl jdbc_ = null;
    if (pmiData_ == null) {
      jdbc_ = new JDBCConnectionPoolImpl(new HashMap(), name_, new HashSet());
      return jdbc_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);
      Stats[] tempS_ = tempS.getSubStats();

      if ((tempS_ != null) && (tempS_.length != 0)) {
        HashSet dataSourceArr = new HashSet();

        for (int i = 0; i < tempS_.length; i++) {

          Stats dataSourceStat = tempS_[i];

          if (dataSourceStat != null) {
            JDBCConnectionPoolImpl dataSource = getJDBCConnectionPool(dataSourceStat);

            dataSourceArr.add(dataSource);
          } // end-if( dataSourceStat != null )
        } // end-foreach

        dataSources_ = dataSourceArr;
        jdbc_ = new JDBCConnectionPoolImpl(table_, name_, dataSources_);
        return jdbc_;
      } // end if(....length....)
      else {
        // When the node has no sub-stats, dataSources_ is still null, whereas a null node gets an
        // empty set.
        jdbc_ = new JDBCConnectionPoolImpl(table_, name_, dataSources_);
        return jdbc_;
      }
    }
  }

  /**
   * The queue size comes from poolSizes keyed by the node's name, so poolSizes must be non-null
   * whenever the node is; an entry of 50 under that name gives size 50, and a missing name gives
   * 0.
   */
  public static ExecuteQueue getExecuteQueue(Stats pmiData_, HashMap poolSizes) {
    HashMap table_ = null;
    String name_ = null;
    int size = 0;
    Stats tempS = null;

    ExecuteQueue exeq = null;
    if (pmiData_ == null) {
      exeq = new ExecuteQueueImpl(new HashMap(), name_, size);
      return exeq;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);

      Integer poolSize = (Integer) poolSizes.get(name_);
      if (poolSize != null)
        size = poolSize.intValue();
      else
        size = 0; // not in thread pool configs

      exeq = new ExecuteQueueImpl(table_, name_, size);
      return exeq;
    }

  }

  /**
   * Leaf conversion for one EJB method; a null node gives a null name and an empty table.
   */
  public static EJBMethod getEJBMethod(Stats pmiData_) {

    HashMap table_ = null;
    String name_ = null;
    Stats tempS = null;

    EJBMethod ejbM_ = null;
    if (pmiData_ == null) {
      ejbM_ = new EJBMethodImpl(new HashMap(), name_);
      return ejbM_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);
      ejbM_ = new EJBMethodImpl(table_, name_);
      return ejbM_;
    }

  }

  /**
   * The type argument passes through unchanged. Methods come only from the children of the first
   * sub-stats entry, and because methods_ starts as an empty array, every path without method data
   * still passes an empty array rather than null.
   */
  public static EJBComponent getEJBComponent(Stats pmiData_, int type) {
    HashMap table_ = null;
    EJBMethod[] methods_ = new EJBMethod[0];
    String name_ = null;
    Stats tempS = null;

    EJBComponent ejb_ = null;
    if (pmiData_ == null) {
      ejb_ = new EJBComponentImpl(new HashMap(), name_, methods_, type);
      return ejb_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);
      Stats[] tempS_ = tempS.getSubStats();

      if ((tempS_ != null) && (tempS_.length > 0)) {

        Stats[] substats = tempS_[0].getSubStats();

        if ((substats != null) && (substats.length > 0)) {
          ArrayList methArr = new ArrayList();

          for (int i = 0; i < substats.length; i++) {

            Stats methStat = substats[i];

            if (methStat != null) {
              EJBMethod meth = getEJBMethod(methStat);
              methArr.add(meth);
            } // end-if( methStat != null )
          } // end-for( i~substats.length )

          // Null children are skipped, so the array holds one method per non-null child in the
          // original order.
          methods_ = new EJBMethod[methArr.size()];

          if (methArr.size() > 0) {
            methArr.toArray(methods_);
          }

          ejb_ = new EJBComponentImpl(table_, name_, methods_, type);
          return ejb_;
        } // end if(....length > 0)
        else {
          ejb_ = new EJBComponentImpl(table_, name_, methods_, type);
          return ejb_;
        }
      } // end if( substats != null )
      else {
        ejb_ = new EJBComponentImpl(table_, name_, methods_, type);
        return ejb_;
      }
    }

  } // end-getEJBComponent()

  /**
   * Recurses on each non-null direct child, so nested connectors form a tree of ConnectorImpl
   * objects.
   */
  public static ConnectorImpl getConnector(Stats pmiData_) {
    HashMap table_ = null;
    HashSet connectors_ = null;
    String name_ = null;
    Stats tempS = null;

    ConnectorImpl conn_ = null;
    if (pmiData_ == null) {
      conn_ = new ConnectorImpl(new HashMap(), name_, new HashSet());
      return conn_;
    }

    else {
      tempS = pmiData_;
      name_ = tempS.getName();
      table_ = CynUtils.processData(tempS);
      Stats[] tempS_ = tempS.getSubStats();

      if ((tempS_ != null) && (tempS_.length != 0)) {
        HashSet connArr = new HashSet();

        for (int i = 0; i < tempS_.length; i++) {

          Stats connStat = tempS_[i];

          if (connStat != null) {
            Connector connector = CynPro.getConnector(connStat);

            connArr.add(connector);
          } // end-if( connStat != null )
        } // end-for( i~substats.length )

        connectors_ = connArr;
        conn_ = new ConnectorImpl(table_, name_, connectors_);
        return conn_;
      } // end if( substats != null )
      else {
        // With no sub-stats the connector set is null, unlike the empty set given for a null node.
        conn_ = new ConnectorImpl(table_, name_, connectors_);
        return conn_;
      }
    }
  } // end-getConnector()

}
