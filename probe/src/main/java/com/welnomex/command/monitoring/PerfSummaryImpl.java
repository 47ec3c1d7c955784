package com.welnomex.command.monitoring;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Properties;

/**
 * The platform figures of a performance summary that the server itself does not give: the
 * paging rate of the system and the properties of the server's JVM.
 */
public class PerfSummaryImpl {

	private static long lastPagesOut = -1;
	private static long lastSampleTime = 0;

	/**
	 * @return the pages the system paged out per second since the previous call (since the
	 *         system started at the first call), or 0 where the system does not tell
	 */
	public static synchronized long getPageRate() {
		long pagesOut = readFirstNumber("/proc/vmstat", "pswpout ");
		long now = System.currentTimeMillis();
		if (pagesOut < 0) {
			return 0;
		}
		long rate = 0;
		if (lastPagesOut < 0) {
			long upSeconds = readFirstNumber("/proc/uptime", "");
			rate = upSeconds > 0 ? pagesOut / upSeconds : 0;
		} else if (now > lastSampleTime) {
			rate = (pagesOut - lastPagesOut) * 1000 / (now - lastSampleTime);
		}
		lastPagesOut = pagesOut;
		lastSampleTime = now;
		return rate;
	}

	/**
	 * @return the system properties of the server's JVM
	 */
	public static Properties getProps() {
		return System.getProperties();
	}

	/** The whole part of the first number on the first line of the file that starts with the prefix; -1 if none. */
	private static long readFirstNumber(String file, String prefix) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.startsWith(prefix)) {
						String number = line.substring(prefix.length()).trim().split("[ .]")[0];
						return Long.parseLong(number);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// not a system that tells
		}
		return -1;
	}
}
