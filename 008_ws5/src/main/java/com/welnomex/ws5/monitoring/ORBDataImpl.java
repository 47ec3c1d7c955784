/*
 * Exposes ORB monitoring statistics held in a map that the caller supplies. Each stat getter looks
 * its value up under a fixed dotted key and casts it to the matching stat type. The constructor
 * stores the map, name and interceptor array as given, and each getter reads them on demand, so
 * results reflect what the map holds at call time. Every getter first calls initialize, which does
 * nothing.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBDataImpl implements ORBData
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)59   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/ORBDataImpl.java, am_ppe.probe, itcam6, 20060408190100 6/30/05 20:31:04\n";

    /**
     * Maps stat keys such as orbPerfModule.totalRequests to stat objects; if it is null, every
     * stat getter throws NullPointerException.
     */
    private HashMap table_ = null;
    private String name_ = null;
    private ORBInterceptor[] interceptors_ = null;

    public ORBDataImpl(HashMap tbl, String name, ORBInterceptor[] interceptors)
    {
        // Only references are stored, so later changes the caller makes to the map or the array
        // show through the getters.
        table_ = tbl;
        name_ = name;
        interceptors_ = interceptors;
    }
    
    private void logMessage(String msg) {
	System.out.println("ORBDataImpl: "+msg);
	System.out.flush();
    }

    private void logMessage(Exception e) {
	System.out.println("ORBDataImpl: "+e.getMessage() + " " + e);
	System.out.flush();
    }
   
    
    
    /**
     * No-op; the table is supplied by the constructor.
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
     * Return ORB interceptor data.
     */
    public ORBInterceptor[] getORBInterceptors()
    {
        initialize();
        return interceptors_;
    }

    /**
     * Get number of concurrent ORB requests.
     */ 
    public CynRangeStat getConcurrentRequests ()
    {
        initialize();
        String key = "orbPerfModule.concurrentRequests";
        // A missing key returns null, and a value of another type throws ClassCastException at
        // this cast; the other two stat getters behave the same way.
        return (CynRangeStat)table_.get(key);
    }

    /**
     * Get total number of ORB requests.
     */ 
    public CynCountStat getTotalRequests ()
    {
        initialize();
        String key = "orbPerfModule.totalRequests";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get time spent resolving indirect instance references. 
     */ 
    public CynTimeStat getLookupTime()
    {
        initialize();
        String key = "orbPerfModule.referenceLookupTime";
        return (CynTimeStat)table_.get(key);
    }
}
