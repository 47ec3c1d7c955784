/*
 * Bridges the portal probe to native code. Aggregated counts and total times are reduced to
 * per-operation averages and handed to native send methods. Native start/end pairs mark the
 * boundaries of portlet, page, authorization, authentication, model building, page loading,
 * rendering, action and gateway servlet requests. isEnabled reads on/off switches from ProbeSystem
 * properties, and the request helpers rebuild the URL or URI with its query string or print
 * request attributes.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.ProbeSystem;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class PortalUtils  {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n" + 
		"\n(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" + 
		"US Government Users Restricted Rights - Use, duplication or\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
		"@(#)10   1.7   ppe.probe/src/java/com/welnomex/wsportal/PortalUtils.java, am_ppe.probe, itcam6 4/29/05 19:27:22\n";

	/**
	 * Private, so the only way to reach these send methods is through the Pmi wrappers below,
	 * which call them only when there is at least one recorded operation.
	 */
	private native static void sendLoginData (int count, long avgTime);	
	private native static void sendAccessControlData (int count, long avgTime);
	private native static void sendCredentialVaultData (int count1, long avgTime1, int count2, long avgTime2, int count3, long avgTime3, int count4, long avgTime4, int count5, long avgTime5);	
	private native static void sendContentAccessData (int count1, long avgTime1, int count2, long avgTime2, int count3, long avgTime3, int count4, long avgTime4);
	private native static void sendGatewayServletData (int count, long avgTime);
	private native static void sendModelBuildingData (int count, long avgTime);
	private native static void sendPageLoadingData (int count, long avgTime);

	/**
	 * Package-private, so only classes in this package can mark portlet and page boundaries; each
	 * end call takes only the name, not the user, session or request ids.
	 */
	native static void startPortletRequest (java.lang.String name, java.lang.String userId, java.lang.String sessionId, java.lang.String requestId);
	native static void endPortletRequest (java.lang.String name);
	native static void startPortalPageRequest (java.lang.String name, java.lang.String userId, java.lang.String sessionId, java.lang.String requestId);
	native static void endPortalPageRequest (java.lang.String name);

	public native static int getServletDepth ();
        /**
         * Each start takes a byte type while its end takes no arguments, so an end call carries
         * nothing that identifies which start it closes.
         */
        native static void startPortalAuthorizationRequest (byte type);
        native static void endPortalAuthorizationRequest ();
        native static void startPortalAuthenticationRequest (byte type);
        native static void endPortalAuthenticationRequest ();
        native static void startPortalModelBuildingRequest (byte type);
        native static void endPortalModelBuildingRequest ();
        native static void startPortalPageLoadingRequest (byte type);
        native static void endPortalPageLoadingRequest ();
        native static void startPortalPageRenderingRequest (byte type);
        native static void endPortalPageRenderingRequest ();
        native static void startPortalActionRequest (byte type);
        native static void endPortalActionRequest ();
	native static void startGatewayServletRequest ();
	native static void endGatewayServletRequest ();
	native static void end502GatewayServletRequest (String portalName);
	native static void processPortalPageName (String name);
	/**
	 * Public, unlike most of the natives here, so code outside the package can pass a label type
	 * and method signature to the native side.
	 */
	public native static void pushMonitoredMethodToNative (byte labelType, java.lang.String signature);

	/**
	 * A null name gives false whatever the default. A missing property gives the default. A
	 * present property is parsed only when the default is true, and Boolean.valueOf accepts only
	 * "true" ignoring case, so "yes" gives false. With a false default the property is ignored, so
	 * a property can switch a feature off but never on.
	 */
	public static boolean isEnabled (String property_name, boolean isEnabled) {
		
		if (property_name == null) return false;
		String prop_value = ProbeSystem.getProperties ().getProperty (property_name);
		if (prop_value != null && isEnabled)
			return java.lang.Boolean.valueOf (prop_value).booleanValue ();
		return isEnabled;
	}

	/**
	 * The count check skips the division by zero and sends nothing; the average is truncated by
	 * integer division, e.g. totalTime 1000 over count 3 gives 333.
	 */
	public static void sendLoginPmi (AuthAcData authData) {
		if (authData.count > 0) {
			long avgTime = authData.totalTime/authData.count;
			sendLoginData (authData.count, avgTime);
		}
	}

	public static void sendAccessControlPmi (AuthAcData authData) {
		if (authData.count > 0) {
			long avgTime = authData.totalTime/authData.count;
			sendAccessControlData (authData.count, avgTime);
		}
	}

	/**
	 * Each average stays 0 for an operation with a zero count. All ten values go out in one call
	 * if any count is positive; e.g. only createSlotCount 2 with total 50 sends avg 25 and zeros
	 * elsewhere.
	 */
	public static void sendCredentialVaultPmi (CredentialVaultData cvData) {
		long getCredentialAvgTime = 0;
		long setCredentialBinaryAvgTime = 0;
		long setCredentialUserPasswordAvgTime = 0;
		long createSlotAvgTime = 0;
		long deleteSlotAvgTime = 0;
		boolean hasData = false;
		if (cvData.getCredentialCount > 0) {
			getCredentialAvgTime = cvData.getCredentialTotalTime/cvData.getCredentialCount;
			hasData = true;
		}
		if (cvData.setCredentialBinaryCount > 0) {
			setCredentialBinaryAvgTime = cvData.setCredentialBinaryTotalTime/cvData.setCredentialBinaryCount;
			hasData = true;
		}
		if (cvData.setCredentialUserPasswordCount > 0) {
			setCredentialUserPasswordAvgTime = cvData.setCredentialUserPasswordTotalTime/cvData.setCredentialUserPasswordCount;
			hasData = true;
		}
		if (cvData.createSlotCount > 0) {
			createSlotAvgTime = cvData.createSlotTotalTime/cvData.createSlotCount;
			hasData = true;
		}
		if (cvData.deleteSlotCount > 0) {
			deleteSlotAvgTime = cvData.deleteSlotTotalTime/cvData.deleteSlotCount;
			hasData = true;
		}
		if (hasData) {
			sendCredentialVaultData (cvData.getCredentialCount, 
				getCredentialAvgTime, 
				cvData.setCredentialBinaryCount, 
				setCredentialBinaryAvgTime, 
				cvData.setCredentialUserPasswordCount, 
				setCredentialUserPasswordAvgTime,
				cvData.createSlotCount,
				createSlotAvgTime,
				cvData.deleteSlotCount,
				deleteSlotAvgTime);
		}
	}

	/**
	 * Same scheme as the credential vault method, over four operations, with eight values sent
	 * together when any count is positive.
	 */
	public static void sendContentAccessPmi (ContentAccessData caData) {
		long getInputStreamAvgTime = 0;
		long getMarkupAvgTime = 0;
		long getURLAvgTime = 0;
		long includeAvgTime = 0;
		boolean hasData = false;
		if (caData.getInputStreamCount > 0) {
			getInputStreamAvgTime = caData.getInputStreamTotalTime/caData.getInputStreamCount;
			hasData = true;
		}
		if (caData.getMarkupCount > 0) {
			getMarkupAvgTime = caData.getMarkupTotalTime/caData.getMarkupCount;
			hasData = true;
		}
		if (caData.getURLCount > 0) {
			getURLAvgTime = caData.getURLTotalTime/caData.getURLCount;
			hasData = true;
		}
		if (caData.includeCount > 0) {
			includeAvgTime = caData.includeTotalTime/caData.includeCount;
			hasData = true;
		}
		if (hasData) {
			sendContentAccessData (caData.getInputStreamCount,
				getInputStreamAvgTime,
				caData.getMarkupCount,
				getMarkupAvgTime,
				caData.getURLCount,
				getURLAvgTime,
				caData.includeCount,
				includeAvgTime);
		}
	}

	/**
	 * Gateway, model building and page loading share AggregateData and follow the login rule: send
	 * count and truncated average only when count is positive.
	 */
	public static void sendGatewayServletPmi (AggregateData gwData) {
		if (gwData.count > 0) {
			long avgTime = gwData.totalTime/gwData.count;
			sendGatewayServletData (gwData.count, avgTime);
		}
	}

	public static void sendModelBuildingPmi (AggregateData mbData) {
		if (mbData.count > 0) {
			long avgTime = mbData.totalTime/mbData.count;
			sendModelBuildingData (mbData.count, avgTime);
		}
	}

	public static void sendPageLoadingPmi (AggregateData plData) {
		if (plData.count > 0) {
			long avgTime = plData.totalTime/plData.count;
			sendPageLoadingData (plData.count, avgTime);
		}
	}

	/**
	 * Writes to standard output rather than a log. A null enumeration returns before the header is
	 * printed, and a null attribute value prints as "null" through string concatenation.
	 */
	public static void dumpAttributes (HttpServletRequest httpRequest) {
		Enumeration attributeNames = httpRequest.getAttributeNames();
		if (attributeNames == null) return;
		String name = null;
		Object value = null;
		System.out.println ("====================== dump attributes ===================");
		while (attributeNames.hasMoreElements()) {
			name = (String) attributeNames.nextElement();
			value = httpRequest.getAttribute(name);
			System.out.println ("Attribute name: " + name);
			System.out.println ("Attribute value: " + value);
		};
		System.out.println ("====================== end dump =========================");
	}

        /**
         * getRequestURL returns a new buffer holding scheme, host and path but no query string, so
         * appending to it does not alter the request; path "/p" with query "a=1" yields
         * ".../p?a=1".
         */
        public static String getURLString (HttpServletRequest httpRequest) {
                StringBuffer url = httpRequest.getRequestURL ();
                if (url == null)
                        return null;
                String qs = httpRequest.getQueryString();
                if (qs != null) {
                        url.append('?');
                        url.append(qs);
                }
                return url.toString();
	}

        /**
         * Like getURLString but without scheme and host; e.g. URI "/p" and query "a=1" give
         * "/p?a=1", and no query leaves the URI unchanged.
         */
        public static String getURI (HttpServletRequest httpRequest) {
                String uri = httpRequest.getRequestURI();
                if (uri == null)
                        return null;
                String qs = httpRequest.getQueryString();
                if (qs != null) {
                        uri = uri + "?" + qs;
                }
                return uri;
        }
}
