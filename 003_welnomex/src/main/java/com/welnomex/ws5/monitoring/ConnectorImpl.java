/*
 * Exposes connection-pool statistics for one named connector by looking up fixed string keys in a
 * map supplied at construction. Every statistic getter calls initialize() first, then fetches one
 * key from the shared table and casts it to the count, range or time statistic type the interface
 * expects. The name, table and connector set are fixed once the constructor runs.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.Connector;

import java.util.HashMap;
import java.util.HashSet;

public class ConnectorImpl implements Connector {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example\n\n\n"
      + "(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - " + "Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Corp.\n\n" + "@(#)50   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/ConnectorImpl.java, am_ppe.probe, itcam6, 12032007140000 "
      + "6/30/05 20:30:54\n";

  /**
   * Statistic values keyed by names such as "j2cModule.poolSize". It must be non-null before any
   * statistic getter runs, because each one calls get on it directly.
   */
  private HashMap table_ = null;
  private HashSet connectors_ = null;
  private String name_ = null;

  /**
   * Stores the given references without copying, so later changes to the map or set by the caller
   * show through every getter.
   */
  public ConnectorImpl(HashMap table, String name, HashSet connectors) {
    table_ = table;
    connectors_ = connectors;
    name_ = name;

    return;
  }

  private void logMessage(String msg) {
    return;
  } // end-logMessage()

  private void logMessage(Exception exc) {
    return;
  } // end-logMessage()

  private void initialize() {
    return;
  } // end-initialize()

  /**
   * return the name of this Connector.
   * 
   * @return the name of this Connector.
   */
  public String getName() {
    initialize();

    return name_;
  } // end-getName()

  /**
   * Package-private accessor that returns the same set object passed to the constructor, not a
   * copy.
   */
  HashSet getConnectors() {
    initialize();

    return connectors_;
  }

  /**
   * return the "number of connections created" statistic for this Connector.
   * 
   * @return the "number of connections created" statistic for this Connector, or <code>null</code> if no
   *         such statistic exists or has been set.
   */
  public CynCountStat getNumConnectionsCreated() {
    initialize();

    // The key must match how the table was filled; a mismatched key simply makes the getter return
    // null.
    String key = "j2cModule.numManagedConnectionsCreated";

    // Returns null when the key is absent, and throws ClassCastException if the stored value is
    // not a CynCountStat.
    return (CynCountStat) table_.get(key);
  } // end-getNumConnectionsCreated()

  public CynCountStat getNumConnectionsDestroyed() {
    initialize();

    String key = "j2cModule.numManagedConnectionsDestroyed";

    return (CynCountStat) table_.get(key);
  } // end-getNumConnectionsDestroyed()

  public CynCountStat getNumConnectionsAllocated() {
    initialize();

    String key = "j2cModule.numManagedConnectionsAllocated";

    return (CynCountStat) table_.get(key);
  } // end-getNumConnectionsAllocated()

  public CynCountStat getNumConnectionsFreed() {
    initialize();

    // The freed count is read from the entry stored under "numManagedConnectionsReleased".
    String key = "j2cModule.numManagedConnectionsReleased";

    return (CynCountStat) table_.get(key);
  } // end-getNumConnectionsFreed()

  public CynRangeStat getPoolSize() {
    initialize();

    // Pool size is read as a range statistic, not a count, so the entry under this key must be a
    // CynRangeStat.
    String key = "j2cModule.poolSize";

    return (CynRangeStat) table_.get(key);
  } // end-getPoolSize()

  public CynRangeStat getFreePoolSize() {
    initialize();

    String key = "j2cModule.freePoolSize";

    return (CynRangeStat) table_.get(key);
  } // end-getFreePoolSize()

  public CynRangeStat getConcurrentWaiters() {
    initialize();

    String key = "j2cModule.concurrentWaiters";

    return (CynRangeStat) table_.get(key);
  } // end-getConcurrentWaiters()

  public CynCountStat getNumFaults() {
    initialize();

    String key = "j2cModule.faults";

    return (CynCountStat) table_.get(key);
  } // end-getNumFaults()

  public CynRangeStat getPercentUsed() {
    initialize();

    String key = "j2cModule.percentUsed";

    return (CynRangeStat) table_.get(key);
  } // end-getPercentUsed()

  public CynRangeStat getPercentMaxed() {
    initialize();

    String key = "j2cModule.percentMaxed";

    return (CynRangeStat) table_.get(key);
  } // end-getPercentMaxed()

  public CynTimeStat getAvgUseTime() {
    initialize();

    String key = "j2cModule.useTime";

    // The time statistic is returned exactly as stored; no averaging is done here.
    return (CynTimeStat) table_.get(key);
  } // end-getAvgUseTime()

  public CynTimeStat getAvgWaitTime() {
    initialize();

    String key = "j2cModule.avgWait";

    return (CynTimeStat) table_.get(key);
  } // end-getAvgWaitTime()

  public CynCountStat getNumManagedConnections() {
    initialize();
    // Reads the managed connection count, which is stored under a different key from the handle
    // count in getNumConnections.
    String key = "j2cModule.numManagedConnections";

    return (CynCountStat) table_.get(key);
  }

  public CynCountStat getNumConnections() {
    initialize();
    String key = "j2cModule.numConnectionHandles";

    return (CynCountStat) table_.get(key);
  }
}
