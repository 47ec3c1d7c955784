package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The JVM and system figures of the server.
 */
public interface ServerRuntime extends com.welnomex.command.monitoring.ServerRuntime {
	String getName();
	CynCountStat getJVMUpTime();
	CynCountStat getJVMUsedMemory();
	CynCountStat getJVMFreeMemory();
	CynRangeStat getJVMTotalMemory();
	CynCountStat getSystemFreeMemory();
	CynTimeStat getSystemAvgCPUUtilization();
	CynCountStat getSystemCPUUtilization();
}
