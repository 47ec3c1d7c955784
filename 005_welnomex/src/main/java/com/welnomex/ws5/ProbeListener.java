package com.welnomex.ws5;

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

/**
 * Listener for servlet invocations.
 * 
 */
public class ProbeListener implements ServletInvocationListener {

	private static final String copyright = "(c) 2002 Sample Vendor Inc.  All Rights Reserved";

	private static final String jspServlet = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";
	
	private static final String wpsServlet = "com.ibm.wps.engine.Servlet";
	
	private static boolean debug = false;

	private static RequestMapper mapper;

	// This table keeps track of the number of requests for each thread nested
	// JSPs are not counted in this table, those are kept in "nestedJspRequests"
	private Hashtable parentJspRequests = new Hashtable(100);

	// This table keeps track of the number of nested JSP requests for each
	// thread
	//  only a single JSP is kept in "parentJspRequests" as a parent for all
	// nested JSPs
	private Hashtable nestedJspRequests = new Hashtable(100);

	private static boolean useServletListenerFlag = true;

	private static boolean isPortal = false;

	private static ThreadLocal localVariable = new ThreadLocal() {
		protected Object initialValue() {
			return new Boolean(false);
		}
	};

	static {
		try {
			AppServer appServer = ProbeSystem.getAppServer();
			if (appServer != null)
				isPortal = appServer.getAppServerPlatform().equalsIgnoreCase("WS,P") ? true : false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	* Sets a custom request mapper to convert the request into transaction and request
	* resource identifiers.
	*
	* @param newmapper -
	*            the new request mapper
	*/
	public static void setRequestMapper(RequestMapper newmapper) {
		mapper = newmapper;
	}

	/**
	* Constructor
	*/
	public ProbeListener() {
		super();
	}

	/**
	* Starts a request for each servlet node that is executed. If using JSPs,
	* this will cause multiple requests to be tracked.
	*/
	public void onServletStartService(ServletInvocationEvent event) {

		if (!useServletListenerFlag)
			return;

		if (!ProbeSystem.isProbeEnabled())
			return;

		Integer hashCode = new Integer(Thread.currentThread().hashCode());
		Integer value = (Integer) parentJspRequests.get(hashCode);
		// Is this a JSP?
		if (jspServlet.equals(event.getServletClassName())) {
			// is this the very first JSP for the thread?
			if (value == null) {
				value = new Integer(1);
			}
			// user provided a handler in the portlet, which included another
			// portlet
			else {
				value = new Integer(value.intValue() + 1);
			}

			parentJspRequests.put(hashCode, value);
			return;
		} else // this is not a JSP
		{
			// if there is a parent JSP, then this must be a nested JSP
			if (value != null) {
				Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);
				if (stackdepth == null)
					stackdepth = new Integer(1);
				else
					stackdepth = new Integer(stackdepth.intValue() + 1);

				nestedJspRequests.put(hashCode, stackdepth);
			}
		}

		HttpServletRequest req = (HttpServletRequest) event.getRequest();
		HttpServletResponse resp = (HttpServletResponse) event.getResponse();

		processServletStart(req, resp, event.getServletClassName());
	}

	/**
	 * Finishes active request for the servlet executions.
	 */
	public void onServletFinishService(ServletInvocationEvent event) {

		if (!useServletListenerFlag)
			return;

		if (!ProbeSystem.isProbeEnabled())
			return;

		Integer hashCode = new Integer(Thread.currentThread().hashCode());
		Integer value = (Integer) parentJspRequests.get(hashCode);

		// Is this a JSP?
		if (jspServlet.equals(event.getServletClassName())) {
			if (value == null) {
				// check to see if nested JSPs, servlet, or portlet, or JSP;
				return;
			}
			// this is the parent JSP
			else if (value.intValue() == 1) {
				parentJspRequests.remove(hashCode);

				// if there were nested JSPs then cancel the request
				if (nestedJspRequests.containsKey(hashCode)) {
					nestedJspRequests.remove(hashCode);
					CommandAgent.finishHttpRequest("JSP_CANCEL_REQUEST", event.getServletClassName());
				}
			} else { // if this isn't the last JSP in the combined chain
				parentJspRequests.put(hashCode, new Integer(value.intValue() - 1));
			}
			return;
		} else // this is not a JSP
		{
			// if there is a parent JSP, then this must be a nested JSP
			if (value != null) {
				Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);
				if (stackdepth != null) {
					if (stackdepth.intValue() == 1)
						nestedJspRequests.remove(hashCode);
					else
						nestedJspRequests.put(hashCode, new Integer((stackdepth.intValue()) - 1));
				}
			}
		}

		HttpServletRequest req = (HttpServletRequest) event.getRequest();
		HttpServletResponse resp = (HttpServletResponse) event.getResponse();

		processServletFinish(req, resp, event.getServletClassName());
	}

	public static void useServletListener(boolean flag) {
		useServletListenerFlag = flag;
		//disble any tracking for http calls using
		//the older "useHttpDetails" option
		if (!flag)
			CommandAgent.useHttpDetails(true);
	}

	public static void processServletStart(HttpServletRequest req, HttpServletResponse resp,
			String servletClassName) {

		try {
			if (!ProbeSystem.isProbeEnabled())
				return;

			if (req == null) {
				ProbeLogger.getInstance().writeLog("[ProbeListener] HttpRequest is NULL");
				return;
			}

			if (isPortal) {

				if (servletClassName.equalsIgnoreCase(wpsServlet)) {
					localVariable.set(new Boolean(true));
					return;
				}

				if (servletClassName.equalsIgnoreCase(jspServlet)) {

					boolean flag = (Boolean) localVariable.get();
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
				CommandAgent.startHttpRequest(map.getDRS(), map.getCRS(), reqURL, req, userId);
			} else {
				CommandAgent.startHttpRequest(null, null, reqURL, req, userId);
			}

		} catch (Throwable e) {
			if (debug) {
				ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { "Exception: " + e });
				ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { e });
			}
		}
	}

	public static void processServletFinish(HttpServletRequest req, HttpServletResponse resp,
			String servletClassName) {
		try {
			if (!ProbeSystem.isProbeEnabled())
				return;

			if (req == null) {
				ProbeLogger.getInstance().writeLog("[ProbeListener] HttpRequest is NULL");
				return;
			}

			// To handle sequential portlets correctly, we maintain
			// a count for the servlet. If we have JspServlet, the
			// depth must be more than zero. WPS engine is always
			// of depth one and no correlation is required for this
			if (isPortal) {

				if (servletClassName.equalsIgnoreCase(jspServlet)) {
					// This is not portlet...
					int servletDepth = PortalUtils.getServletDepth();
					if (servletDepth == 0)
						return;
				}

				if (servletClassName.equalsIgnoreCase(wpsServlet))
					return;

			}

			CommandAgent.finishHttpRequest("request", servletClassName, req);

		} catch (Throwable e) {
			if (debug) {
				ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { "Exception: " + e });
				ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { e });
			}
		}

	}

}
