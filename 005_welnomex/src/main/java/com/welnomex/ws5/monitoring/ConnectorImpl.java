/*
 * Gives read-only access to one connector's pool statistics. Each getter looks up a fixed
 * "j2cModule." key in the table passed to the constructor and casts the result to a count, range
 * or time stat. A missing key returns null, and a value of some other type throws
 * ClassCastException. The table and the connector set are kept by reference, not copied.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.Connector;

import java.util.HashMap;
import java.util.HashSet;

public class ConnectorImpl implements Connector
{
	private HashMap  table_ = null;
	private HashSet  connectors_ = null;
	private String   name_ = null;
	

	public ConnectorImpl(HashMap table, String name, HashSet connectors)
	{
		table_ = table;
		connectors_ = connectors;
		name_ = name;
	}

	private void logMessage(String msg)
	{
		System.out.println("ConnectorImpl: " + msg);
		System.out.flush();
	}
	
	private void logMessage(Exception exc)
	{
		System.out.println("ConnectorImpl: " + exc.getMessage() + " " + exc);
		System.out.flush();	
	}
	
	private void initialize()
	{
		return;
	}
	
	public String getName()
	{
		initialize();
		return name_;
	}
	
	/**
	 * Package-private; returns the same set that was passed in, so changes made by callers are
	 * seen by everyone who holds it.
	 */
	HashSet getConnectors()
	{
		initialize();
		return connectors_;
	}

	public CynCountStat getNumConnectionsCreated()
	{
		initialize();
		String key = "j2cModule.numManagedConnectionsCreated";
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumConnectionsDestroyed()
	{
		initialize();
		String key = "j2cModule.numManagedConnectionsDestroyed";
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumConnectionsAllocated()
	{
		initialize();
		String key = "j2cModule.numManagedConnectionsAllocated";
		return (CynCountStat) table_.get(key);
	}

	public CynCountStat getNumConnectionsFreed()
	{
		// "Freed" is read from the numManagedConnectionsReleased entry.
		initialize();
		String key = "j2cModule.numManagedConnectionsReleased";
		return (CynCountStat) table_.get(key);
	}

	public CynRangeStat getPoolSize()
	{
		initialize();
		String key = "j2cModule.poolSize";
 		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getFreePoolSize()
	{
		initialize();
		String key = "j2cModule.freePoolSize";
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getConcurrentWaiters()
	{
		initialize();
		String key = "j2cModule.concurrentWaiters";
		return (CynRangeStat) table_.get(key);
	}

	public CynCountStat getNumFaults()
	{
		initialize();
		String key = "j2cModule.faults";
		return (CynCountStat) table_.get(key);	
	}

	/**
	 * The percentage is stored as a range stat, not a count.
	 */
	public CynRangeStat getPercentUsed()
	{
		initialize();
		String key = "j2cModule.percentUsed";
		return (CynRangeStat) table_.get(key);
	}

	public CynRangeStat getPercentMaxed()
	{
		initialize();
		String key = "j2cModule.percentMaxed";
		return (CynRangeStat) table_.get(key);
	}

	public CynTimeStat getAvgUseTime()
	{
		initialize();
		// Despite the "Avg" in the method name, this reads the useTime entry as a time stat.
		String key = "j2cModule.useTime";
		return (CynTimeStat) table_.get(key);
	}

	public CynTimeStat getAvgWaitTime()
	{
		initialize();
		String key = "j2cModule.avgWait";
		return (CynTimeStat) table_.get(key);
	}

	public CynCountStat getNumManagedConnections()
	{
		initialize();
		// Counts managed connections; getNumConnections below reads connection handles, which is a
		// separate entry.
		String key = "j2cModule.numManagedConnections";
		return (CynCountStat) table_.get(key);
	}
	
	public CynCountStat getNumConnections()
	{
		initialize();
		String key = "j2cModule.numConnectionHandles";
		return (CynCountStat) table_.get(key);
	}
}
