/*
 * Reports servlet service errors to the command agent while the probe is enabled, passing only the
 * error's string form with both other arguments null. Destroy, init and service-denied events are
 * accepted and ignored.
 */
package com.welnomex.ws6;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;
import com.ibm.websphere.servlet.event.ServletErrorEvent;
import com.ibm.websphere.servlet.event.ServletErrorListener;

public class ProbeErrorListener implements ServletErrorListener {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor Inc.\n\n"
			+ "\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"
			+ "@(#)43   1.3   ppe.probe/src/java/com/welnomex/ws5/ProbeErrorListener.java, am_ppe.probe, claret, 20050105010003 12/30/04 12:37:06\n";

	private static final String COPYRIGHT_WELNOMEX = "(c) 2003 Example Probe Works Ltd.  All Rights Reserved";

	public void onServletDestroyError(ServletErrorEvent err) {
	}

	public void onServletInitError(ServletErrorEvent err) {
	}

	public void onServletServiceDenied(ServletErrorEvent err) {
	}

	public void onServletServiceError(ServletErrorEvent err) {
		// This is checked on each event, so errors raised while the probe is disabled are not
		// reported.
		if (ProbeSystem.isProbeEnabled()) {
			CommandAgent
					.errorHttpRequest(null, null, err.getError().toString());
		}
	}
}
