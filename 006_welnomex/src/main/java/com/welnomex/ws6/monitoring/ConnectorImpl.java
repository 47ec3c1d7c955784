package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.Connector;

import java.util.HashMap;
import java.util.HashSet;

public class ConnectorImpl implements Connector
{
	public static final String COPYRIGHT =
    	"Licensed Materials - Property of IBM\n\n" +
    	"\n" +
    	"(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
    	"@(#)50   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/ConnectorImpl.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:36\n";

	private HashMap table_ = null;
	private HashSet connectors_ = null;
	private String name_ = null;

	public ConnectorImpl (HashMap table, String name, HashSet connectors)
	{
		table_ = table;
		connectors_ = connectors;
		name_ = name;
	}


	private void logMessage(String msg)
	{
		System.out.println("ConnectorImpl: " +
						   msg);
		System.out.flush();
	}

	private void logMessage(Exception exc)
	{
		System.out.println("ConnectorImpl: " +
						   exc.getMessage() +
						   " " +
						   exc);
		System.out.flush();
	}

	private void initialize()
	{
	}

	public String getName()
	{
		initialize();
		return name_;
	}

	HashSet getConnectors()
	{
		initialize();
		return connectors_;
	}

	/**
	 * Returns the number of connections that have been created.
	 * @return CynCountStat the number of connections created so far.
	 */
	public CynCountStat getNumConnectionsCreated()
	{
		initialize();
		String key = "CreateCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the number of connections that have been destroyed.
	 * @return CynCountStat the number of connections destroyed so far.
	 */
	public CynCountStat getNumConnectionsDestroyed()
	{
		initialize();
		String key = "CloseCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the number of connections that have been allocated.
	 * @return CynCountStat the number of connections allocated so far.
	 */
	public CynCountStat getNumConnectionsAllocated()
	{
		initialize();
		String key = "AllocateCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the number of connections that have been freed.
	 * @return CynCountStat the number of connections freed so far.
	 */
	public CynCountStat getNumConnectionsFreed()
	{
		initialize();
		String key = "FreedCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the size of the connection pool over time. This stat is a range stat.
	 * @return CynRangeStat pool size statistics.
	 */
	public CynRangeStat getPoolSize()
	{
		initialize();
		String key = "PoolSize";
		CynRangeStat returnValue = (CynRangeStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the size of the pool of free connections over time. This stat is a range stat.
	 * @return CynRangeStat the size of the pool of free connections.
	 */
	public CynRangeStat getFreePoolSize()
	{
		initialize();
		String key = "FreePoolSize";
		CynRangeStat returnValue = (CynRangeStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the number of threads concurrently waiting for connections. This stat is a range stat.
	 * @return CynRangeStat the concurrent waiters.
	 */
	public CynRangeStat getConcurrentWaiters()
	{
		initialize();
		String key = "WaitingThreadCount";
		CynRangeStat returnValue = (CynRangeStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the number of faults that have occurred.
	 * @return CynCountStat the number of faults.
	 */
	public CynCountStat getNumFaults()
	{
		initialize();
		String key = "FaultCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the percent of the connection pool that is in use. This stat is a range stat.
	 * If no such stat is present, an empty range stat is returned.
	 * @return CynRangeStat the percent of the pool in use.
	 */
	public CynRangeStat getPercentUsed()
	{
		initialize();
		String key = "PercentUsed";
		CynRangeStat returnValue = (CynRangeStat)table_.get(key);
		if(returnValue==null)
			returnValue = new CynRangeStatImpl(name_," ","",0L,0L,0L,0L,0L,0L,0.0);
		return returnValue;
	}


	/**
	 * Returns the percent of the time that the connection pool has reached its maximum size
	 * and has no more free connections. This stat is a range stat.
	 * @return CynRangeStat the percent of the time that the maximum number of connections have been opened.
	 */
	public CynRangeStat getPercentMaxed()
	{
		initialize();
		String key = "PercentMaxed";
		CynRangeStat returnValue = (CynRangeStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the time connections were in use.
	 * @return CynTimeStat the time stats for using a connection.
	 */
	public CynTimeStat getAvgUseTime()
	{
		initialize();
		String key = "UseTime";
		CynTimeStat returnValue = (CynTimeStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the time it took to obtain a connection from the pool of connections.
	 * @return CynTimeStat the time stats for obtaining a connection.
	 */
	public CynTimeStat getAvgWaitTime()
	{
		initialize();
		String key = "WaitTime";
		CynTimeStat returnValue = (CynTimeStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the current number of managed connections.
	 * @return CynCountStat the count of managed connections
	 */
	public CynCountStat getNumManagedConnections()
	{
		initialize();
		String key = "ManagedConnectionCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}


	/**
	 * Returns the current number of connection handles.
	 * @return CynCountStat the count of connection handles
	 */
	public CynCountStat getNumConnections()
	{
		initialize();
		String key = "ConnectionHandleCount";
		CynCountStat returnValue = (CynCountStat)table_.get(key);
		return returnValue;
	}

}
