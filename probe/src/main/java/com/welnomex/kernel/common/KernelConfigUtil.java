package com.welnomex.kernel.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The constants of the WCS mail kernel, read from the resource msconstants.properties that the
 * kernel's jar puts on the class path.
 */
public class KernelConfigUtil {
	private static HashMap constants_ = null;

	/**
	 * @return the kernel constants by name, or null if no msconstants.properties is on the class path
	 */
	public static synchronized HashMap getKernelConstants() {
		if (constants_ == null) {
			try {
				InputStream in = KernelConfigUtil.class.getClassLoader().getResourceAsStream("msconstants.properties");
				if (in != null) {
					try {
						Properties props = new Properties();
						props.load(in);
						constants_ = new HashMap(props);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				// no constants
			}
		}
		return constants_;
	}
}
