package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.BoundedRangeStatisticImpl;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;

import java.util.HashMap;
import java.util.MissingResourceException;

/**
 * Class to convert the PMI data client WS stat data object into Welnomex equivalent data object.
 */
public class CynUtils {

   public static final String COPYRIGHT =
      "Licensed Materials - Property of Northwind Labs\n" +
      "\n" +  "5724-L62\n" +
      "\n" +
      "(C) Copyright Northwind Labs 2004, 2006 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n" +
      "\n" +  "@(#)58 1.4 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/monitoring/CynUtils.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 10/5/07 13:14:44\n\n";
   
   private static final String TRACE_LOGGER =  "CYN.trc.datacollector.CYnUtils";
   private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER);
   
   static Class cynUtilsClass;
    /**
     * Convert the PMI statistic into Welnomex equiv statistic object
     *
     * @param data   PMI statistic
     *
     * @return Welnomex equiv stat object
     *
     * @see com.welnomex.was.monitoring.CynStat
     */

    public static CynStat getWelnomexStat(Statistic data) {
        if (data == null) return null;
        CynStat stat = null;
        String method = "getWelnomexStat(com.ibm.websphere.pmi.stat.WSStatistic data)";

        try {
           if (data.getClass().getName().equals("com.ibm.websphere.pmi.stat.CountStatisticImpl")) {
               CountStatisticImpl temp = (CountStatisticImpl) data;
               stat = new CynCountStatImpl(temp.getName(), "", PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(),
                  temp.getLastSampleTime(),
                        temp.getCount());
           } else if (data.getClass().getName().equals("com.ibm.websphere.pmi.stat.TimeStatisticImpl")) {
               TimeStatisticImpl temp = (TimeStatisticImpl) data;
               stat = new CynTimeStatImpl(temp.getName(), "", PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(),
                     temp.getCount(), temp.getTotal(),
                        temp.getMean(), temp.getMin(), temp.getMax());
           } else if (data.getClass().getName().equals("com.ibm.websphere.pmi.stat.RangeStatisticImpl")) {
               RangeStatisticImpl temp = (RangeStatisticImpl) data;
               stat = new CynRangeStatImpl(temp.getName(), "", PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(), 
                     temp.getCurrent(), temp.getLowWaterMark(), temp.getHighWaterMark(),
                        temp.getIntegral(), temp.getMean());
           } else if (data.getClass().getName().equals("com.ibm.websphere.pmi.stat.BoundedRangeStatisticImpl")) {
               BoundedRangeStatisticImpl temp = (BoundedRangeStatisticImpl) data;
               // A nameless statistic with id 9 is named as the connection pool percent used statistic
               stat = new CynRangeStatImpl((((temp.getName() == null) && (temp.getId() == 9)) ? "connectionPoolModule.percentUsed" : temp.getName()), "", PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(),
                    temp.getCurrent(), temp.getLowWaterMark(), temp.getHighWaterMark(),
                    temp.getIntegral(), temp.getMean());
           }  else if(traceLogger.isLogging(LogLevel.ERROR)){
					   traceLogger.log(LogLevel.ERROR, (cynUtilsClass != null ? cynUtilsClass
					   : (cynUtilsClass = loadClass("com.welnomex.ws5.monitoring.CynUtils"))).getName(),
						         method, "Invalid statistic type - " + data.getClass().getName());
			}
        } catch (MissingResourceException re) {
			if(traceLogger.isLogging(LogLevel.ERROR)){
					traceLogger.exception(LogLevel.ERROR, (cynUtilsClass != null ? cynUtilsClass
							: (cynUtilsClass = loadClass("com.welnomex.ws5.monitoring.CynUtils"))).getName(),
							method, re);
	       }

			if(traceLogger.isLogging(LogLevel.INFO)){
				traceLogger.log(LogLevel.INFO,(cynUtilsClass != null ? cynUtilsClass
						: (cynUtilsClass = loadClass("com.welnomex.ws5.monitoring.CynUtils"))).getName() , 
						method, "The Resource bundle <" + re.getClassName() + "> does not have the key <" 
						+ re.getKey() + ">");
			}
        } catch(Exception e){
			if(traceLogger.isLogging(LogLevel.ERROR)){
				traceLogger.exception(LogLevel.ERROR, (cynUtilsClass != null ? cynUtilsClass
						: (cynUtilsClass = loadClass("com.welnomex.ws5.monitoring.CynUtils"))).getName(),
						method, e);
			}
        }

        return stat;
    }//end getWelnomexStat()
    
    
    /**
     * This method will process the given PMI stat object, and return
     * the processed Welnomex stat objects in an hashmap. The hashmap key will be the
     * stat name.
     *
     * @param stat    Statistic object
     *
     * @return HashMap containing the processed Welnomex stat objects
     */
    public static HashMap processData(Stats stat) {
        HashMap table = new HashMap();
        if (stat == null) return table;		// Return empty hash

		stat.getName();
        com.ibm.websphere.management.statistics.Statistic[] allData = stat.getStatistics();
     
		/* Validate inputs */
        Statistic[] dataMembers = (Statistic[]) allData;
        if (dataMembers != null) {
            for (int i=0; i<dataMembers.length; i++) {
                if (dataMembers[i] != null) {
                    CynStat cynStat = getWelnomexStat(dataMembers[i]);
                    if (cynStat != null)
                        table.put(cynStat.getName(), cynStat);
                }
            }
        }

        return table;
    }//end processData()
    
   /**
    * Loads a <code>Class</code> using the class name specified by
    * <code>className</code>
    * 
    * @param className <code>String</code> containing the name of the class to load
    * @return Class the <code>Class</code> loaded from className
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw   new NoClassDefFoundError(e.getMessage());
      }
   }
}
