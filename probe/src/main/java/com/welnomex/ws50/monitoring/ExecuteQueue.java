package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynRangeStat;

/**
 * The PMI figures of a thread pool.
 */
public interface ExecuteQueue {
	String getName();
	int getThreadIdleCount();
	CynRangeStat getActiveThreads();
	int getMaxPoolSize();
}
