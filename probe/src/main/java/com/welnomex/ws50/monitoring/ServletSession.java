package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of a session manager.
 */
public interface ServletSession {
	String getName();
	CynCountStat getActivateForNonExistSessions();
	CynCountStat getInvalidatedViaTimeout();
	CynTimeStat getTimeSinceLastActivated();
	CynCountStat getAffinityBreaks();
	CynTimeStat getExternalWriteSize();
	CynTimeStat getExternalWriteTime();
	CynTimeStat getExternalReadSize();
	CynTimeStat getExternalReadTime();
	CynCountStat getCacheDiscards();
	CynCountStat getNoRoomForNewSessions();
	CynRangeStat getLiveSessions();
	CynRangeStat getActiveSessions();
	CynTimeStat getSessionLifeTime();
	CynCountStat getInvalidatedSessions();
	CynCountStat getCreatedSessions();
	CynTimeStat getSerializableSessObjSize();
}
