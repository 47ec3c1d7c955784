package com.welnomex.command.monitoring;

/**
 * The number of executions of a named servlet or EJB.
 */
public interface ExecutionCount {
	String getName();
	long getTotalExecutionCount();
}
