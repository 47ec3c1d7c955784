package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

//=======================================================
/**
 * Data structure used to count the number of invocations
 * and total elapsed time for each of 5 monitored
 * credential vault methods.
 *  
 */

public class CredentialVaultData
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)08   1.4   ppe.probe/src/java/com/welnomex/wsportal/CredentialVaultData.java, am_ppe.probe, claret, 20050929145418 1/10/05 15:55:09\n";

   int getCredentialCount; // Number of invocations of getCredential()
   long getCredentialTotalTime; // Total elapsed time for getCredential()
   int setCredentialBinaryCount; // Number of invocations of setCredential(byte[])
   long setCredentialBinaryTotalTime; // Total elapsed time for setCredential(byte[])
   int setCredentialUserPasswordCount; // Number of invocations of setCredential(UserPasword)
   long setCredentialUserPasswordTotalTime; // Total elapsed time for setCredential(UserPassword)
   int createSlotCount; // Number of invocations of createSlot()
   long createSlotTotalTime; // Total elapsed time for createSlot()
   int deleteSlotCount; // Number of invocations of deleteSlot()
   long deleteSlotTotalTime; // Total elapsed time for deleteSlot()
   boolean enabled; // Flag that indicates if data should be recorded
   
   // Constants for method codes
   public static final byte GET_CREDENTIAL = 11;
   public static final byte SET_CREDENTIAL_BINARY = 12;
   public static final byte SET_CREDENTIAL_USERPASSWORD = 13;
   public static final byte CREATE_SLOT = 14;
   public static final byte DELETE_SLOT = 15;

   // Default constructor
   public CredentialVaultData()
   {
      this.getCredentialCount = 0;
      this.getCredentialTotalTime = 0L;
      this.setCredentialBinaryCount = 0;
      this.setCredentialBinaryTotalTime = 0L;
      this.setCredentialUserPasswordCount = 0;
      this.setCredentialUserPasswordTotalTime = 0L;
      this.createSlotCount = 0;
      this.createSlotTotalTime = 0L;
      this.deleteSlotCount = 0;
      this.deleteSlotTotalTime = 0L;
      this.enabled = false;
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
      switch(method)
      {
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
            String values[] = {String.valueOf(method)};
            ProbeLogger.getInstance().writeLog(
               -1,
               "PROBE_WSPORTAL_CREDENTIALVAULTDATA_ENDTIMER",
               values);
      }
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

   // Set all counters to zero
   public void clear()
   {
      this.getCredentialCount = 0;
      this.getCredentialTotalTime = 0L;
      this.setCredentialBinaryCount = 0;
      this.setCredentialBinaryTotalTime = 0L;
      this.setCredentialUserPasswordCount = 0;
      this.setCredentialUserPasswordTotalTime = 0L;
      this.createSlotCount = 0;
      this.createSlotTotalTime = 0L;
      this.deleteSlotCount = 0;
      this.deleteSlotTotalTime = 0L;      
   }
         
   // Returns a String representation of the data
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
