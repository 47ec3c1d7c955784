/*
 * Converts PMI client statistics into the program's own CynStat objects. getWelnomexStat chooses a
 * count, time or range wrapper from the statistic's data-info type code, or, for time and range,
 * from the runtime class name. It copies the name, localized unit text, sample times and values,
 * always with an empty description. processData runs that conversion over each statistic of a
 * WSStats group and keys the results by name. Errors are printed and swallowed, so callers get
 * null or a partly filled map instead of an exception.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.WSCountStatistic;
import com.ibm.websphere.pmi.stat.WSRangeStatistic;
import com.ibm.websphere.pmi.stat.WSStatistic;
import com.ibm.websphere.pmi.stat.WSStats;
import com.ibm.websphere.pmi.stat.WSTimeStatistic;

import java.util.HashMap;

public class CynUtils
{
	public static final String COPYRIGHT =
    	"Licensed Materials - Property of IBM\n\n" +
    	"\n" +
    	"(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
    	"@(#)52   1.3   ppe.probe/src/java/com/welnomex/ws6/monitoring/CynUtils.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:42\n";


	/**
	 * Returns null for null input, for missing data info, or for a statistic that matches none of
	 * the three branches.
	 */
	public static CynStat getWelnomexStat(WSStatistic data)
    {
        Object o = null;
		
        try
        {
	       if (data == null)
	       {
	          return null;
	       }
    	   else
            if (data.getDataInfo()!= null &&
        	   data.getDataInfo().getType() == 2)
        	   {
        	     // Type code 2 selects a count statistic. A failed cast throws before o is
        	     // assigned, so the catch leaves o null.
        	     o =
        		 new CynCountStatImpl(data.getDataInfo().getName(),
        							   "",
        							   PmiClient.getNLSValue(((WSCountStatistic)data).getUnit()),
        							   
				                       ((WSCountStatistic)data).getStartTime(),
        			                   ((WSCountStatistic)data).getLastSampleTime(),
									   ((WSCountStatistic)data).getCount()
        							  );
        	   }
             else if (data.getDataInfo()!= null &&
           	   (data.getDataInfo().getType() == 4 ||
				data.getClass().getName().equals("com.ibm.ws.pmi.stat.TimeStatisticImpl")))
             {
        	     // Reached for type code 4 or for the named time-statistic class. Because the
        	     // checks run in order, a statistic with code 2 is always treated as a count even
        	     // if its class matches.
        	     o =
        		 new CynTimeStatImpl(data.getDataInfo().getName(),
        							   "",
        							   PmiClient.getNLSValue(((WSTimeStatistic)data).getUnit()),
									   ((WSTimeStatistic)data).getStartTime(),
        		                       ((WSTimeStatistic)data).getLastSampleTime(),
                                       ((WSTimeStatistic)data).getCount(),
                                       ((WSTimeStatistic)data).getTotal(),
                                       ((WSTimeStatistic)data).getMean(),
                                       ((WSTimeStatistic)data).getMin(),
                                       ((WSTimeStatistic)data).getMax()
			                           );
             }
			 else if (data.getDataInfo()!= null  &&
           	   (data.getDataInfo().getType() == 5 ||
				data.getClass().getName().equals("com.ibm.ws.pmi.stat.RangeStatisticImpl")))
             {
        	     // Reached for type code 5 or the named range-statistic class, and copies current,
        	     // low and high water marks, integral and mean.
        	     o = 
        		 new CynRangeStatImpl(data.getDataInfo().getName(),
        							   "",
        							   PmiClient.getNLSValue(((WSRangeStatistic)data).getUnit()),
									   ((WSRangeStatistic)data).getStartTime(),
        		                       ((WSRangeStatistic)data).getLastSampleTime(),
									   ((WSRangeStatistic)data).getCurrent(),
									   ((WSRangeStatistic)data).getLowWaterMark(),
									   ((WSRangeStatistic)data).getHighWaterMark(),
									   ((WSRangeStatistic)data).getIntegral(),
									   ((WSRangeStatistic)data).getMean()
			                           );
             }
         }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
		// The cast of a null o is allowed, so every failure path returns null.
		return (CynStat)o;
    }

	public static HashMap processData(WSStats stat) 
	{
		// A null group yields this empty map, not null.
		HashMap table = new HashMap();
        WSStatistic[] allData = null;
        WSStatistic[] dataMembers = null;

        if (stat == null)
		{
			return table;
		}

		stat.getName();
		try
		{
			// If the returned array is not a WSStatistic[], the cast fails and the empty map is
			// returned.
			allData = (WSStatistic[])stat.getStatistics();
			dataMembers = allData;
			if (dataMembers != null)
			{
				for (int i=0; i<dataMembers.length; i++)
				{
					if (dataMembers[i]!=null)
					{
						CynStat cynStat = getWelnomexStat(dataMembers[i]);
						if (cynStat != null)
						{
							// Null entries and unconvertible statistics are skipped. Two
							// statistics with the same name keep only the later one.
							table.put(cynStat.getName(), cynStat);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// An exception partway through the loop keeps the entries already put.
			e.printStackTrace();
		}
		return table;
	}
}
