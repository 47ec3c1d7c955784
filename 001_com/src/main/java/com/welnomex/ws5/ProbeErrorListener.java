/*
 * Forwards servlet service errors from the WebSphere web container to the probe's command agent as
 * an HTTP request error carrying the error's text, and only while the probe is enabled. Destroy,
 * init and service-denied events are received but ignored.
 */
package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;

/**
 * This class implements the WAS servlet error listener class 
 * for catching errors when a servlet is unable to service a 
 * request.
 **/

public class ProbeErrorListener implements com.ibm.websphere.servlet.event.ServletErrorListener {
  public static final String     COPYRIGHT            = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)70 1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/ProbeErrorListener.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 3/20/06 03:04:52\n\n";
  private static final String COPYRIGHT_WELNOMEX   = "(c) 2003 Sample Vendor Ltd.  All Rights Reserved";

  public void onServletDestroyError( com.ibm.websphere.servlet.event.ServletErrorEvent ee ) {
  }

  public void onServletInitError( com.ibm.websphere.servlet.event.ServletErrorEvent ee ) {
  }

  public void onServletServiceDenied( com.ibm.websphere.servlet.event.ServletErrorEvent ee ) {
  }

  public void onServletServiceError( com.ibm.websphere.servlet.event.ServletErrorEvent ee ) {
     // The first two arguments are passed as null, so the error's toString text is the only detail
     // recorded for the failed request.
     if (ProbeSystem.isProbeEnabled())
         CommandAgent.errorHttpRequest(
             null, null, ee.getError().toString() );
  }
}
