package com.welnomex.wsportal;

/**
 * This class contains the aggregated data for an instrumented method
 */
public class AggregateData
{
    public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n" +
                                    "\n" +
                                    "(C) Copyright Example Vendor 2005 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
            "@(#)42   1.1   ppe.probe/src/java/com/welnomex/wsportal/AggregateData.java, am_ppe.probe, claret, 20050427010014 1/25/05 12:42:29\n";
    
	int count = 0;
	long totalTime = 0;
    
    boolean enabled = false;
    
    String type;
    
    /**
     * Constructor
     * @param _type The type of instrumented method this aggregate data is
     * associated with
     */
    public AggregateData( String _type )
    {
        this.type = _type;
    }
    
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
        buf.append( "Aggregate data for " );
        buf.append( this.type );
        buf.append( ": count=" );
        buf.append( this.count );
        buf.append( ", totalTime=" );
        buf.append( this.totalTime );
        return buf.toString();
    }
}
