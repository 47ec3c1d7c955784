/*
 * Collects portal timing measurements from instrumentation hooks and publishes them periodically
 * from a background thread. The single instance comes from getInstance, which reads the publishing
 * interval and per-category enable switches from probe properties. The thread must be started
 * separately: every hook checks isAlive and, when the thread is not running, only writes a debug
 * line. Pre-hooks start timers on shared data objects, and post-hooks add elapsed results to those
 * objects under each object's lock. Every interval, run calls send2PS, which sends and clears each
 * enabled object under that same lock, while other hooks forward request start and end events to
 * PortalUtils.
 */
package com.welnomex.wsportal;

import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends Thread so the instance itself is the publishing loop, and its liveness also acts as the
 * on/off switch checked by every hook.
 */
public class PortalPmi extends Thread
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Exemplar Systems\n"
        + "\n"
        + "\n"
        + "(C) Copyright Exemplar Systems 2005 All Rights Reserved.\n"
        + "\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Exemplar Systems.\n"
        + "\n"
        + "@(#)09   1.7   ppe.probe/src/java/com/welnomex/wsportal/PortalPmi.java, am_ppe.probe, itcam6 4/29/05 19:27:20\n";

    /**
     * Milliseconds between publishing cycles; it stays 0 until initialize reads it, with 60000
     * passed as the default.
     */
    private int _sleepInterval = 0;
    /**
     * Per-category accumulators, written by hooks on request threads and read, sent and cleared by
     * the publishing thread; synchronized blocks on each object guard that hand-off.
     */
    private AuthAcData _loginPmi = new AuthAcData();
    private AuthAcData _acPmi = new AuthAcData();
    private CredentialVaultData _credentialVaultPmi = new CredentialVaultData();
    private ContentAccessData _contentAccessPmi = new ContentAccessData();
    /**
     * Aggregate accumulators, labelled in the constructor and fed only by methods that receive a
     * start time from their caller.
     */
    private AggregateData _portalGatewayServletPmi;
    private AggregateData _portalModelBuildingPmi;
    private AggregateData _portalPageLoadingPmi;

    /**
     * Assigned by the constructor itself, so getInstance sees it non-null once the first instance
     * exists.
     */
    private static PortalPmi _singleton = null;
    /**
     * Master switch; the category flags are derived from it in initialize and setEnabled, and run
     * publishes only while it is true.
     */
    private boolean _enabled = false;
    /**
     * Gate the portlet and page enter/exit hooks; these categories have no accumulator and are
     * held as plain booleans.
     */
    private boolean _portletEnabled = false;
    private boolean _portalPageEnabled = false;
    /**
     * Optional; while it is null, enterPage goes straight to the request URI for untitled pages.
     */
    private RequestMapper mapper;

    /**
     * Private so that instances come only from getInstance; it registers itself as the singleton
     * before initialize runs.
     */
    private PortalPmi()
    {
        _singleton = this;

        _portalGatewayServletPmi = new AggregateData("GatewayServlet");
        _portalModelBuildingPmi = new AggregateData("ModelBuilding");
        _portalPageLoadingPmi = new AggregateData("PageLoading");
    }

    /**
     * Reads configuration for the singleton. Each category flag comes from its own property key,
     * with the master flag passed as the second argument to PortalUtils.isEnabled.
     */
    private void initialize()
    {
        _sleepInterval = ProbeSystem.getIntegerProperty("portal.publishing.frequency", 60000);

        _enabled = ProbeSystem.isProbeEnabled();

        _loginPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authentication.enable", _enabled));
        _acPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authorization.enable", _enabled));
        _credentialVaultPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.credentialvault.enable", _enabled));
        _contentAccessPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.contentaccess.enable", _enabled));

        _portalGatewayServletPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.gatewayservlet.enable", _enabled));
        _portalModelBuildingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.modelbuilding.enable", _enabled));
        _portalPageLoadingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.pageloading.enable", _enabled));

        // The portlet and page flags follow the same rule, but their hooks read them directly.
        _portletEnabled = PortalUtils.isEnabled("portal.pmi.portlet.enable", _enabled);
        _portalPageEnabled = PortalUtils.isEnabled("portal.pmi.page.enable", _enabled);
    }

    /**
     * The class-level lock ensures that construction and initialize happen once, even when several
     * threads make the first call at the same time. It does not start the thread, so hooks stay
     * inert until some caller starts it.
     */
    synchronized public static PortalPmi getInstance()
    {
        if (_singleton == null)
        {
            PortalPmi probe = new PortalPmi();
            probe.initialize();
        }

        return _singleton;
    }

    /**
     * Publishing loop. Each cycle optionally logs liveness, publishes if enabled, then sleeps for
     * _sleepInterval. With the default of 60000 this is an immediate first pass, then one pass per
     * minute. A disabled probe keeps looping and sleeping without sending anything.
     */
    public void run()
    {
        while (true)
        {
            if (isDebug())
                debug("Portal Pmi is alive ? = " + isAlive());

            if (_enabled)
                send2PS();

            try
            {
                Thread.sleep(_sleepInterval);
            }
            catch (InterruptedException e)
            {
                // Interruption is the only exit. It logs the exception and returns, which ends the
                // thread; isAlive then returns false and every hook takes its down branch.
                String logKey = "PROBE_WS_PORTALPMI_EXCEPTION";
                ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { e });
                return;
            }
        }
    }

    /**
     * Recomputes every category flag from the new master value with the same keys as initialize,
     * so the change reaches all categories at once; the interval is not reread.
     */
    public void setEnabled(boolean flag)
    {
        _enabled = flag;

        _loginPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authentication.enable", _enabled));
        _acPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authorization.enable", _enabled));
        _credentialVaultPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.credentialvault.enable", _enabled));
        _contentAccessPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.contentaccess.enable", _enabled));

        _portalGatewayServletPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.gatewayservlet.enable", _enabled));
        _portalModelBuildingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.modelbuilding.enable", _enabled));
        _portalPageLoadingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.pageloading.enable", _enabled));

        _portletEnabled = PortalUtils.isEnabled("portal.pmi.portlet.enable", _enabled);
        _portalPageEnabled = PortalUtils.isEnabled("portal.pmi.page.enable", _enabled);
    }

    /**
     * Runs on the publishing thread. Each enabled category is sent and then cleared inside its own
     * lock, so a post-hook blocked on that lock adds its result to the next period instead of
     * landing between send and clear. Disabled categories are neither sent nor cleared and keep
     * whatever they hold.
     */
    private void send2PS()
    {
        if (_loginPmi.isEnabled())
        {
            if (isDebug())
                debug("sending user login record: " + _loginPmi.toString());

            synchronized (_loginPmi)
            {
                PortalUtils.sendLoginPmi(_loginPmi);
                _loginPmi.clear();
            }
        }

        if (_acPmi.isEnabled())
        {
            if (isDebug())
                debug("sending access control record: " + _acPmi.toString());

            synchronized (_acPmi)
            {
                PortalUtils.sendAccessControlPmi(_acPmi);
                _acPmi.clear();
            }
        }

        if (_credentialVaultPmi.isEnabled())
        {
            if (isDebug())
                debug("sending credential vault record: " + _credentialVaultPmi.toString());

            synchronized (_credentialVaultPmi)
            {
                PortalUtils.sendCredentialVaultPmi(_credentialVaultPmi);
                _credentialVaultPmi.clear();
            }
        }

        if (_contentAccessPmi.isEnabled())
        {
            if (isDebug())
                debug("sending content access record: " + _contentAccessPmi.toString());

            synchronized (_contentAccessPmi)
            {
                PortalUtils.sendContentAccessPmi(_contentAccessPmi);
                _contentAccessPmi.clear();
            }
        }

        if (_portalGatewayServletPmi.isEnabled())
        {
            if (isDebug())
                debug("sending gateway servlet record: " + _portalGatewayServletPmi.toString());

            synchronized (_portalGatewayServletPmi)
            {
                PortalUtils.sendGatewayServletPmi(_portalGatewayServletPmi);
                _portalGatewayServletPmi.clear();
            }
        }

        if (_portalModelBuildingPmi.isEnabled())
        {
            if (isDebug())
                debug("sending model building record: " + _portalModelBuildingPmi.toString());

            synchronized (_portalModelBuildingPmi)
            {
                PortalUtils.sendModelBuildingPmi(_portalModelBuildingPmi);
                _portalModelBuildingPmi.clear();
            }
        }

        if (_portalPageLoadingPmi.isEnabled())
        {
            if (isDebug())
                debug("sending page loading record: " + _portalPageLoadingPmi.toString());

            synchronized (_portalPageLoadingPmi)
            {
                PortalUtils.sendPageLoadingPmi(_portalPageLoadingPmi);
                _portalPageLoadingPmi.clear();
            }
        }
    }

    /**
     * Returns the live shared object, the same one send2PS locks, sends and clears each cycle.
     */
    public AuthAcData getLoginPmi()
    {
        return _loginPmi;
    }

    public AuthAcData getAccessControlPmi()
    {
        return _acPmi;
    }

    public CredentialVaultData getCredentialVaultPmi()
    {
        return _credentialVaultPmi;
    }

    public ContentAccessData getContentAccessPmi()
    {
        return _contentAccessPmi;
    }

    /**
     * Callers check this before concatenating debug text, so no strings are built while debug
     * logging is off.
     */
    public boolean isDebug()
    {
        return ProbeLogger.isDebug();
    }

    /**
     * Writes at level 1 under a fixed key, with the text as the single message argument.
     */
    public void debug(String msg)
    {
        ProbeLogger.getInstance().writeLog(1, "PROBE_WAS_PORTAL_DEBUG", new String[] { msg });
    }

    /**
     * Returns 0 when the thread is not running or login timing is disabled; otherwise it returns
     * the value from startTimer, which the caller passes back to doPostLogin or
     * exitAuthenticationRequest.
     */
    public long doPreLogin()
    {
        long startTime = 0l;

        // isAlive is Thread.isAlive on this instance: true only from start until run returns.
        if (isAlive())
        {
            if (_loginPmi.isEnabled())
            {
                startTime = _loginPmi.startTimer();

                if (isDebug())
                    debug("LoginUser : doPreLogin at " + startTime);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }

        return startTime;
    }

    /**
     * Folds the elapsed time into the login data under its lock, so it cannot interleave with
     * send2PS clearing the same object. Enablement is checked again here; if the category was
     * turned on between the two calls, startTime is the 0 returned by the pre-hook.
     */
    public void doPostLogin(long startTime)
    {
        if (isAlive())
        {
            if (_loginPmi.isEnabled())
            {
                synchronized (_loginPmi)
                {
                    _loginPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("LoginUser : doPostLogin : " + _loginPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Same pattern as doPreLogin, applied to the access control data; doPostAuthorization and
     * exitAuthorizationRequest both end the timer on that object.
     */
    public long doPreAuthorization()
    {
        long startTime = 0l;

        if (isAlive())
        {
            if (_acPmi.isEnabled())
            {
                startTime = _acPmi.startTimer();

                if (isDebug())
                    debug("AccessControlImpl : doPreAuthorization at " + startTime);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }

        return startTime;
    }

    public void doPostAuthorization(long startTime)
    {
        if (isAlive())
        {
            if (_acPmi.isEnabled())
            {
                synchronized (_acPmi)
                {
                    _acPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("AccessControlImpl : doPostAuthorization : " + _acPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    public long doPreCredentialVault()
    {
        long startTime = 0l;

        if (isAlive())
        {
            if (_credentialVaultPmi.isEnabled())
            {
                startTime = _credentialVaultPmi.startTimer();

                if (isDebug())
                    debug("CredentialVaultServiceProvider : doPreCredentialVault at " + startTime);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }

        return startTime;
    }

    /**
     * Like doPostLogin, but the caller's methodId is passed to endTimer together with the start
     * time.
     */
    public void doPostCredentialVault(byte methodId, long startTime)
    {
        if (isAlive())
        {
            if (_credentialVaultPmi.isEnabled())
            {
                synchronized (_credentialVaultPmi)
                {
                    _credentialVaultPmi.endTimer(methodId, startTime);
                }

                if (isDebug())
                    debug("CredentialVaultServiceProvider : doPostCredentialVault : "
                          + _credentialVaultPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    public long doPreContentAccess()
    {
        long startTime = 0l;

        if (isAlive())
        {
            if (_contentAccessPmi.isEnabled())
            {
                startTime = _contentAccessPmi.startTimer();

                if (isDebug())
                    debug("ContentAccessServiceImpl : doPreContentAccess at " + startTime);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }

        return startTime;
    }

    /**
     * Same as doPostCredentialVault, applied to the content access data.
     */
    public void doPostContentAccess(byte methodId, long startTime)
    {
        if (isAlive())
        {
            if (_contentAccessPmi.isEnabled())
            {
                synchronized (_contentAccessPmi)
                {
                    _contentAccessPmi.endTimer(methodId, startTime);
                }

                if (isDebug())
                    debug("CredentialVaultServiceProvider : doPostContentAccess : " + _contentAccessPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Resolves the user id and URL from the request only when the thread is running and portlet
     * tracking is on, then opens a portlet request record.
     */
    public void enterPortlet(HttpServletRequest request, String title, String className)
    {
        if (isAlive())
        {
            if (_portletEnabled)
            {
                String userId = ProbeUtils.getUserId(request);
                String url = PortalUtils.getURLString(request);

                if (isDebug())
                    debug("Portlet : enterPortlet, title = " + title + ", class name = " + className
                          + ", url = " + url);

                PortalUtils.startPortletRequest(title, className, url, userId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Overload for callers that already hold the URL and user id, so no request parsing is needed.
     */
    public void enterPortlet(String url, String title, String className, String userId)
    {
        if (isAlive())
        {
            if (_portletEnabled)
            {
                if (isDebug())
                    debug("Portlet : enterPortlet, title = " + title + ", class name = " + className
                          + ", url = " + url);

                PortalUtils.startPortletRequest(title, className, url, userId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Closes the portlet record opened by enterPortlet; only the title is passed on, and the
     * portlet flag is read again here.
     */
    public void exitPortlet(String title)
    {
        if (isAlive())
        {
            if (_portletEnabled)
            {
                if (isDebug())
                    debug("Portlet : exitPortlet, title = " + title);

                PortalUtils.endPortletRequest(title);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Opens a page request record after resolving a usable title from up to three sources.
     */
    public void enterPage(HttpServletRequest request, String pageTitle)
    {
        if (isAlive())
        {
            if (_portalPageEnabled)
            {
                String userId = ProbeUtils.getUserId(request);
                String url = PortalUtils.getURLString(request);
                
                // First fallback for a missing title is the mapper's CRS value, obtained with a
                // null first argument to mapRequest.
                if ((pageTitle == null) || (pageTitle.length() == 0)){
                	if(mapper != null){
                		MappedRequest map = mapper.mapRequest(null,request);
                		pageTitle = map.getCRS();
                	}                    	
                }
                
                // Second fallback, which also covers a mapper that yields null or empty, is the
                // request URI. Example: enterPage(req, "") with no mapper reports the URI as the
                // title.
                if ((pageTitle == null) || (pageTitle.length() == 0)){
                	pageTitle = PortalUtils.getURI(request);
                }

                if (isDebug())
                    debug("screens.default.render : enterPage, title = " + pageTitle + ", url = " + url);

                // The resolved title fills both of the first two parameters.
                PortalUtils.startPortalPageRequest(pageTitle, pageTitle, url, userId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Closes the page record by title, gated by the same page flag as enterPage.
     */
    public void exitPage(String pageTitle)
    {
        if (isAlive())
        {
            if (_portalPageEnabled)
            {
                if (isDebug())
                    debug("screens.default.render : exitPage, title = " + pageTitle);

                PortalUtils.endPortalPageRequest(pageTitle);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Unlike the other level-2 enter hooks, this one ignores the hide switch and logs its call
     * before checking liveness.
     */
    public void enterAuthorizationRequest(byte methodId)
    {
        if (isDebug())
            debug("PortalPmi.enterAuthorizationRequest(" + methodId + ")");

        if (isAlive())
        {
            PortalUtils.startPortalAuthorizationRequest(methodId);
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Combines doPostAuthorization with the end of the authorization request. Timing reaches the
     * access control data only when that category is enabled, but the request end is forwarded
     * whenever the thread is running.
     */
    public void exitAuthorizationRequest(long startTime)
    {
        if (isDebug())
            debug("PortalPmi.exitAuthorizationRequest(" + startTime + ")");

        if (isAlive())
        {
            if (_acPmi.isEnabled())
            {
                synchronized (_acPmi)
                {
                    _acPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("AccessControlImpl : doPostAuthorization : " + _acPmi.toString());
            }

            PortalUtils.endPortalAuthorizationRequest();
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * The start event is forwarded only while PortalStatus does not ask to hide level-2 requests.
     * The matching exit uses the same check, so enter and exit stay paired as long as the setting
     * does not change between them.
     */
    public void enterAuthenticationRequest(byte methodId)
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.startPortalAuthenticationRequest(methodId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Records login timing as doPostLogin does, then ends the authentication request under the
     * same hide check as enterAuthenticationRequest.
     */
    public void exitAuthenticationRequest(long startTime)
    {
        if (isAlive())
        {
            if (_loginPmi.isEnabled())
            {
                synchronized (_loginPmi)
                {
                    _loginPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("LoginUser : doPostLogin at " + startTime);
            }

            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.endPortalAuthenticationRequest();
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Same gating as enterAuthenticationRequest, for the model building phase.
     */
    public void enterModelBuildingRequest(byte methodId)
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.startPortalModelBuildingRequest(methodId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Timing goes into the model building aggregate, the same object doPostPrepare feeds; the end
     * event follows the hide check.
     */
    public void exitModelBuildingRequest(long startTime)
    {
        if (isAlive())
        {
            if (_portalModelBuildingPmi.isEnabled())
            {
                synchronized (_portalModelBuildingPmi)
                {
                    _portalModelBuildingPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("ContentModelImpl : loadSubTree : " + _portalModelBuildingPmi.toString());
            }

            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.endPortalModelBuildingRequest();
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Same gating as enterModelBuildingRequest, for the page loading phase.
     */
    public void enterPageLoadingRequest(byte methodId)
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.startPortalPageLoadingRequest(methodId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Page loading timing shares its aggregate with doPostReload; the end event follows the hide
     * check.
     */
    public void exitPageLoadingRequest(long startTime)
    {
        if (isAlive())
        {
            if (_portalPageLoadingPmi.isEnabled())
            {
                synchronized (_portalPageLoadingPmi)
                {
                    _portalPageLoadingPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("ContentModelImpl : loadSubTree : " + _portalPageLoadingPmi.toString());
            }

            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.endPortalPageLoadingRequest();
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Rendering has no accumulator here; only the start and end events are forwarded, both gated
     * by the hide switch.
     */
    public void enterPageRenderingRequest(byte methodId)
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.startPortalPageRenderingRequest(methodId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    public void exitPageRenderingRequest()
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.endPortalPageRenderingRequest();
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Action requests are handled like rendering: events only, no timing data kept in this class.
     */
    public void enterPortalActionRequest(byte methodId)
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.startPortalActionRequest(methodId);
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    public void exitPortalActionRequest()
    {
        if (isAlive())
        {
            if (PortalStatus.hidePortalLevel2Request() == false)
            {
                PortalUtils.endPortalActionRequest();
            }
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Gateway servlet events depend only on the thread running; no category flag or hide switch
     * applies.
     */
    public void enterGatewayServletRequest()
    {
        if (isAlive())
        {
            PortalUtils.startGatewayServletRequest();
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    public void exitGatewayServletRequest()
    {
        if (isAlive())
        {
            PortalUtils.endGatewayServletRequest();
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Overload with a title, routed to a different PortalUtils end call than the version without
     * arguments.
     */
    public void exitGatewayServletRequest(String title)
    {
        if (isAlive())
        {
            PortalUtils.end502GatewayServletRequest(title);
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down");
        }
    }

    /**
     * Blank names are replaced: null, or whitespace only such as "  " (which trims to ""), becomes
     * PageNameUnknown. Other names are passed on untrimmed.
     */
    public void handlePortalPageName(String name)
    {
        if (isAlive())
        {
            if ((name == null) || name.trim().equals(""))
            {
                name = "PageNameUnknown";
            }

            PortalUtils.processPortalPageName(name);
        }
        else
        {
            if (isDebug())
                debug("PortalPmi is down.");
        }
    }
    
    /**
     * Replaces the mapper used by enterPage; passing null removes it, and untitled pages then fall
     * back to the URI.
     */
    public void setRequestMapper(RequestMapper newmapper){
    	mapper = newmapper;
    }
    
    /**
     * Creates the named class through its no-argument constructor. A null name changes nothing.
     * Any exception, including a ClassCastException for a class that is not a RequestMapper,
     * prints a stack trace and leaves the previous mapper in place.
     */
    public void setRequestMapper(String className){
    	if (className != null){
            try {
            	mapper = (RequestMapper)Class.forName(className).newInstance();
    	    } catch (Exception e) {
    	        // Print out the error if any
    	    	e.printStackTrace();
    	    }
    	}    
    }

    /**
     * Adds gateway servlet timing from a start time supplied by the caller; it is the only method
     * that feeds that aggregate.
     */
    public void doPostDoGet(long startTime)
    {
        if (isAlive())
        {
            if (_portalGatewayServletPmi.isEnabled())
            {
                synchronized (_portalGatewayServletPmi)
                {
                    _portalGatewayServletPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("GatewayServlet : doPostDoGet : " + _portalGatewayServletPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("GatewayServletPmi is down");
        }
    }

    /**
     * Shares the model building aggregate with exitModelBuildingRequest, so both kinds of call
     * feed the same per-period object that send2PS publishes.
     */
    public void doPostPrepare(long startTime)
    {
        if (isAlive())
        {
            if (_portalModelBuildingPmi.isEnabled())
            {
                synchronized (_portalModelBuildingPmi)
                {
                    _portalModelBuildingPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("ModelBuilding : doPostPrepare : " + _portalModelBuildingPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("ModelBuildingPmi is down");
        }
    }

    /**
     * Shares the page loading aggregate with exitPageLoadingRequest, using the same lock-then-log
     * pattern.
     */
    public void doPostReload(long startTime)
    {
        if (isAlive())
        {
            if (_portalPageLoadingPmi.isEnabled())
            {
                synchronized (_portalPageLoadingPmi)
                {
                    _portalPageLoadingPmi.endTimer(startTime);
                }

                if (isDebug())
                    debug("Page Loading : doPostReload : " + _portalPageLoadingPmi.toString());
            }
        }
        else
        {
            if (isDebug())
                debug("PageLoadingPmi is down");
        }
    }
}
