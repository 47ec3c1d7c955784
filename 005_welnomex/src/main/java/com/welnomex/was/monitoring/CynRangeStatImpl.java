/*
 * Holds one range sample for a named gauge: the current value, low and high water marks, integral
 * and mean, plus name, description, unit and start and last sample times. Every value comes from
 * the constructor, which takes the mean as given instead of deriving it from the integral. The
 * getters return the stored values, and setCurrent is the only mutator. toString renders each
 * constructor-set value as one key=value line.
 */
package com.welnomex.was.monitoring;

public class CynRangeStatImpl implements CynRangeStat {
	private String name_;
	private long count_;
	private String unit_;
	private String desc_;
	private long startTime_;
	private long lastTime_;
	private long current_;
	private long lowwatermark_;
	private long highwatermark_;
	private long integral_;
	private double avg_;
	
	/**
	 * Parameters go name, description, unit, then the start and last times, then current, low,
	 * high, integral and mean.
	 */
	public CynRangeStatImpl(String name, String desc, String unit, long stTime, long lastTime, long current, long lowwatermark, long highwatermark, long integral, double avg) {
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

	public String getName() {
		return name_;
	}

	public long getCount() {
		return count_;
	}

	public String getUnit() {
		return unit_;
	}

	public String getDescription() {
		return desc_;
	}

	public long getStartTime() {
		return startTime_;
	}

	public long getLastSampleTime() {
		return lastTime_;
	}

	public long getLowWaterMark() {
		return lowwatermark_;
	}
	
	public long getHighWaterMark() {
		return highwatermark_;
	}
	public long getCurrent() {
		return current_;
	}
	public long getIntegral() {
		return integral_;
	}
	/**
	 * Returns the avg value supplied at construction; no division by a count or time span happens
	 * here.
	 */
	public double getMean() {
		return avg_;
	}
	/**
	 * The text follows constructor order: times, then current, water marks, integral and avg, with
	 * the double avg in Java's default form, for example 2.5.
	 */
	public String toString() {
		String result = new StringBuffer().append("data name=")
		                                  .append(name_)
		                                  .append(", description=")
		                                  .append(desc_)
		                                  .append(", unit=")
		                                  .append(unit_)
		                                  .append(", startTime=")
		                                  .append(startTime_)
		                                  .append(", lastSampleTime=")
		                                  .append(lastTime_)
		                                  .append(", current=")
		                                  .append(current_)
		                                  .append(", lowWaterMark=")
		                                  .append(lowwatermark_)
		                                  .append(", highWaterMark=")
		                                  .append(highwatermark_)
		                                  .append(", integral=")
		                                  .append(integral_)
		                                  .append(", avg=")
		                                  .append(avg_)
		                                  .toString();
		return result;
	}
	
	/**
	 * Replaces only the current value; the water marks, integral, mean and last sample time stay
	 * as constructed, so a new current outside the low/high range does not move either mark.
	 */
	public void setCurrent(long count) {
		this.current_ = count;
	}
}
