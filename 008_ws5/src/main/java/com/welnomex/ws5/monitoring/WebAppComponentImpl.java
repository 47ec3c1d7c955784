package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebAppComponentImpl implements WebAppComponent
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)63   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/WebAppComponentImpl.java, am_ppe.probe, itcam6, 20060408190100 6/30/05 20:31:08\n";

    private HashMap table_ = null;
    private String name_ = null;
    private HashSet servlets_ = null;

    public WebAppComponentImpl(String name, HashMap table, HashSet servlets)
    {
        table_ = table;
        name_ = name;
        servlets_ = servlets;
    }

    
    private void logMessage(String msg) {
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
     * @return Set of Servlet objects in this application
     */
    public Set getServlets()
    {
        return servlets_;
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
     * Get number of currently loaded servlets.
     */ 
    public CynCountStat getNumLoadedServlets()
    {
        initialize();
        String key = "webAppModule.numLoadedServlets";
        CynCountStat res = (CynCountStat) table_.get(key);
        return res;
    }

    /**
     * Get number of servlet reloads. 
     */ 
    public CynCountStat getNumReloads()
    {
        initialize();
        String key = "webAppModule.numReloads";
        CynCountStat res = (CynCountStat) table_.get(key);
        return res;
    }

    /**
     * Get number of errors in servlets in this application.
     */ 
    public CynCountStat getNumErrors()
    {
        initialize();
        String key = "webAppModule.servlets.numErrors";
        CynCountStat res = (CynCountStat) table_.get(key);
        return res;
    }

    /**
     * Get average response time of servlets in this application.
     */ 
    public CynTimeStat getAverageResponseTime()
    {
        initialize();
        String key = "webAppModule.servlets.responseTime";
        CynTimeStat res = (CynTimeStat) table_.get(key);
        return res;
    }

    /**
     * Get number of concurrent requests to servlets in this application. 
     */ 
    public CynRangeStat getConcurrentRequests ()
    {
        initialize();
        String key = "webAppModule.servlets.concurrentRequests";
        CynRangeStat res = (CynRangeStat) table_.get(key);
        return res;
    }

    /**
     * Get total number of requests to servlets in this application. 
     */ 
    public CynCountStat getTotalRequests ()
    {
        initialize();
        String key = "webAppModule.servlets.totalRequests";
        CynCountStat res = (CynCountStat) table_.get(key);
        return res;
    }
}
