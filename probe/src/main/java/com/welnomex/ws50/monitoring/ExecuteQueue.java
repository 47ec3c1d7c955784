package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;

/**
 * The PMI figures of a thread pool.
 */
public interface ExecuteQueue {
	String getName();
	int getThreadIdleCount();
	int getThreadTotalCount();
	CynRangeStat getPercentMaxed();
	CynRangeStat getPoolSize();
	CynRangeStat getActiveThreads();
	CynCountStat getThreadDestroys();
	CynCountStat getThreadCreates();
	int getMaxPoolSize();
}
