package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

/**
 * Stores the number of occurences and the total amount of time spent
 * for the monitored credential vault calls.
 */



public class CredentialVaultData {
	/**
	 * This class get the following statistics and encapsulate them
	 * into a single object for better data handling:
	 *   count and total time of getCredential calls
	 *   count and total time of binary setCredential calls
	 *   count and total time of user/password setCredential calls
	 *   count and total time of createSlot calls
	 *   count and total time of deleteSlot calls
	 */

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor\n\n@(#)08   1.6   ppe.probe/src/java/com/welnomex/wsportal/CredentialVaultData.java, am_ppe.probe, itcam6, 20060112144020 6/30/05 20:32:36\n";

	int getCredentialCount = 0;
	long getCredentialTotalTime = 0;
	int setCredentialBinaryCount = 0;
	long setCredentialBinaryTotalTime = 0;
	int setCredentialUserPasswordCount = 0;
	long setCredentialUserPasswordTotalTime = 0;
	int createSlotCount = 0;
	long createSlotTotalTime = 0;
	int deleteSlotCount = 0;
	long deleteSlotTotalTime = 0;
	boolean enabled = false;
	public static final byte GET_CREDENTIAL = 11;
	public static final byte SET_CREDENTIAL_BINARY = 12;
	public static final byte SET_CREDENTIAL_USERPASSWORD = 13;
	public static final byte CREATE_SLOT = 14;
	public static final byte DELETE_SLOT = 15;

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
		case GET_CREDENTIAL:
			getCredentialCount++;
			getCredentialTotalTime += (System.currentTimeMillis() - start);
			break;
		case SET_CREDENTIAL_BINARY:
			setCredentialBinaryCount++;
			setCredentialBinaryTotalTime += (System.currentTimeMillis() - start);
			break;
		case SET_CREDENTIAL_USERPASSWORD:
			setCredentialUserPasswordCount++;
			setCredentialUserPasswordTotalTime += (System.currentTimeMillis() - start);
			break;
		case CREATE_SLOT:
			createSlotCount++;
			createSlotTotalTime += (System.currentTimeMillis() - start);
			break;
		case DELETE_SLOT:
			deleteSlotCount++;
			deleteSlotTotalTime += (System.currentTimeMillis() - start);
			break;
		default:
			ProbeLogger.getInstance().writeLog(-1, "PROBE_WSPORTAL_CREDENTIALVAULTDATA_ENDTIMER",
					new Object[]{String.valueOf(methodId)});
		}
	}

	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void clear() {
		getCredentialCount = 0;
		getCredentialTotalTime = 0;
		setCredentialBinaryCount = 0;
		setCredentialBinaryTotalTime = 0;
		setCredentialUserPasswordCount = 0;
		setCredentialUserPasswordTotalTime = 0;
		createSlotCount = 0;
		createSlotTotalTime = 0;
		deleteSlotCount = 0;
		deleteSlotTotalTime = 0;
	}

	/*
	 * Prints a human readable format of the return string to trace the data
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("com.welnomex.wsportal.CredentialVaultData:"); //$NON-NLS-1$
		buf.append("\ngetCredentialCount="); //$NON-NLS-1$
		buf.append(getCredentialCount);
		buf.append("\ngetCredentialTotalTime="); //$NON-NLS-1$
		buf.append(getCredentialTotalTime);
		buf.append("\nsetCredentialBinaryCount="); //$NON-NLS-1$
		buf.append(setCredentialBinaryCount);
		buf.append("\nsetCredentialBinaryTotalTime="); //$NON-NLS-1$
		buf.append(setCredentialBinaryTotalTime);
		buf.append("\nsetCredentialUserPasswordCount="); //$NON-NLS-1$
		buf.append(setCredentialUserPasswordCount);
		buf.append("\nsetCredentialUserPasswordTotalTime="); //$NON-NLS-1$
		buf.append(setCredentialUserPasswordTotalTime);
		buf.append("\ncreateSlotCount="); //$NON-NLS-1$
		buf.append(createSlotCount);
		buf.append("\ncreateSlotTotalTime="); //$NON-NLS-1$
		buf.append(createSlotTotalTime);
		buf.append("\ndeleteSlotCount="); //$NON-NLS-1$
		buf.append(deleteSlotCount);
		buf.append("\ndeleteSlotTotalTime="); //$NON-NLS-1$
		buf.append(deleteSlotTotalTime);
		return buf.toString();
	}
}
