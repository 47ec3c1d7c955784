package com.welnomex.wsportal;

//=======================================================
/**
 * Data structure used to count the number of invocations
 * and their total elapsed time.
 * 
 */

public class AuthAcData
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)06   1.3   ppe.probe/src/java/com/welnomex/wsportal/AuthAcData.java, am_ppe.probe, claret, 20050929145418 12/30/04 12:39:18\n";

   int count; // Number of method invocations
   long totalTime; // Total elapsed time for the methods
   boolean enabled; // Flag that indicates if data should be recorded

   // Default constructor
   public AuthAcData()
   {
      this.count = 0;
      this.totalTime = 0L;
      this.enabled = false;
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
      buf.append("com.welnomex.wsportal.AuthAcData: count=");
      buf.append(this.count);
      buf.append(", totalTime=");
      buf.append(this.totalTime);
      return buf.toString();
   }
}
