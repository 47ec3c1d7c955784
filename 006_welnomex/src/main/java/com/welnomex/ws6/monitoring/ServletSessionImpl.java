package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServletSession;

import java.util.HashMap;

public class ServletSessionImpl implements ServletSession
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)62   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ServletSessionImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:37:02\n";
	
	//Attributes
	private HashMap table_ = null;
	private String name_ = null;
		
	// constructor
	public ServletSessionImpl( HashMap table, String objectName )
	{
		super();

		table_ = table;
		name_ = objectName;
	}
		
	private void logMessage( String message )
	{
		System.out.println( "ServletSessionImpl: " + message );
		System.out.flush();
	}
		
	private void logMessage( Exception err )
	{
		System.out.println( "ServletSessionImpl: " + err.getMessage() + " " + err );
		System.out.flush();
	}
	
	private void initialize()
	{
	}
	
	/*****
	* Returns the name of the servlet session data.
	* @return java.lang.String
	*****/
	public java.lang.String getName()
	{
		initialize();
		return this.name_;
	}
		
	
	/*****
	* Returns the number of activateSession operations that could not find an existing session.
	* @return A CynCountStat object containing the number of activate for non-existing sessions
	*****/
	public CynCountStat getActivateForNonExistSessions()
	{
		initialize();

		String properity_name = "ActivateNonExistSessionCount";
		return (CynCountStat)table_.get( properity_name );
	}
	

	/*****
	* Returns a count of the number of invalidations caused by a session
	* timeout.
	* @return CynCountStat 
	*****/
	public CynCountStat getInvalidatedViaTimeout( )
	{
		initialize();

		String properity_name = "TimeoutInvalidationCount";
		return (CynCountStat)table_.get( properity_name );
	}
	

	/*****
	* Returns the time since a session was last activated.
	* @return CynTimeStat 
	*****/
	public CynTimeStat getTimeSinceLastActivated( )
	{
		initialize();

		String properity_name = "TimeSinceLastActivated";
		return (CynTimeStat)table_.get( properity_name );
	}
	
	
	/*****
	* Returns a count stat object containing the number of session affinity breaks.
	* @return A CynCountStat object containing the affinity break count data
	*****/
	public CynCountStat getAffinityBreaks( )
	{
		initialize();

		String properity_name = "AffinityBreakCount";
		return (CynCountStat)table_.get( properity_name );
	}
	
	/*****
	* Returns the size of data written to external session storage.
	* @return A CynTimeStat object containing the external write size
	*****/
	public CynTimeStat getExternalWriteSize( )
	{
		initialize();

		String properity_name = "ExternalWriteSize";
		return (CynTimeStat)table_.get( properity_name );
	}
	
	/*****
	* Returns the time spent writing to external session storage.
	* @return A CynTimeStat object containing the external write time
	*****/
	public CynTimeStat getExternalWriteTime( )
	{
		initialize();

		String properity_name = "ExternalWriteTime";
		return (CynTimeStat)table_.get( properity_name );
	}
	
	/*****
	* Returns the size of data read from external session storage.
	* @return A CynTimeStat object containing the external read size
	*****/
	public CynTimeStat getExternalReadSize( )
	{
		initialize();

		String properity_name = "ExternalReadSize";
		return (CynTimeStat)table_.get( properity_name );
	}
	
	/*****
	* Returns the time spent reading from external session storage.
	* @return A CynTimeStat object containing the external read time
	*****/
	public CynTimeStat getExternalReadTime( )
	{
		initialize();

		String properity_name = "ExternalReadTime";
		return (CynTimeStat)table_.get( properity_name );
	}
		
	/*****
	* Number of cached session entries discarded.
	* @return CynCountStat 
	*****/
	public CynCountStat getCacheDiscards( )
	{
		initialize();

		String properity_name = "CacheDiscardCount";
		return (CynCountStat)table_.get( properity_name );
	}
	

	/*****
	* Returns a count of the number of sessions that were not created because there
	* was no room for new sessions.
	* @return  CynCountStat
	*****/
	public CynCountStat getNoRoomForNewSessions( )
	{
		initialize();

		String properity_name = "NoRoomForNewSessionCount";
		return (CynCountStat)table_.get( properity_name );
	}
	
	/*****
	* This range statistic returns the number of live sessions.
	* @return CynRangeStat
	*****/        
	public CynRangeStat getLiveSessions( )
	{
		initialize();

		String properity_name = "LiveCount";
		return (CynRangeStat)table_.get( properity_name );
	}
	
	/*****
	* A range statistic that is the number of active sessions.
	* @return CynRangeStat
	*****/
	public CynRangeStat getActiveSessions( )
	{
		initialize();

		String properity_name = "ActiveCount";
		return (CynRangeStat)table_.get( properity_name );
	}
	

	/*****
	* Returns the session life time statistic.
	*****/
	public CynTimeStat getSessionLifeTime( )
	{
		initialize();

		String properity_name = "LifeTime";
		return (CynTimeStat)table_.get( properity_name );
	}
	
	/*****
	* Returns the number of session invalidates.
	*******/
	public CynCountStat getInvalidatedSessions()
	{
		initialize();

		String properity_name = "InvalidateCount";
		return (CynCountStat)table_.get( properity_name );
	}
	
	/*****
	* Returns the number of sessions created.
	*****/
	public CynCountStat getCreatedSessions()
	{
		initialize();

		String properity_name = "CreateCount";
		return (CynCountStat)table_.get( properity_name );
	}

	/*****
	* This time stat contains the session object size.
	*****/
	public CynTimeStat getSerializableSessObjSize()
	{
		initialize();

		String properity_name = "SessionObjectSize";
		return (CynTimeStat)table_.get( properity_name );
	}	
}
