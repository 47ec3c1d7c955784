/*
 * Exposes ORB statistics through the ORBData interface, using a prebuilt map, a name and an array
 * of interceptors, all supplied by the constructor. Each stat getter casts the value stored under
 * a fixed key to the declared stat type and returns null if the key is missing.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBDataImpl implements ORBData {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)59   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ORBDataImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:55\n"; //$NON-NLS-1$

	/**
	 * Must contain values of the matching stat type under "ConcurrentRequestCount", "RequestCount"
	 * and "LookupTime", or the casts in the getters fail.
	 */
	private HashMap table_ = null;
	private String name_ = null;
	/**
	 * Returned as the same array the constructor received, so changes a caller makes to its
	 * elements are shared.
	 */
	private ORBInterceptor[] interceptors_ = null;

	public ORBDataImpl(HashMap table, String name,
			ORBInterceptor[] interceptors) {
		table_ = table;
		name_ = name;
		interceptors_ = interceptors;
	}

	private void logMessage(String msg) {
		System.out.println("ORBDataImpl: " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	private void logMessage(Exception exc) {
		System.out.println("ORBDataImpl: " + exc.getMessage() + " " + exc); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.flush();
	}

	private void initialize() {
		// do nothing
		// already have the info
	}

	public String getName() {
		initialize();
		return name_;
	}

	public ORBInterceptor[] getORBInterceptors() {
		initialize();
		return interceptors_;
	}

	/**
	 * A range stat, unlike the count stat returned by getTotalRequests. Callers should check for
	 * null when "ConcurrentRequestCount" is absent.
	 */
	public CynRangeStat getConcurrentRequests() {
		initialize();
		String key = "ConcurrentRequestCount"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}

	public CynCountStat getTotalRequests() {
		initialize();
		String key = "RequestCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynTimeStat getLookupTime() {
		initialize();
		String key = "LookupTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}
}
