package com.welnomex.command.monitoring;

/**
 * The server runtime (JVM and system) figures of a server.
 */
public interface ServerRuntime {
}
