package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServletSession;

import java.util.HashMap;

public class ServletSessionImpl implements ServletSession
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)62   1.5   ppe.probe/src/java/com/welnomex/ws5/monitoring/ServletSessionImpl.java, am_ppe.probe, itcam6, 20060408190100 6/30/05 20:31:07\n";

    private HashMap table_ = null;
    private String name_ = null;

    public ServletSessionImpl(HashMap tbl, String name)
    {
        table_ = tbl;
        name_ = name;
    }
    
    private void logMessage(String msg) {
	System.out.println("ServletSessionImpl: "+msg);
	System.out.flush();
    }

    private void logMessage(Exception e) {
	System.out.println("ServletSessionImpl: "+e.getMessage() + " " + e);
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
     * Get "activate for non existent session" count .
     */ 
    public CynCountStat getActivateForNonExistSessions()
    {
        initialize();
        String key = "servletSessionsModule.activateNonExistSessions";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get count of sessions that have been invalidated due to a timeout.
     */ 
    public CynCountStat getInvalidatedViaTimeout()
    {
        initialize();
        String key = "servletSessionsModule.invalidatedViaTimeout";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get time since the last session was activated for this application. 
     */ 
    public CynTimeStat getTimeSinceLastActivated()
    {
        initialize();
        String key = "servletSessionsModule.timeSinceLastActivated";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * Get number of times a request did not occur on the same application 
     * server as the original session. 
     */ 
    public CynCountStat getAffinityBreaks()
    {
        initialize();
        String key = "servletSessionsModule.affinityBreaks";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get summation of the sizes of all written session data objects. 
     */ 
    public CynTimeStat getExternalWriteSize()
    {
        initialize();
        String key = "servletSessionsModule.externalWriteSize";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * Get summation of time that all HTTP session data objects have written 
     * data to the persistent data store.
     */ 
    public CynTimeStat getExternalWriteTime()
    {
        initialize();
        String key = "servletSessionsModule.externalWriteTime";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * Get summation of the size of all HTTP session data objects that have read 
     * data from the persistent data store.
     */ 
    public CynTimeStat getExternalReadSize()
    {
        initialize();
        String key = "servletSessionsModule.externalReadSize";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * Get summation of the time that all HTTP session data objects have read 
     * data from the persistent data store.
     */ 
    public CynTimeStat getExternalReadTime()
    {
        initialize();
        String key = "servletSessionsModule.externalReadTime";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * Get the number of session data objects discarded from the cache because 
     * they had been passivated and had not been accessed. 
     */ 
    public CynCountStat getCacheDiscards()
    {
        initialize();
        String key = "servletSessionsModule.cacheDiscards";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get the count of requests to the server that did not result in the 
     * creation of a new session for this application because the application
     * had run out of available user sessions. 
     */ 
    public CynCountStat getNoRoomForNewSessions()
    {
        initialize();
        String key = "servletSessionsModule.noRoomForNewSession";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get current number of live sessions. 
     */ 
    public CynRangeStat getLiveSessions()
    {
        initialize();
        String key = "servletSessionsModule.liveSessions";
        return (CynRangeStat)table_.get(key);
    }

    /**
     * Get  current number of active sessions. 
     */ 
    public CynRangeStat getActiveSessions()
    {
        initialize();
        String key = "servletSessionsModule.activeSessions";
        return (CynRangeStat)table_.get(key);
    }

    /**
     * Get summation of the time that a session is alive. 
     */ 
    public CynTimeStat getSessionLifeTime()
    {
        initialize();
        String key = "servletSessionsModule.sessionLifeTime";
        return (CynTimeStat)table_.get(key);
    }

    /**
     * Get count of the number of sessions invalidated for this application. 
     */ 
    public CynCountStat getInvalidatedSessions()
    {
        initialize();
        String key = "servletSessionsModule.invalidatedSessions";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get count of the number of sessions created for this application. 
     */ 
    public CynCountStat getCreatedSessions()
    {
        initialize();
        String key = "servletSessionsModule.createdSessions";
        return (CynCountStat)table_.get(key);
    }

    /**
     * Get summation of the size of all session objects that are serialized. 
     */ 
    public CynTimeStat getSerializableSessObjSize()
    {
        initialize();
        String key = "servletSessionsModule.serializableSessObjSize";
        return (CynTimeStat)table_.get(key);
    }
}
