package com.welnomex.wsportal;

/**
 * This class contains the aggregated data
 */
public class AuthAcData
{
    public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" +
                                    "\n" +
                                    "(C) Copyright Example Vendor 2005 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
            "@(#)06   1.3   ppe.probe/src/java/com/welnomex/wsportal/AuthAcData.java, am_ppe.probe, claret, 20050427010014 12/30/04 12:39:18\n";
    
	int count = 0;
	long totalTime = 0;
    
    boolean enabled = false;
   
    //constructor
    public AuthAcData() {
    };
    
    /**
     * Start the timer
     * @return The current time
     */
    public long startTimer()
    {
        return System.currentTimeMillis();
    }
    
    /**
     * End the timer. This method updates the internal count and totalTime
     * variables.
     * @param start The start time
     */
    public void endTimer( long start )
    {
        this.totalTime += System.currentTimeMillis() - start;
        this.count++;
    }
    
    /**
     * Turn on or off data collection 
     * @param flag The new state of the data collection
     */
    public void setEnabled( boolean flag )
    {
        this.enabled = flag;
    }
    
    /**
     * Clear the count and totalTime
     */
    public void clear()
    {
        this.count = 0;
        this.totalTime = 0;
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
    * Override Object#toString
    * @return String representation of the data collected
    */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "com.welnomex.wsportal.AuthAcData: " );
        buf.append( "count=" );
        buf.append( this.count );
        buf.append( ", totalTime=" );
        buf.append( this.totalTime );
        return buf.toString();
    }
}
