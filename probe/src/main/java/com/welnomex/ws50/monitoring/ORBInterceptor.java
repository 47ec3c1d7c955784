package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of one ORB interceptor.
 */
public interface ORBInterceptor {
	String getName();
	CynTimeStat getProcessingTime();
}
