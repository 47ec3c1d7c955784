/*
 * Extends the command-level server runtime with JVM and system figures, each read as a probe
 * statistic.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;

/**
 * The JVM and system figures of the server.
 */
public interface ServerRuntime extends com.welnomex.command.monitoring.ServerRuntime {
	CynCountStat getJVMUpTime();
	CynCountStat getJVMUsedMemory();
	/**
	 * A range statistic, so it gives a current value and a high water mark rather than a count.
	 */
	CynRangeStat getJVMTotalMemory();
	CynCountStat getSystemFreeMemory();
	CynCountStat getSystemCPUUtilization();
}
