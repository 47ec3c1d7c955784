/*
 * Accumulates how many timed calls of one labelled kind completed and their summed wall-clock
 * milliseconds, plus an on/off flag. A caller takes a start stamp from startTimer, passes it back
 * to endTimer when the work ends, and can read the totals through toString or reset them with
 * clear.
 */
package com.welnomex.wsportal;

/**
 * Data class to store aggregate times
 *  
 */
public class AggregateData
{
    public static final String COPYRIGHT =

    "Licensed Materials - Property of Examplesoft\n\n" + "\n(C) Copyright Examplesoft 2005 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n"
            + "@(#)42   1.3   ppe.probe/src/java/com/welnomex/wsportal/AggregateData.java, am_ppe.probe, itcam6, 20060328161513 6/30/05 20:32:33\n";

    int count = 0;
    long totalTime = 0;
    /**
     * Label given at construction, used only in the toString text.
     */
    String type;
    boolean enabled = false;
    
    public AggregateData(String _type)
    {
        super();
        this.type = _type;
    }
    
    public long startTimer()
    {
        return System.currentTimeMillis();
    }
    
    public void endTimer(long start)
    {
        // Elapsed time is measured at this call, e.g. a start of 1000 ended at 1250 adds 250 to
        // totalTime and 1 to count.
        this.totalTime += (System.currentTimeMillis() - start);
        this.count++;
    }
    
    public void setEnabled(boolean flag)
    {
        this.enabled = flag;
    }
    
    /**
     * Resets the totals but leaves enabled unchanged.
     */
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
        buf.append("Aggregate data for ");
        buf.append(this.type);
        buf.append(": count=");
        buf.append(this.count);
        buf.append(", totalTime=");
        buf.append(this.totalTime);
        
        return buf.toString();
    }

}
