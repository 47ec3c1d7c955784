package com.welnomex.command.monitoring;

/**
 * The figures of a cluster; no WebSphere server reports them.
 */
public interface ClusterRuntime {
}
