package com.welnomex.was.monitoring;

/**
 * A performance statistic as the probe reports it.
 */
public interface CynStat {
	String getName();
	String getUnit();
	String getDescription();
	long getStartTime();
	long getLastSampleTime();
}
