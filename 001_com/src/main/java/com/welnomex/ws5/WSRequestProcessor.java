/*
 * Receives callbacks placed around container operations and turns each into a begin or end event.
 * The operations covered are servlet requests, EJB calls, JMS send, browse, receive and publish,
 * JDBC statements, data source connections, JCA executes, JNDI lookups and JDO operations. Each
 * hook first reads static flags from ProbeUtils and returns at once when nothing is listening;
 * otherwise it reports to ProbeUtils and then hands the same data to the interested parties from
 * ProbeController. Before and after hooks come in pairs, and the EJB, JMS, JDBC, JCA and JNDI
 * after hooks pass null names to their end calls. Except in the JDO hooks, any Throwable is caught
 * and traced so the hook returns normally, while the JDO hooks report through an event agent that
 * is obtained lazily and cached in static fields shared by all calls.
 */
package com.welnomex.ws5;

import com.welnomex.probe.IMultipleInterestedPartyCaller;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.wsportal.PortalStatus;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.tivoli.itcam.dc.serviceprovider.IPortalEventAgentServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.csi.EJBKey;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.naming.Name;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Every member is static and nothing here creates an instance. Each before and after hook takes a
 * class name and a method name as its first two parameters, though many hooks never read them and
 * take what they report from the other arguments.
 */
public class WSRequestProcessor {

    public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)74 1.3.2.1 itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/WSRequestProcessor.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 4/27/09 16:26:11\n\n";
    public final static String MAINT = "@(#) 195794";

    private static Hashtable queueNameCache = new Hashtable();

    /*
     * Logging Constants
     */
    public final static String MSGS_COMPONENT = "CYN.msg.datacollector";
    public final static String TRACE_COMPONENT = "CYN.trc.datacollector";
    public final static String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
    /**
     * Message logger built from the message component and resource bundle names above; it is
     * created when the class is initialized, together with the trace logger.
     */
    public final static IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
    /**
     * Trace logger written to by every catch block in this class. Most entries carry this class
     * name as a string and the name of the hook that failed, so a traced failure can be tied to a
     * hook.
     */
    public final static IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    // Portal flag as recorded in ProbeUtils
    private static boolean isPortalEnvironment = ProbeUtils.isPortal_;
    /**
     * Event agent used by the JDO hooks. It stays null until getEventAgent obtains it, and it
     * stays null after a failed lookup.
     */
    private static IPortalEventAgentServiceProvider eventAgent = null;
    /**
     * Set once a lookup throws. This field and eventAgent are private and nothing shown resets
     * them, so after a failure getEventAgent does not try again and the JDO hooks that go through
     * the agent report nothing.
     */
    private static boolean failedGettingEventAgent = false;
    /**
     * Cached Class for the service provider interface. getEventAgent fills it in when it is still
     * null, so the name is resolved by Class.forName at most once while the field holds a value.
     */
    static Class eventAgentServiceProviderClass = null;
    /**
     * Cached Class for this class itself. It is loaded only when getEventAgent needs it for an
     * error trace entry, and that happens only if ERROR tracing is on.
     */
    static Class wsRequestProcessorClass = null;

    /**
     * Unpacks the servlet request, the response and the servlet class name from params under the
     * keys request, response and servletclsName, and passes them to
     * ProbeListener.processServletStart. Unlike the EJB, JMS, JDBC, JCA and JNDI hooks, it gates
     * on ProbeUtils.probeEnabled alone and does no interested-party dispatch of its own.
     */
    public static void beforeSERVLETRequest(String className, String methodName, Map params) {
        if (!ProbeUtils.probeEnabled)
            return;
        try {
            // A missing key gives null from the map. A value of the wrong type makes the cast
            // throw ClassCastException, and the catch below traces it. A null params map throws
            // NullPointerException, which is caught the same way.
            HttpServletRequest httpRequest = (HttpServletRequest) params.get("request");
            HttpServletResponse httpResponse = (HttpServletResponse) params.get("response");
            String servletClsName = (String) params.get("servletclsName");

            // Process servlet start
            ProbeListener.processServletStart(httpRequest, httpResponse, servletClsName);
        } catch (Throwable e) {
            // Any Throwable, Errors included, is traced and swallowed here, so the hook returns
            // normally whatever processServletStart does.
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeServletRequest", e);
        }
    }

    /**
     * Counterpart of beforeSERVLETRequest. It reads the same three map keys and hands them to
     * ProbeListener.processServletFinish, gated by the same probeEnabled flag, so a flag change
     * between the two calls can leave a start without a finish.
     */
    public static void afterSERVLETRequest(String className, String methodName, Map params) {
        if (!ProbeUtils.probeEnabled)
            return;
        try {
            HttpServletRequest httpRequest = (HttpServletRequest) params.get("request");
            HttpServletResponse httpResponse = (HttpServletResponse) params.get("response");
            String servletClsName = (String) params.get("servletclsName");

            // Process servlet finish
            ProbeListener.processServletFinish(httpRequest, httpResponse, servletClsName);
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterServletRequest", e);
        }
    }

    /**
     * Reads the bean class name and method name from ejbMethodInfo, and the key's string form from
     * key. It starts an EJB request in ProbeUtils when allowed and then notifies interested
     * parties. The className and methodName parameters are not read; the reported names come from
     * ejbMethodInfo instead.
     */
    public static void beforeEJBRequest(String className, String methodName,
            EJBMethodInfoImpl ejbMethodInfo,
            EJBKey key) {

        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInEJBEvents_;
        // The EJB hooks gate on isMonitoringEnabled_, not on isL2Enabled_ as the JMS, JDBC, JCA
        // and JNDI hooks do. Below, isL2Enabled_ serves only to force the begin call past the
        // nesting check.
        boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        // When both flags are false there is no consumer for the event, so nothing is read from
        // the arguments.
        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            // These locals are final so the anonymous caller below can capture them. A null
            // ejbMethodInfo or key throws NullPointerException here, and the outer catch traces it
            // without reporting anything.
            final String clsName = ejbMethodInfo.getBeanClassName();
            final String methName = ejbMethodInfo.getMethodName();
            final String keyStr = key.toString();

            // The begin call runs when level 2 is on, whatever the nesting, or when monitoring is
            // on and ProbeController does not ask to skip a nested request. Example: isL2Enabled_
            // false, monitoring true and skip true give no begin call, yet interested parties are
            // still notified below.
            if (ProbeUtils.isL2Enabled_ ||
                    (probeEnabled && !ProbeController.shouldSkipCreatingNestedRequest()))
                ProbeUtils.beginEJBRequest(clsName, methName, keyStr);

            // Party notification depends only on the interest flag, independent of whether the
            // begin call above ran.
            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                // With exactly one party the call is made directly, inside its own try, so a party
                // failure is traced under this hook's name. Any other size, zero included, goes
                // through traverseProbeInterestedParties.
                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeEJBRequest(clsName, methName, keyStr);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeEJBRequest", t);
                    }
                } else {
                    // The traversal gets a callback run for each party, plus the constant 512 that
                    // both EJB hooks pass. The JMS hooks pass 1024, the JDBC and data source hooks
                    // 4096, the JCA hooks 8192 and the JNDI hooks 16384.
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {
                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeEJBRequest(clsName, methName, keyStr);
                        }
                    }, 512);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeEJBRequest", e);
        }
    }

    /**
     * Ends the EJB request opened by beforeEJBRequest and notifies parties. It receives no bean
     * details, so the end call gets three nulls, and parties get afterEJBRequest with no
     * arguments.
     */
    public static void afterEJBRequest(String className, String methodName) {
        //Start probe code 
        boolean isInterestedParty = ProbeUtils.interestedInEJBEvents_;
        boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            // This nesting test uses shouldSkipDeletingNestedRequest, the mirror of the create
            // test in beforeEJBRequest. If the two answers differ for one call, begin and end
            // calls to ProbeUtils no longer match one for one.
            if (ProbeUtils.isL2Enabled_ ||
                    (probeEnabled && !ProbeController.shouldSkipDeletingNestedRequest()))
                ProbeUtils.endEJBRequest(null, null, null);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterEJBRequest();
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterEJBRequest", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {
                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.afterEJBRequest();
                        }
                    }, 512);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterEJBRequest", e);
        }
    }

    /**
     * Handles the queue send and browse cases. The instrumented class and method names select a
     * type code, and any other pair returns before anything is reported, to ProbeUtils or to
     * interested parties.
     */
    public static void beforeJMSRequest(String className, String methodName, Object jmsObject,
            Queue queue, Map connMap) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        // For JMS, the ProbeUtils side is gated by isL2Enabled_ and the party side by
        // interestedInJMSEvents_; either one is enough to go on.
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            int tmpJMSType = 0;

            // Type 3 is send on the queue sender handle and type 2 is getEnumeration on the queue
            // browser handle. Example: the sender handle class with method receive matches neither
            // test and returns at once.
            if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && methodName.equals("send"))
                tmpJMSType = 3;
            else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") &&
                    methodName.equals("getEnumeration"))
                tmpJMSType = 2;
            else
                return;

            // The type is copied into a final local because tmpJMSType is assigned on more than
            // one path, so the anonymous caller cannot capture it.
            final int finalJMSType = tmpJMSType;

            // The connection handle comes from connMap under the key qtconnHdl. Its metadata's
            // provider name is what this hook passes in the provider URL position.
            Connection conn = (Connection) connMap.get("qtconnHdl");

            final String provUrl = conn.getMetaData().getJMSProviderName();
            // A missing connection, or a JMSException from the metadata or the queue name, lands
            // in the outer catch, and nothing is reported.
            final String queueName = queue.getQueueName();

            if (probeEnabled)
                ProbeUtils.beginJMSRequest(tmpJMSType, queueName, provUrl);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        // jmsObject is cast to the interface that fits the type: QueueSender for
                        // 3, QueueBrowser otherwise. A mismatched object throws
                        // ClassCastException, which the inner catch traces.
                        if (finalJMSType == 3)
                            ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestSend(queueName, provUrl,
                                    (QueueSender) jmsObject);
                        else
                            ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestBrowse(queueName, provUrl,
                                    (QueueBrowser) jmsObject);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJMSRequest", t);
                    }
                } else {
                    // The callback makes the same send-or-browse choice for each party, using the
                    // captured finalJMSType and the JMS constant 1024.
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {
                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            if (finalJMSType == 3)
                                nextParty.beforeJMSRequestSend(queueName, provUrl, (QueueSender) jmsObject);
                            else
                                nextParty.beforeJMSRequestBrowse(queueName, provUrl, (QueueBrowser) jmsObject);
                        }
                    }, 1024);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJMSRequest", e);
        }
    }

    /**
     * Handles receive. This overload makes no class or method check and fixes the type at 1. It
     * reads the queue or topic name from qMap under qt, and reaches the connection in two steps:
     * sessionMap under qtSessionhdlMap, then qtconnHdl.
     */
    public static void beforeJMSRequest(String className, String methodName, Object jmsObject,
            Map qMap, Map sessionMap) {

        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            String qtName = (String) qMap.get("qt");
            Map connMap = (Map) sessionMap.get("qtSessionhdlMap");
            Connection conn2 = (Connection) connMap.get("qtconnHdl");

            // If a map entry is missing, one of the lookups above returns null and the next
            // dereference throws into the outer catch, so neither ProbeUtils nor any party hears
            // of the receive.
            final String provUrl = conn2.getMetaData().getJMSProviderName();
            // qtName is copied to a final local so the anonymous caller can capture it.
            final String qtName2 = qtName;

            if (probeEnabled)
                ProbeUtils.beginJMSRequest(1, qtName2, provUrl);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestReceive(qtName2, provUrl,
                                (MessageConsumer) jmsObject);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJMSRequest", t);
                    }
                } else {
                    // jmsObject is cast to MessageConsumer once per party inside the callback. It
                    // is never reassigned, so the anonymous class can capture it.
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {
                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeJMSRequestReceive(qtName2, provUrl, (MessageConsumer) jmsObject);
                        }
                    }, 1024);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJMSRequest", e);
        }

    }

    /**
     * Handles topic publish with the type fixed at 4. publisher and topic are declared final for
     * capture, and the topic name travels in the queue-name position of beginJMSRequest and of
     * each party call.
     */
    public static void beforeJMSRequest(String className, String methodName, final Object publisher,
            final Topic topic, Map connMap) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            Connection conn = (Connection) connMap.get("qtconnHdl");

            final String provUrl = conn.getMetaData().getJMSProviderName();
            // getTopicName can throw JMSException. Like a missing qtconnHdl entry, that goes to
            // the outer catch before any begin call.
            final String queueName = topic.getTopicName();

            if (probeEnabled)
                ProbeUtils.beginJMSRequest(4, queueName, provUrl);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJMSRequestPublish(queueName, provUrl,
                                (TopicPublisher) publisher);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJMSRequest", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {
                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeJMSRequestPublish(queueName, provUrl, (TopicPublisher) publisher);
                        }
                    }, 1024);
                }
            }

        } catch (Throwable e) {

            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJMSRequest", e);
        }
    }

    /**
     * Shared after hook for all four JMS operations. It receives no type, so it rebuilds one from
     * the class and method names, and it returns without reporting when no pair matches.
     */
    public static void afterJMSRequest(String className, String methodName) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            int tmpJmsReqType = 0;

            // Sender handle with send gives 3, consumer handle with receive gives 1, browser
            // handle with getEnumeration gives 2, and publisher handle with publish gives 4.
            // Example: the consumer handle with receive gives 1, so endJMSRequest(1, null, null)
            // runs and parties get afterJMSRequestReceive.
            if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && methodName.equals("send"))
                tmpJmsReqType = 3;
            else if (className.equals("com.ibm.ejs.jms.JMSMessageConsumerHandle") &&
                    methodName.equals("receive"))
                tmpJmsReqType = 1;
            else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") &&
                    methodName.equals("getEnumeration"))
                tmpJmsReqType = 2;
            else if (className.equals("com.ibm.ejs.jms.JMSTopicPublisherHandle") &&
                    methodName.equals("publish"))
                tmpJmsReqType = 4;
            else
                return;

            final int finalJmsReqType = tmpJmsReqType;

            // Only the type reaches the end call; the queue name and provider are passed as null.
            if (probeEnabled)
                ProbeUtils.endJMSRequest(tmpJmsReqType, null, null);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        // The switch covers all four codes the mapping can produce. The empty
                        // default cannot be reached, because unmatched pairs have already
                        // returned.
                        switch (finalJmsReqType) {
                        case 3:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestSend();
                            break;
                        case 2:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestBrowse();
                            break;
                        case 1:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestReceive();
                            break;
                        case 4:
                            ((IProbeInterestedParty) interestedParties.get(0)).afterJMSRequestPublish();
                            break;
                        default: // we know it's a send, browse, receive, or publish
                        }

                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJMSRequest", t);
                    }
                } else {
                    // The callback lists the same four cases in a different order. Each case ends
                    // with break, so the order does not change which method a party receives.
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            switch (finalJmsReqType) {
                            case 1:
                                nextParty.afterJMSRequestReceive();
                                break;
                            case 2:
                                nextParty.afterJMSRequestBrowse();
                                break;
                            case 3:
                                nextParty.afterJMSRequestSend();
                                break;
                            case 4:
                                nextParty.afterJMSRequestPublish();
                                break;
                            default: // we know it's a send, browse, receive, or publish
                            }
                        }
                    }, 1024);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJMSRequest", e);
        }
    }

    /**
     * Fills in an empty dataSourceName property. When the adapter's managed connection factory
     * class, trimmed, equals the class named in the test, and props has no non-empty
     * dataSourceName, it reads the name from mbeans through reflection and stores it in props. It
     * checks no ProbeUtils flag, so it runs even with monitoring off.
     */
    public static void beforeDatasource(String className, String methodName, ResourceAdapterDD radapter,
            Properties props, MBeanProps mbeans) {
        // Use reflection to fill in a missing data source name
        if (radapter == null)
            return;

        // If any of the three inputs is null, there is nothing to fill or nowhere to read the name
        // from, so props is left as it is.
        if (props == null)
            return;

        if (mbeans == null)
            return;

        try {
            // trim removes surrounding whitespace before the exact match. A null factory class
            // name throws NullPointerException, which the catch traces.
            if (radapter.getManagedConnectionFactoryClass().trim().equals(
                    "com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl")) {

                // Both null and the empty string count as missing. Example: an empty
                // dataSourceName is replaced, while a non-empty one is kept.
                if (props.getProperty("dataSourceName") == null ||
                        props.getProperty("dataSourceName").length() == 0) {
                    Class cl = mbeans.getClass();
                    // getDeclaredMethod looks only at methods declared on the runtime class of
                    // mbeans, not inherited ones, and the null parameter list selects the
                    // no-argument form. setAccessible lets a non-public getName be called.
                    Method getNameMethod = cl.getDeclaredMethod("getName", null);
                    getNameMethod.setAccessible(true);
                    // If getName returns null, Properties.setProperty throws NullPointerException.
                    // The catch traces it, and props keeps its empty value.
                    String v = (String) getNameMethod.invoke(mbeans, null);
                    props.setProperty("dataSourceName", v);
                }
            }
        } catch (Throwable e) {

            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeDataSource", e);
        }
    }

    /**
     * Starts an SQL request with statement text val and data source name DS, then passes the text,
     * the name and the statement object to interested parties. JDBC events are dropped when
     * isPortalEnvironment is set and PortalStatus.hideJDBC says so. isPortalEnvironment was copied
     * from ProbeUtils.isPortal_ when this class was initialized, so later changes to that field go
     * unseen.
     */
    public static void beforeJdbcStatement(String className, String methodName, Object sqlStatement,
            String val, String DS) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        // The portal check comes after this flag test and before any work, so a hidden statement
        // reaches neither ProbeUtils nor any party.
        if (!probeEnabled && !isInterestedParty)
            return;

        // Hide JDBC events if required by portal monitoring
        if (isPortalEnvironment && PortalStatus.hideJDBC())
            return;

        try {
            // A null data source name becomes a single space, so ProbeUtils and the parties get a
            // non-null value. Example: DS null gives beginSQLRequest(val, " ").
            if (DS == null)
                DS = " ";

            if (probeEnabled)
                ProbeUtils.beginSQLRequest(val, DS);

            // DS is reassigned above, so the anonymous caller needs a final copy. val and
            // sqlStatement are never reassigned and are captured directly.
            final String finalDS = DS;

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJdbcStatement(val, finalDS,
                                sqlStatement);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJdbcStatement",
                                t);
                    }
                } else {
                    // 4096 is the JDBC constant, shared with afterJdbcStatement and the two data
                    // source connection hooks.
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeJdbcStatement(val, finalDS, sqlStatement);
                        }
                    }, 4096);
                }
            }

        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJdbcStatement", e);
        }
    }

    /**
     * Ends the SQL request with null names. It applies the same portal test as
     * beforeJdbcStatement, so a hidden start has a hidden end as long as hideJDBC gives the same
     * answer on both calls.
     */
    public static void afterJdbcStatement(String className, String methodName) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        // Hide JDBC events if required by portal monitoring
        if (isPortalEnvironment && PortalStatus.hideJDBC())
            return;

        try {
            if (probeEnabled)
                ProbeUtils.endSQLRequest(null, null);

            if (isInterestedParty) {
                // Pass control to interested party 

                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterJdbcStatement();
                    } catch (Throwable t) {
                        TRC_LOGGER
                                .exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJdbcStatement", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.afterJdbcStatement();
                        }
                    }, 4096);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJdbcStatement", e);
        }
    }

    /**
     * Starts a JCA request labelled with the EIS product and version, then forwards that label to
     * interested parties with the constant 8192.
     */
    public static void beforeJcaExecute(String className, String methodName, String eisproductname, String eisproductversion) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJCAEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            // The label is the product name and the version joined by one space. Example: Store
            // and 5.1 give Store 5.1, and a null part shows up as the text null through string
            // concatenation.
            final String eisname = eisproductname + " " + eisproductversion;

            // The first argument is a single space, the same value beforeJdoGetConnection passes
            // when it reports a JDO connection as a JCA request.
            if (probeEnabled)
                ProbeUtils.beginJCARequest(" ", eisname);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJcaExecute(eisname);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJcaExecute", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeJcaExecute(eisname);
                        }
                    }, 8192);
                }
            }

        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJcaExecute", e);
        }
    }

    /**
     * Ends the JCA request with null names and sends afterJcaExecute to parties with the same 8192
     * constant as beforeJcaExecute.
     */
    public static void afterJcaExecute(String className, String methodName) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJCAEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            if (probeEnabled)
                ProbeUtils.endJCARequest(null, null);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterJcaExecute();
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJcaExecute", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.afterJcaExecute();
                        }
                    }, 8192);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJcaExecute", e);
        }
    }

    /**
     * Starts a JNDI request for a lookup by string name. The provider URL is read from the
     * java.naming.provider.url system property on each call, and it is null when that property is
     * unset.
     */
    public static void beforeJndiLookupS(String className, String methodName, String jndiName) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            final String lurl = System.getProperty("java.naming.provider.url");
            if (probeEnabled)
                ProbeUtils.beginJNDIRequest(jndiName, lurl);

            // The same name and provider URL go to the parties as to beginJNDIRequest, so both
            // sides see one lookup.
            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJndiLookup(jndiName, lurl);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJndiLookupS", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeJndiLookup(jndiName, lurl);
                        }
                    }, 16384);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJndiLookupS", e);
        }
    }

    /**
     * Ends a JNDI lookup with null names. It does the same work as afterJndiLookupN, so either
     * after hook closes a request that either before hook opened.
     */
    public static void afterJndiLookupS(String className, String methodName) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            String lurl = null;
            if (probeEnabled)
                ProbeUtils.endJNDIRequest(null, null);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterJndiLookup();
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJndiLookupS", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.afterJndiLookup();
                        }
                    }, 16384);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJndiLookupS", e);
        }
    }

    /**
     * Variant for lookups by javax.naming.Name. The name is flattened with toString, and a null
     * Name is reported as a null string instead of failing.
     */
    public static void beforeJndiLookupN(String className, String methodName, Name name) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            String val = null;

            if (name != null)
                val = name.toString();

            // The provider URL is read afresh on each call, as in beforeJndiLookupS.
            final String lurl = System.getProperty("java.naming.provider.url");
            if (probeEnabled)
                ProbeUtils.beginJNDIRequest(val, lurl);

            // val may be reassigned above, so the callback captures a final copy.
            final String finalVal = val;

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).beforeJndiLookup(finalVal, lurl);
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJndiLookupN", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.beforeJndiLookup(finalVal, lurl);
                        }
                    }, 16384);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "beforeJndiLookupN", e);
        }
    }

    /**
     * Ends a lookup by Name in the same way as afterJndiLookupS: null names to ProbeUtils, then
     * afterJndiLookup to each party with the constant 16384.
     */
    public static void afterJndiLookupN(String className, String methodName) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if (!probeEnabled && !isInterestedParty)
            return;

        try {
            if (probeEnabled)
                ProbeUtils.endJNDIRequest(null, null);

            if (isInterestedParty) {
                // Pass control to interested party 
                final List interestedParties = ProbeController.getProbeInterestedParties();

                if (interestedParties.size() == 1) {
                    try {
                        ((IProbeInterestedParty) interestedParties.get(0)).afterJndiLookup();
                    } catch (Throwable t) {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJndiLookupN", t);
                    }
                } else {
                    ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                        public void nextInterestedParty(IProbeInterestedParty nextParty) {
                            nextParty.afterJndiLookup();
                        }
                    }, 16384);
                }
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor", "afterJndiLookupN", e);
        }
    }

    /**
     * Returns the plain probeEnabled flag. The JDO hooks combine it with a mod_level test, while
     * the EJB, JMS, JDBC, JCA and JNDI hooks read other ProbeUtils flags directly.
     */
    public static boolean isProbeEnabled() {
        return ProbeUtils.probeEnabled;
    }

    public static void log(String logMessage) {
    }

    private static void debug(String logMessage) {
    }

    /**
     * Tells interested parties that a connection is about to be taken from ds. There is no
     * ProbeUtils call here, so only interestedInJDBCEvents_ gates it. It shares the JDBC interest
     * flag and the constant 4096 with the statement hooks, but it has no portal check.
     */
    public static void beforeDataSourceGetConnection(String classname, String methodname,
            final DataSource ds) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;

        if (!isInterestedParty)
            return;

        try {

            // Pass control to interested party 
            final List interestedParties = ProbeController.getProbeInterestedParties();

            // As elsewhere, a lone party is called directly and any other count, zero included,
            // goes through the traversal.
            if (interestedParties.size() == 1) {
                try {
                    ((IProbeInterestedParty) interestedParties.get(0)).beforeDataSourceGetConnection(ds);
                } catch (Throwable t) {
                    TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor",
                            "beforeDataSourceGetConnection", t);
                }
            } else {
                ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                    public void nextInterestedParty(IProbeInterestedParty nextParty) {
                        nextParty.beforeDataSourceGetConnection(ds);
                    }
                }, 4096);
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor",
                    "beforeDataSourceGetConnection", e);
        }
    }

    /**
     * Passes both the data source and the connection it returned to parties. ds and conn are final
     * so the callback can capture them, and the same interest flag gates this hook as its before
     * hook.
     */
    public static void afterDataSourceGetConnection(String classname, String methodname,
            final DataSource ds, final java.sql.Connection conn) {
        // Start probe code
        boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;

        if (!isInterestedParty)
            return;

        try {
            // Pass control to interested party 
            final List interestedParties = ProbeController.getProbeInterestedParties();

            if (interestedParties.size() == 1) {
                try {
                    ((IProbeInterestedParty) interestedParties.get(0)).afterDataSourceGetConnection(ds, conn);
                } catch (Throwable t) {
                    TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor",
                            "afterDataSourceGetConnection", t);
                }
            } else {
                ProbeController.traverseProbeInterestedParties(new IMultipleInterestedPartyCaller() {

                    public void nextInterestedParty(IProbeInterestedParty nextParty) {
                        nextParty.afterDataSourceGetConnection(ds, conn);
                    }
                }, 4096);
            }
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.WSRequestProcessor",
                    "afterDataSourceGetConnection", e);
        }
    }

    /**
     * Reports taking a JDO connection as a JCA request labelled JDO rather than through the event
     * agent. Every JDO hook requires probeEnabled and a ProbeSystem.mod_level of at least 1002;
     * below that level, all of them return at once.
     */
    public static void beforeJdoGetConnection(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        ProbeUtils.beginJCARequest(" ", "JDO");
    }

    /**
     * Unlike afterJcaExecute, this end call repeats the begin labels instead of passing nulls.
     */
    public static void afterJdoGetConnection(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        ProbeUtils.endJCARequest(" ", "JDO");
    }

    /**
     * Reports the connection close through the event agent as a PersistenceManager request named
     * after the instrumented method. getEventAgent is called for its effect of filling the static
     * eventAgent field, which is then read directly.
     */
    public static void beforeJdoCloseConnection(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        // A null agent, whether not yet obtained or after a failed lookup, makes the hook report
        // nothing.
        if (eventAgent != null)
            eventAgent.beginJDORequest("PersistenceManager", methodName, null);
    }

    /**
     * Pairs with beforeJdoCloseConnection using the same category and method name, so the agent
     * gets matching begin and end labels.
     */
    public static void afterJdoCloseConnection(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("PersistenceManager", methodName, null);
    }

    /**
     * Reports creating a query only when the caller is the JDO connection class named in the test.
     * equals is called on the literal, so a null callerName just fails the test.
     */
    public static void beforeJdoNewQuery(String className, String methodName, String callerName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            getEventAgent();
            if (eventAgent != null)
                eventAgent.beginJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Uses the same caller filter as beforeJdoNewQuery; if the two hooks got different caller
     * names, a begin could be reported without its end.
     */
    public static void afterJdoNewQuery(String className, String methodName, String callerName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            getEventAgent();
            if (eventAgent != null)
                eventAgent.endJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Builds a readable SELECT-style text for the query and passes it as the third argument of
     * beginJDORequest under the Query category.
     */
    public static void beforeJdoExecuteQuery(String className, String methodName, String result,
            String filter, Class cls, Class extcls, Collection candidates) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // Prepare text of Query
        String resultSQL = "[SELECT * FROM";
        // Without a result clause the text begins [SELECT * FROM; with one, the result takes the
        // place of the star.
        if (result != null)
            resultSQL = "[SELECT " + result + " FROM";
        // Each optional part is added only when present, in the order class, extent, candidate
        // count and filter, and the text is closed with ]... at the end. Example: result null, cls
        // pkg.Order, extcls null, three candidates and filter total > 10 give [SELECT * FROM
        // pkg.Order (Collection: 3 instances) WHERE total > 10]...
        if (cls != null)
            resultSQL = resultSQL + " " + cls.getName();
        if (extcls != null)
            resultSQL = resultSQL + " (Extent: " + extcls.getName() + ")";
        // Only the size of the candidate collection goes into the text, not its elements.
        if (candidates != null)
            resultSQL = resultSQL + " (Collection: " + candidates.size() + " instances)";
        if (filter != null)
            resultSQL = resultSQL + " WHERE " + filter;
        resultSQL = resultSQL + "]...";

        getEventAgent();
        if (eventAgent != null)
            eventAgent.beginJDORequest("Query", methodName, resultSQL);
    }

    /**
     * Takes the same parameters as beforeJdoExecuteQuery but reads none of them; the end call
     * passes null text under the Query category.
     */
    public static void afterJdoExecuteQuery(String className, String methodName, String result,
            String filter, Class cls, Class extcls, Collection candidates) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("Query", methodName, null);
    }

    /**
     * Reports closing a query with no detail text. Unlike the persistence manager hooks, it
     * applies no caller filter.
     */
    public static void beforeJdoCloseQuery(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.beginJDORequest("Query", methodName, null);
    }

    /**
     * Closes the Query request that beforeJdoCloseQuery began, using the same category and method
     * name.
     */
    public static void afterJdoCloseQuery(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("Query", methodName, null);
    }

    /**
     * Builds the same text as beforeJdoExecuteQuery, so a delete by query also carries SELECT in
     * its label. The two builders are separate copies; a change to one format has to be made in
     * both to keep the labels alike.
     */
    public static void beforeJdoQueryDeletePersistent(String className, String methodName, String result,
            String filter, Class cls, Class extcls, Collection candidates) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // Prepare text of Query
        String resultSQL = "[SELECT * FROM";
        if (result != null)
            resultSQL = "[SELECT " + result + " FROM";
        if (cls != null)
            resultSQL = resultSQL + " " + cls.getName();
        if (extcls != null)
            resultSQL = resultSQL + " (Extent: " + extcls.getName() + ")";
        if (candidates != null)
            resultSQL = resultSQL + " (Collection: " + candidates.size() + " instances)";
        if (filter != null)
            resultSQL = resultSQL + " WHERE " + filter;
        resultSQL = resultSQL + "]...";

        getEventAgent();
        if (eventAgent != null)
            eventAgent.beginJDORequest("Query", methodName, resultSQL);
    }

    /**
     * Ends the Query request with null text; the query parameters are not read.
     */
    public static void afterJdoQueryDeletePersistent(String className, String methodName, String result,
            String filter, Class cls, Class extcls, Collection candidates) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("Query", methodName, null);
    }

    /**
     * For calls from the JDO connection, reports as text how many objects the operation touches:
     * the length of an array, the size of a collection, 1 for any other single object, and the
     * word null when arg is null. Example: a list of four entities gives 4, and one entity gives
     * 1.
     */
    public static void beforeJdoRetrieveData(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            if (arg != null) {
                // Object[] matches arrays of any reference type, such as String[], but not arrays
                // of primitives, which fall through and count as 1.
                if (arg instanceof Object[])
                    argString = "" + ((Object[]) arg).length;
                else if (arg instanceof Collection)
                    argString = "" + ((Collection) arg).size();
                else
                    argString = "1";
            } else {
                argString = "null";
            }

            getEventAgent();
            if (eventAgent != null)
                eventAgent.beginJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Ends the PersistenceManager request under the same caller filter as beforeJdoRetrieveData,
     * passing null detail.
     */
    public static void afterJdoRetrieveData(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            getEventAgent();
            if (eventAgent != null)
                eventAgent.endJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Counts arg the same way as beforeJdoRetrieveData and reports the count under
     * PersistenceManager, only for calls from the JDO connection.
     */
    public static void beforeJdoMakeTransient(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            if (arg != null) {
                if (arg instanceof Object[])
                    argString = "" + ((Object[]) arg).length;
                else if (arg instanceof Collection)
                    argString = "" + ((Collection) arg).size();
                else
                    argString = "1";
            } else {
                argString = "null";
            }

            getEventAgent();
            if (eventAgent != null)
                eventAgent.beginJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Closes the request beforeJdoMakeTransient began, with the same category, method name and
     * caller filter.
     */
    public static void afterJdoMakeTransient(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            getEventAgent();
            if (eventAgent != null)
                eventAgent.endJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Same counting and caller filter as beforeJdoRetrieveData. Example: an array of two objects
     * is reported with detail 2.
     */
    public static void beforeJdoMakePersistent(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            if (arg != null) {
                if (arg instanceof Object[])
                    argString = "" + ((Object[]) arg).length;
                else if (arg instanceof Collection)
                    argString = "" + ((Collection) arg).size();
                else
                    argString = "1";
            } else {
                argString = "null";
            }

            getEventAgent();
            if (eventAgent != null)
                eventAgent.beginJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Ends the make-persistent request with null detail, under the same caller filter as its
     * before hook.
     */
    public static void afterJdoMakePersistent(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            getEventAgent();
            if (eventAgent != null)
                eventAgent.endJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Same counting and caller filter as the other persistence manager hooks. A null arg is
     * reported as the text null, not as zero.
     */
    public static void beforeJdoDeletePersistent(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            if (arg != null) {
                if (arg instanceof Object[])
                    argString = "" + ((Object[]) arg).length;
                else if (arg instanceof Collection)
                    argString = "" + ((Collection) arg).size();
                else
                    argString = "1";
            } else {
                argString = "null";
            }

            getEventAgent();
            if (eventAgent != null)
                eventAgent.beginJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Closes the delete request with null detail, under the same caller filter.
     */
    public static void afterJdoDeletePersistent(String className, String methodName, String callerName,
            Object arg) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        // only report calls made from the JDO connection
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            getEventAgent();
            if (eventAgent != null)
                eventAgent.endJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * The transaction hooks use the Transaction category with no detail text and, like the query
     * close hooks, apply no caller filter.
     */
    public static void beforeJdoBeginTransaction(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.beginJDORequest("Transaction", methodName, null);
    }

    /**
     * Closes the Transaction request begun by beforeJdoBeginTransaction.
     */
    public static void afterJdoBeginTransaction(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("Transaction", methodName, null);
    }

    /**
     * Begins a Transaction request for commit, with the instrumented method name as its label.
     */
    public static void beforeJdoCommitTransaction(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.beginJDORequest("Transaction", methodName, null);
    }

    /**
     * Ends the commit request under the same category and method name.
     */
    public static void afterJdoCommitTransaction(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("Transaction", methodName, null);
    }

    /**
     * Begins a Transaction request for rollback. The same category serves begin, commit and
     * rollback; only the method name tells them apart.
     */
    public static void beforeJdoRollbackTransaction(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.beginJDORequest("Transaction", methodName, null);
    }

    /**
     * Ends the rollback request under the same category and method name.
     */
    public static void afterJdoRollbackTransaction(String className, String methodName) {
        boolean probeEnabled = isProbeEnabled() && ProbeSystem.mod_level >= 1002;
        if (!probeEnabled)
            return;

        getEventAgent();
        if (eventAgent != null)
            eventAgent.endJDORequest("Transaction", methodName, null);
    }

    /* ------------------------------------------------------------------------
     * Fetch the event agent; a failed lookup is not retried.
     * ------------------------------------------------------------------------ */
    private static IPortalEventAgentServiceProvider getEventAgent() {
        // Passed as the method name in the trace entry written when the lookup fails.
        String METHOD = "getEventAgent()";

        // A lookup is tried only while no agent is cached and no earlier attempt has failed. After
        // one success or one failure, these two fields decide every later call without touching
        // the bootstrap.
        if (eventAgent == null && !failedGettingEventAgent) {
            try {
                // The provider is requested by interface name. The Class is loaded once and stored
                // in eventAgentServiceProviderClass inside the conditional expression, so later
                // attempts reuse it. A result of another type makes the cast throw
                // ClassCastException, which counts as a failure below.
                eventAgent = (IPortalEventAgentServiceProvider) BcmBootstrap.getBcmBootstrap()
                        .obtainServiceProvider(
                                (eventAgentServiceProviderClass != null) ? eventAgentServiceProviderClass.getName()
                                        : (eventAgentServiceProviderClass = loadClassByName("com.ibm.tivoli.itcam.dc.serviceprovider.IEventAgentServiceProvider"))
                                                .getName());
            } catch (Throwable t) {
                // isLogging is checked first, so the class lookup for the trace entry happens only
                // when ERROR tracing is on.
                if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
                    TRC_LOGGER.exception(LogLevel.ERROR, wsRequestProcessorClass != null ? wsRequestProcessorClass
                            : (wsRequestProcessorClass = loadClassByName("com.welnomex.ws5.WSRequestProcessor")), METHOD, t);
                }
                // Recording the failure stops a new lookup on every JDO call; from then on the JDO
                // hooks see a null agent and skip reporting.
                failedGettingEventAgent = true;
            }
        }
        // Callers ignore this return value and read the eventAgent field directly.
        return eventAgent;
    }

    // load a class by name
    static Class loadClassByName(String className) {
        // Turns a ClassNotFoundException into a NoClassDefFoundError with the same message. As an
        // Error it needs no throws clause, and inside getEventAgent's try it is caught like any
        // other lookup failure.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
