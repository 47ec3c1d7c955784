package com.welnomex.command.monitoring;

/**
 * A summary of the server's performance: memory, activity, pools, sessions and CPU.
 */
public interface PerfSummary {
	long getTotalMemory();
	long getFreeMemory();
	long getTotalEJBExecutionCount();
	long getTotalServletExecutionCount();
	ConnectionPoolInfo[] getConnectionPools();
	double getCPUUtilization();
	int getSessionCount();
	long getPagingRate();
	double getJVMCPUTime();
}
