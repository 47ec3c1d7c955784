package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServerRuntime;

import java.util.HashMap;

public class ServerRuntimeImpl implements ServerRuntime
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)61   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ServerRuntimeImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:37:00\n";
	
	
	//Attributes
	private HashMap systemTable_ = null;
	private HashMap jvmTable_ = null;
	private String name_ = null;
		
	// constructor
	public ServerRuntimeImpl( HashMap systemTable, HashMap jvmTable, String objectName )
	{
		super();
		
		systemTable_ = systemTable;
		jvmTable_ = jvmTable;
		name_ = objectName;
	}
		
	private void logMessage( String message )
	{
		System.out.println( "ServerRuntimeImpl: " + message );
		System.out.flush();
	}
		
	private void logMessage( Exception err )
	{
		System.out.println( "ServerRuntimeImpl: " + err.getMessage() + " " + err );
		System.out.flush();
	}

	private void initialize()
	{
	}

	/*****
	* Returns the name of the server runtime
	* @return String
	*****/
	public java.lang.String getName()
	{
		initialize();
		return this.name_;
	}

	/*****
	* Returns the up time of the JVM in which the server is running.
	* @return A CynCountStat object containing the uptime statistic
	*****/
	public CynCountStat getJVMUpTime()
	{
		initialize();

		String properity_name = "UpTime";
		return (CynCountStat)jvmTable_.get( properity_name );
	}

	/*****
	* Return the amount of used memory in the JVM.
	*****/
	public CynCountStat getJVMUsedMemory()
	{
		initialize();

		String properity_name = "UsedMemory";
		return (CynCountStat)jvmTable_.get( properity_name );
	}

	/*****
	* Return the amount of free JVM memory
	*****/
	public CynCountStat getJVMFreeMemory()
	{
		initialize();

		String properity_name = "FreeMemory";
		return (CynCountStat)jvmTable_.get( properity_name );
	}

	/*****
	* Return the total amount of memory in the JVM (heap size).
	*****/
	public CynRangeStat getJVMTotalMemory()
	{
		initialize();

		String properity_name = "HeapSize";
		return (CynRangeStat)jvmTable_.get( properity_name );
	}

	/*****
	* Return the total amount of free memory in the entire system.
	*****/
	public CynCountStat getSystemFreeMemory()
	{
		initialize();

		String properity_name = "FreeMemory";
		return (CynCountStat)systemTable_.get( properity_name );
	}

	/*****
	* Get the usage of the System CPU since server start.
	* @return A CynTimeStat object containing the CPU utilization data
	*****/
	public CynTimeStat getSystemAvgCPUUtilization()
	{
		initialize();

		String properity_name = "CPUUsageSinceServerStarted";
		return (CynTimeStat)systemTable_.get( properity_name );
	}

	/*****
	* Get the usage of the System CPU since the last measurement.
	*****/
	public CynCountStat getSystemCPUUtilization()
	{
		initialize();

		String properity_name = "CPUUsageSinceLastMeasurement";
		return (CynCountStat)systemTable_.get( properity_name );
	}
}
