/*
 * Hooks the web container's servlet start and finish events in order to notify registered
 * interested parties of each servlet call. When the probe is enabled, it also opens and closes
 * HTTP request records through the command agent. JSP nesting is tracked per thread in two tables
 * keyed by the thread's hash code. JSP starts are only counted, and the outermost JSP's finish can
 * cancel a request left open beneath it. On portal servers, a thread-local flag and the portal
 * event agent's servlet depth keep the portal engine servlet and the JSP it dispatches from being
 * recorded. Starts and finishes must pair on the same thread for the counters to unwind.
 */
package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.IMultipleInterestedPartyCaller;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.wsportal.PortalStatus;
import com.ibm.tivoli.itcam.dc.serviceprovider.IPortalEventAgentServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the WAS servlet listener class for starting and
 * ending servlet execution.
 */

public class ProbeListener implements
        com.ibm.websphere.servlet.event.ServletInvocationListener {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)71 1.2.1.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/ProbeListener.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 4/27/09 16:26:05\n\n";

    private final static String copyright = "(c) 2002 Sample Vendor Ltd.  All Rights Reserved";

    public static final String MAINT = "@(#) 195794";

    private static final String TRACE_COMPONENT = "CYN.trc.ws5.ProbeListener";

    /**
     * Used only by getEventAgent, to log a failed service-provider lookup.
     */
    private static IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_COMPONENT);

    /**
     * Compared exactly in the listener methods, but ignoring case in processServletStart and
     * processServletFinish.
     */
    private static final String jspServlet = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";

    private static final String wpsServlet = "com.ibm.wps.engine.Servlet";

    private static boolean debug = false;

    /**
     * Stays null until setRequestMapper is called; while null, the request URI serves as both
     * request names.
     */
    private static RequestMapper mapper = null;

    /**
     * Maps a thread's hash code to how deeply JSP servlets are nested on that thread. The entry is
     * removed when the outermost JSP finishes, and the shared Hashtable is synchronized across
     * request threads.
     */
    private Hashtable parentJspRequests = new Hashtable(100);

    /**
     * Maps a thread's hash code to how many non-JSP servlets are currently running inside a JSP on
     * that thread.
     */
    private Hashtable nestedJspRequests = new Hashtable(100);

    /**
     * Changed only through useServletListener; when false, both listener methods return before
     * doing anything.
     */
    private static boolean useServletListenerFlag = true;

    /**
     * Set once in the static initializer, when the platform string equals "WS,P" ignoring case.
     */
    private static boolean isPortal = false;

    private static IPortalEventAgentServiceProvider eventAgent = null;

    /**
     * Once set, getEventAgent stops retrying the lookup, so a single failure disables the portal
     * depth check for the life of the class.
     */
    private static boolean failedGettingEventAgent = false;

    /**
     * Per-thread flag, starting false. It is set when the portal engine servlet starts and
     * consumed by the next JSP start on the same thread.
     */
    private static ThreadLocal localVariable = new ThreadLocal() {
        protected Object initialValue() {
            return new Boolean(false);
        }
    };

    static {
        // Any Throwable is swallowed so that loading this class never fails. In that case,
        // isPortal keeps its false default.
        try {
            AppServer appServer = ProbeSystem.getAppServer();
            if (appServer != null) {
                isPortal = appServer.getAppServerPlatform().equalsIgnoreCase(
                        "WS,P");
            }

            // Turns on HTTP details in the command agent whenever this class loads.
            CommandAgent.useHttpDetails(true);
        } catch (Throwable t) {
        }

    }

    public static void setRequestMapper(RequestMapper newmapper) {
        mapper = newmapper;
    }

    /**
     * This is the servlet entry point. It is invoked when a servlet starts
     * servicing a request.
     */
    public void onServletStartService(
            final com.ibm.websphere.servlet.event.ServletInvocationEvent event) {

        // skip when the servlet listener is disabled
        if (useServletListenerFlag == false) {
            return;
        }

        // notify the interested parties of the servlet start
        if (ProbeUtils.interestedInServletEvents_){
        	// With exactly one party, it is called directly and its failures are swallowed.
        	// Otherwise every party is reached through the controller's traversal.
        	List interestedParties = ProbeController.getProbeInterestedParties();
        	if (interestedParties.size() == 1){
        		try{
        			IProbeInterestedParty nextParty = (IProbeInterestedParty)interestedParties.get(0);
        			nextParty.beforeSERVLETRequest(event.getRequest(), event.getResponse(), event
        					.getServletClassName());
        		}catch(Throwable t) {}         		
        	}else{          	
        		ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller(){

        			public void nextInterestedParty(IProbeInterestedParty nextParty) {
        				
        				nextParty.beforeSERVLETRequest(event.getRequest(), event.getResponse(), event
        						.getServletClassName());
        			}
        		}, 256);
        	}         
        }
        // Interested parties are notified even when the probe is disabled; request tracking below
        // needs it enabled.
        if (!ProbeUtils.probeEnabled)
            return;

        // at older mod levels, let the controller veto creating a nested request
        if (ProbeSystem.mod_level <= 1001
                && ProbeController.shouldSkipCreatingNestedRequest()) {
            return;
        }

        // All nesting state for a request is keyed by the servicing thread's hash code.
        Integer hashCode = new Integer(Thread.currentThread().hashCode());

        Integer value = (Integer) parentJspRequests.get(hashCode);

        // Count the nested JSP request depth
        if (jspServlet.equals(event.getServletClassName())) {
            // For example, the first JSP on a thread stores 1, and a JSP included from it raises
            // the count to 2.
            if (value == null) {
                // If the jsp null, put it in hash as parent
                value = new Integer(1);
            } else {
                // If it is nested request, increase the depth
                value = new Integer(value.intValue() + 1);
            }

            parentJspRequests.put(hashCode, value);
            // JSP starts never reach processServletStart; only non-JSP servlets open request
            // records here.
            return;
        } else {
            // A non-JSP servlet started while a JSP is active on this thread raises the nested
            // count, for example from absent to 1.
            if (value != null) {
                // If it is JSP child request, maintain Nested stack depth
                Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);
                if (stackdepth == null) {
                    stackdepth = new Integer(1);
                } else {
                    stackdepth = new Integer(stackdepth.intValue() + 1);
                }
                nestedJspRequests.put(hashCode, stackdepth);
            }
        }

        HttpServletRequest req = event.getRequest();

        processServletStart(req, event.getResponse(), event
                .getServletClassName());

    }

    /**
     * This is the servlet complete service method. It finishes the request
     * started in onServletStartService.
     */

    public void onServletFinishService(
            final com.ibm.websphere.servlet.event.ServletInvocationEvent event) {

        // skip when the servlet listener is disabled
        if (useServletListenerFlag == false) {
            return;
        }

       // notify the interested parties of the servlet finish
        if (ProbeUtils.interestedInServletEvents_){
        	List interestedParties = ProbeController.getProbeInterestedParties();
        	if (interestedParties.size() == 1){
        		try{
        			IProbeInterestedParty nextParty = (IProbeInterestedParty)interestedParties.get(0);
        			nextParty.afterSERVLETRequest(event.getRequest(), event.getResponse(), event
        					.getServletClassName());
        		}catch(Throwable t) {}         		
        	}else{          	
        		ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller(){

        			public void nextInterestedParty(IProbeInterestedParty nextParty) {
        				
        				nextParty.afterSERVLETRequest(event.getRequest(), event.getResponse(), event
        						.getServletClassName());
        			}
        		}, 256);
        	}         
        }

        if (!ProbeUtils.probeEnabled)
            return;

        // At this mod level, the controller may veto unwinding the nested request, and then both
        // tables keep their counts.
        if (ProbeSystem.isProbe_ModLevel_L1()) {
            if (ProbeController.shouldSkipDeletingNestedRequest()) {
                return;
            }
        }

        Integer hashCode = new Integer(Thread.currentThread().hashCode());

        Integer value = (Integer) parentJspRequests.get(hashCode);

        // deq the previous nested request at the end of the response
        if (jspServlet.equals(event.getServletClassName())) {
            if (value == null) {
                // No tracked parent JSP, ignore it
                return;
            } else if (value.intValue() == 1) {
                // outermost JSP finished, cancel its nested request
                parentJspRequests.remove(hashCode);

                // The nested entry still exists here only if a child servlet's finish returned
                // before unwinding it. The request that child opened is then finished under the
                // cancel marker.
                if (nestedJspRequests.containsKey(hashCode)) {
                    nestedJspRequests.remove(hashCode);
                    CommandAgent.finishHttpRequest("JSP_CANCEL_REQUEST", event
                            .getServletClassName());
                }
            } else {
                // An inner JSP finishing, for example, takes the depth from 2 back to 1.
                parentJspRequests
                        .put(hashCode, new Integer(value.intValue() - 1));
            }
            // JSP finishes never reach processServletFinish, matching the starts above.
            return;
        } else {
            if (value != null) {
                // If it is JSP child request, maintain Nested stack depth
                Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);
                // A child finish drops the count by one and removes the entry at 1, so a balanced
                // start and finish leave nothing behind.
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

        processServletFinish(event.getRequest(), event.getResponse(), event
                .getServletClassName());

    }

    /**
     * Disabling the listener turns on HTTP details in the command agent; enabling it leaves that
     * setting unchanged.
     */
    public static void useServletListener(boolean flag) {
        useServletListenerFlag = flag;

        if (useServletListenerFlag == false) {
            CommandAgent.useHttpDetails(true);
        }

    }

    /**
     * Opens a request record in the command agent. Every Throwable is swallowed, so a probe
     * failure never disturbs the servlet being serviced.
     */
    public static void processServletStart(HttpServletRequest req,
            HttpServletResponse resp, String servletClassName) {
        try {
            if (!ProbeUtils.probeEnabled)
                return;

            // hide all wps servlets when the portal asks for it
            if (isPortal == true && PortalStatus.hideServlet()==true)  return; 

            if (req == null)
                return;

            // A portal engine start sets the thread flag and records nothing. The next JSP start
            // on the thread clears the flag and is skipped too. Through the listener, JSP names
            // arrive here only when their case differs from the exact match.
            if (isPortal){
               // mark the wps servlet so the jsp it calls is skipped
               if (servletClassName
            		               .equalsIgnoreCase(wpsServlet)) { 
               	   localVariable.set(new Boolean(true));
                   return; 
               } else if (servletClassName
                       .equalsIgnoreCase(jspServlet)) {
                   Boolean flag =  (Boolean) localVariable.get();
                   if (flag.booleanValue() == true) {
                	   localVariable.set(new Boolean(false));
                       return;
                   } 
               }
            }

            String userId = ProbeUtils.getUserId(req);

            // Empty-string defaults keep null request parts from reaching the command agent.
            String url = "";
            String uri = "";
            String query = "";

            if (req.getRequestURL() != null) {
                url = req.getRequestURL().toString();
            }

            if (req.getRequestURI() != null) {
                uri = req.getRequestURI();
            }
            if (req.getQueryString() != null) {
                query = req.getQueryString();
            }

            // The mapper supplies both request names through getDRS and getCRS. Without it, the
            // URI is passed for both names.
            if (mapper != null) {
                MappedRequest map = mapper.mapRequest(servletClassName, req);
                CommandAgent.startHttpRequest(map.getDRS(), map.getCRS(), url,
                        query, req, userId);
            } else {
                CommandAgent.startHttpRequest(uri, uri, url, query, req, userId);
            }
        } catch (Throwable t) {
        }
    }

    public static void processServletFinish(HttpServletRequest req,
            HttpServletResponse resp, String servletClassName) {
        try {
            if (!ProbeUtils.probeEnabled)
                return;

            // hide all wps servlets when the portal asks for it
            if (isPortal == true && PortalStatus.hideServlet()==true){
               return; 
            }
            
            if (req == null)
                return;

            // wps included jsp, ignore it
            if (isPortal){
            	
            	// Depth stays 0 when the event agent cannot be obtained, and a JSP finish is then
            	// not recorded.
            	int servletDepth=0;
                if (servletClassName
                        .equalsIgnoreCase(jspServlet)) 
                {
                    getEventAgent();
                    if(eventAgent!=null)
                         servletDepth = eventAgent.getServletDepth();
                    if(servletDepth==0) return;                	
                }
            	
                // The engine servlet's finish closes nothing, mirroring its start, which opened
                // nothing.
                if (servletClassName
                        .equalsIgnoreCase(wpsServlet)) {
                    return;
                } 
            }
            // Closes the record that processServletStart opened for the same servlet class.
            CommandAgent.finishHttpRequest("request", servletClassName, req);

        } catch (Throwable t) {
        }
    }
    
    /**
     * Lazily obtains the portal event agent from the bootstrap and caches it in a static field.
     * After a failure, it returns null without trying again.
     */
    private static IPortalEventAgentServiceProvider getEventAgent() {
    	String METHOD = "getEventAgent()";
       
    	if (eventAgent == null && !failedGettingEventAgent) {
    		try {
    			// The provider is looked up by the interface's class name, and the resolved Class
    			// object is cached in a static field for later calls.
    			eventAgent = (IPortalEventAgentServiceProvider) BcmBootstrap.getBcmBootstrap()
    					.obtainServiceProvider((eventAgentServiceProviderClass == null? eventAgentServiceProviderClass = classForName("com.ibm.tivoli.itcam.dc.serviceprovider.IEventAgentServiceProvider"): eventAgentServiceProviderClass).getName ());
    		}catch(Throwable t){
    			if (traceLogger.isLogging(LogLevel.ERROR)){
    				traceLogger.exception(LogLevel.ERROR, probeListenerClass == null? probeListenerClass = classForName("com.welnomex.ws5.ProbeListener"): probeListenerClass, METHOD, t);
    			}
    			// Set only after the failure is logged, which ends all further lookup attempts.
    			failedGettingEventAgent = true;
    		}
    	}
    	return eventAgent;
    	
    }
    static Class eventAgentServiceProviderClass;
    static Class probeListenerClass;
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError. That error is still caught by
     * the Throwable handler in getEventAgent.
     */
    static Class classForName(String name) {
 		try {
 			return Class.forName(name);
 		}catch(ClassNotFoundException e){
 			throw new NoClassDefFoundError(e.getMessage());
 		}

     }

}
