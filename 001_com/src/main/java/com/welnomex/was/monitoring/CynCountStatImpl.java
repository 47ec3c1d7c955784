/*
 * Holds one counter statistic as a fixed-value record: the constructor captures the name,
 * description, unit, start time, last sample time and count, and the getters return them
 * unchanged. After construction only the count can change, through setCount. toString joins every
 * field into a single line.
 */
package com.welnomex.was.monitoring;

public class CynCountStatImpl implements CynCountStat {

    public static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Ltd.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)43 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/was/monitoring/CynCountStatImpl.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:29\n\n";

private String    name_;
private long      count_ ;
private String    unit_ ;
private String    desc_;
private long      startTime_;
private long      lastTime_;

 /**
  * The parameters come in a different order from the fields: the description comes before the unit
  * and the count comes last. Swapping desc and unit compiles without error, because both are
  * strings.
  */
 public CynCountStatImpl(String name , String desc  , String unit , long stTime ,long lastTime, long count) {
      name_ = name;
      count_ = count;
      unit_ = unit;
      desc_ = desc;
      startTime_ = stTime;
      lastTime_ = lastTime;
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
    * String concatenation prints a null name, description or unit as the text "null". For example,
    * name "hits", count 7 and null unit print "data name=hits, … unit=null, … count=7".
    */
   public String toString() {
     String str = "data name=" + name_ +", description=" + desc_ + ", unit=" + unit_+
      ", startTime=" + startTime_ + ", lastSampleTime=" + lastTime_ + ", count=" + count_ ;


     return  str;
   }

   /**
    * Replaces the count rather than adding to it: setCount(5) on a count of 3 leaves 5. The time
    * fields are not touched, so the last sample time keeps its constructor value.
    */
   public void setCount(long count) {
     count_ = count;
   }

}
