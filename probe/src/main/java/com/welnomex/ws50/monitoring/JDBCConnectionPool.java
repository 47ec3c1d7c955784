package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of a JDBC connection pool (a data source).
 */
public interface JDBCConnectionPool {
	String getName();
	CynTimeStat getJdbcOperationTimer();
	CynCountStat getPrepStmtCacheDiscards();
	CynCountStat getNumConnectionHandles();
	CynCountStat getNumManagedConnections();
	CynTimeStat getAvgWaitTime();
	CynTimeStat getAvgUseTime();
	CynRangeStat getPercentMaxed();
	CynRangeStat getConnPercentUsed();
	CynCountStat getFaults();
	CynRangeStat getConcurrentWaiters();
	CynRangeStat getFreePoolSize();
	CynRangeStat getPoolSize();
	CynCountStat getNumReturns();
	CynCountStat getNumAllocates();
	CynCountStat getNumDestroys();
	CynCountStat getNumCreates();
}
