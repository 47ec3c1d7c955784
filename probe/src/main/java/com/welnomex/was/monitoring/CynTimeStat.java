package com.welnomex.was.monitoring;

/**
 * A statistic of timed operations: their count, total, mean, minimum and maximum.
 */
public interface CynTimeStat extends CynStat {
	double getMean();
}
