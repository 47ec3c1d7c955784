/*
 * Accumulates a call count and a total elapsed time in milliseconds for five credential vault
 * operations, each identified by a byte code from 11 to 15. A caller takes a start time from
 * startTimer, runs the operation, then passes the matching code and that start time to endTimer.
 * endTimer adds one call and the elapsed time to that operation's count and total fields. The
 * enabled flag is only stored and reported here, and endTimer records whether or not it is set.
 * clear zeroes all ten counters, and toString prints them.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

/**
 * This class contains the aggregated data for CredentialVault methods
 */
public class CredentialVaultData
{
    public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" +
                                    "\n" +
                                    "(C) Copyright Example Vendor 2005 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
            "@(#)08   1.4   ppe.probe/src/java/com/welnomex/wsportal/CredentialVaultData.java, am_ppe.probe, claret, 20050427010014 1/10/05 15:55:09\n";
    
    // CredentialVault methods
    int      getCredentialCount = 0;
    /**
     * Each total is a sum of millisecond differences, so the average per call is total divided by
     * count; three calls of 40, 55 and 5 ms leave the count at 3 and the total at 100, an average
     * of 33.
     */
    long     getCredentialTotalTime = 0;
    
    int      setCredentialBinaryCount = 0;
    long     setCredentialBinaryTotalTime = 0;
	
	int      setCredentialUserPasswordCount = 0;
	long     setCredentialUserPasswordTotalTime = 0;

    int      createSlotCount = 0;
    long     createSlotTotalTime = 0;
    
    int      deleteSlotCount = 0;
    long     deleteSlotTotalTime = 0;
    
    // enabled state of CredentialVault method calls
    boolean enabled = false;
    
    /**
     * These are the only methodId values endTimer counts; any other byte is logged and leaves
     * every counter untouched.
     */
    public static final byte GET_CREDENTIAL = 11;
    public static final byte SET_CREDENTIAL_BINARY = 12;
	public static final byte SET_CREDENTIAL_USERPASSWORD = 13;
    public static final byte CREATE_SLOT = 14;
    public static final byte DELETE_SLOT = 15;
    
    /**
     * Start the timer
     * @return The current time
     */
    public long startTimer()
    {
        // Wall-clock milliseconds, so a system clock change between start and end skews the
        // measured interval and can even make it negative.
        return System.currentTimeMillis();
    }
    
    /**
     * End the timer. This method updates the internal count and totalTime
     * variables.
     * @param start The start time
     */
    public void endTimer( byte methodId, long start )
    {
        // Each case reads the clock itself and subtracts the caller's start; with a start of 1000
        // and a clock of 1250, the chosen total grows by 250 and its count by one.
        switch( methodId )
        {
        case GET_CREDENTIAL:
            this.getCredentialCount++;
            this.getCredentialTotalTime += System.currentTimeMillis() - start;
            break;
           case SET_CREDENTIAL_BINARY:
            this.setCredentialBinaryCount++;
            this.setCredentialBinaryTotalTime += System.currentTimeMillis() - start;
            break;
		  case SET_CREDENTIAL_USERPASSWORD:	
            this.setCredentialUserPasswordCount++;
            this.setCredentialUserPasswordTotalTime += System.currentTimeMillis() - start;
            break;
           case CREATE_SLOT:
            this.createSlotCount++;
            this.createSlotTotalTime += System.currentTimeMillis() - start;
            break;
           case DELETE_SLOT:
            this.deleteSlotCount++;
            this.deleteSlotTotalTime += System.currentTimeMillis() - start;
            break;
        default:
            // The unknown code goes to the log as a decimal string, and the method returns without
            // updating any field.
            ProbeLogger.getInstance().writeLog( -1, "PROBE_WSPORTAL_CREDENTIALVAULTDATA_ENDTIMER", new Object[] { String.valueOf( methodId ) } );
            break;
        }
    }
    
    /**
     * Turn on or off data collection 
     * @param flag The new state of the data collection
     */
    public void setEnabled( boolean flag )
    {
        // Nothing in this class reads the flag, so callers must check isEnabled themselves before
        // timing.
        this.enabled = flag;
    }
    
    /**
     * Query the state of the data collection
     * @return The state of the data collection
     */
    public boolean isEnabled()
    {
        return this.enabled;
    }
    
    /**
     * Clear the count and totalTime
     */
    public void clear()
    {
        // The enabled flag is left as it is, so collection continues after a reset with all counts
        // starting again from zero.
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
     * Override Object#toString
     * @return String representation of the data collected
     */
    public String toString()
    {
        // Output is the class name followed by one name=value pair per line, in field order, with
        // no trailing newline.
        StringBuffer buf = new StringBuffer();
        buf.append( "com.welnomex.wsportal.CredentialVaultData:" );
        
        buf.append( "\ngetCredentialCount=" );
        buf.append( this.getCredentialCount );
        buf.append( "\ngetCredentialTotalTime=" );
        buf.append( this.getCredentialTotalTime );
        buf.append( "\nsetCredentialBinaryCount=" );
        buf.append( this.setCredentialBinaryCount );
        buf.append( "\nsetCredentialBinaryTotalTime=" );
        buf.append( this.setCredentialBinaryTotalTime );
		buf.append( "\nsetCredentialUserPasswordCount=" );
        buf.append( this.setCredentialUserPasswordCount );
        buf.append( "\nsetCredentialUserPasswordTotalTime=" );
        buf.append( this.setCredentialUserPasswordTotalTime );
        buf.append( "\ncreateSlotCount=" );
        buf.append( this.createSlotCount );
        buf.append( "\ncreateSlotTotalTime=" );
        buf.append( this.createSlotTotalTime );
        buf.append("\ndeleteSlotCount=");
        buf.append( this.deleteSlotCount );
        buf.append("\ndeleteSlotTotalTime=");
        buf.append( this.deleteSlotTotalTime );
        
        return buf.toString();
    }
}
