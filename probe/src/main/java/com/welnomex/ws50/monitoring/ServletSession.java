package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynRangeStat;

/**
 * The PMI figures of a session manager.
 */
public interface ServletSession {
	CynRangeStat getLiveSessions();
}
