/*
 * Exposes one EJB method's statistics from a prebuilt map and a name. Each getter reads a fixed
 * key and casts the value to the stat type it declares. Unlike the component class, a missing key
 * is not replaced by a placeholder, so these getters can return null.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

public class EJBMethodImpl implements EJBMethod {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)54   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/EJBMethodImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:46\n"; //$NON-NLS-1$

	/**
	 * The map is held by reference; its keys carry a "MethodLevel" prefix, which keeps them apart
	 * from the component-level keys.
	 */
	private HashMap table_ = null;
	private String name_ = null;

	public EJBMethodImpl(HashMap table, String name) {
		table_ = table;
		name_ = name;
	}

	private void logMessage(String msg) {
		System.out.println("EJBMethodImpl: " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	private void logMessage(Exception exc) {
		System.out.println("EJBMethodImpl: " + exc.getMessage() + " " + exc); //$NON-NLS-1$ //$NON-NLS-2$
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

	/**
	 * Returns null when "MethodLevelCallCount" is absent, so callers must check before using the
	 * result.
	 */
	public CynCountStat getInvocations() {
		initialize();
		String key = "MethodLevelCallCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynTimeStat getResponseTime() {
		initialize();
		String key = "MethodLevelResponseTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	/**
	 * The entry must implement CynRangeStat; any other stored type throws ClassCastException at
	 * this cast.
	 */
	public CynRangeStat getConcurrentRequests() {
		initialize();
		String key = "MethodLevelConcurrentInvocations"; //$NON-NLS-1$
		return (CynRangeStat) table_.get(key);
	}
}
