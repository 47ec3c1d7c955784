/*
 * Holds one range statistic: the current value, low and high water marks, an integral and a mean,
 * plus the same name, description, unit and time fields as the count statistic. Both constructors
 * fill every field except count_. They differ only in whether the integral arrives as a long or a
 * double. After construction only the current value can change, through setCurrent.
 */
package com.welnomex.was.monitoring;

public class CynRangeStatImpl implements CynRangeStat {

    public static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Ltd.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)44 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/was/monitoring/CynRangeStatImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:29\n\n";

private String    name_;
private long      count_ ;
private String    unit_ ;
private String    desc_;
private long      startTime_;
private long      lastTime_;
private long      current_;
private long      lowwatermark_;
private long      highwatermark_;
private long      integral_;
private double    avg_;


    /**
     * An integral passed as a long or an int selects this constructor, because widening int to
     * long is more specific than widening to double. The mean is stored exactly as given; nothing
     * here computes it from the integral or the time span.
     */
    public CynRangeStatImpl(String name , String desc  , String unit , long stTime ,long lastTime
                            ,long current ,long lowwatermark , long highwatermark,long integral,double avg) {
      name_ = name;
      unit_ = unit;
      desc_ = desc;
      startTime_ = stTime;
      lastTime_ = lastTime;
      current_ = current;
      lowwatermark_ = lowwatermark;
      highwatermark_ = highwatermark;
      integral_ = integral;
      avg_ = avg;

    }
   /**
    * The (long) cast below truncates toward zero, so 12.9 becomes 12 and -1.5 becomes -1. NaN
    * becomes 0, and values beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
    */
   public CynRangeStatImpl(String name , String desc  , String unit , long stTime ,long lastTime
                           ,long current, long lowwatermark , long highwatermark,double integral,double avg) {
      name_ = name;
      unit_ = unit;
      desc_ = desc;
      startTime_ = stTime;
      lastTime_ = lastTime;
      current_ = current;
      lowwatermark_ = lowwatermark;
      highwatermark_ = highwatermark;
      integral_ = (long) integral;
      avg_ = avg;

    }

  /**
  * name attribute
  */
  public String getName() {
     return name_;
  }

  /**
  * count attribute
  */
  public long getCount() {
     return count_;
  }

  /**
  * unit attribute
  */
  public String getUnit() {
     return unit_;
  }

  /**
  * description attribute
  */
  public String getDescription() {
     return desc_;
  }

  /**
   * start time attribute
   */
  public long getStartTime() {
    return startTime_;
  }
  /**
  * last sample time attribute
  */
  public long getLastSampleTime() {
    return lastTime_;
  }

  /**
  * low water mark attribute
  */
  public long getLowWaterMark() {
    return lowwatermark_;
  }

  /**
   * high water mark attribute
   */
  public long getHighWaterMark(){
    return highwatermark_;
  }

  public long getCurrent(){
    return current_;
  }

  public long getIntegral() {
    return integral_;
  }

  public double getMean(){
    return avg_;
  }

   /**
    * Lists the current value, water marks, integral and mean, but not count_. Nulls print as
    * "null".
    */
   public String toString() {
     String str = "data name=" + name_ +", description=" + desc_ + ", unit=" + unit_+
      ", startTime=" + startTime_ + ", lastSampleTime=" + lastTime_ + ", current=" + current_ +
      ", lowWaterMark=" + lowwatermark_ + ", highWaterMark=" + highwatermark_ + ", integral=" + integral_ +
      ", avg=" + avg_;
     return  str;
   }

   /**
    * Changes only the current value; the low and high water marks are not adjusted. A new value
    * can therefore lie outside the stored low-to-high range, for example current 50 with marks 10
    * and 40.
    */
   public void setCurrent(long count) {
    current_ = count;
  }

}
