package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;

import java.util.Set;

/**
 * The PMI figures of a web module, or of one of its servlets.
 */
public interface WebAppComponent extends com.welnomex.command.monitoring.WebAppComponent {
	Set getServlets();
	String getName();
	CynCountStat getNumErrors();
	CynCountStat getTotalRequests();
}
