package com.welnomex.command.monitoring;

/**
 * The transaction service figures of a server.
 */
public interface JTARuntime {
}
