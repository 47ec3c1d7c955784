/*
 * Gives JMX delegates a shared way to list deployed applications and leaves the other IJMXDelegate
 * methods to subclasses. getDeployedApplications asks the subclass's queryNames for WebSphere
 * MBeans of type APPLICATION, then builds an EAR path from each MBean's name key and the
 * subclass's getCellName.
 */
package com.welnomex.was;

import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.ObjectName;

public abstract class JMXDelegateBase implements IJMXDelegate, JMXIdentifiers {
	public static final String COPYRIGHT =
	"Licensed Materials - Property of Acme\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)12 1.5 ppe.probe/src/java/com/welnomex/was/JMXDelegateBase.java, am_ppe.probe, itcam6, 12032007140000 11/30/07 13:34:15 \n";

	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	/**
	 * Created once at class load and shared by every delegate instance for entry, exit, detail and
	 * error traces.
	 */
	public static final IExtendedLogger traceLogger =
		LogUtil.getTraceLogger(TRACE_COMPONENT);

	public JMXDelegateBase() {
		super();
	}
	
	/**
	 * Never returns null: the empty HashSet exists before the query, so an empty or failed query
	 * yields an empty set, and an exception partway returns the paths gathered so far.
	 */
	public Set getDeployedApplications() {
		String METHOD = "getDeployedApplications";
		Set result = null; Set qResult = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,METHOD);
		}
		
		result = new HashSet();
		try {
		    //  Get Set of Application MBeans
		    String query = "WebSphere:type=" + APPLICATION + ",*";
		    // The trailing ,* makes a pattern that matches MBeans with extra key properties
		    // besides type, and the null query expression adds no further filter.
		    qResult = queryNames(new ObjectName(query), null);
		    
		    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.log(LogLevel.DEBUG_MID,this,METHOD,
					"Application query: "+qResult);
			}			    
				    
		    if (qResult != null) {
		    
				for (Iterator it = qResult.iterator(); it.hasNext();) {
					ObjectName obj = (ObjectName)it.next();
					
					if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
						traceLogger.log(LogLevel.DEBUG_MID,this,METHOD,
							"Application ObjectName: "+obj);
					}

					
					// the name key property identifies the application
					String name = obj.getKeyProperty("name");
					
					if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
						traceLogger.log(LogLevel.DEBUG_MID,this,METHOD,
							"Application Name: "+name);
					}
					
					if (name != null) {
						// For cell cell01 and name MyApp with / as separator this gives
						// installedApps/cell01/MyApp.ear, and the HashSet drops duplicate paths.
						name = "installedApps" + File.separator + getCellName() + File.separator + name + ".ear" ;
						result.add(name);
	
					} else {
						if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
							traceLogger.log(LogLevel.DEBUG_MIN,this,METHOD,
								"There is no name property in the object name - " + obj);
						}
					}	
				}
		    } else {
		    	if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
					traceLogger.log(LogLevel.DEBUG_MIN,this,METHOD,
						"No type="+APPLICATION+" mbean.");
				}
		    }
		} catch (Throwable t) {
			// Catching Throwable turns a malformed pattern or a failure in queryNames or
			// getCellName into an error trace instead of an exception for the caller.
			traceLogger.exception(LogLevel.ERROR,this,METHOD,t);
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,METHOD,result);
		}					
		return result;
	}
	

}
