/*
 * Holds one named counter sample. The constructor fixes the name, description, unit, start and
 * last sample times and count, and the getters return them unchanged. setCount is the only
 * mutator.
 */
package com.welnomex.was.monitoring;

public class CynCountStatImpl implements CynCountStat {
	private String name_;
	private long count_;
	private String unit_;
	private String desc_;
	private long startTime_;
	private long lastTime_;
	
	/**
	 * Argument order differs from field order: description comes before unit, and count comes
	 * last, after the two times.
	 */
	public CynCountStatImpl(String name, String desc, String unit, long stTime, long lastTime, long count) {
		name_ = name;
		count_ = count;
		unit_ = unit;
		desc_ = desc;
		startTime_ = stTime;
		lastTime_ = lastTime;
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

	/**
	 * Builds one line of comma-separated key=value pairs, for example name "hits" with count 3
	 * gives "data name=hits, ..., count=3"; null strings print as "null".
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
		                                  .toString();
		return result;
	}
	
	/**
	 * Replaces the count rather than adding to it, and leaves lastSampleTime as it was.
	 */
	public void setCount(long count) {
		this.count_ = count;
	}

}
