/*
 * Keeps five per-thread boolean flags that record which portal phases the current thread is in:
 * gateway, model, page load, portlet and portal action. Each flag starts false on every thread,
 * each setter overwrites only the calling thread's value, and each getter reads it back. The three
 * hide predicates combine these flags with ProbeSystem.mod_level. Because the values are
 * thread-local, a flag set on one thread is invisible to others, and a flag that is never reset
 * stays set for later work on that same thread.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.ProbeSystem;

public class PortalStatus {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n" + 
		"\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" + 
		"US Government Users Restricted Rights - Use, duplication or\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n\n";

 	/**
 	 * initialValue supplies false the first time a thread reads the flag without having set it, so
 	 * the getters below never unbox null.
 	 */
 	private static ThreadLocal  _inGateway  = new ThreadLocal() {
     		protected synchronized Object initialValue() {
       			return new Boolean(false);
     		}
  	};

	private static ThreadLocal  _inModel  = new ThreadLocal() {
     		protected synchronized Object initialValue() {
       			return new Boolean(false);
     		}
  	};

	private static ThreadLocal  _inPageLoad  = new ThreadLocal() {
     		protected synchronized Object initialValue() {
       			return new Boolean(false);
     		}
  	};

	private static ThreadLocal  _inPortlet  = new ThreadLocal() {
     		protected synchronized Object initialValue() {
       			return new Boolean(false);
     		}
  	};

	private static ThreadLocal  _inPortalAction  = new ThreadLocal() {
     		protected synchronized Object initialValue() {
       			return new Boolean(false);
     		}
  	};

	public static void setInGateway(boolean val) {
		_inGateway.set(new Boolean(val));
	}

	public static void setInModel(boolean val) {
		_inModel.set(new Boolean(val));
	}

	public static void setInPageLoad(boolean val) {
		_inPageLoad.set(new Boolean(val));
	}

	public static void setInPortlet(boolean val) {
		_inPortlet.set(new Boolean(val));
	}

	public static void setInPortalAction(boolean val) {
		_inPortalAction.set(new Boolean(val));
	}

	public static boolean inGateway() {
		return ((Boolean) _inGateway.get()).booleanValue();
	}

	public static boolean inModel() {
		return ((Boolean) _inModel.get()).booleanValue();
	}

	public static boolean inPageLoad() {
		return ((Boolean) _inPageLoad.get()).booleanValue();
	}

	public static boolean inPortlet() {
		return ((Boolean) _inPortlet.get()).booleanValue();
	}

	public static boolean inPortalAction() {
		return ((Boolean) _inPortalAction.get()).booleanValue();
	}

	/**
	 * True only inside the gateway, outside both portlet and portal action, with mod_level at most
	 * 1002; e.g. true, false, false at level 1002 gives true, at 1003 gives false.
	 */
	public static boolean hideJDBC() {
		return (inGateway() && !inPortlet() && !inPortalAction() && ProbeSystem.mod_level <= 1002);
	}

	/**
	 * Same condition as hideJDBC, so changing one without the other makes them diverge.
	 */
	public static boolean hideServlet() {
		return (inGateway() && !inPortlet() && !inPortalAction() && ProbeSystem.mod_level <= 1002);
	}
	
	/**
	 * Always true outside the gateway; inside it, true only when mod_level is strictly below 1002,
	 * so level 1002 gives false here but true in hideJDBC.
	 */
	public static boolean hidePortalLevel2Request() {
		return (!inGateway() || ProbeSystem.mod_level < 1002);
	}
}
