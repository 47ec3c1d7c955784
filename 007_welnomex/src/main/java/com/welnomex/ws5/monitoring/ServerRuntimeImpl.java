/*
 * Reports server runtime figures drawn from two separate maps. JVM stats come from the JVM table
 * under "jvmRuntimeModule." keys, and host stats come from the system table under "systemModule."
 * keys. Each getter does a single lookup and casts the result to the stat type its interface
 * method declares, so the tables must hold values of exactly those types. Both maps are held by
 * reference and read on every call, and no value is cached here.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServerRuntime;

import java.util.HashMap;

public class ServerRuntimeImpl implements ServerRuntime {
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Acme Systems\n\n\n" + 
  "(C) Copyright Acme Systems 2005 All Rights Reserved.\n\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n" +
  "@(#)61   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ServerRuntimeImpl.java, am_ppe.probe, claret, 20050427010014 12/30/04 12:37:00\n";

  /**
   * Only the getSystem* methods read this map, so it is first dereferenced when one of them is
   * called.
   */
  private HashMap systemTable_ =  null;
  /**
   * Only the getJVM* methods read this map. An absent key gives null, and a null map throws
   * NullPointerException.
   */
  private HashMap jvmTable_ = null;
  private String name_ =  null;
  
  public ServerRuntimeImpl(HashMap systemTable,HashMap jvmTable,String name){
    systemTable_ = systemTable;
    jvmTable_ = jvmTable;
    name_ = name;
  }

  private void logMessage(String msg){
    System.out.println("ServerRuntimeImpl: " + msg);
    System.out.flush();
  }

  private void logMessage(Exception exc){
    System.out.println("ServerRuntimeImpl: " + exc.getMessage() + " " +exc);
    System.out.flush();
  }
  
  private void initialize(){
    return;
  }//initialize
  
  //////////////////////////////////////////////////////////////////////////
  //                                                                      //
  //                    ServerRuntime implementation                      //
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
   *getJVMUpTime
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getJVMUpTime() {
    initialize();
    String key = "jvmRuntimeModule.upTime";
    return (CynCountStat)jvmTable_.get(key);
  }//getJVMUpTime
  

  /**
   *getJVMUsedMemory
   *
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getJVMUsedMemory() {
    initialize();
    String key = "jvmRuntimeModule.usedMemory";
    return (CynCountStat)jvmTable_.get(key);
  }//getJVMUsedMemory

  /**
   *getJVMFreeMemory 
   *
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getJVMFreeMemory() {
    initialize();
    String key = "jvmRuntimeModule.freeMemory";
    return (CynCountStat)jvmTable_.get(key);
  }//getJVMFreeMemory

  /**
   *getJVMTotalMemory
   *<p>
   *@return CynRangeStat
   */
  public CynRangeStat getJVMTotalMemory() {
    initialize();
    String key = "jvmRuntimeModule.totalMemory";
    // Unlike the other JVM memory getters, this one casts the total to CynRangeStat. The value
    // stored under this key must therefore be a range stat, or the cast throws ClassCastException.
    return (CynRangeStat)jvmTable_.get(key);
  }//getJVMTotalMemory

  /**
   *getSystemFreeMemory
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getSystemFreeMemory() {
    initialize();
    String key = "systemModule.freeMemory";
    return (CynCountStat)systemTable_.get(key);
  }//getSystemFreeMemory

  /**
   *getSystemAvgCPUUtilization
   *<p>
   *@return CynTimeStat
   */
  public CynTimeStat getSystemAvgCPUUtilization() {
    initialize();
    String key = "systemModule.avgCpuUtilization";
    // The average is cast to CynTimeStat, while the plain utilization below is cast to
    // CynCountStat, so each key needs a value of its own matching type. An absent key returns
    // null.
    return (CynTimeStat)systemTable_.get(key);
  }//getSystemAvgCPUUtilization

  /**
   *getSystemCPUUtilization
   *<p>
   *@return CynCountStat
   */
  public CynCountStat getSystemCPUUtilization() {
    initialize();
    String key = "systemModule.cpuUtilization";
    // This lookup is separate from the average above, and neither value is derived from the other.
    return (CynCountStat)systemTable_.get(key);
  }//getSystemCPUUtilization

}//ServerRuntimeImpl
