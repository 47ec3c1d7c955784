package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebAppComponentImpl implements WebAppComponent{

    
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
        "@(#)69 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/monitoring/WebAppComponentImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:51\n\n";
    
    
    // This is the hashtable that contains all of the statistics for the web application.
    private HashMap table_=null;
    
    // This is the name of the web application.
    private String name_=null;
    
    // This is the set of servlets that are contained in the context root.
    private HashSet servlets_=null;
    
    /**
     * This constructor takes in the name of the web application, a hashtable of
     * statistics for it and the set of its servlets.
     *
     */
    
    public WebAppComponentImpl(String name, HashMap table, HashSet servlets){
        table_=table;
        name_ = name;
        servlets_ = servlets;
    }

    /*
     * Placeholder; does nothing.
     */

    private void logMessage(String msg){
        
    }

    private void logMessage(Exception exc){
        
    }

    /*
     * Placeholder; does nothing.
     */
    private void initialize(){

    }

    /**
     * (non-Javadoc) Returns a java.util.Set of servlets for the servlet container
     */
    public Set getServlets(){
        return servlets_;
    }

    /**
     * (non-Javadoc) Returns the name of the web application
     */
    public String getName(){
        initialize();
        return name_;
    }

    /**
     * (non-Javadoc) get the number of servlets that have been loaded
     */
    public CynCountStat getNumLoadedServlets(){
        initialize();
        String key = "webAppModule.numLoadedServlets";
        return (CynCountStat)table_.get(key);
    }

    /**
     * (non-Javadoc) returns the number of times the context root has been reloaded.
     */
    public CynCountStat getNumReloads(){
        initialize();
        String key = "webAppModule.numReloads";
        return (CynCountStat)table_.get(key);
    }

    /**
     * (non-Javadoc) returns the number of errors that have occurred in this context root
     */
    public CynCountStat getNumErrors(){
        initialize();
        String key = "webAppModule.servlets.numErrors";
        return (CynCountStat)table_.get(key);
    }

    /**
     * (non-Javadoc) returns the average response time for all of the servlets in this context.
     */
    public CynTimeStat getAverageResponseTime(){
        initialize();
        String key = "webAppModule.servlets.responseTime";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * (non-Javadoc) returns a CynRangeStat containing the number of concurrent requests for this context root
     */
    public CynRangeStat getConcurrentRequests(){
        initialize();
        String key = "webAppModule.servlets.concurrentRequests";
        return (CynRangeStat)table_.get(key);
    }

    /**
     * (non-Javadoc) returns the number of requests that have been processed by the context root
     */
    public CynCountStat getTotalRequests(){
        initialize();
        String key = "webAppModule.servlets.totalRequests";
        return (CynCountStat)table_.get(key);
    }
}
