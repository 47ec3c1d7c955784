/*
 * Receives servlet error events from WebSphere and acts only on service errors; the init, destroy
 * and denied callbacks are empty.
 */
package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;
import com.ibm.websphere.servlet.event.ServletErrorEvent;
import com.ibm.websphere.servlet.event.ServletErrorListener;

/**
 * Listener for exceptions in service calls.  
 *  Finishes off any active requests (for nesting JSPs)
 *
 */
public class ProbeErrorListener implements ServletErrorListener {

  private static final String copyright =
    "(c) 2003 Sample Vendor Inc.  All Rights Reserved";

  /**
   * Constructor
   */
  public ProbeErrorListener() {
    super();
  }

	public void onServletDestroyError(ServletErrorEvent errorEvent) {
	}

	public void onServletInitError(ServletErrorEvent errorEvent) {
	}

	/**
	 * The probe switch guards this, so no command agent call happens while probing is off; the
	 * error's string form is passed along with two null arguments.
	 */
	public void onServletServiceError(ServletErrorEvent errorEvent) {
		if(ProbeSystem.isProbeEnabled())
			CommandAgent.errorHttpRequest(null, null, errorEvent.getError().toString());
	}

	public void onServletServiceDenied(ServletErrorEvent errorEvent) {
	}

}
