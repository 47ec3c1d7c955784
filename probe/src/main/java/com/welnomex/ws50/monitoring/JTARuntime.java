package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * The PMI figures of the transaction service.
 */
public interface JTARuntime extends com.welnomex.command.monitoring.JTARuntime {
	String getName();
	CynCountStat getLocalTransTimeout();
	CynCountStat getGlobalTransTimeout();
	CynCountStat getLocalTransRolledBack();
	CynCountStat getGlobalTransRolledBack();
	CynCountStat getLocalTransCommitted();
	CynCountStat getGlobalTransCommitted();
	CynCountStat getNumOptimizations();
	CynTimeStat getLocalCommitDuration();
	CynTimeStat getLocalBeforeCompletionDuration();
	CynTimeStat getGlobalCommitDuration();
	CynTimeStat getGlobalPrepareDuration();
	CynTimeStat getGlobalBeforeCompletionDuration();
	CynTimeStat getLocalTranDuration();
	CynTimeStat getGlobalTranDuration();
	CynCountStat getActiveLocalTrans();
	CynCountStat getActiveGlobalTrans();
	CynCountStat getLocalTransBegun();
	CynCountStat getGlobalTransInvolved();
	CynCountStat getGlobalTransBegun();
}
