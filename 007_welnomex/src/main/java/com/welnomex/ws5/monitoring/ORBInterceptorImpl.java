/*
 * Wraps a caller-supplied stat map and a name for one ORB interceptor. Its single stat getter
 * reads the "orbPerfModule.interceptors.processingTime" entry and casts it to CynTimeStat. The map
 * is kept by reference, so the value changes as its owner updates it.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBInterceptorImpl implements ORBInterceptor {
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Acme Systems\n\n\n" + 
  "(C) Copyright Acme Systems 2005 All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n" +
  "@(#)60   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ORBInterceptorImpl.java, am_ppe.probe, claret, 20050427010014 12/30/04 12:36:57\n";

  /**
   * Shared with the constructor's caller, and a null map makes getProcessingTime throw
   * NullPointerException.
   */
  private HashMap table_ = null;
  private String name_ =  null;

  public ORBInterceptorImpl(HashMap table,String name){
    table_ = table;
    name_ = name;
  }//ORBInterceptorImpl

  private void logMessage(String msg){
    System.out.println("ORBInterceptorImpl: " + msg);
    System.out.flush();
  }

  private void logMessage(Exception exc){
    System.out.println("ORBInterceptorImpl: " + exc.getMessage() + " " +exc);
    System.out.flush();
  }

  private void initialize(){
    return;
  }//initialize

  //////////////////////////////////////////////////////////////////////////
  //                                                                      //
  //                    ORBInterceptor implementation                     //
  //                                                                      //
  //////////////////////////////////////////////////////////////////////////


 /**
  *getName
  */
  public String getName() {
    initialize();
   return name_;
  }//getName


  /**
   *getProcessingTime
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getProcessingTime() {
    initialize();
    String key = "orbPerfModule.interceptors.processingTime";
    // A missing key yields null rather than an exception, so callers must check for null. A stored
    // value that is not a CynTimeStat throws ClassCastException.
    return (CynTimeStat)table_.get(key);
  }//getProcessingTime
  
}//ORBInterceptorImpl
