/*
 * Presents servlet session statistics from one caller-supplied map, keyed by
 * "servletSessionsModule." names. Every getter builds its fixed key and casts the map's value to
 * the declared stat type. Event counts use CynCountStat, live and active sessions use
 * CynRangeStat, and sizes, read and write times, lifetime and time since activation use
 * CynTimeStat. A missing key gives null, a value of the wrong type throws ClassCastException, and
 * a null map throws NullPointerException on any stat getter.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServletSession;

import java.util.HashMap;

public class ServletSessionImpl implements ServletSession {
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Acme Systems\n\n\n" + 
  "(C) Copyright Acme Systems 2005 All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n" +
  "@(#)62   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ServletSessionImpl.java, am_ppe.probe, claret, 20050427010014 12/30/04 12:37:02\n";

  /**
   * Only the reference is stored, so every getter sees the map's current contents as its owner
   * updates them.
   */
  private HashMap table_ = null;
  private String name_ = null;
  
  public ServletSessionImpl(HashMap table,String name){
    table_ = table;
    name_ = name;
  }//ServletSessionImpl


  private void logMessage(String msg){
    System.out.println("ServletSessionImpl: " + msg);
    System.out.flush();
  }

  private void logMessage(Exception exc){
    System.out.println("ServletSessionImpl: " + exc.getMessage() + " " +exc);
    System.out.flush();
  }

  private void initialize(){
    return;
  }//initialize

  /////////////////////////////////////////////////////////////////////
  //                                                                 //
  //                   ServletSession implementation                 //
  //                                                                 //
  /////////////////////////////////////////////////////////////////////

  /**
   *getName
   */
  public String getName() {
    initialize();
    return name_;
  }//getName

  /**
   * getActivateForNonExistSessions
   * <p>
   * @return CynCountStat
   */
  public CynCountStat getActivateForNonExistSessions() {
    initialize();
    String key = "servletSessionsModule.activateNonExistSessions";
    // The value must be a CynCountStat. If nothing was stored under this key, the method returns
    // null.
    return (CynCountStat)table_.get(key);
  }//getActivateForNonExistSessions

  /**
   * getInvalidatedViaTimeout 
   * <p>
   * @return CynCountStat
   */
  public CynCountStat getInvalidatedViaTimeout() {
    initialize();
    String key = "servletSessionsModule.invalidatedViaTimeout";
    // The timeout count has its own key, separate from "invalidatedSessions" below. The two are
    // looked up independently, and neither is derived from the other.
    return (CynCountStat)table_.get(key);
  }//getInvalidatedViaTimeout

  /**
   * getTimeSinceLastActivated 
   * <p>
   * @return CynTimeStat
   */
  public CynTimeStat getTimeSinceLastActivated() {
    initialize();
    String key = "servletSessionsModule.timeSinceLastActivated";
    // Although this reads as an elapsed time, it is looked up like every other entry and cast to
    // CynTimeStat, so no clock is consulted here.
    return (CynTimeStat)table_.get(key);
  }//getTimeSinceLastActivated

  /**
   *getAffinityBreaks
   *<p>
   * @return CynCountStat
   */
  public CynCountStat getAffinityBreaks() {
    initialize();
    String key = "servletSessionsModule.affinityBreaks";
    return (CynCountStat)table_.get(key);
  }//getAffinityBreaks

  /**
   *getExternalWriteSize
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getExternalWriteSize() {
    initialize();
    String key = "servletSessionsModule.externalWriteSize";
    // Sizes are read as CynTimeStat, not CynCountStat, as are the read size and serialized object
    // size below. The stored value must be of that type for the cast to succeed.
    return (CynTimeStat)table_.get(key);
  }//getExternalWriteSize

  /**
   *getExternalWriteTime
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getExternalWriteTime() {
    initialize();
    String key = "servletSessionsModule.externalWriteTime";
    return (CynTimeStat)table_.get(key);
  }//getExternalWriteTime

  /**
   *getExternalReadSize
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getExternalReadSize() {
    initialize();
    String key = "servletSessionsModule.externalReadSize";
    // The read size pairs with the write size above and uses the same CynTimeStat cast.
    return (CynTimeStat)table_.get(key);
  }//getExternalReadSize

  /**
   * getExternalReadTime
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getExternalReadTime() {
    initialize();
    String key = "servletSessionsModule.externalReadTime";
    return (CynTimeStat)table_.get(key);
  }//getExternalReadTime

  /**
   *getCacheDiscards
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getCacheDiscards() {
    initialize();
    String key = "servletSessionsModule.cacheDiscards";
    return (CynCountStat)table_.get(key);
  }//getCacheDiscards


  /**
   *getNoRoomForNewSessions
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getNoRoomForNewSessions() {
    initialize();
    String key = "servletSessionsModule.noRoomForNewSession";
    // The key is the singular "noRoomForNewSession", unlike the method name. The map must use this
    // exact spelling, or the getter returns null.
    return (CynCountStat)table_.get(key);
  }//getNoRoomForNewSessions


  /**
   *getLiveSessions
   */
  public CynRangeStat getLiveSessions() {
    initialize();
    String key = "servletSessionsModule.liveSessions";
    // Live and active sessions are the only range stats in this class, so both are cast to
    // CynRangeStat.
    return (CynRangeStat)table_.get(key);
  }//getLiveSessions

  /**
   *getActiveSessions
   */
  public CynRangeStat getActiveSessions() {
    initialize();
    String key = "servletSessionsModule.activeSessions";
    return (CynRangeStat)table_.get(key);
  }//getActiveSessions


  /**
   *getSessionLifeTime
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getSessionLifeTime() {
    initialize();
    String key = "servletSessionsModule.sessionLifeTime";
    // Lifetime is a CynTimeStat. If the map holds a CynCountStat under this key, the cast fails.
    return (CynTimeStat)table_.get(key);
  }//getSessionLifeTime


  /**
   *getInvalidatedSessions
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getInvalidatedSessions() {
    initialize();
    String key = "servletSessionsModule.invalidatedSessions";
    return (CynCountStat)table_.get(key);
  }//getInvalidatedSessions

  /**
   *getCreatedSessions
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getCreatedSessions() {
    initialize();
    String key = "servletSessionsModule.createdSessions";
    // Created and invalidated session counts are separate keys and are not reconciled against each
    // other here.
    return (CynCountStat)table_.get(key);
  }//getCreatedSessions


  /**
   *getSerializableSessObjSize
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getSerializableSessObjSize() {
    initialize();
    String key = "servletSessionsModule.serializableSessObjSize";
    // The serialized object size is read as a CynTimeStat, like the other size getters.
    return (CynTimeStat)table_.get(key);
  }//getSerializableSessObjSize

  
}//ServletSessionImpl
