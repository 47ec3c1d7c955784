package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;

/**
 * The PMI figures of the transaction service.
 */
public interface JTARuntime extends com.welnomex.command.monitoring.JTARuntime {
	CynCountStat getGlobalTransRolledBack();
	CynCountStat getGlobalTransCommitted();
	CynCountStat getGlobalTransBegun();
}
