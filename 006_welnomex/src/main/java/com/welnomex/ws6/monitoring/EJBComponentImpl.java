/*
 * Wraps a prebuilt map of EJB statistics, together with a bean name, a method array and a type
 * code, behind the EJBComponent interface. Each public statistic getter picks a fixed string key
 * and hands it to one of three private lookup helpers, chosen by the statistic's kind: count, time
 * or range. Each helper casts the map value and, if nothing is stored under the key, returns a
 * zero-filled placeholder, so these getters never return null. All state is supplied once through
 * the constructor, and no method changes it afterwards.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

public class EJBComponentImpl implements EJBComponent {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)53   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/EJBComponentImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:44\n"; //$NON-NLS-1$

	/**
	 * Shared by every statistic getter, with keys such as "PooledCount" or "MethodCallCount". The
	 * value under a key must match the helper that reads it; a count stat stored under a key read
	 * as a range stat throws ClassCastException.
	 */
	private HashMap table_ = null;
	private EJBMethod[] methods_ = null;
	private String name_ = null;
	/**
	 * The 1001 default never survives, because the only constructor always overwrites it.
	 */
	private int type_ = 1001;

	/**
	 * Keeps the map and array references as given rather than copying them, so entries the caller
	 * adds to the map later are seen by subsequent getter calls.
	 */
	public EJBComponentImpl(HashMap table, String name, EJBMethod[] methods,
			int type) {
		table_ = table;
		name_ = name;
		methods_ = methods;
		type_ = type;
	}

	private void logMessage(String msg) {
		System.out.println("EJBComponentImpl: " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	private void logMessage(Exception exc) {
		System.out.println("EJBComponentImpl: " + exc.getMessage() + " " + exc); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.flush();
	}

	/**
	 * Every getter except getType calls this before reading a field. Because the body is empty,
	 * all data comes from the constructor.
	 */
	private void initialize() {
		// do nothing
		// already have the info
	}

	public String getName() {
		initialize();
		return name_;
	}

	public int getType() {
		return type_;
	}

	public EJBMethod[] getMethods() {
		initialize();
		return methods_;
	}

	/**
	 * Read as a range stat, so the entry stored under "PooledCount" must implement CynRangeStat.
	 */
	public CynRangeStat getPoolSize() {
		initialize();
		String key = "PooledCount"; //$NON-NLS-1$
		return getCynRangeStat(key);
	}

	/**
	 * A time stat, despite the size in its name. An absent "DrainSize" entry yields the
	 * zero-filled time placeholder.
	 */
	public CynTimeStat getAvgDrainSize() {
		initialize();
		String key = "DrainSize"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynCountStat getDrainsFromPool() {
		initialize();
		String key = "DrainsFromPoolCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getReturnsDiscarded() {
		initialize();
		String key = "ReturnsDiscardCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getReturnsToPool() {
		initialize();
		String key = "ReturnsToPoolCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getGetsFound() {
		initialize();
		String key = "RetrieveFromPoolSuccessCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getGetsFromPool() {
		initialize();
		String key = "RetrieveFromPoolCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynRangeStat getActiveMethods() {
		initialize();
		String key = "ActiveMethodCount"; //$NON-NLS-1$
		return getCynRangeStat(key);
	}

	public CynTimeStat getAvgRemoveTime() {
		initialize();
		String key = "RemoveTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynTimeStat getAvgCreateTime() {
		initialize();
		String key = "CreateTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynTimeStat getAvgMethodRT() {
		initialize();
		String key = "MethodResponseTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynCountStat getTotalMethodCalls() {
		initialize();
		String key = "MethodCallCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynRangeStat getConcurrentLives() {
		initialize();
		String key = "LiveCount"; //$NON-NLS-1$
		return getCynRangeStat(key);
	}

	public CynRangeStat getReadyBeans() {
		initialize();
		String key = "ReadyCount"; //$NON-NLS-1$
		return getCynRangeStat(key);
	}

	/**
	 * The key "FreedCount" does not follow the method name. Renaming either side silently breaks
	 * the link and returns the zero placeholder instead.
	 */
	public CynCountStat getNumDestroys() {
		initialize();
		String key = "FreedCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumInstantiates() {
		initialize();
		String key = "InstantiateCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumRemoves() {
		initialize();
		String key = "RemoveCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumCreates() {
		initialize();
		String key = "CreateCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumActivates() {
		initialize();
		String key = "ActivateCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumPassivates() {
		initialize();
		String key = "PassivateCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumLoads() {
		initialize();
		String key = "LoadCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getNumStores() {
		initialize();
		String key = "StoreCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getMessageCount() {
		initialize();
		String key = "MessageCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynCountStat getMessageBackOutCount() {
		initialize();
		String key = "MessageBackoutCount"; //$NON-NLS-1$
		return getCynCountStat(key);
	}

	public CynRangeStat getServerSessionUsage() {
		initialize();
		String key = "ServerSessionPoolUsage"; //$NON-NLS-1$
		return getCynRangeStat(key);
	}

	/**
	 * The key "WaitTime" is also used by the JDBC pool class, but each object reads its own map,
	 * so the two never collide.
	 */
	public CynTimeStat getAvgSrvSessionWaitTime() {
		initialize();
		String key = "WaitTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynTimeStat getActivationTime() {
		initialize();
		String key = "ActivationTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynTimeStat getPassivationTime() {
		initialize();
		String key = "PassivationTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynTimeStat getLoadTime() {
		initialize();
		String key = "LoadTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	public CynTimeStat getStoreTime() {
		initialize();
		String key = "StoreTime"; //$NON-NLS-1$
		return getCynTimeStat(key);
	}

	/**
	 * Shared lookup for all count getters. For example, getNumLoads passes "LoadCount"; if the map
	 * has no such key, or maps it to null, a new zero-valued CynCountStatImpl with three empty
	 * strings is built. A fresh placeholder is made on each miss, so two misses never return the
	 * same object. A null map throws NullPointerException here.
	 */
	private CynCountStat getCynCountStat(String key) {
		CynCountStat result = null;
		result = (CynCountStat) table_.get(key);
		if (result == null) {
			// we need to pass back a non-null value, but since we don't have
			// one
			// we'll make it up
			result = new CynCountStatImpl("", "", "", (long) 0, (long) 0,
					(long) 0);
		}
		return result;
	}

	/**
	 * Same miss handling as the count helper, but the placeholder is a CynTimeStatImpl built from
	 * three empty strings and seven zero numbers, one of them a double.
	 */
	private CynTimeStat getCynTimeStat(String key) {
		CynTimeStat result = null;
		result = (CynTimeStat) table_.get(key);
		if (result == null) {
			// we need to pass back a non-null value, but since we don't have
			// one
			// we'll make it up
			result = new CynTimeStatImpl("", "", "", (long) 0, (long) 0,
					(long) 0, (long) 0, (double) 0, (long) 0, (long) 0);
		}
		return result;
	}

	/**
	 * Range counterpart of the helpers above: on a miss it returns a CynRangeStatImpl built from
	 * three empty strings, six zero longs and a zero double.
	 */
	private CynRangeStat getCynRangeStat(String key) {
		CynRangeStat result = null;
		result = (CynRangeStat) table_.get(key);
		if (result == null) {
			// we need to pass back a non-null value, but since we don't have
			// one
			// we'll make it up
			result = new CynRangeStatImpl("", "", "", (long) 0, (long) 0,
					(long) 0, (long) 0, (long) 0, (long) 0, (double) 0);
		}
		return result;
	}
}
