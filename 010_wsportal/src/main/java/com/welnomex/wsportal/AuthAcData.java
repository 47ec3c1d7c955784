package com.welnomex.wsportal;

/**
 * Stores the number of occurences and the total amount of time spent
 * for the monitored authorization calls.
 */



public class AuthAcData {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor\n\n@(#)06   1.5   ppe.probe/src/java/com/welnomex/wsportal/AuthAcData.java, am_ppe.probe, itcam6, 20060112144020 6/30/05 20:32:34\n";

	int count = 0;
	long totalTime = 0;
	boolean enabled = false;

	public long startTimer() {
		return System.currentTimeMillis();
	}

	/*
	 * This method takes the time point at which the monitored operation is starting
	 * and adds the time spent for that current monitored operation to the total time
	 * spent for the same type of operations.
	 *
	 */
	public void endTimer(long start) {
		totalTime += (System.currentTimeMillis() - start);
		count++;
	}

	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	public void clear() {
		count = 0;
		totalTime = 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/*
	 * Prints a human readable format of the return string to trace the data
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("com.welnomex.wsportal.AuthAcData: count="); //$NON-NLS-1$
		buf.append(count);
		buf.append(", totalTime="); //$NON-NLS-1$
		buf.append(totalTime);
		return buf.toString();
	}
}
