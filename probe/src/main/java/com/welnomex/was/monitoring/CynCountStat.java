package com.welnomex.was.monitoring;

/**
 * A statistic that counts.
 */
public interface CynCountStat extends CynStat {
	long getCount();
}
