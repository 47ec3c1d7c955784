package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;

/**
 * The PMI figures of an enterprise bean.
 */
public interface EJBComponent extends com.welnomex.command.monitoring.EJBComponent {
	String getName();
	int getType();
	EJBMethod[] getMethods();
	CynCountStat getTotalMethodCalls();
}
