package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

//=======================================================
/**
 * Data structure used to count the number of invocations
 * and total elapsed time for each of 4 monitored methods.
 *  
 */

public class ContentAccessData
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)07   1.3   ppe.probe/src/java/com/welnomex/wsportal/ContentAccessData.java, am_ppe.probe, claret, 20050929145418 1/10/05 15:55:07\n";
   
   // Global data
   int getInputStreamCount; // Number of invocations of method 1
   long getInputStreamTotalTime; // Total elapsed time for method 1
   int getMarkupCount; // Number of invocations of method 2
   long getMarkupTotalTime; // Total elapsed time for method 2
   int getURLCount; // Number of invocations of method 3
   long getURLTotalTime; // Total elapsed time for method 3
   int includeCount; // Number of invocations of method 4
   long includeTotalTime; // Total elapsed time for method 4
   boolean enabled; // Flag that indicates if data should be recorded
   
   // Constants for method codes
   public static final byte GET_INPUTSTREAM = 21;
   public static final byte GET_MARKUP = 22;
   public static final byte GET_URL = 23;
   public static final byte INCLUDE = 24;
   
   // Default constructor
   public ContentAccessData()
   {
      this.getInputStreamCount = 0;
      this.getInputStreamTotalTime = 0L;
      this.getMarkupCount = 0;
      this.getMarkupTotalTime = 0L;
      this.getURLCount = 0;
      this.getURLTotalTime = 0L;
      this.includeCount = 0;
      this.includeTotalTime = 0L;
      this.enabled = false;
   }

   // Set the enabled flag
   public void setEnabled(boolean flag)
   {
      this.enabled = flag;
   }
   
   // Return the enabled flag
   public boolean isEnabled()
   {
      return this.enabled;
   }

   // Returns a long representing the current time in milliseconds.
   // This will be used as the method start time.
   public long startTimer()
   {
      return System.currentTimeMillis();
   }
   
   // Updates the total elapsed time for the method
   // identified by method.
   // Takes start as the method start time.
   public void endTimer(byte method, long start)
   {
      switch (method)
      {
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
            String values[] = {String.valueOf(method)};
            ProbeLogger.getInstance().writeLog(
               -1,
               "PROBE_WSPORTAL_CONTENTACCESSDATA_ENDTIMER",
               values);
      }
   }
   
   // Set all counters to zero
   public void clear()
   {
      this.getInputStreamCount = 0;
      this.getInputStreamTotalTime = 0L;
      this.getMarkupCount = 0;
      this.getMarkupTotalTime = 0L;
      this.getURLCount = 0;
      this.getURLTotalTime = 0L;
      this.includeCount = 0;
      this.includeTotalTime = 0L;
   }

   // Returns a String representation of the data
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("com.welnomex.wsportal.ContentAccessData:");
      buf.append("\ngetInputStreamCount=");
      buf.append(this.getInputStreamCount);
      buf.append("\ngetInputStreamTotalTime=");
      buf.append(this.getInputStreamTotalTime);
      buf.append("\ngetMarkupCount=");
      buf.append(this.getMarkupCount);
      buf.append("\ngetMarkupTotalTime=");
      buf.append(getMarkupTotalTime);
      buf.append("\ngetURLCount=");
      buf.append(getURLCount);
      buf.append("\ngetURLTotalTime=");
      buf.append(getURLTotalTime);
      buf.append("\nincludeCount=");
      buf.append(includeCount);
      buf.append("\nincludeTotalTime=");
      buf.append(includeTotalTime);
      return buf.toString();
   }
}
