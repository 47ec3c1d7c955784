package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;
import com.ibm.websphere.servlet.event.ServletErrorEvent;
import com.ibm.websphere.servlet.event.ServletErrorListener;

/**
 * Servlet error listener that reports servlet service errors
 * to the command agent while the probe is enabled.
 */

public class ProbeErrorListener implements ServletErrorListener  {
	public static final String COPYRIGHT =
	"Licensed Materials - Property of Acme\n\n" +
	
	"\n" +
	"(C) Copyright Acme Ltd. 2005 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)43   1.5   ppe.probe/src/java/com/welnomex/ws5/ProbeErrorListener.java, am_ppe.probe, itcam6, 12032007140000 6/30/05 20:31:09\n";

	private static final String COPYRIGHT_WELNOMEX =
	    "(c) 2003 Globex Labs Inc.  All Rights Reserved";

	public ProbeErrorListener() {
	}
	
	/**
	 * Respond to a servlet or filter destroy error.
	 *
	 * @param event contains instance information.
	 */
	public void onServletDestroyError(ServletErrorEvent event) {
	} 
	
	/**
	 * Respond to a servlet or filter init error.
	 *
	 * @param event contains instance information.
	 */
	public void onServletInitError(ServletErrorEvent event) {
	}
	
	/**
	 * Respond to a servlet or filter service denide (illegal) error.
	 *
	 * @param event contains instance information.
	 */
	public void onServletServiceDenied(ServletErrorEvent event) {
	}
	
	/**
	 * Respond to a servlet or filter service generic error.
	 *
	 * @param event contains instance information.
	 */
	public void onServletServiceError(ServletErrorEvent event) {
		if (ProbeSystem.isProbeEnabled()) {
			// report the error to the command agent
			CommandAgent.errorHttpRequest(null,
										  null,
										  event.getError().toString());
		}								  
	}

}
