package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of the ORB, with its interceptors.
 */
public interface ORBData extends com.welnomex.command.monitoring.ORBData {
	String getName();
	ORBInterceptor[] getORBInterceptors();
	CynRangeStat getConcurrentRequests();
	CynCountStat getTotalRequests();
	CynTimeStat getLookupTime();
}
