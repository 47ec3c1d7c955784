package com.welnomex.command.monitoring;

/**
 * The JMS figures of a server; no WebSphere server reports them.
 */
public interface JMSRuntime {
}
