package com.welnomex.command.monitoring;

import java.util.Set;

/**
 * A performance summary with the execution counts of each servlet and EJB, the
 * transaction figures and the thread pools.
 */
public interface PerfSnapshot extends PerfSummary {
	ExecutionCount[] getServletExecutionCounts();
	ExecutionCount[] getEJBExecutionCounts();
	JTARuntime getJTARuntime();
	Set getExecuteQueues();
}
