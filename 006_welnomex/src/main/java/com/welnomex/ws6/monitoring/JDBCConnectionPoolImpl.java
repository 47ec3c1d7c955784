/*
 * Exposes one JDBC connection pool's monitoring statistics, held in a map keyed by statistic name
 * and supplied with the pool name and data sources at construction. The typed getters each look up
 * one fixed key and cast the entry to its statistic type. They return null when the key is absent.
 * The int and double summary methods build on those getters, reading one figure from a statistic
 * and falling back to zero when it is missing. Nothing is fetched lazily, so the data is fixed
 * once the constructor has run.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.JDBCConnectionPool;

import java.util.HashMap;
import java.util.HashSet;

public class JDBCConnectionPoolImpl implements JDBCConnectionPool,
		ConnectionPoolInfo {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)56   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/JDBCConnectionPoolImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:51\n"; //$NON-NLS-1$

	/**
	 * Maps statistic names to statistic objects. The constructor replaces this empty map with the
	 * caller's map, keeping the same reference. Changes the caller makes later are therefore seen
	 * here, and a null map makes every getter throw NullPointerException.
	 */
	private HashMap table_ = new HashMap();
	private HashSet dataSources_ = null;
	private String name_ = null;

	/**
	 * Arguments are stored as given, with no null checks or copying.
	 */
	public JDBCConnectionPoolImpl(HashMap table, String name, HashSet dataSources) {
		table_ = table;
		name_ = name;
		dataSources_ = dataSources;
	}

	/**
	 * Writes to standard output with a class-name prefix and flushes at once, so the line appears
	 * even if the process stops soon after.
	 */
	private void logMessage(String msg) {
		System.out.println("JDBCConnectionPoolImpl: " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	private void logMessage(Exception exc) {
		System.out.println("JDBCConnectionPoolImpl: " + exc.getMessage() //$NON-NLS-1$
				+ " " + exc); //$NON-NLS-1$
		System.out.flush();
	}

	/**
	 * Every getter calls this first, but it does nothing because all data arrives through the
	 * constructor.
	 */
	private void initialize() {
		// do nothing
		// already have the info
	}

	public String getName() {
		initialize();
		return name_;
	}

	public HashSet getDataSources() {
		initialize();
		return dataSources_;
	}

	public CynTimeStat getJdbcOperationTimer() {
		initialize();
		String key = "JDBCTime"; //$NON-NLS-1$
		// An absent key yields null. An entry of another statistic type under this key throws
		// ClassCastException.
		return (CynTimeStat) table_.get(key);
	}

	public CynCountStat getPrepStmtCacheDiscards() {
		initialize();
		String key = "PrepStmtCacheDiscardCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumConnectionHandles() {
		initialize();
		String key = "ConnectionHandleCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumManagedConnections() {
		initialize();
		String key = "ManagedConnectionCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynTimeStat getAvgWaitTime() {
		initialize();
		String key = "WaitTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getAvgUseTime() {
		initialize();
		String key = "UseTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynRangeStat getPercentMaxed() {
		initialize();
		String key = "PercentMaxed"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getConnPercentUsed() {
		initialize();
		String key = "PercentUsed"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynCountStat getFaults() {
		initialize();
		String key = "FaultCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynRangeStat getConcurrentWaiters() {
		initialize();
		String key = "WaitingThreadCount"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getFreePoolSize() {
		initialize();
		String key = "FreePoolSize"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getPoolSize() {
		initialize();
		String key = "PoolSize"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynCountStat getNumReturns() {
		initialize();
		String key = "ReturnCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumAllocates() {
		initialize();
		String key = "AllocateCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumDestroys() {
		initialize();
		String key = "CloseCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumCreates() {
		initialize();
		String key = "CreateCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	/**
	 * Uses the pool size high-water mark as capacity, narrowed to int. For example, a pool that
	 * peaked at 25 connections reports 25. It returns 0 when the statistic is absent.
	 */
	public int getMaxCapacity() {

		int result = 0;
		CynRangeStat stat = getPoolSize();
		if (stat != null) {
			result = (int) stat.getHighWaterMark();
		}
		return result;
	}

	public int getWaitersCount() {

		int result = 0;
		// Reads the current number of waiting threads, not their peak.
		CynRangeStat stat = getConcurrentWaiters();
		if (stat != null) {
			result = (int) stat.getCurrent();
		}
		return result;
	}

	public int getAverageWaitTime() {

		int result = 0;
		// The narrowing cast drops any fraction of the mean wait time. It yields 0 when no timer
		// is present.
		CynTimeStat stat = getAvgWaitTime();
		if (stat != null) {
			result = (int) stat.getMean();
		}
		return result;
	}

	public int getFailuresCount() {

		int result = 0;
		CynCountStat stat = getFaults();
		if (stat != null) {
			result = (int) stat.getCount();
		}
		return result;
	}

	/**
	 * Unlike the other summaries this keeps the double, so a current value of 37.5 percent is
	 * returned unchanged.
	 */
	public double getPercentUsed() { // %

		double result = 0;
		CynRangeStat stat = getConnPercentUsed();
		if (stat != null) {
			result = stat.getCurrent();
		}
		return result;
	}

	/*
	 * Active connections are taken from the "PoolSize" statistic
	 */
	public int getActiveConnectionsCount() {

		int result = 0;
		// Reads the same statistic as getMaxCapacity but takes its current value. A pool currently
		// holding 8 of a peak of 25 connections reports 8 here.
		CynRangeStat stat = getPoolSize();
		if (stat != null) {
			result = (int) stat.getCurrent();
		}
		return result;
	}
}
