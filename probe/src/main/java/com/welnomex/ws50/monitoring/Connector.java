package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;

/**
 * The PMI figures of a J2C connection factory.
 */
public interface Connector {
	String getName();
	CynCountStat getNumConnectionsCreated();
	CynRangeStat getPoolSize();
}
