package com.welnomex.ws5;

import com.welnomex.bcm.bootstrap.WMQRuntimeBootstrap;
import com.welnomex.bcm.bootstrap.WMQRuntimeIntf;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Map;

import javax.jms.Queue;
import javax.jms.Topic;

/**
 * Thin class defined for the purposes of writing trace entry/exit in logs, and to invoke the corresponding request processor methods for MQ.
 * Allows for a single point where the trace logs can be turned ON/OFF. 
 */
public class WAS5ProbeWMQRuntime implements WMQRuntimeIntf {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor\n\n"
			+ "@(#)12 1.1 ppe.probe/src/java/com/welnomex/ws5/WAS5ProbeWMQRuntime.java, am, itcam6, 12032007140000 2/26/07 12:35:08\n\n";

    /**
     * Create a new logger for tracing output.
     * 
     * The logger will exist as part of the group of loggers for given component log trace messages.
     */
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	public static final IExtendedLogger TRC_LOGGER = LogUtil
			.getTraceLogger(TRACE_COMPONENT);

	private static boolean isTraceLoggingEnabled_ = false;
	static {
		// Set the boolean flag to see if trace logging is enabled
		try {
			isTraceLoggingEnabled_ = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);
		} catch (Throwable exc) {
			// leave trace logging disabled
		}
	}

	private static WAS5ProbeWMQRuntime theOneAndOnly = null;

	/**
	 * Create the probe object instance and register it with the registry.
	 */
	private WAS5ProbeWMQRuntime() {
		final String METHOD = "ProbeWMQRuntime()";

		WMQRuntimeBootstrap.getWMQRuntimeBootstrap()
				.registerWMQRuntimeIntfImpl(this);

	}

	/**
	 * Retrieves reference to the probe WMQ runtime object.
	 * 
	 * @return WAS5ProbeWMQRuntime reference.
	 */
	public static WAS5ProbeWMQRuntime getProbeWMQRuntime() {

		if (null == theOneAndOnly)
			theOneAndOnly = new WAS5ProbeWMQRuntime();

		return theOneAndOnly;

	}

	/**
	 * Invoked before a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method Name
	 * @param mgrMap
	 *            Context info
	 */
	public void beforeMQRequest(String className, String methodName, Map mgrMap) {
		final String METHOD = "beforeMQRequest(String className,String methodName,Map mgrMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + mgrMap.toString());
		}

		WSRequestProcessor.beforeMQRequest(className, methodName, mgrMap);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + mgrMap.toString());
		}

	}

	/**
	 * Invoked after a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method Name
	 * @param startTime
	 *            Start time of execution before the API call was made.
	 * @param mgrMap
	 *            Context info
	 */
	public void afterMQRequest(String className, String methodName,
			long startTime, Map mgrMap) {
		final String METHOD = "afterMQRequest(String className,String methodName,Map mgrMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + mgrMap.toString());
		}

		WSRequestProcessor
				.afterMQRequest(className, methodName, startTime, mgrMap);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + mgrMap.toString());
		}

	}

	/**
	 * Invoked before a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param mqQueue
	 *            MQ Queue object
	 * @param mqObject
	 *            MQ object
	 * @param msgoptions
	 *            Object passed to the MQ API
	 * @param qname
	 *            MQQueue name
	 * @param qmgr
	 *            Queue Manager name
	 */
	public void beforeMQRequest(String className, String methodName,
			Object mqQueue, Object mqObject,
			Object msgoptions, String qname, String qmgr) {
		final String METHOD = "beforeMQRequest(String className,String methodName, Object mqQueue,Object mqObject,"
				+ "Object msgoptions,String qname,String qmgrMap mgrMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

		WSRequestProcessor.beforeMQRequest(className, methodName, mqQueue,
				mqObject, (MQGetMessageOptions) msgoptions, qname, qmgr);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

	}

	/**
	 * Invoked after a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param startTime
	 *            Start time of execution before the API call was made.
	 * @param mqQueue
	 *            MQ Queue object
	 * @param mqObject
	 *            MQ object
	 * @param msgoptions
	 *            Object passed to the MQ API
	 * @param qname
	 *            MQQueue name
	 * @param qmgr
	 *            Queue Manager name
	 */
	public void afterMQRequest(String className, String methodName,
			long startTime, Object mqQueue,
			Object mqObject, Object msgoptions,
			String qname, String qmgr) {
		final String METHOD = "afterMQRequest(String className,String methodName, Object mqQueue,Object mqObject,"
				+ "Object msgoptions,String qname,String qmgrMap mgrMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

		WSRequestProcessor.afterMQRequest(className, methodName, startTime,
				mqQueue, mqObject, (MQGetMessageOptions) msgoptions, qname,
				qmgr);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

	}

	/**
	 * Invoked before a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param mqQueue
	 *            MQ Queue object
	 * @param mqObject
	 *            MQ object
	 * @param qname
	 *            MQQueue name
	 * @param qmgr
	 *            Queue Manager name
	 */
	public void beforeMQRequest(String className, String methodName,

	Object mqQueue, Object mqObject,

	String qname, String qmgr) {

		final String METHOD = "beforeMQRequest(String className,String methodName, Object mqQueue,Object mqObject,String qname,String qmgrMap mgrMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

		WSRequestProcessor.beforeMQRequest(className, methodName, mqQueue,
				mqObject, qname, qmgr);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

	}

	/**
	 * Invoked after a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param startTime
	 *            Start time of execution before the API call was made.
	 * @param mqQueue
	 *            MQ Queue object
	 * @param mqObject
	 *            MQ object
	 * @param qname
	 *            MQQueue name
	 * @param qmgr
	 *            Queue Manager name
	 */
	public void afterMQRequest(String className, String methodName,
			long startTime, Object mqQueue,
			Object mqObject, String qname,
			String qmgr) {

		final String METHOD = "afterMQRequest(String className,String methodName, Object mqQueue,Object mqObject,String qname,String qmgrMap mgrMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

		WSRequestProcessor.afterMQRequest(className, methodName, startTime,
				mqQueue, mqObject, qname, qmgr);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qname + " " + qmgr);
		}

	}

	/**
	 * Invoked before a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param qmgr
	 *            Queue Manager name
	 */
	public void beforeMQRequest(String className, String methodName, String qmgr) {

		final String METHOD = "beforeMQRequest(String className,String methodName,String qmgr)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qmgr);
		}

		WSRequestProcessor.beforeMQRequest(className, methodName, qmgr);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qmgr);
		}

	}

	/**
	 * Invoked after a MQ API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param startTime
	 *            Start time of execution before the API call was made.
	 * @param qmgr
	 *            Queue Manager name
	 */
	public void afterMQRequest(String className, String methodName,
			long startTime, String qmgr) {

		final String METHOD = "afterMQRequest(String className,String methodName,String qmgr)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qmgr);
		}

		WSRequestProcessor.afterMQRequest(className, methodName, startTime,
				qmgr);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qmgr);
		}

	}

	/**
	 * Invoked before a JMS API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param jmsObject
	 *            JMS Object
	 * @param qMap
	 *            Context info
	 * @param connMap1
	 *            Context info
	 */
	public void beforeJMSRequest(String className, String methodName,
			Object jmsObject, Map qMap,
			Map connMap1) {
		final String METHOD = "beforeJMSRequest(String className,String methodName,Object jmsObject,java.util.Map qMap,java.util.Map connMap1)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qMap.toString() + " "
					+ connMap1.toString());
		}

		WSRequestProcessor.beforeJMSRequest(className, methodName, jmsObject,
				qMap, connMap1);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + qMap.toString() + " "
					+ connMap1.toString());
		}
	}

	/**
	 * Invoked before a JMS API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param jmsObject
	 *            JMS Object
	 * @param destination
	 *            JMS destination (Queue or Topic)
	 * @param connMap
	 *            Context info
	 */
	public void beforeJMSRequest(String className, String methodName,
			Object jmsObject, Object destination,
			Map connMap) {

		final String METHOD = "beforeJMSRequest(String className,String methodName,Object jmsObject,Object destination,java.util.Map connMap)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + connMap.toString());
		}

		if (destination instanceof Queue) {

			// call corresponding callback
			WSRequestProcessor.beforeJMSRequest(className, methodName,
					jmsObject, (Queue) destination, connMap);
		}

		else if (destination instanceof Topic) {

			// call corresponding callback
			WSRequestProcessor.beforeJMSRequest(className, methodName,
					jmsObject, (Topic) destination, connMap);

		}

		else {

			// unexpected parameter - we should still never come here

			TRC_LOGGER.log(
					LogLevel.WARN,
					this,
					METHOD,
					"No matching callback - could not decide destination interface: "
							+ destination.getClass().getName());
		}

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName + " " + connMap.toString());
		}
	}

	/**
	 * Invoked after a JMS API request.
	 * 
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 */
	public void afterJMSRequest(String className, String methodName) {

		final String METHOD = "afterJMSRequest(String className,String methodName)";

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName);
		}

		WSRequestProcessor.afterJMSRequest(className, methodName);

		if (isTraceLoggingEnabled_) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, this, METHOD, className + "."
					+ methodName);
		}
	}

}
