package com.welnomex.command.runtime;

/**
 * A transport on which the server takes requests; two are equal when host, port and scheme are.
 */
public class TransportImpl implements Transport {
	private final String host_;
	private final int port_;
	private final String scheme_;

	public TransportImpl(String host, int port, String scheme) {
		host_ = host;
		port_ = port;
		scheme_ = scheme;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TransportImpl)) {
			return false;
		}
		TransportImpl t = (TransportImpl) o;
		return port_ == t.port_ && String.valueOf(host_).equals(String.valueOf(t.host_))
				&& String.valueOf(scheme_).equals(String.valueOf(t.scheme_));
	}

	public int hashCode() {
		return (String.valueOf(host_) + ":" + port_ + ":" + scheme_).hashCode();
	}

	public String toString() {
		return scheme_ + "://" + host_ + ":" + port_;
	}
}
