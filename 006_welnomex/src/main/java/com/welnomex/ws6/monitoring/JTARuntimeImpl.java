/*
 * Presents a map of transaction statistics through the JTARuntime interface. Every getter casts
 * the value stored under one fixed key to a count or time stat and returns null when the key is
 * missing. Local-transaction keys carry a "Local" prefix; several global ones have no prefix at
 * all, such as "RolledbackCount", "CommittedCount" and "ActiveCount". The map and name are fixed
 * by the constructor.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.JTARuntime;

import java.util.HashMap;

public class JTARuntimeImpl implements JTARuntime {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n@(#)57   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/JTARuntimeImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:53\n"; //$NON-NLS-1$

	/**
	 * Held by reference and read on every call, so later changes to the caller's map show up in
	 * the results. A null map makes every stat getter throw NullPointerException.
	 */
	private HashMap table_ = null;
	private String name_ = null;

	public JTARuntimeImpl(HashMap table, String name) {
		table_ = table;
		name_ = name;
	}

	private void logMessage(String msg) {
		System.out.println("JTARuntimeImpl: " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	private void logMessage(Exception exc) {
		System.out.println("JTARuntimeImpl: " + exc.getMessage() + " " + exc); //$NON-NLS-1$ //$NON-NLS-2$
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

	public CynCountStat getLocalTransTimeout() {
		initialize();
		String key = "LocalTimeoutCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	/**
	 * Global stats mostly use a "Global" prefix ("GlobalTimeoutCount" here), but not consistently.
	 * Check the key of each getter rather than inferring it from the method name.
	 */
	public CynCountStat getGlobalTransTimeout() {
		initialize();
		String key = "GlobalTimeoutCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getLocalTransRolledBack() {
		initialize();
		String key = "LocalRolledbackCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	/**
	 * The global rollback count is stored under the bare key "RolledbackCount", while its local
	 * counterpart uses "LocalRolledbackCount".
	 */
	public CynCountStat getGlobalTransRolledBack() {
		initialize();
		String key = "RolledbackCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getLocalTransCommitted() {
		initialize();
		String key = "LocalCommittedCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	/**
	 * As with rollbacks, the global commit count uses the bare key "CommittedCount".
	 */
	public CynCountStat getGlobalTransCommitted() {
		initialize();
		String key = "CommittedCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumOptimizations() {
		initialize();
		String key = "OptimizationCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynTimeStat getLocalCommitDuration() {
		initialize();
		String key = "LocalCommitTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getLocalBeforeCompletionDuration() {
		initialize();
		String key = "LocalBeforeCompletionTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getGlobalCommitDuration() {
		initialize();
		String key = "GlobalCommitTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getGlobalPrepareDuration() {
		initialize();
		String key = "GlobalPrepareTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getGlobalBeforeCompletionDuration() {
		initialize();
		String key = "GlobalBeforeCompletionTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getLocalTranDuration() {
		initialize();
		String key = "LocalTranTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getGlobalTranDuration() {
		initialize();
		String key = "GlobalTranTime"; //$NON-NLS-1$
		return (CynTimeStat) table_.get(key);
	}

	/**
	 * Read as a count stat, not a range stat, so the stored value must implement CynCountStat or
	 * the cast fails.
	 */
	public CynCountStat getActiveLocalTrans() {
		initialize();
		String key = "LocalActiveCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	/**
	 * The global active-transaction stat sits under the bare key "ActiveCount", alongside
	 * "LocalActiveCount" for local transactions.
	 */
	public CynCountStat getActiveGlobalTrans() {
		initialize();
		String key = "ActiveCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getLocalTransBegun() {
		initialize();
		String key = "LocalBegunCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getGlobalTransInvolved() {
		initialize();
		String key = "GlobalInvolvedCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getGlobalTransBegun() {
		initialize();
		String key = "GlobalBegunCount"; //$NON-NLS-1$
		return (CynCountStat) table_.get(key);
	}

}
