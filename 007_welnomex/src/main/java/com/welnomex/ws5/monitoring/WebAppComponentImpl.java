/*
 * Presents stats for one web application from a caller-supplied map, together with its name and
 * the set of its servlets. Two stat keys sit directly under "webAppModule.", and the error,
 * response time, concurrency and total request keys sit under "webAppModule.servlets.". Each value
 * is cast to the stat type the interface declares. The servlet set and the map are held by
 * reference, so callers see and can change the same objects.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebAppComponentImpl implements WebAppComponent {
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Acme Systems\n\n\n" + 
  "(C) Copyright Acme Systems 2005 All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n" +
  "@(#)63   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/WebAppComponentImpl.java, am_ppe.probe, claret, 20050427010014 12/30/04 12:37:04\n";

  private HashMap table_ =  null;
  private String name_ = null;
  /**
   * getServlets returns this set itself, and it is null if the constructor was given null.
   */
  private HashSet servlets_ = null;

  /**
   * The constructor takes the name first and the map second, which is a different order from the
   * sibling stat classes. Callers adapted from those classes need to reorder their arguments.
   */
  public WebAppComponentImpl(String name,HashMap table,HashSet servlets){
    table_ = table;
    name_ = name;
    servlets_ = servlets;
  }//WebAppComponentImpl
  
  private void logMessage(String msg){
    System.out.println("WebAppComponentImpl: " + msg);
    System.out.flush();
  }

  private void logMessage(Exception exc){
    System.out.println("WebAppComponentImpl: " + exc.getMessage() + " " +exc);
    System.out.flush();
  }
  
  private void initialize(){
    return;
  }//initialize

  //////////////////////////////////////////////////////////////////////////
  //                                                                      //
  //                 WebAppComponent  implementation                      //
  //                                                                      //
  //////////////////////////////////////////////////////////////////////////

  /**
    *getServlets
    *
    * @return Set
    */
  public Set getServlets() {
    // Unlike the other getters, this one returns the stored set directly without calling
    // initialize. Callers that modify it modify this object's state.
    return servlets_;
 }//getServlets

  /**
   *getName
   */
  public String getName() {
    initialize();
   return name_;
  }//getName


  /**
   *getNumLoadedServlets
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getNumLoadedServlets() {
    initialize();
    String key = "webAppModule.numLoadedServlets";
    return (CynCountStat)table_.get(key);
  }//getNumLoadedServlets

  /**
   *getNumReloads
   *<p>
   *@return CynCountStat
   *
   */
  public CynCountStat getNumReloads() {
    initialize();
    String key = "webAppModule.numReloads";
    return (CynCountStat)table_.get(key);
  }//getNumReloads

  /**
   *getNumErrors
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getNumErrors() {
    initialize();
    String key = "webAppModule.servlets.numErrors";
    // The error count lives under the "servlets" sub-prefix rather than directly under
    // "webAppModule.", so the map must use this full key.
    return (CynCountStat)table_.get(key);
  }//getNumErrors

  /**
   *getAverageResponseTime
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getAverageResponseTime() {
    initialize();
    String key = "webAppModule.servlets.responseTime";
    return (CynTimeStat)table_.get(key);
  }//getAverageResponseTime

  /**
   * getConcurrentRequests
   */
  public CynRangeStat getConcurrentRequests() {
    initialize();
    String key = "webAppModule.servlets.concurrentRequests";
    // This is the only range stat in this class. A value of another type under this key throws
    // ClassCastException, and an absent key returns null.
    return (CynRangeStat)table_.get(key);
  }//getConcurrentRequests

  /**
   * getTotalRequests
   * <p>
   *@return CynCountStat
   */
  public CynCountStat getTotalRequests() {
    initialize();
    String key = "webAppModule.servlets.totalRequests";
    // This key is distinct from "orbPerfModule.totalRequests", so this count is independent of the
    // ORB figures.
    return (CynCountStat)table_.get(key);
  }//getTotalRequests

}//WebAppComponentImpl
