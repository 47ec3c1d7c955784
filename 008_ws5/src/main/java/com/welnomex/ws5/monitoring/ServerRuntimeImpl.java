/*
 * Serves JVM and system statistics by looking up fixed string keys in two maps handed to the
 * constructor, one holding JVM figures and one holding system figures. Each getter calls the empty
 * initialize hook, reads its key, and casts the value to the stat type expected for that key.
 * Nothing is computed or cached, so results follow whatever the maps hold at call time, and a
 * missing key yields null.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServerRuntime;

import java.util.HashMap;

public class ServerRuntimeImpl implements ServerRuntime
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)61   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/ServerRuntimeImpl.java, am_ppe.probe, itcam6, 20060408190100 6/30/05 20:31:06\n";

    /**
     * Keys prefixed systemModule are read from this map, and keys prefixed jvmRuntimeModule from
     * jvmTable_.
     */
    private HashMap systemTable_ = null;
    private HashMap jvmTable_ = null;
    private String name_ = null;

    /**
     * The maps are kept by reference with no null check, so a null map makes the matching getters
     * throw NullPointerException.
     */
    public ServerRuntimeImpl(HashMap systemTable, HashMap jvmTable,
                             String name)
    {
        systemTable_ = systemTable;
        jvmTable_ = jvmTable;
        name_ = name;
    }

    private void logMessage(String msg) {
	// Flushing makes each message appear at once rather than waiting in the stream buffer.
	System.out.println("ServerRuntimeImpl: "+msg);
	System.out.flush();
    }

    private void logMessage(Exception e) {
	System.out.println("ServerRuntimeImpl: "+e.getMessage() + " " + e);
	System.out.flush();
    }
    
    
    /**
     * No-op; the tables are supplied by the constructor.
     */ 
    private void initialize()
    {
    }

    /** 
     *  Return the name of this module.
     */
    public String getName()
    {
        initialize();
        return name_;
    }
    
    /** 
     * Return the up time for the JVM.
     */
    public CynCountStat getJVMUpTime()
    {
        initialize();
        String key = "jvmRuntimeModule.upTime";
        // A value under this key that is not a CynCountStat makes the cast throw
        // ClassCastException.
        return (CynCountStat)jvmTable_.get(key);
    }

    /** 
     * Return the used memory for the JVM.
     */
    public CynCountStat getJVMUsedMemory()
    {
        initialize();
        String key = "jvmRuntimeModule.usedMemory";
        return (CynCountStat)jvmTable_.get(key);
    }
    
    /** 
     * Return the free memory for the JVM.
     */
    public CynCountStat getJVMFreeMemory()
    {
        initialize();
        String key = "jvmRuntimeModule.freeMemory";
        return (CynCountStat)jvmTable_.get(key);
    }

    /** 
     * Get total amount of memory assigned to the JVM.
     */
    public CynRangeStat getJVMTotalMemory()
    {
        initialize();
        String key = "jvmRuntimeModule.totalMemory";
        // Total memory must be stored as a CynRangeStat, unlike the count stats for used and free
        // memory.
        return (CynRangeStat)jvmTable_.get(key);
    }

    /**
     * Get free memory on the system. 
     */ 
    public CynCountStat getSystemFreeMemory()
    {
        initialize();
        String key = "systemModule.freeMemory";
        return (CynCountStat)systemTable_.get(key);
    }

    /**
     * Get average CPU utilization. 
     */ 
    public CynTimeStat getSystemAvgCPUUtilization()
    {
        initialize();
        String key = "systemModule.avgCpuUtilization";
        // Average CPU must be stored as a CynTimeStat, while current CPU utilization is read as a
        // CynCountStat.
        return (CynTimeStat)systemTable_.get(key);
    }

    /**
     * Get current CPU utilization. 
     */ 
    public CynCountStat getSystemCPUUtilization()
    {
        initialize();
        String key = "systemModule.cpuUtilization";
        return (CynCountStat)systemTable_.get(key);
    }
}
