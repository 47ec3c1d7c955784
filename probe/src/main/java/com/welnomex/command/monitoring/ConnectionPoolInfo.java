package com.welnomex.command.monitoring;

/**
 * The figures of a connection pool in a performance summary.
 */
public interface ConnectionPoolInfo {
	int getMaxCapacity();
	int getWaitersCount();
	int getAverageWaitTime();
	int getFailuresCount();
	double getPercentUsed();
	int getActiveConnectionsCount();
}
