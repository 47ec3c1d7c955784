/*
 * Exposes ORB performance figures from a map supplied by the caller, together with a name and an
 * interceptor array given at construction. Each stat getter reads one fixed "orbPerfModule." key
 * from that map. It casts the value to the stat type the interface declares, so whatever fills the
 * map must store matching stat objects under those exact keys. Nothing is computed or cached here,
 * so results reflect what the shared map holds at call time.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBDataImpl implements ORBData {
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Acme Systems\n\n\n" + 
  "(C) Copyright Acme Systems 2005 All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n" +
  "@(#)59   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ORBDataImpl.java, am_ppe.probe, claret, 20050427010014 12/30/04 12:36:55\n";

  /**
   * Only the reference is kept, so later puts or removes by the map's owner show up in every
   * getter.
   */
  private HashMap table_ =  null;
  private String name_ =  null;
  /**
   * getORBInterceptors returns this array as is, so callers get the same array instance and can
   * change its elements.
   */
  private ORBInterceptor[] interceptors_ = null;

  public ORBDataImpl(HashMap table,String name,
      ORBInterceptor[] interceptors){
    table_ = table;
    name_ = name;
    interceptors_ = interceptors;
  }//ORBDataImpl


  private void logMessage(String msg){
    System.out.println("ORBDataImpl: " + msg);
    System.out.flush();
  }

  private void logMessage(Exception exc){
    System.out.println("ORBDataImpl: " + exc.getMessage() + " " +exc);
    System.out.flush();
  }


  private void initialize(){
    return;
  }//initialize

  //////////////////////////////////////////////////////////////////////////
  //                                                                      //
  //                       ORBData  implementation                        //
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
   * getORBInterceptors
   */
  public ORBInterceptor[] getORBInterceptors() {
    initialize();
    return interceptors_;
  }//getORBInterceptors

  /**
   *getConcurrentRequests
   *<p>
   *@return CynRangeStat
   */
  public CynRangeStat getConcurrentRequests() {
    initialize();
    String key = "orbPerfModule.concurrentRequests";
    // Returns null when the key is absent. A value of another stat type throws ClassCastException,
    // and a null table throws NullPointerException.
    return (CynRangeStat)table_.get(key);
  }//getConcurrentRequests
 
 /**
   * getTotalRequests
   *<p>
   *@return  CynCountStat
   */
  public CynCountStat getTotalRequests() {
    initialize();
    String key = "orbPerfModule.totalRequests";
    // Follows the same lookup rules as above, with the value cast to CynCountStat.
    return (CynCountStat)table_.get(key);
  }//getTotalRequests

  /**
   *getLookupTime
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getLookupTime() {
    initialize();
    String key = "orbPerfModule.referenceLookupTime";
    return (CynTimeStat)table_.get(key);
  }//getLookupTime

}//ORBDataImpl
