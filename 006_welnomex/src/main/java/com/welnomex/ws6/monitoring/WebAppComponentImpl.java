package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebAppComponentImpl implements WebAppComponent
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)63   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/WebAppComponentImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:37:04\n";
	
	//Attributes
	private HashMap table_ = null;
	private String name_ = null;
	private HashSet servlets_ = null;
		
	// constructor
	public WebAppComponentImpl( String name, HashMap table, HashSet servlets )
	{
		super();

		table_ = table;
		name_ = name;
		servlets_ = servlets;
	}
		
	private void logMessage( String message )
	{
		System.out.println( "WebAppComponentImpl: " + message );
		System.out.flush();
	}
		
	private void logMessage( Exception err )
	{
		System.out.println( "WebAppComponentImpl: " + err.getMessage() + " " + err );
		System.out.flush();
	}
	
	private void initialize()
	{
	}
		
	/**
	 * Returns the servlets of this web application. 
	 */
	public Set  getServlets()
	{
	  return servlets_;
	}	
 
	/*****
	* Returns the name of the web application
	* @return java.lang.String
	*****/
	public java.lang.String  getName()
	{
		initialize();
		return this.name_;
	}
		
	
	/*****
	* Provides loaded servlet count statistics.
	* @return Current number of loaded servlets.
	*****/
	public CynCountStat  getNumLoadedServlets()
	{
		initialize();

		String properity_name = "LoadedServletCount";
		return (CynCountStat)table_.get( properity_name );
	}
	
	
	/*****
	* Provides number of servlet reloads.
	* @return Number of servlet reloads.
	*****/
	public CynCountStat getNumReloads( )
	{
		initialize();

		String properity_name = "ReloadCount";
		return (CynCountStat)table_.get( properity_name );
	}
	
	
	/*****
	* Provides count of servlet errors.
	* @return Total number of servlet errors.
	*****/
	public CynCountStat getNumErrors()
	{
		initialize();

		String properity_name = "ErrorCount";
		return (CynCountStat)table_.get( properity_name );
	}
	
	/*****
	* The time needed to process servlet requests.
	* @return The service time statistic.
	*****/
	public CynTimeStat getAverageResponseTime()
	{
		initialize();

		String properity_name = "ServiceTime";
		return (CynTimeStat)table_.get( properity_name );
	}	

	/*****
	* Provides a range of concurrent requests for the web application.
	* @return The concurrent request range statistic.
	*****/
	public CynRangeStat getConcurrentRequests()
	{
		initialize();

		String properity_name = "ConcurrentRequestCount";
		return (CynRangeStat)table_.get( properity_name );
	}	
	
	/*****
	* The total number of servlet requests to the web application.
	*****/
	public CynCountStat getTotalRequests()
	{
		initialize();

		String properity_name = "RequestCount";
		return (CynCountStat)table_.get( properity_name );
	}		
}
