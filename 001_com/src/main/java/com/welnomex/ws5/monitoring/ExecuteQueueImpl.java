package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.ws50.monitoring.ExecuteQueue;

import java.util.HashMap;

/**
 * This class implements the ExecuteQueue interface
 *
 */

public class ExecuteQueueImpl implements ExecuteQueue
{

   public static final String COPYRIGHT =
      "Licensed Materials - Property of Northwind Labs\n" +
      "\n" +  "5724-L62\n" +
      "\n" +
      "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n" +
      "\n" +  "@(#)61 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/monitoring/ExecuteQueueImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:45\n\n";

	private HashMap table_ = null;
	private String name_ = null;
	private int size_ = 0;

	/**
	 * Constructor for ExecuteQueueImpl. 
	 *
	 * @param table   HashMap containing the Welnomex stat objects
	 * @param name    name of the thread pool
	 * @param size    current size of thread pool
	 */
	public ExecuteQueueImpl(HashMap table, String name, int size)
	{
	  table_ = table;
	  name_ = name;
	  size_ = size;
	}//end constructor

	/** 
	 *  Method to print out the log message
	 *
	 *  @param msg message to write to console
	 */
	private void logMessage(String msg) {
	   System.out.println("ExecuteQueueImpl: " + msg);
	   System.out.flush();
	}

	/**
	 * Method to print out the given exception
	 *
	 * @param exc	Exception to log
	 */
	private void logMessage(Exception exc) {
	   System.out.println("ExecuteQueueImpl: " + exc.getMessage() + " " + exc);
	   System.out.flush();
	}

	/**
	 * Method to perform any remote calls required in the initialize phase
	 */
	private void initialize() {
	}

	/**
	 * Gets the name of the ExecuteQueue
	 *
	 * @return name of the ExecuteQueue
	 */
	public String           getName(){
		// Every getter calls this first, so any work placed in initialize runs on each read.
		initialize();
		return this.name_;
	}//end getName

	/**
	 *  Gets the number of execute queue work items idle
	 *  @return number of execute queue work items idle
	 */
	public int getThreadIdleCount() {
	   CynRangeStat stat = this.getActiveThreads();
	   CynRangeStat poolStat = this.getPoolSize();


	   long result = 0;

	   // If either stat is missing from the table, the idle count is 0.
	   if ((stat != null) && (poolStat != null)) {
		  // Idle is pool size minus active threads, made non-negative: pool 10 and active 4 gives
		  // 6, while pool 4 and active 6 gives 2 rather than -2.
		  result = poolStat.getCurrent() - stat.getCurrent();
		  result = Math.abs(result);
	   }

	   // The long difference is narrowed to int, so only the low 32 bits are kept.
	   return (int)result;
	}//end getThreadIdleCount

	/**
	 * Gets the total number of threads in the thread pool
	 *
	 * @return total number of threads in the thread pOOL
	 */
	public int getThreadTotalCount() {
	   CynRangeStat stat = this.getPoolSize();
	   long result = 0;

	   // A missing pool-size stat yields a total of 0 rather than an exception.
	   if (stat != null) {
		  result = stat.getCurrent();
	   }

	   return (int)result;
	}//end getThreadTotalCount()

	/**
	 * Gets the percentage of the time that the configured thread pool
	 * size is at 100%.
	 *
	 * @return percentage of the time that the configured thread pool is at 100%
	 */
	public CynRangeStat     getPercentMaxed() {
   	initialize();
   	String key = "threadPoolModule.percentMaxed";
   	// The key must match the table entry exactly, or null is returned; a value of another type
   	// fails the cast with ClassCastException.
   	return (CynRangeStat)table_.get(key);  
	}//end getPercentMaxed

	/**
	 * Gets the actual size of the thread pool.
	 *
	 * @return actual pool size
	 */
	public CynRangeStat     getPoolSize(){
   	initialize();
   	String key = "threadPoolModule.poolSize";
       return (CynRangeStat)table_.get(key);       
	}//end getPoolSize

	/**
	 * Gets the number of concurrently active threads in the pool.
	 *
	 * @return concurrently active threads
	 */
	public CynRangeStat     getActiveThreads(){
   	initialize();
   	String key = "threadPoolModule.activeThreads";
       return (CynRangeStat)table_.get(key);       
	}//end getActiveThreads

	/**
	 *  Gets the number of times threads were destroyed to shrink the thread 
	 *  pool size.
	 *
	 *  @return number of times threads destroyed
	 */
	public CynCountStat     getThreadDestroys(){
   	initialize();
   	String key = "threadPoolModule.threadDestroys";
       return (CynCountStat)table_.get(key);       
	}//end getThreadDestroys

	/**
	 *  Gets the number of times threads were created to grow the thread pool size.
	 *
	 *  @return number of times threads were created to grow the thread pool size
	 */
	public CynCountStat     getThreadCreates(){
   	initialize();
   	String key = "threadPoolModule.threadCreates";
       return (CynCountStat)table_.get(key);       

	}//end getThreadCreates

	/**
	 *  Gets the number of threads configured in pool
	 *
	 *  @return number of threads configured in thread pool
	 */
	public int getMaxPoolSize()
	{
		// This is the size given to the constructor, fixed for this object and never read from the
		// stat table.
		return this.size_;
	}//end getMaxPoolSize
}
