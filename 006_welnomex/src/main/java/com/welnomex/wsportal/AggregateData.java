package com.welnomex.wsportal;

public class AggregateData
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)42   1.1   ppe.probe/src/java/com/welnomex/wsportal/AggregateData.java, am_ppe.probe, claret, 20050929145418 1/25/05 12:42:29\n";

   int count; // Number of method invocations
   long totalTime; // Total elapsed time for the methods
   boolean enabled; // Flag that indicates if data should be recorded
   String type;
   
   // Constructor; _type describes the kind of data recorded
   public AggregateData(String _type)
   {
      this.count = 0;
      this.totalTime = 0L;
      this.enabled = false;
      this.type = _type;
   }

   // Returns a long representing the current time in milliseconds.
   // This will be used as the method start time.
   public long startTimer()
   {
      return System.currentTimeMillis();
   }
   
   // Updates the total elapsed time for the method.
   // Takes start as the method start time.
   public void endTimer(long start)
   {
      totalTime += (System.currentTimeMillis() - start);
      count++;
   }
   
   // Set the enabled flag
   public void setEnabled(boolean flag)
   {
      this.enabled = flag;
   }
   
   // Set all counters to zero
   public void clear()
   {
      this.count = 0;
      this.totalTime = 0L;
   }

   // Return the enabled flag
   public boolean isEnabled()
   {
      return this.enabled;
   }

   // Returns a String representation of the data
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
