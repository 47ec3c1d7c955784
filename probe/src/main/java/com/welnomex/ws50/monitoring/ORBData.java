package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;

/**
 * The PMI figures of the ORB, with its interceptors.
 */
public interface ORBData extends com.welnomex.command.monitoring.ORBData {
	ORBInterceptor[] getORBInterceptors();
	CynCountStat getTotalRequests();
}
