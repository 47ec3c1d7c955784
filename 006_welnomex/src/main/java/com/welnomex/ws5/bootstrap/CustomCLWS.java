/*
 * Builds a class loader over the server's extension directories and uses it to load and
 * instantiate a request interceptor, after putting the monitoring library directory at the front
 * of the preload check path. InstrumentBcm drives the sequence: it resets the shared
 * containedPaths list, addPath fills it, addURL1 drops duplicates, and getURLPaths turns the list
 * into the loader's search order. addPath and addURL1 need the list that InstrumentBcm creates.
 */
package com.welnomex.ws5.bootstrap;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class CustomCLWS {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor Inc.\n\n"
			+ "\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"
			+ "@(#)40   1.3   ppe.probe/src/java/com/welnomex/ws5/bootstrap/CustomCLWS.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:36:31\n";

	protected static ArrayList containedPaths;

	public static void InstrumentBcm() {

		/* CUSTOM CLASSLOADER CODE */
		String cp = System.getProperty("ibm.websphere.preload.checkpath");
		// The result is ordered as the monitored lib directory, then any earlier checkpath, then
		// the classes directory. With no earlier value it is
		// '<am.home>/lib/monitored/<am.appserver>/' joined by the path separator to
		// '<was.install.root>/classes/'.
		String precp = System.getProperty("am.home") + File.separator + "lib"
				+ File.separator + "monitored" + File.separator
				+ System.getProperty("am.appserver") + File.separator;
		if (cp != null)
			precp = precp + File.pathSeparator + cp;
		precp = precp + File.pathSeparator
				+ System.getProperty("was.install.root") + File.separator
				+ "classes" + File.separator;

		System.setProperty("ibm.websphere.preload.checkpath", precp);

		containedPaths = new ArrayList();

		String WAS_EXT_DIRS = System.getProperty("ws.ext.dirs");
		URLClassLoader urlLoader = null;

		addPath(WAS_EXT_DIRS);

		if (urlLoader == null)
			urlLoader = new URLClassLoader(getURLPaths(), Thread
					.currentThread().getContextClassLoader());

		try {
			// Only construction is needed, so the instance is discarded. Any failure, including a
			// missing class, is printed to standard error and does not propagate.
			Class c = urlLoader
					.loadClass("com.welnomex.bcm.websphere.WSRequestInterceptor");
			c.newInstance();

		} catch (Throwable e) {
			System.err
					.println("BcmPlugin : Initializing  ClassLoaderPlugin. "
							+ e.getMessage());
		}

	}

	/**
	 * Each entry is added as its canonical file, or as given if canonicalisation fails. For a
	 * directory, children ending in .jar or .zip, checked case-insensitively, follow in sorted
	 * name order. Null input adds nothing.
	 */
	public static void addPath(String paths) {
		if (paths != null) {
			for (StringTokenizer tokenizer = new StringTokenizer(paths,
					File.pathSeparator); tokenizer.hasMoreTokens();) {
				File file = new File(tokenizer.nextToken());
				try {
					file = file.getCanonicalFile();
				} catch (IOException e) {
				}
				try {
					addURL1(file.toURL());
				} catch (Exception e) {
				}
				if (file.isDirectory()) {
					String names[] = file.list();
					if (names != null) {
						Arrays.sort(names);
						for (int i = 0; i < names.length; i++) {
							String lowerName = names[i].toLowerCase();
							if (lowerName.endsWith(".jar")
									|| lowerName.endsWith(".zip")) {
								File jarFile = new File(file, names[i]);
								try {
									addURL1(jarFile.toURL());
								} catch (Exception e) {
								}
							}
						}

					}
				}
			}

		}
	}

	public static void addURL1(URL url) {
		// Repeated URLs keep their first position, so search order follows first appearance.
		if (!containedPaths.contains(url))
			containedPaths.add(url);
	}

	private static URL[] getURLPaths() {
		URL[] urls = new URL[containedPaths.size()];
		for (int i = 0; i < containedPaths.size(); i++)
			urls[i] = (URL) containedPaths.get(i);

		return urls;
	}

}
