/*
 * Presents a thread pool's monitoring statistics, held in a map keyed by statistic name, together
 * with a name and a maximum pool size fixed at construction. Each statistic getter looks up a
 * constant key and casts the result to a range or count stat. The idle and total thread counts are
 * derived from the "PoolSize" and "ActiveCount" range stats and fall back to zero when either is
 * missing.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.ws50.monitoring.ExecuteQueue;

import java.util.HashMap;

public class ExecuteQueueImpl implements ExecuteQueue {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)55   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ExecuteQueueImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:48\n"; //$NON-NLS-1$

	/**
	 * Keeps the caller's map reference; a missing key yields null, and a value of another stat
	 * type would fail the cast with ClassCastException.
	 */
	private HashMap table_ = null;
	private String name_ = null;
	private int size_ = 0;

	public ExecuteQueueImpl(HashMap table, String name, int size) {
		table_ = table;
		name_ = name;
		size_ = size;
	}

	private void logMessage(String msg) {
		System.out.println("ExecuteQueueImpl: " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	private void logMessage(Exception exc) {
		System.out.println("ExecuteQueueImpl: " + exc.getMessage() + " " + exc); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.flush();
	}

	/**
	 * Each getter calls this before reading, but all data already arrives through the constructor.
	 */
	private void initialize() {
		// do nothing
		// already have the info
	}

	public String getName() {
		initialize();
		return name_;
	}

	/*
	 * Indicates the number of threads in the pool not in use
	 */
	public int getThreadIdleCount() {
		CynRangeStat stat = getActiveThreads();
		CynRangeStat poolStat = getPoolSize();
		long result = 0;
		if ((stat != null) && (poolStat != null)) {
			// Example: pool current 10 and active 4 give 6, while active 12 against pool 10 gives
			// 2 after the absolute value rather than -2.
			result = poolStat.getCurrent() - stat.getCurrent();
			result = Math.abs(result);
		}
		// The long difference is narrowed to int here.
		return (int) result;
	}

	/*
	 * data is from "Active Threads" statistic
	 */
	public int getThreadTotalCount() {
		CynRangeStat stat = getActiveThreads();
		long result = 0;
		if (stat != null) {
			result = stat.getCurrent();
		}
		return (int) result;
	}

	public CynRangeStat getPercentMaxed() {
		initialize();
		String key = "PercentMaxed"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getPoolSize() {
		initialize();
		String key = "PoolSize"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getActiveThreads() {
		initialize();
		String key = "ActiveCount"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynCountStat getThreadDestroys() {
		initialize();
		String key = "DestroyCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getThreadCreates() {
		initialize();
		String key = "CreateCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public int getMaxPoolSize() {
		// Comes from the constructor argument, not from the statistics map.
		return size_;
	}
}
