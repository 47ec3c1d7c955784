package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of a J2C connection factory.
 */
public interface Connector {
	String getName();
	CynCountStat getNumConnectionsCreated();
	CynCountStat getNumConnectionsDestroyed();
	CynCountStat getNumConnectionsAllocated();
	CynCountStat getNumConnectionsFreed();
	CynRangeStat getPoolSize();
	CynRangeStat getFreePoolSize();
	CynRangeStat getConcurrentWaiters();
	CynCountStat getNumFaults();
	CynRangeStat getPercentUsed();
	CynRangeStat getPercentMaxed();
	CynTimeStat getAvgUseTime();
	CynTimeStat getAvgWaitTime();
	CynCountStat getNumManagedConnections();
	CynCountStat getNumConnections();
}
