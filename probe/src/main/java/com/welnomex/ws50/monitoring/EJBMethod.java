package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;

/**
 * The PMI figures of one method of an enterprise bean.
 */
public interface EJBMethod {
	String getName();
	CynCountStat getInvocations();
}
