/*
 * Keeps a running count and summed wall-clock milliseconds for timed authorization steps, along
 * with an enabled flag that no timing method reads. startTimer supplies a millisecond stamp that
 * the caller hands back to endTimer; clear zeroes the totals and toString reports them.
 */
package com.welnomex.wsportal;

/**
 * Data class to store authorization times
 *  
 */
public class AuthAcData
{
    public static final String COPYRIGHT =

    "Licensed Materials - Property of Examplesoft\n\n" + "\n(C) Copyright Examplesoft 2005 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n"
            + "@(#)06   1.5   ppe.probe/src/java/com/welnomex/wsportal/AuthAcData.java, am_ppe.probe, itcam6, 20060328161513 6/30/05 20:32:34\n";

    int count = 0;
    long totalTime = 0;
	boolean enabled = false;
    
    public long startTimer()
    {
        return System.currentTimeMillis();
    }
    
    public void endTimer(long start)
    {
        // Adds the time elapsed since the stamp from startTimer, e.g. 400 to 430 adds 30, then
        // counts one call.
        this.totalTime += (System.currentTimeMillis() - start);
        this.count++;
    }
    
    public void setEnabled(boolean flag)
    {
        this.enabled = flag;
    }
    
    public void clear()
    {
        this.count = 0;
        this.totalTime = 0;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("com.welnomex.wsportal.AuthAcData: count=");
        buf.append(count);
        buf.append(", totalTime=");
        buf.append(totalTime);
        
        return buf.toString();
    }

}
