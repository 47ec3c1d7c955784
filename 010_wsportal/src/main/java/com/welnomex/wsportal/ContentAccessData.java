package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

/**
 * Stores the number of occurences and the total amount of time spent
 * for the monitored portal content fetching calls.
 */



public class ContentAccessData {
	/**
	 * This class get the following statistics and encapsulate them
	 * into a single object for better data handling:
	 *   count of include calls
	 *   total time spent for those include calls
	 *   count of getInputStream calls
	 *   total time spent for those getInputStream calls
	 *   count of getMarkup calls
	 *   total time spent for those getMarkup calls
	 *   count of getURL calls
	 *   total time spent for those getURL calls
	 */

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor\n\n@(#)07   1.5   ppe.probe/src/java/com/welnomex/wsportal/ContentAccessData.java, am_ppe.probe, itcam6, 20060112144020 6/30/05 20:32:35\n";

	int getInputStreamCount = 0;
	long getInputStreamTotalTime = 0;
	int getMarkupCount = 0;
	long getMarkupTotalTime = 0;
	int getURLCount = 0;
	long getURLTotalTime = 0;
	int includeCount = 0;
	long includeTotalTime = 0;
	boolean enabled = false;
	public final static byte GET_INPUTSTREAM = 21;
	public final static byte GET_MARKUP = 22;
	public final static byte GET_URL = 23;
	public final static byte INCLUDE = 24;

	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long startTimer() {
		return System.currentTimeMillis();
	}

	/*
	 * This method takes the time point at which the monitored operation is starting
	 * and adds the time spent for that current monitored operation to the total time
	 * spent for the same type of operations.
	 *
	 */
	public void endTimer(byte methodId, long start) {
		switch(methodId) {
		case GET_INPUTSTREAM:
			getInputStreamCount++;
			getInputStreamTotalTime += (System.currentTimeMillis() - start);
			break;
		case GET_MARKUP:
			getMarkupCount++;
			getMarkupTotalTime += (System.currentTimeMillis() - start);
			break;
		case GET_URL:
			getURLCount++;
			getURLTotalTime += (System.currentTimeMillis() - start);
			break;
		case INCLUDE:
			includeCount++;
			includeTotalTime += (System.currentTimeMillis() - start);
			break;
		default:
			ProbeLogger.getInstance().writeLog(-1, "PROBE_WSPORTAL_CONTENTACCESSDATA_ENDTIMER",
					new Object[]{String.valueOf(methodId)});
		}
	}

	public void clear() {
		getInputStreamCount = 0;
		getInputStreamTotalTime = 0;
		getMarkupCount = 0;
		getMarkupTotalTime = 0;
		getURLCount = 0;
		getURLTotalTime = 0;
		includeCount = 0;
		includeTotalTime = 0;
	}

	/*
	 * Prints a human readable format of the return string to trace the data
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("com.welnomex.wsportal.ContentAccessData:"); //$NON-NLS-1$
		buf.append("\ngetInputStreamCount="); //$NON-NLS-1$
		buf.append(getInputStreamCount);
		buf.append("\ngetInputStreamTotalTime="); //$NON-NLS-1$
		buf.append(getInputStreamTotalTime);
		buf.append("\ngetMarkupCount="); //$NON-NLS-1$
		buf.append(getMarkupCount);
		buf.append("\ngetMarkupTotalTime="); //$NON-NLS-1$
		buf.append(getMarkupTotalTime);
		buf.append("\ngetURLCount="); //$NON-NLS-1$
		buf.append(getURLCount);
		buf.append("\ngetURLTotalTime="); //$NON-NLS-1$
		buf.append(getURLTotalTime);
		buf.append("\nincludeCount="); //$NON-NLS-1$
		buf.append(includeCount);
		buf.append("\nincludeTotalTime="); //$NON-NLS-1$
		buf.append(includeTotalTime);
		return buf.toString();
	}
}
