package com.welnomex.command.runtime;

/**
 * A transport on which the server takes requests.
 */
public interface Transport {
	String getHost();
	int getPort();
	String getScheme();
}
