package com.welnomex.command.monitoring;

/**
 * The ORB figures of a server.
 */
public interface ORBData {
}
