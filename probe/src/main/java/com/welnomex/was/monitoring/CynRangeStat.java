package com.welnomex.was.monitoring;

/**
 * A statistic whose current value moves within a range (low and high water marks).
 */
public interface CynRangeStat extends CynStat {
	long getCurrent();
	long getHighWaterMark();
}
