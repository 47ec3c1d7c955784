package com.welnomex.command.runtime;

/**
 * A transport on which the server takes requests.
 */
public interface Transport {
}
