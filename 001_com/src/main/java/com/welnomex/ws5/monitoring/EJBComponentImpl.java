package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

/**
 *  This class implements the EJBComponent interface
 *
 */

public class EJBComponentImpl implements EJBComponent
{

   public static final String COPYRIGHT =
      "Licensed Materials - Property of Northwind Labs\n" +
      "\n" +  "5724-L62\n" +
      "\n" +
      "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n" +
      "\n" +  "@(#)59 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/monitoring/EJBComponentImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:43\n\n";

	private HashMap table_ = null;
	private EJBMethod[] methods_ = null;
	private String name_ = null;
	// default bean type code
	private int type_ = 1001;

	/**
	 * Constructor for EJBComponentImpl. 
	 *
	 * @param table   HashMap containing the Welnomex stat objects
	 * @param name    name of the EJB component
	 * @param methods  EJB methods objects
	 * @param type     type of bean (ie entity bean, message driven bean)
	 */
	public EJBComponentImpl(HashMap table, String name, EJBMethod[] methods, int type) {
		 table_ = table;
		 name_ = name;
		 methods_ = methods;
		 type_ = type;
	}//end constructor

	/** 
	 *  Method to print out the log message
	 *
	 *  @param msg message to write to console
	 */
	private void logMessage(String msg) {
	   System.out.println("EJBComponentImpl: " + msg);
	   System.out.flush();
	}

	/**
	 * Method to print out the given exception
	 *
	 * @param exc	Exception to log
	 */
	private void logMessage(Exception exc) {
	   System.out.println("EJBComponentImpl: " + exc.getMessage() + " " + exc);
	   System.out.flush();
	}

	/**
	 * Method to perform any remote calls required in the initialize phase
	 */
	private void initialize() {
	}

	/**
	 * Retrieves the name of this EJB component instance.
	 *
	 * @return EJB component name
	 */
	public String           getName(){
		initialize();
		return name_;
	}

	/**
	 * Retrieves the type of this EJB component instance.
	 *
	 * @return Component type
	 */
	public int getType() {
	 return type_;
	}//end getType

	/**
	 * Retrieves the EJB methods that are associated with this EJB component.
	 *
	 * @return EJB methods
	 */
	public EJBMethod[]      getMethods(){
		initialize();
		return methods_;
	}

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynRangeStat     getPoolSize(){
	   initialize();
	   String key = "beanModule.poolSize";
	   return getCynRangeStat(key);
	}//end getPoolSize

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynTimeStat     getAvgDrainSize(){
	   initialize();
	   String key = "beanModule.avgDrainSize";
	   return getCynTimeStat(key);
	}//end getAvgDrainSize

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynCountStat     getDrainsFromPool(){
	   initialize();
	   String key = "beanModule.drainsFromPool";
	   return getCynCountStat(key);
	}//end getDrainsFromPool

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynCountStat     getReturnsDiscarded(){
	   initialize();
	   String key = "beanModule.returnsDiscarded";
	   return getCynCountStat(key);
	}//end getReturnsDiscarded

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynCountStat     getReturnsToPool(){
	   initialize();
	   String key = "beanModule.returnsToPool";
	   return getCynCountStat(key);
	}//end getReturnsToPool

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynCountStat     getGetsFound(){
	   initialize();
	   String key = "beanModule.getsFound";
	   return getCynCountStat(key);
	}//end getGetsFound

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynCountStat     getGetsFromPool(){
	   initialize();
	   String key = "beanModule.getsFromPool";
	   return getCynCountStat(key);
	}//end getGetsFromPool

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynRangeStat getActiveMethods(){
	   initialize();
	   String key = "beanModule.activeMethods";
	   return getCynRangeStat(key);
	}//end getActiveMethods

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynTimeStat getAvgRemoveTime(){
	   initialize();
	   String key = "beanModule.avgRemoveTime";
	   return getCynTimeStat(key);
	}//end getAvgRemoveTime

	/** 
	 * Retrieves EJB pool statistics
	 *
	 * @return EJB pool stats
	 */
	public CynTimeStat getAvgCreateTime(){
	   initialize();
	   String key = "beanModule.avgCreateTime";
	   return getCynTimeStat(key);
	}//end getAvgCreateTime


	/** 
	 * Retrieves EJB aggregate method libe statistics
	 *
	 * @return EJB method stats
	 */
	public CynTimeStat getAvgMethodRT(){
	   initialize();
	   String key = "beanModule.avgMethodRt";
	   return getCynTimeStat(key);
	}//end getAvgMethodRT

	/** 
	 * Retrieves EJB aggregate method libe statistics
	 *
	 * @return EJB method stats
	 */
	public CynCountStat getTotalMethodCalls(){
	   initialize();
	   String key = "beanModule.totalMethodCalls";
	   return getCynCountStat(key);
	}//end getTotalMethodCalls

	/**
	 * Retrieves the number of concurrent beans in the system.
	 */
	public CynRangeStat     getConcurrentLives(){
		initialize();
		String key = "beanModule.concurrentLives";
		return getCynRangeStat(key);
	}

	/** 
	 * Retrieves the number of deployed beans in the system.
	 */
	public CynRangeStat     getReadyBeans(){
		initialize();
		String key = "beanModule.readyCount";
		return getCynRangeStat(key);
	}

	/** 
	 * Retrieves the number of times beans were destroyed.
	 */
	public CynCountStat     getNumDestroys(){
		initialize();
		String key = "beanModule.destroys";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were instantiated.
	 */
	public CynCountStat     getNumInstantiates(){
		initialize();
		String key = "beanModule.instantiates";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were removed.
	 */
	public CynCountStat     getNumRemoves(){
		initialize();
		String key = "beanModule.removes";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were created via ejbCreate().
	 */
	public CynCountStat     getNumCreates(){
		initialize();
		String key = "beanModule.creates";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were activate via ejbActivate().
	 */
	public CynCountStat     getNumActivates(){
		initialize();
		String key = "beanModule.activates";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were passivate via ejbPassivate().
	 */
	public CynCountStat     getNumPassivates(){
		initialize();
		String key = "beanModule.passivates";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were loaded via ejbLoad().
	 */
	public CynCountStat     getNumLoads(){
		initialize();
		String key = "beanModule.loads";
		return getCynCountStat(key);
	}

	/** 
	 * Retrieves the number of times beans were stored via ejbStore().
	 */
	public CynCountStat     getNumStores(){
		initialize();
		String key = "beanModule.stores";
		return getCynCountStat(key);
	}


 	/** 
	 * Retrieves the message count for EJB
	 *
	 * @return message count
	 */
 	public CynCountStat     getMessageCount() {
		initialize();
		String key = "beanModule.messageCount";
		return getCynCountStat(key);
	}//end getMessageCount()

 	/** 
	 * Retieves the message backout count for EJB
	 *
	 * @return message backout count
	 */
 	public CynCountStat     getMessageBackOutCount() {
		initialize();
		String key = "beanModule.messageBackoutCount";
		return getCynCountStat(key);
	}//end getMessageBackOutCount()


 	/** 
	 * Retrieves the server session usage statistics for EJB
	 *
	 * @return server session usage stats
	 */
 	public CynRangeStat     getServerSessionUsage()  {
		initialize();
		String key = "beanModule.serverSessionUsage";
		return getCynRangeStat(key);
	}//end getServerSessionUsage()


 	/** 
	 * Reurieves the avg server session wait time statistics for EJB
	 *
	 * @return Average Server Session Wait time statistics
	 */
 	public CynTimeStat     getAvgSrvSessionWaitTime() {
		initialize();
		String key = "beanModule.avgSrvSessionWaitTime";
		return getCynTimeStat(key);
	}//end getAvgSrvSessionWaitTime()

		 	/** 
	 * Retrieves the activation time statistics for EJB
	 *
	 * @return activation time statistics
	 */
 	public CynTimeStat     getActivationTime() {
		initialize();
		String key = "beanModule.activationTime";
		return getCynTimeStat(key);
	}//end getActivationTime()

	/**
	 * Retrieves the passivation time statistics for EJB
	 *
	 * @return passivation time statistics
	 */
 	public CynTimeStat     getPassivationTime() {
		initialize();
		String key = "beanModule.passivationTime";
		return getCynTimeStat(key);
	}//end getPassivationTime()


	/**
	 * Retrieves the load time statistics for EJB
	 *
	 * @return load time statistics
	 */
 	public CynTimeStat     getLoadTime() {
		initialize();
		String key = "beanModule.loadTime";
		return getCynTimeStat(key);
	}//end getLoadTime()


	/**
	 * Retrieves the store statistics for EJB
	 *
	 * @return store statistics
	 */
 	public CynTimeStat     getStoreTime() {
		initialize();
		String key = "beanModule.storeTime";
		return getCynTimeStat(key);
	}//end getStoreTime()


	/**
	 * Retrieves the given CynCountStat
	 *
	 * @return CynCountStat Welnomex stat object
	 */
	private CynCountStat getCynCountStat(String key) {
	   CynCountStat result = null;

	   result = (CynCountStat) table_.get(key);

	   if (result == null) {
			  result = new CynCountStatImpl("", "", "", 0, 0, 0);
	   }
	   return result;
	}//end getCynCountStat

	/**
	 * Retrieves the given CynTimeStat
	 *
	 * @return CynTimeStat Welnomex stat object
	 */
	private CynTimeStat getCynTimeStat(String key) {
	   CynTimeStat result = null;

	   result = (CynTimeStat) table_.get(key);

	   if (result == null) {
			  result = new CynTimeStatImpl("", "", "", 0, 0, 0, 0, 0.0D, 0, 0);
	   }
	   return result;
	}//end getCynTimeStat

	/**
	 * Retrieves the given CynRangeStat
	 *
	 * @return CynRangeStat Welnomex stat object
	 */
	private CynRangeStat getCynRangeStat(String key) {
	   CynRangeStat result = null;

	   result = (CynRangeStat) table_.get(key);

	   if (result == null) {
			  result = new CynRangeStatImpl("", "", "", 0, 0, 0, 0, 0, 0, 0.0D);
	   }
	   return result;
	}//end getCynRangeStat
}//end EJBComponentImpl
