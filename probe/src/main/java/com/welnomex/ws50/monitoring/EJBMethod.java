package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of one method of an enterprise bean.
 */
public interface EJBMethod {
	String getName();
	CynCountStat getInvocations();
	CynTimeStat getResponseTime();
	CynRangeStat getConcurrentRequests();
}
