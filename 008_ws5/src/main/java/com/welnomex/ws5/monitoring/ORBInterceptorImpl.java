/*
 * Exposes the summed processing time of ORB interceptors, read from a caller-supplied map under a
 * fixed key and cast to a time stat. The name and map are stored at construction and read on each
 * call, so results follow later changes to the map.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBInterceptorImpl implements ORBInterceptor
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)60   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/ORBInterceptorImpl.java, am_ppe.probe, itcam6, 20060408190100 6/30/05 20:31:05\n";

    private HashMap table_ = null;
    private String name_ = null;

    public ORBInterceptorImpl(HashMap tbl, String name)
    {
        table_ = tbl;
        name_ = name;
    }
    
    private void logMessage(String msg) {
	System.out.println("ORBInterceptorImpl: "+msg);
	System.out.flush();
    }

    private void logMessage(Exception e) {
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
     * Get summation of time spent processing ORB interceptors. 
     */
    public CynTimeStat getProcessingTime()
    {
        // The key is set before the no-op initialize call, which changes nothing. A missing key
        // yields null, a value of another type a ClassCastException, and a null map a
        // NullPointerException.
        String key = "orbPerfModule.interceptors.processingTime";
        initialize();
        return (CynTimeStat)table_.get(key);
    }
}
