package com.welnomex.was.monitoring;

/**
 * A performance statistic as the probe reports it.
 */
public interface CynStat {
	String getName();
}
