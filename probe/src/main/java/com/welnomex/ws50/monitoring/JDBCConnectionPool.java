package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynRangeStat;

/**
 * The PMI figures of a JDBC connection pool (a data source).
 */
public interface JDBCConnectionPool {
	String getName();
	CynRangeStat getPoolSize();
}
