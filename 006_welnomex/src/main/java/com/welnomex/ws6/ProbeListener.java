package com.welnomex.ws6;

import com.welnomex.command.CommandAgent;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.wsportal.PortalUtils;
import com.ibm.websphere.servlet.event.ServletInvocationEvent;
import com.ibm.websphere.servlet.event.ServletInvocationListener;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProbeListener implements ServletInvocationListener {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor Inc.\n\n"
			+ "\n(C) Copyright Example Vendor Inc. 2005 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"
			+ "@(#)44   1.2   ppe.probe/src/java/com/welnomex/ws5/ProbeListener.java, am_ppe.probe, claret, 20050105010003 12/10/04 15:04:40\n";

	private static final String copyright = "(c) 2002 Example Probe Works Ltd.  All Rights Reserved";

	private static final String jspServlet = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";
	private static final String wpsServlet = "com.ibm.wps.engine.Servlet";

	private static boolean debug = false;

	private static RequestMapper mapper = null;

	private Hashtable parentJspRequests = new Hashtable(100);
	private Hashtable nestedJspRequests = new Hashtable(100);

	public static void setRequestMapper(RequestMapper newmapper) {
		mapper = newmapper;
	}

	public void onServletStartService(ServletInvocationEvent event) {
		if (!useServletListenerFlag)
			return;

		if (!ProbeSystem.isProbeEnabled() == true) {
			return;
		}

		Integer hashCode = new Integer(Thread.currentThread().hashCode());
		Integer value = (Integer) parentJspRequests.get(hashCode);

		// We need to ensure that JSP requests are started and ended, whether or
		// not
		// they actually correspond to a servlet. We keep track of JSPs in
		// parentJspRequests so we
		// know if the parent servlet belongs to JspServlet.
		if (jspServlet.equals(event.getServletClassName())) {
			if (value == null) {
				value = new Integer(1);
			} else {
				value = new Integer(value.intValue() + 1);
			}

			parentJspRequests.put(hashCode, value);
			return;
		} else {
			if (value != null) {
				Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);

				if (stackdepth == null) {
					stackdepth = new Integer(1);
				} else {
					stackdepth = new Integer(stackdepth.intValue() + 1);
				}

				nestedJspRequests.put(hashCode, stackdepth);
			}
		}

		// At this point, we have a non-JSP servlet processing a request.
		// So, start the request.
		HttpServletRequest req = event.getRequest();
		processServletStart(req, event.getResponse(), event
				.getServletClassName());
	}

	public void onServletFinishService(ServletInvocationEvent event) {
		if (!useServletListenerFlag)
			return;

		if (!ProbeSystem.isProbeEnabled() == true) {
			return;
		}

		Integer hashCode = new Integer(Thread.currentThread().hashCode());
		Integer value = (Integer) parentJspRequests.get(hashCode);

		// We need to ensure that JSP requests are started and ended, whether or
		// not
		// they actually correspond to a servlet. We keep track of JSPs in
		// parentJspRequests so we
		// know if the parent servlet belongs to JspServlet.
		if (jspServlet.equals(event.getServletClassName())) {
			if (value == null) {
				return;
			} else if (value.intValue() == 1) {
				parentJspRequests.remove(hashCode);

				// Servlets nested inside this JSP are still open on this
				// thread, so cancel the pending request.
				if (nestedJspRequests.containsKey(hashCode)) {
					nestedJspRequests.remove(hashCode);

					CommandAgent.finishHttpRequest("JSP_CANCEL_REQUEST", event
							.getServletClassName());
				}
			} else {
				parentJspRequests.put(hashCode, new Integer(
						value.intValue() - 1));
			}

			return;
		} else {
			if (value != null) {
				Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);

				if (stackdepth != null) {
					if (stackdepth.intValue() == 1) {
						nestedJspRequests.remove(hashCode);
					} else {
						nestedJspRequests.put(hashCode, new Integer(stackdepth
								.intValue() - 1));
					}
				}
			}
		}

		// At this point, we have a non-JSP servlet that has fully processed a
		// request.
		processServletFinish(event.getRequest(), event.getResponse(), event
				.getServletClassName());
	}

	private static boolean useServletListenerFlag = true;

	/**
	 * By default, this is set to TRUE. When set to FALSE, servlet invocation
	 * events are ignored by this listener and HTTP details are enabled.
	 * 
	 * @param flag
	 */
	public static void useServletListener(boolean flag) {
		useServletListenerFlag = flag;

		if (!useServletListenerFlag)
			CommandAgent.useHttpDetails(true);
	}

	public static void processServletStart(HttpServletRequest req,
			HttpServletResponse resp, String servletClassName) {
		try {
			if (!ProbeSystem.isProbeEnabled() == true) {
				return;
			}

			if (req == null) {
				String logKey = "PROBE_WS_PROBELISTENER_MESSAGE";
				ProbeLogger.getInstance().writeLog(0,
						logKey,
						new Object[] { "HttpRequest is NULL" });
				return;
			}

			if (isPortal) {
				if (servletClassName.equalsIgnoreCase(wpsServlet)) {
					localVariable.set(new Boolean(true));
					return;
				}
				if (servletClassName.equalsIgnoreCase(jspServlet)) {
					boolean flag = ((Boolean) localVariable.get())
							.booleanValue();
					if (flag) {
						localVariable.set(new Boolean(false));
						return;
					}
				}
			}

			String userId = ProbeUtils.getUserId(req);
			String reqURL = "";
			if (req.getRequestURL() != null)
				reqURL = req.getRequestURL().toString();

			if (mapper != null) {
				MappedRequest map = mapper.mapRequest(servletClassName, req);
				CommandAgent.startHttpRequest(map.getDRS(), map.getCRS(),
						reqURL, req, userId);
			} else {
				CommandAgent.startHttpRequest(null, null, reqURL, req, userId);
			}

		} catch (Throwable e) {
			if (debug == true) {
				String logKey = "PROBE_WS_PROBELISTENER_EXCEPTION";
				ProbeLogger.getInstance().writeLog(
						-2, logKey,
						new Object[] { e });
			}
		}

	}

	private static boolean isPortal = false;
	static {
		try {
			AppServer appServer = ProbeSystem.getAppServer();
			if (appServer != null)
				isPortal = appServer.getAppServerPlatform().equalsIgnoreCase(
						"WS,P");
			CommandAgent.useHttpDetails(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static ThreadLocal localVariable = new ThreadLocal() {
		protected Object initialValue() {
			return new Boolean(false);
		}
	};

	public static void processServletFinish(HttpServletRequest req,
			HttpServletResponse resp, String servletClassName) {
		try {
			if (!ProbeSystem.isProbeEnabled() == true) {
				return;
			}

			if (req == null) {
				String logKey = "PROBE_WS_PROBELISTENER_MESSAGE";
				ProbeLogger.getInstance().writeLog(0,
						logKey,
						new Object[] { "HttpRequest is NULL" });
				return;
			}

			if (isPortal) {
				if (servletClassName.equalsIgnoreCase(jspServlet)) {
					int servletDepth = PortalUtils.getServletDepth();
					if (servletDepth == 0)
						return;
				}
				if (servletClassName.equalsIgnoreCase(wpsServlet))
					return;
			}
			CommandAgent.finishHttpRequest("request", servletClassName, req);

		} catch (Throwable e) {
			if (debug == true) {
				String logKey = "PROBE_WS_PROBELISTENER_EXCEPTION";
				ProbeLogger.getInstance().writeLog(
						-2, logKey,
						new Object[] { e });
			}
		}
	}

}
