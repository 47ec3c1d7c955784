/*
 * Times five credential vault operations separately, keeping a call count and summed wall-clock
 * milliseconds for each. The caller pairs startTimer, which returns the current millisecond stamp,
 * with endTimer, naming the operation by one of five byte ids. The switch routes the elapsed time
 * to that operation's pair, and any other id is logged with nothing recorded. clear resets all ten
 * totals while keeping the enabled flag, and toString prints every pair on its own line.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

public class CredentialVaultData
{
    public static final String COPYRIGHT =

    "Licensed Materials - Property of Examplesoft\n\n" + "\n(C) Copyright Examplesoft 2005 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n"
            + "@(#)08   1.6   ppe.probe/src/java/com/welnomex/wsportal/CredentialVaultData.java, am_ppe.probe, itcam6, 20060328161513 6/30/05 20:32:36\n";

    /**
     * Counts are ints and totals are longs; each pair is written only by endTimer and clear.
     */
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
	/**
	 * Set and read through setEnabled and isEnabled; nothing in the timing code checks it.
	 */
	boolean enabled = false;

    /**
     * Operation ids accepted by endTimer; case labels in one switch must differ, so each value
     * must stay unique.
     */
    public final static byte GET_CREDENTIAL = 0x0b;
    public final static byte SET_CREDENTIAL_BINARY = 0x0c;
    public final static byte SET_CREDENTIAL_USERPASSWORD = 0x0d;
    public final static byte CREATE_SLOT = 0x0e;
    public final static byte DELETE_SLOT = 0x0f;

    public long startTimer()
    {
        return System.currentTimeMillis();
    }

    /**
     * Elapsed time is taken at this call, so it covers everything the caller did between the two
     * calls; e.g. a start of 5000 with CREATE_SLOT ended at 5040 adds 40 to createSlotTotalTime
     * and 1 to createSlotCount.
     */
    public void endTimer(byte methodId, long start)
    {
        switch (methodId)
        {
            case GET_CREDENTIAL:
            {
                getCredentialCount++;
                getCredentialTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case SET_CREDENTIAL_BINARY:
            {
                setCredentialBinaryCount++;
                setCredentialBinaryTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case SET_CREDENTIAL_USERPASSWORD:
            {
                setCredentialUserPasswordCount++;
                setCredentialUserPasswordTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case CREATE_SLOT:
            {
                createSlotCount++;
                createSlotTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            case DELETE_SLOT:
            {
                deleteSlotCount++;
                deleteSlotTotalTime += (System.currentTimeMillis() - start);
                break;
            }
            // An id not among the five reaches here; its decimal value is passed to ProbeLogger
            // with a message key, and all counters stay as they were.
            default:
            {
                ProbeLogger.getInstance().writeLog(-1,
                        "PROBE_WSPORTAL_CREDENTIALVAULTDATA_ENDTIMER", new Object[]
                        { String.valueOf(methodId) });
            }
        }
    }
    
    public void setEnabled(boolean flag)
    {
        this.enabled = flag;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Does not touch enabled, so a cleared instance keeps reporting the same flag.
     */
    public void clear()
    {
        this.getCredentialCount = 0;
        this.getCredentialTotalTime = 0;
        this.setCredentialBinaryCount = 0;
        this.setCredentialBinaryTotalTime = 0;
        this.setCredentialUserPasswordCount = 0;
        this.setCredentialUserPasswordTotalTime = 0;
        this.createSlotCount = 0;
        this.createSlotTotalTime = 0;
        this.deleteSlotCount = 0;
        this.deleteSlotTotalTime = 0;
    }

    /**
     * Output starts with the qualified class name, then one name=value line per counter, each
     * count before its total.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("com.welnomex.wsportal.CredentialVaultData:");
        buf.append("\ngetCredentialCount=");
        buf.append(this.getCredentialCount);
        buf.append("\ngetCredentialTotalTime=");
        buf.append(this.getCredentialTotalTime);
        buf.append("\nsetCredentialBinaryCount=");
        buf.append(this.setCredentialBinaryCount);
        buf.append("\nsetCredentialBinaryTotalTime=");
        buf.append(this.setCredentialBinaryTotalTime);
        buf.append("\nsetCredentialUserPasswordCount=");
        buf.append(this.setCredentialUserPasswordCount);
        buf.append("\nsetCredentialUserPasswordTotalTime=");
        buf.append(this.setCredentialUserPasswordTotalTime);
        buf.append("\ncreateSlotCount=");
        buf.append(this.createSlotCount);
        buf.append("\ncreateSlotTotalTime=");
        buf.append(this.createSlotTotalTime);
        buf.append("\ndeleteSlotCount=");
        buf.append(this.deleteSlotCount);
        buf.append("\ndeleteSlotTotalTime=");
        buf.append(this.deleteSlotTotalTime);

        return buf.toString();
    }
}
