package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

/**
 * This class implements the EJBMethod interface
 */
public class EJBMethodImpl implements EJBMethod 
{

   public static final String COPYRIGHT =
      "Licensed Materials - Property of Northwind Labs\n" +
      "\n" +  "5724-L62\n" +
      "\n" +
      "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n" +
      "\n" +  "@(#)60 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/monitoring/EJBMethodImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:44\n\n";

	private HashMap table_ = null;
	private String name_ = null;

	/**
	 * Constructor for EJBMethodImpl.
	 *
	 * @param table  HashMap containing the Welnomex stat objects
	 * @param name   Name of ejb method
	 */
	public EJBMethodImpl(HashMap table, String name) {
		table_ = table;
		name_ = name;
	}//end constructor

	/**
	 * Method to log the message; logging is disabled
	 *
	 * @param msg	Message to log
	 */
	private void logMessage(String msg) {
	}

	/**
	 * Method to log the given exceptions; logging is disabled
	 *
	 * @param exc	Exception object
	 */
	private void logMessage(Exception exc) {
	}

	/**
	 * Method to perform any remote calls required in the initialize phase
	 */
	private void initialize() {
	}

	/**
	 * Gets the EJB method name
	 *
	 * @return Method name
	 */
	public String           getName() {
		initialize();
		return name_;
	}//end getName()

	/**
	 * Gets the number of method invocations.
	 */
	public CynCountStat     getInvocations() {
 		initialize();
 		String key = "beanModule.methods.methodCalls";
 		return (CynCountStat) table_.get(key);
	}//end getInvocations()

	/**
	 * Gets the response time statistics
	 * 
	 */
	public CynTimeStat      getResponseTime() {
		initialize();
		String key = "beanModule.methods.methodRt";
		return (CynTimeStat) table_.get(key);
	}//end getResponseTime()

	/**
	 * Gets the concurrent requests statistics
	 *
	 */
	public CynRangeStat     getConcurrentRequests() {
   	initialize();
   	String key = "beanModule.methods.methodLoad";
   	return (CynRangeStat) table_.get(key);
	}//end getConcurrentRequests()


}//end EJBMethodImpl
