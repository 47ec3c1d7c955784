/*
 * Exposes an ORB interceptor's monitoring data by reading it from a statistics map supplied at
 * construction. getName returns the stored object name, and getProcessingTime looks up the
 * "ProcessingTime" entry as a CynTimeStat. Nothing is computed or cached here.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBInterceptorImpl implements ORBInterceptor
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)60   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ORBInterceptorImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:57\n";
	
	
	//Attributes
	private HashMap table_ = null;
	private String  name_  = null;
		
	// constructor
	public ORBInterceptorImpl( HashMap table, String objectName )
	{
        super();

		// The map is kept by reference, so entries its owner adds or replaces later show up in
		// lookups.
		table_ = table;
		name_ = objectName;
	}
		
	private void logMessage( String message )
	{
		System.out.println( "ORBInterceptorImpl: " + message );
		// Flushing makes each message appear at once rather than waiting in the buffer.
		System.out.flush();
	}
		
	private void logMessage( Exception err )
	{
		System.out.println( "ORBInterceptorImpl: " + err.getMessage() + " " + err );
		System.out.flush();
	}
	
	private void initialize()
	{
	}

	/*****
	* Return the name of the interceptor.
	* @return The interceptor name
	*****/
	public java.lang.String getName()
	{
		initialize();
		return this.name_;
	}

	/*****
	* Returns a time stat object containing the processing time.
	* @return A CynTimeStat object containing the processing time data
	*****/
	public CynTimeStat getProcessingTime()
	{
		initialize();

		String properity_name = "ProcessingTime";
		// An absent key returns null, and a value of another type throws ClassCastException.
		return (CynTimeStat)table_.get( properity_name );
	}
}
