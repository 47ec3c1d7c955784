package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.StatisticImpl;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;

import java.util.HashMap;

/**
 * utility methods used within the construction of welnomex.was.monitoring entities.
 */
public class CynUtils {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example\n\n\n" + "(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - " + "Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule "
      + "Contract with Example Corp.\n\n" + "@(#)52   1.6   ppe.probe/src/java/com/welnomex/ws5/monitoring/CynUtils.java, am_ppe.probe, itcam6, 12032007140000 "
      + "7/15/07 13:27:00\n";

  /**
   * convert an WAS PMI API-defined <code>Statistic</code> into one of the Statistic implementations
   * defined for the welnomex.was.monitoring API. This method is used internally in the API and is not
   * generally intended for use by-applications.
   * <P>
   * WARNING: this method will return <code>null</code> if the WAS PMI API data is null or of a
   * type that is not converted.
   * 
   * @param data the <code>Statistic</code> to convert.
   * @return a welnomex.was.monitoring API implementation of a <code>Statistic</code> object built
   *         from the WAS PMI API data.
   */
  public static CynStat getWelnomexStat(Statistic data) {
    if (data == null) {
      return null; // nothing to convert
    }

    Object o = null;

    // data info types: 2 = count, 4 = time, 5 = range
    if (data.getDataInfo() != null && data.getDataInfo().getType() == 2) {
      CountStatisticImpl temp = (CountStatisticImpl) data;

      o = new CynCountStatImpl(temp.getName(), "", // NL name
          com.ibm.websphere.pmi.client.PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(), temp.getCount());
    } // end-if (...count...)
    else if (data.getDataInfo() != null && data.getDataInfo().getType() == 4) {
      TimeStatisticImpl temp = (TimeStatisticImpl) data;

      o = new CynTimeStatImpl(temp.getName(), "", // NL name
          com.ibm.websphere.pmi.client.PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(), temp.getCount(), temp.getTotal(),
          temp.getMean(), temp.getMin(),
          temp.getMax());
    } // end-if (...time...)
    else if (data.getDataInfo() != null && data.getDataInfo().getType() == 5) {
      RangeStatisticImpl temp = (RangeStatisticImpl) data;

      o = new CynRangeStatImpl(temp.getName(), "", // NL name
          com.ibm.websphere.pmi.client.PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(), temp.getCurrent(), temp.getLowWaterMark(),
          temp.getHighWaterMark(), temp.getIntegral(), temp.getMean());
    } // end-if (...range...)

    return (CynStat) o;
  } // end-getWelnomexStat()

  // Statistics without a name get one derived from their id within the named Stats
  public static CynStat getWelnomexStatWithName(Statistic data, String statsName) {
    if (data == null) {
      return null; // nothing to convert
    }

    String name = ((StatisticImpl) data).getName();

    if ((name == null) || (name.equals(""))) {
      int id = ((StatisticImpl) data).getId();
      name = statisticNameFromId(statsName, id);
    }

    if ((name == null) || (name.equals("")))
      return null;

    Object o = null;

    if (data instanceof CountStatisticImpl) {
      CountStatisticImpl temp = (CountStatisticImpl) data;

      o = new CynCountStatImpl(name, "", // NL name
          com.ibm.websphere.pmi.client.PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(), temp.getCount());
    } // end-if (...count...)
    else if (data instanceof TimeStatisticImpl) {
      TimeStatisticImpl temp = (TimeStatisticImpl) data;

      o = new CynTimeStatImpl(name, "", // NL name
          com.ibm.websphere.pmi.client.PmiClient.getNLSValue(temp.getUnit()), temp.getStartTime(), temp.getLastSampleTime(), temp.getCount(), temp.getTotal(),
          temp.getMean(), temp.getMin(),
          temp.getMax());
    } // end-if (...time...)
    else {

      // NO RANGE STATISTICS AS OF NOW!!
      System.out.println("!!!! getWelnomexStatWithName: Not implemented");
    } // end-if (...range...)

    return (CynStat) o;
  } // end-getWelnomexStatWithName()

  public static String statisticNameFromId(String statsName, int id) {
    String[][] statisticNames = { { "systemModule.cpuUtilization", "systemModule.avgCpuUtilization", "systemModule.freeMemory" },
    // Names better be in this order
    };

    // Find first the right stats type
    int index = -1;

    if (statsName.indexOf("systemModule") != -1)
      index = 0;

    String name = null;

    if (index != -1)
      name = statisticNames[index][id - 1];

    return name;
  } // end-statisticNameFromId()

  /**
   * processData converts every Statistic in the passed in Stats into a Welnomex Stat.
   * 
   * @return a Hashmap consisting of <Stat name, Welnomex Stat> mappings
   */
  public static HashMap processData(Stats stat) {
    HashMap table = new HashMap();

    if (stat == null) {
      return table;
    }

    String name = stat.getName();
    com.ibm.websphere.management.statistics.Statistic[] allData = stat.getStatistics();
    Statistic[] dataMembers = (com.ibm.websphere.pmi.stat.Statistic[]) allData;
    CynStat cynStat;

    /*
     * Convert each Stat member into a cynStat and place it in the map
     */

    if (dataMembers != null) {
      for (int i = 0; i < dataMembers.length; i++) {
        if (dataMembers[i] != null) {
          cynStat = null;

          if (name.indexOf("systemModule") != -1)
            cynStat = getWelnomexStatWithName(dataMembers[i], name);
          else
            cynStat = getWelnomexStat(dataMembers[i]);

          if (cynStat == null)
            continue;

          table.put(cynStat.getName(), cynStat);
        } // end-if( dataMembers[...] .... )
      }

      return table;
    } // end if( dataMembers != null )
    else {
      return table;
    }
  } // end-processData()

}
