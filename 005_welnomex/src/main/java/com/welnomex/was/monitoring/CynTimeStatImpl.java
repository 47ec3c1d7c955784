/*
 * Holds one timing sample for a named statistic: count, total, mean, min and max, along with name,
 * description, unit and start and last sample times. The constructor sets every value once and
 * there is no setter, so an instance never changes after construction. The getters return the
 * stored values, and toString renders them all as a key=value line.
 */
package com.welnomex.was.monitoring;

public class CynTimeStatImpl implements CynTimeStat {
	private String name_;
	private long count_;
	private String unit_;
	private String desc_;
	private long startTime_;
	private long lastTime_;
	private long total_;
	private double mean_;
	private long min_;
	private long max_;

	/**
	 * The mean is taken as passed, not computed from total and count, so a caller passing count 4
	 * and total 100 must also pass 25.0 for the values to agree.
	 */
	public CynTimeStatImpl(String name, String desc, String unit, long stTime, long lastTime, long count, long total,
		double mean, long min, long max) {
		name_ = name;
		count_ = count;
		unit_ = unit;
		desc_ = desc;
		startTime_ = stTime;
		lastTime_ = lastTime;
		total_ = total;
		mean_ = mean;
		min_ = min;
		max_ = max;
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

	public long getTotal() {
		return total_;
	}
	/**
	 * Returns the stored mean as supplied; nothing checks it against total divided by count.
	 */
	public double getMean() {
		return mean_;
	}
	public long getMin() {
		return min_;
	}
	public long getMax() {
		return max_;
	}
	/**
	 * The output ends with count, total, mean, min and max after the shared name, description,
	 * unit and time fields, for example "..., count=4, total=100, mean=25.0, min=10, max=40".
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
		                                  .append(", count=")
		                                  .append(count_)
		                                  .append(", total=")
		                                  .append(total_)
		                                  .append(", mean=")
		                                  .append(mean_)
		                                  .append(", min=")
		                                  .append(min_)
		                                  .append(", max=")
		                                  .append(max_)
		                                  .toString();
		return result;
	}
	
}
