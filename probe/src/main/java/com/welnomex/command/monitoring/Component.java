package com.welnomex.command.monitoring;

/**
 * A component of an application.
 */
public interface Component {
}
