/*
 * Static hooks that instrumented server code calls before and after servlet, EJB, JMS, MQ, JDBC,
 * JCA, JNDI, DataSource and JDO operations. The hooks turn each call into begin and end request
 * events on ProbeUtils and into callbacks to registered interested parties. The event hooks first
 * read enable flags from ProbeUtils and return at once when no path they serve is switched on. A
 * before hook starts a request and its paired after hook ends it, so each pair must derive the
 * same request type code from the same inputs. A lone interested party is called directly;
 * otherwise ProbeController walks the parties with a value fixed per event category. Caught
 * failures go to TRC_LOGGER at ERROR level.
 */
package com.welnomex.ws5;

import com.welnomex.probe.IMultipleInterestedPartyCaller;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.sr.RawMQData;
import com.welnomex.probe.sr.SRDataParser;
import com.welnomex.wsportal.PortalStatus;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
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
 * Every field and method is static, so the hooks share no per-instance state; they coordinate only
 * through ProbeUtils, ProbeController, SRDataParser and the static fields declared here.
 */
public class WSRequestProcessor {
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n" +
        "\n(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
        "@(#)47   1.19   ppe.probe/src/java/com/welnomex/ws5/WSRequestProcessor.java, am_ppe.probe, itcam6 9/25/05 04:07:41\n";
    
    private static Hashtable queueNameCache = new Hashtable();
    
    // START: Logging support
    public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
    public static final String TRACE_COMPONENT = "CYN.trc.datacollector";

    public static final String DATACOLLECTOR_MSGS = 
                                   "com.ibm.tivoli.probe.resource.LogMessages";

    public static final IExtendedLogger MSG_LOGGER = 
            LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);   

    /**
     * Each exception caught in this class goes to this logger at ERROR level, tagged with this
     * class's name and a label for the hook that caught it. Every caught failure ends up here,
     * since the MSG_LOGGER above is never used for exceptions.
     */
    public static final IExtendedLogger TRC_LOGGER = 
                                   LogUtil.getTraceLogger(TRACE_COMPONENT);
    // END: Logging Support

    private static boolean isPortalEnvironment = false;

    static {
        // Read once, when the class is initialized. The JDBC hooks therefore see the value
        // ProbeUtils.isPortal_ had at that moment; a later change to that field does not reach
        // this class.
        isPortalEnvironment = ProbeUtils.isPortal_;
    }

    /**
     * Called before a servlet request is processed
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param params Map holding the request, response and servlet class name
     */
    public static void beforeSERVLETRequest(String className, String methodName, Map params)
    {
        // Servlet hooks are gated only by ProbeUtils.probeEnabled, not by any interested-party
        // flag. They notify no parties themselves and leave all servlet handling to ProbeListener.
        if (!ProbeUtils.probeEnabled) 
            return;

        try {
            // The keys "request", "response" and "servletclsName" must match the ones the
            // instrumentation puts in the map. A missing key yields null, which is passed on
            // unchanged. A value of the wrong type throws ClassCastException, and the catch below
            // logs it.
            HttpServletRequest httpRequest = (HttpServletRequest)params.get("request");
            HttpServletResponse httpResponse= (HttpServletResponse)params.get("response");
            String servletClsName = (String)params.get("servletclsName");

            // ProbeListener does the servlet start handling. The matching processServletFinish
            // call comes from afterSERVLETRequest, which reads the same three map entries.
            ProbeListener.processServletStart(httpRequest, httpResponse, servletClsName);
        } catch (Throwable e) {
            // Catching Throwable means any failure, Errors included, is logged instead of being
            // thrown back into the servlet under observation.
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeServletRequest",                         //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called after a servlet request is processed
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param params Map holding the request, response and servlet class name
     */
    public static void afterSERVLETRequest(String className, String methodName, Map params)
    {
        // This uses the same gate and the same map keys as beforeSERVLETRequest, so finish is
        // reported from the same kind of inputs as start.
        if (!ProbeUtils.probeEnabled) 
            return;

        try {
            HttpServletRequest httpRequest = (HttpServletRequest)params.get("request");
            HttpServletResponse httpResponse = (HttpServletResponse)params.get("response");
            String servletClsName = (String)params.get("servletclsName");
    
            // A null params map throws NullPointerException before this call, so no finish is
            // reported. The catch below logs it.
            ProbeListener.processServletFinish(httpRequest, httpResponse, servletClsName);
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterServletRequest",                          //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called before an EJB request is processed
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param ejbMethodInfo EJB method info
     * @param key EJB key object
     */
    public static void beforeEJBRequest(String className, String methodName, 
                                    EJBMethodInfoImpl ejbMethodInfo,
                                    EJBKey key)
    {
        // Both flags are copied into locals once, so the whole hook acts on a single reading. EJB
        // hooks treat isMonitoringEnabled_ as the probe switch, where the JMS, JDBC, JCA and JNDI
        // hooks use isL2Enabled_.
        final boolean isInterestedParty = ProbeUtils.interestedInEJBEvents_;
        final boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;
        
        // The hook returns only when both paths are off. If either is on, it goes on, and each
        // path is tested again on its own below.
        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {

        // A null ejbMethodInfo or key throws NullPointerException here. The outer catch logs it,
        // and then neither the nested request nor any party callback happens.
        final String clsName = ejbMethodInfo.getBeanClassName();
        final String methName = ejbMethodInfo.getMethodName();
        final String keyStr = key.toString();

        /*
         * Start a nested EJB request unless the controller says to skip it
         */
        if ( ProbeUtils.isL2Enabled_ ||
                ( probeEnabled && 
                  !ProbeController.shouldSkipCreatingNestedRequest() ) ) {
            // A nested request begins whenever isL2Enabled_ is set, whatever the monitoring flag
            // says. It also begins when monitoring is on and ProbeController does not ask to skip.
            // afterEJBRequest uses the same shape with shouldSkipDeletingNestedRequest, so the two
            // conditions must change together or begins and ends stop pairing.
            ProbeUtils.beginEJBRequest(clsName, methName, keyStr);            
        }
        
        // The interested-party path does not depend on the probe path. It runs even when no nested
        // request was begun above.
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            // With exactly one party, that party is called directly and its failure is caught
            // here. With zero parties or several, the else branch hands the walk to
            // traverseProbeInterestedParties, which also handles an empty list.
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                     beforeEJBRequest(clsName, 
                                                                      methName, 
                                                                      keyStr); 
                } 
                catch ( Throwable t ) {
                    // A failure in the single party is logged under this hook's label, and the
                    // method goes on normally. The outer catch is not involved.
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeEJBRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // clsName, methName and keyStr are final so the anonymous caller can capture them.
                // Every EJB hook passes 512 as the traversal value, so keep the two EJB hooks
                // consistent.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeEJBRequest(clsName, methName, keyStr);                                
                            }
                        }, 512);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeEJBRequest",                        //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called after an EJB request is processed
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterEJBRequest(String className, String methodName)
    {
        // This mirrors the gate in beforeEJBRequest, so the after hook runs under the same flags
        // that let the before hook run.
        final boolean isInterestedParty = ProbeUtils.interestedInEJBEvents_;
        final boolean probeEnabled = ProbeUtils.isMonitoringEnabled_;

        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {

        if ( ProbeUtils.isL2Enabled_ ||
              ( probeEnabled && 
                !ProbeController.shouldSkipDeletingNestedRequest() ) ) {
            // endEJBRequest receives three nulls. The bean class, method and key used at begin are
            // not derived again, so this call carries no identifying values of its own.
            ProbeUtils.endEJBRequest(null, null, null);
        }
        
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            // Same dispatch shape as beforeEJBRequest: one party is called directly, and any other
            // count goes through ProbeController with 512.
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                        afterEJBRequest(); 
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterEJBRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                // afterEJBRequest takes no arguments, so the anonymous caller
                                // captures nothing from this method.
                                nextParty.afterEJBRequest();                                
                            }
                        }, 512);                
            }
        }

        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterEJBRequest",                              //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called before a JMS queue send or browse
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param jmsObject QueueSender or QueueBrowser object
     * @param queue Queue object
     * @param connMap Map holding the connection handle
     */
    public static void beforeJMSRequest(String className, String methodName, 
            Object jmsObject, Queue queue, Map connMap) {
        // JMS hooks treat isL2Enabled_ as the probe switch and interestedInJMSEvents_ as the party
        // switch. All three beforeJMSRequest overloads and afterJMSRequest read the same two
        // flags.
        final boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if ( !probeEnabled && !isInterestedParty ) return;

        try {
        
        // 3 = send, 2 = browse
        final int JMSType;
        // This overload handles only queue send and queue browse, chosen by exact class and method
        // names. Any other pair returns here, inside the try, with nothing begun and no party
        // told. For example, JMSQueueSenderHandle with "send" gives 3, and afterJMSRequest derives
        // the same 3 from the same pair.
        if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && 
            methodName.equals("send")) {
            JMSType = 3;
        } else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") &&
                methodName.equals("getEnumeration")) {
            JMSType = 2;
        } else {
            return;
        }
        // The connection comes from the map key "qtconnHdl". A missing entry or a null map throws
        // NullPointerException, which the outer catch logs, so nothing is begun.
        Connection conn = (Connection) connMap.get("qtconnHdl");
        final String provUrl = conn.getMetaData()
                .getJMSProviderName();
        // provUrl holds the JMS provider name from the connection metadata. Both values are final
        // because the anonymous caller below captures them.
        final String queueName = queue.getQueueName();
        if ( probeEnabled ) {        
            // beginJMSRequest gets the code chosen above together with the queue name and provider
            // name. afterJMSRequest later passes only the code.
            ProbeUtils.beginJMSRequest(JMSType, queueName, provUrl);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    // The cast of jmsObject follows the code: QueueSender for 3, QueueBrowser
                    // otherwise. An object of another type throws ClassCastException, which the
                    // catch just below logs as a party failure.
                    if ( JMSType == 3 ) {
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                     beforeJMSRequestSend(queueName, 
                                                          provUrl, 
                                                          (QueueSender)jmsObject); 
                    }
                    else {
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                     beforeJMSRequestBrowse(queueName, 
                                                            provUrl, 
                                                            (QueueBrowser)jmsObject);  
                    }
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJMSRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // JMSType, queueName, provUrl and jmsObject are final, so the anonymous caller can
                // use them. Every JMS hook passes 1024 as the traversal value.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                if ( JMSType == 3 ) {
                                    nextParty.beforeJMSRequestSend(queueName, 
                                                     provUrl, 
                                                     (QueueSender)jmsObject);                                
                                }
                                else {
                                    nextParty.beforeJMSRequestBrowse(queueName, 
                                                     provUrl, 
                                                     (QueueBrowser)jmsObject);
                                }
                            }
                        }, 1024);                
            }
        }
    
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJMSRequest",                             //$NON-NLS-1$
                    e);
        }
    }    

    /**
     * Called before a JMS message receive
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param jmsObject MessageConsumer object
     * @param qMap Map holding the queue or topic name
     * @param connMap1 Map holding the session handle map
     */
    public static void beforeJMSRequest(String className, String methodName, 
            Object jmsObject, Map qMap, Map connMap1) {
        // This is the receive overload. It fixes the request type at 1 without checking className
        // or methodName, unlike the queue overload, which filters on both.
        final boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if ( !probeEnabled && !isInterestedParty ) return;

        try {
        
        // The destination name comes from qMap under key "qt". The connection sits two maps deep:
        // connMap1's "qtSessionhdlMap" entry is a map whose "qtconnHdl" entry is the Connection.
        // If any level is missing, NullPointerException is thrown and logged, and no request is
        // begun.
        final String qtName = (String) qMap.get("qt");
        Map connMap = (Map) connMap1.get("qtSessionhdlMap");
        Connection conn = (Connection) connMap.get("qtconnHdl");
        final String provUrl = conn.getMetaData().getJMSProviderName();
        
        if ( probeEnabled ) {
            // Code 1 is receive, matching the code afterJMSRequest derives for
            // JMSMessageConsumerHandle with "receive".
            ProbeUtils.beginJMSRequest(1, qtName, provUrl);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            // A single party gets beforeJMSRequestReceive with jmsObject cast to MessageConsumer.
            // A wrong type fails only that call, which is logged below.
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                          beforeJMSRequestReceive(qtName, 
                                                                  provUrl,
                                                        (MessageConsumer)jmsObject);                             
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJMSRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // qtName, provUrl and jmsObject are captured by the anonymous caller, which is why
                // the first two are declared final. The value 1024 is shared with the other JMS
                // hooks.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeJMSRequestReceive(qtName, 
                                                                  provUrl, 
                                                                  (MessageConsumer)jmsObject);                                
                            }
                        }, 1024);                
            }
        }
   
        }
        catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJMSRequest",                             //$NON-NLS-1$
                    e);
        }        
    }
    
    /**
     * Called before a JMS topic publish
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param publisher TopicPublisher object
     * @param topic Topic object
     * @param connMap Map holding the connection handle
     */
    public static void beforeJMSRequest(String className, String methodName, 
            Object publisher, Topic topic, Map connMap) {
        // This is the publish overload. The type is fixed at 4 with no class or method check, and
        // the topic name travels through the same queueName variable and the same parameter slots
        // that the queue overloads use.
        final boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;

        if ( !probeEnabled && !isInterestedParty ) return;

        try {
        
        // The connection key "qtconnHdl" is the same one the queue overload reads. Here the map
        // comes straight from the caller rather than from a nested session map.
        Connection conn = (Connection) connMap.get("qtconnHdl");
        final String provUrl = conn.getMetaData().getJMSProviderName();
        final String queueName = topic.getTopicName();
        if ( probeEnabled ) {        
            // Code 4 is publish, matching what afterJMSRequest derives for JMSTopicPublisherHandle
            // with "publish".
            ProbeUtils.beginJMSRequest(4, queueName, provUrl);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                 beforeJMSRequestPublish(queueName, 
                                                         provUrl, 
                                                         (TopicPublisher)publisher);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJMSRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // A party receives the publisher cast to TopicPublisher. On the traversal path, a
                // failed cast goes to whatever ProbeController does with a throwing party.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeJMSRequestPublish(queueName, 
                                                 provUrl, 
                                                 (TopicPublisher)publisher);                                
                            }
                        }, 1024);                
            }
        }        
    
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJMSRequest",                             //$NON-NLS-1$
                    e);
        }
    }      
    
    /**
     * Called after a JMS request
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJMSRequest(String className, String methodName)
    {
        // This single after hook serves all four JMS operations. It derives the code from class
        // and method names instead of receiving it, so before and after agree only while these
        // names match the calls each before overload is attached to.
        final boolean isInterestedParty = ProbeUtils.interestedInJMSEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {

        // 1 = receive, 2 = browse, 3 = send, 4 = publish
        final int JmsReqType;
        // For example, JMSQueueBrowserHandle with "getEnumeration" gives 2, and
        // JMSMessageConsumerHandle with "receive" gives 1. Any pair not listed returns with no end
        // call and no callbacks.
        if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && 
            methodName.equals("send")) {
            JmsReqType = 3;
        } else if (className.equals("com.ibm.ejs.jms.JMSMessageConsumerHandle") &&
                   methodName.equals("receive")) {
            JmsReqType = 1;
        } else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") &&
                    methodName.equals("getEnumeration")) {
            JmsReqType = 2;
        } else if (className.equals("com.ibm.ejs.jms.JMSTopicPublisherHandle") &&
                    methodName.equals("publish")) {
            JmsReqType = 4;
        } else {
            return;
        }

        if ( probeEnabled ) {
            // Only the code is passed; destination and provider are null here. The begin call
            // supplied those values.
            ProbeUtils.endJMSRequest(JmsReqType, null, null);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    // There is a case for each of the four codes set above, so exactly one after
                    // callback fires. Other pairs already returned, so no default branch is
                    // reached.
                    switch ( JmsReqType ) {
                    case 2:
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                                        afterJMSRequestBrowse();
                        break;
                    case 4:
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                                        afterJMSRequestPublish();                
                        break;
                    case 1:
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                                        afterJMSRequestReceive();
                        break;
                    case 3:
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                                        afterJMSRequestSend();            
                        break;
                    }
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterJMSRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                // JmsReqType is final, so the anonymous class can switch on it.
                                // The switch repeats the single-party mapping case for case.
                                switch ( JmsReqType ) {
                                case 2:
                                    nextParty.
                                            afterJMSRequestBrowse();
                                    break;
                                case 4:
                                    nextParty.
                                            afterJMSRequestPublish();                
                                    break;
                                case 1:
                                    nextParty.
                                            afterJMSRequestReceive();
                                    break;
                                case 3:
                                    nextParty.
                                            afterJMSRequestSend();                    
                                    break;
                                }                                
                            }
                        }, 1024);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterJMSRequest",                              //$NON-NLS-1$
                    e);
        }
    }
    
    
    /**
     * Called before an MQ get or browse
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeMQRequest(String className, String methodName, 
                                    Object mqQueue, Object mqObject, MQGetMessageOptions msgoptions,
                                    String qname, String qmgr)
    {
        // MQ hooks gate on ProbeUtils.probeEnabled and have no outer try/catch, unlike the
        // servlet, EJB, JMS, JDBC, JCA and JNDI hooks. An exception from reading msgoptions or
        // from ProbeUtils therefore reaches the caller; only a failing lone party is caught and
        // logged.
        byte reqType = 0;
        
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        // msgoptions must be non-null, because its options field is read directly as the bit set
        // tested below.
        int subType = msgoptions.options; 

        // any browse option set
        if((subType & 0x830) > 0){
            // The options are ANDed with 0x830. Because that mask has no sign bit, the result is
            // greater than zero exactly when any masked bit is set, which selects 13 and the
            // browse callbacks; otherwise the code is 7 and the get callbacks are used.
            // afterMQRequest applies the same test, so the pair agrees.
            reqType = 13;
        }
        else 
            reqType = 7;

        if ( probeEnabled ) {
            // The queue manager comes first, then the queue name and the code. The after hook
            // passes the same first three values in the same order to endMQRequest.
            ProbeUtils.beginMQRequest(qmgr, qname, reqType);
        }
        // reqType is assigned on two branches, so the anonymous caller cannot capture it. The
        // final copy gives it a value it can read.
        final byte finalReqType = reqType;
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    // A party gets the queue manager name, the queue name and the raw mqQueue
                    // object. mqObject itself is not passed to parties by this hook.
                    if ( finalReqType == 13 ) {
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                       beforeMQRequestBrowse(qmgr, qname, mqQueue);                     
                    }
                    else {
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                       beforeMQRequestGet(qmgr, qname, mqQueue);                        
                    }                    
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeMQRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // Every MQ hook passes 2048 as the traversal value. qmgr, qname and mqQueue are
                // read inside the anonymous caller.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                if ( finalReqType == 13 ) {
                                    nextParty.beforeMQRequestBrowse(qmgr, qname, mqQueue);                                    
                                }
                                else {
                                    nextParty.beforeMQRequestGet(qmgr, qname, mqQueue);
                                }                         
                            }
                        }, 2048);                
            }
        }

    }
    
    /**
     * Called before an MQ put
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeMQRequest(String className, String methodName,
                                        Object mqQueue, Object mqObject,
                                        String qname, String qmgr)
    {
        // This is the put hook. It uses the same gate as the get hook, and it also has no outer
        // catch.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        final byte reqType;
        // Only the exact MQQueue class name gives 10; any other instrumented class gives 11.
        // afterMQRequest for puts makes the same test, so begin and end codes match.
        if ("com.ibm.mq.MQQueue".equals(className)) {
            reqType = 10;
        }
        else {
            reqType = 11;
        }

        if ( probeEnabled ) {
            // The put code goes to beginMQRequest along with the queue manager and queue names.
            // Parties learn only that a put is starting, not which of the two codes was used.
            ProbeUtils.beginMQRequest(qmgr, qname, reqType);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                          beforeMQRequestPut(qmgr, qname, mqQueue);
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeMQRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // One traversal callback, beforeMQRequestPut, covers both put codes.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeMQRequestPut(qmgr, qname, mqQueue);
                            }
                        }, 2048);                
            }
        }

   }
    
    /**
     * Called before an MQ queue manager call
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param mgrMap Map holding the queue manager name
     */
    public static void beforeMQRequest(String className, String methodName,
                                        Map mgrMap)
    {
        // This map form reads the queue manager from key "qmgr" and then delegates to the String
        // overload, which checks the same two flags again.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        // A null mgrMap throws here, and with no catch it reaches the caller. A missing key gives
        // a null qmgr, which is passed on.
        String qmgr = (String)mgrMap.get("qmgr");
        
        beforeMQRequest(className, methodName, qmgr);
    }

    /**
     * Called before an MQ queue manager call
     *
     * @param className Name of instrumented class
     * @param methodName Name of the MQ call
     * @param qmgr Queue manager name
     */
    public static void beforeMQRequest(String className, String methodName,
                                        String qmgr)
    {
        // This hook serves calls made at queue manager level, identified by methodName rather than
        // by an object type.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        final byte reqType;
        // The method name selects the code. For example, "MQCONNX" gives 5 and "MQINQ" gives 8. A
        // name not listed, null included, gives 0, the same code as MQBACK. afterMQRequest's
        // String overload holds an identical table, so any change here needs the same change
        // there.
        if ("MQBACK".equals(methodName)) {
            reqType = 0;
          }
          else if ("MQBEGIN".equals(methodName)) {
            reqType = 1;
          }
           else if ("MQOPEN".equals(methodName)) {
            reqType = 9;
          }
          else if ("MQINQ".equals(methodName)) {
            reqType = 8;
          }
          else if ("MQCLOSE".equals(methodName)) {
            reqType = 2;
          }
          else if ("MQCMIT".equals(methodName)) {
            reqType = 3;
          }
          else if ("MQCONN".equals(methodName)) {
            reqType = 4;
          }
          else if ("MQCONNX".equals(methodName)) {
            reqType = 5;
          }
          else if ("MQDISC".equals(methodName)) {
            reqType = 6;
          }
          else {
                reqType = 0;
          }

        if ( probeEnabled ) {
            // The queue name is null because these calls are tracked per queue manager, not per
            // queue.
            ProbeUtils.beginMQRequest(qmgr, null, reqType);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            // Parties receive the raw methodName instead of the numeric code, so they can tell
            // apart names that share code 0.
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                          beforeMQRequest(qmgr, methodName);
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeMQRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                // qmgr and methodName are captured by the anonymous caller for the
                                // traversal path.
                                nextParty.beforeMQRequest(qmgr, methodName);
                            }
                        }, 2048);                
            }
        }

    }
    
    /**
     * Called after an MQ get or browse
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterMQRequest(String className, String methodName, long startTime,
                                        Object mqQueue, Object mqObject, MQGetMessageOptions msgoptions,
                                        String qname, String qmgr)
    {
        // After a get or browse. startTime must come from System.currentTimeMillis, because the
        // elapsed time recorded below is the current time minus it.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        byte reqType = 0;

        // This is the same mask test as in the get/browse before hook, so both sides choose 13 or
        // 7 from the same options.
        int subType = msgoptions.options; 
        // any browse option set
        if((subType & 0x830) > 0){
            reqType = 13;
        }
        else 
        {
            reqType = 7;
        }
        
        if ( probeEnabled ) {
            // The end call receives mqObject, which no before hook passes to beginMQRequest.
            // SRDataParser then records a RawMQData with the elapsed milliseconds: startTime 5000
            // and a current time of 5120 give 120.
            ProbeUtils.endMQRequest(qmgr, qname, reqType, mqObject);
            SRDataParser.getInstance().addMQData(
                    new RawMQData(reqType, qname, qmgr, System.currentTimeMillis()-startTime));
        }
        final byte finalReqType = reqType;
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    // finalReqType selects afterMQRequestBrowse for 13 and afterMQRequestGet for
                    // anything else, matching the before hook's split.
                    if ( finalReqType == 13 ) {
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                           afterMQRequestBrowse(qmgr, qname, mqQueue);
                    }
                    else {
                        ((IProbeInterestedParty)interestedParties.get(0)).
                                           afterMQRequestGet(qmgr, qname, mqQueue); 
                    }
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterMQRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // Same traversal value, 2048, as every MQ hook.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                if ( finalReqType == 13 ) {
                                    nextParty.afterMQRequestBrowse(qmgr, qname, mqQueue);
                                }
                                else {
                                    nextParty.afterMQRequestGet(qmgr, qname, mqQueue);
                                }
                            }
                        }, 2048);                
            }
        }

    }
    
    /**
     * Called after an MQ put
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterMQRequest(String className, String methodName, long startTime,
                                        Object mqQueue, Object mqObject,
                                        String qname, String qmgr)
    {
        // After a put. The timing and ending work is the same as in the get overload, with only
        // the code chosen differently.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        byte reqType = 0;
        // Same class-name test as the put before hook: exactly MQQueue gives 10, and any other
        // class gives 11.
        if ("com.ibm.mq.MQQueue".equals(className)) {
            reqType = 10;
        }
        else {
            reqType = 11;
        }

        if ( probeEnabled ) {
            // The end call happens before the RawMQData is queued. Both use the same code and
            // names.
            ProbeUtils.endMQRequest(qmgr, qname, reqType, mqObject);
            SRDataParser.getInstance().addMQData(
                    new RawMQData(reqType, qname, qmgr, System.currentTimeMillis()-startTime));
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                              afterMQRequestPut(qmgr, qname, mqQueue);
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterMQRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // A single after callback serves both put codes, as on the before side.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.afterMQRequestPut(qmgr, qname, mqQueue);
                            }
                        }, 2048);                
            }
        }

    }
    
    /**
     * Called after an MQ queue manager call
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param mgrMap Map holding the queue manager name
     */
    public static void afterMQRequest(String className, String methodName, long startTime,
                                        Map mgrMap)
    {
        // This map form reads "qmgr" and delegates with the same startTime. There is no catch, so
        // a null map reaches the caller.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        String qmgr = (String)mgrMap.get("qmgr");
        
        afterMQRequest(className, methodName, startTime, qmgr);
    }

    /**
     * Called after an MQ queue manager call
     *
     * @param className Name of instrumented class
     * @param methodName Name of the MQ call
     * @param qmgr Queue manager name
     */
    public static void afterMQRequest(String className, String methodName, long startTime,
                                        String qmgr)
    {
        // After a call at queue manager level. Timing and the end call use the method-name code
        // table below.
        final boolean isInterestedParty = ProbeUtils.interestedInMQEvents_;
        final boolean probeEnabled = ProbeUtils.probeEnabled;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        final byte reqType;
        // The tests run in a different order from the before hook, but every name maps to the same
        // code, and unlisted names again give 0.
        if ("MQBACK".equals(methodName)) {
            reqType = 0;
          }
          else if ("MQBEGIN".equals(methodName)) {
            reqType = 1;
          }
          else if ("MQCLOSE".equals(methodName)) {
            reqType = 2;
          }
                    else if ("MQOPEN".equals(methodName)) {
            reqType = 9;
          }
          else if ("MQINQ".equals(methodName)) {
            reqType = 8;
          }
          else if ("MQCMIT".equals(methodName)) {
            reqType = 3;
          }
          else if ("MQCONN".equals(methodName)) {
            reqType = 4;
          }
          else if ("MQCONNX".equals(methodName)) {
            reqType = 5;
          }
          else if ("MQDISC".equals(methodName)) {
            reqType = 6;
          }
          else reqType = 0;

        if ( probeEnabled ) {
        	// Here the RawMQData is queued before endMQRequest, the reverse of the get and put
        	// after hooks. Both calls receive null where those hooks pass a queue name or
        	// mqObject.
        	SRDataParser.getInstance().addMQData(
                    new RawMQData(reqType, null, qmgr, System.currentTimeMillis()-startTime));
            ProbeUtils.endMQRequest(qmgr, null, reqType, null);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                          afterMQRequest(qmgr, methodName);                   
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterMQRequest",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                // Parties get methodName rather than the code, as in the matching
                                // before hook.
                                nextParty.afterMQRequest(qmgr, methodName);                                
                            }
                        }, 2048);                
            }
        }

    }    
    
        /**
         * Fills in a missing dataSourceName property from the MBean name
         * for relational resource adapter data sources.
         */
        public static void beforeDatasource(String className,String methodName,ResourceAdapterDD radapter,Properties props,MBeanProps mbeans) {
                // This fix-up has no enable gate: it runs whenever all three arguments are
                // non-null, whatever the probe flags say. A null in any of them returns silently.
                if(radapter==null)
                        return;
                if(props==null)
                        return;
                if(mbeans==null)
                        return;
                try{
                        // The trimmed factory class name must equal the relational adapter class
                        // exactly; for any other adapter, props is left untouched. A null class
                        // name throws NullPointerException, which is logged below.
                        if((radapter.getManagedConnectionFactoryClass().trim()).
                                        equals("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl")){
                                // A missing or empty dataSourceName qualifies for the fix-up. A
                                // value of a single space has length 1, counts as present and is
                                // kept.
                                if(props.getProperty("dataSourceName")==null || (props.getProperty("dataSourceName")).length()==0){
                                        Class cl = mbeans.getClass();
                                        // getDeclaredMethod with a null parameter array looks for
                                        // a no-argument getName declared on the runtime class
                                        // itself. A getName that is only inherited is not found,
                                        // and the NoSuchMethodException is logged.
                                        Method getNameMethod= cl.getDeclaredMethod("getName",null);

                                        // setAccessible lets a non-public getName be invoked.
                                        // Without it, a private or package-private method would
                                        // throw IllegalAccessException.
                                        getNameMethod.setAccessible(true);
                                        String v=(String)getNameMethod.invoke(mbeans,null);
                                        // If getName returns null, Properties.setProperty throws
                                        // NullPointerException, because Hashtable rejects null
                                        // values. The catch logs it, and dataSourceName stays
                                        // unset.
                                        props.setProperty("dataSourceName",v);
                                }
                        }

                }catch(Throwable e)
                {
                        TRC_LOGGER.exception(LogLevel.ERROR,
                            "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                            "beforeDataSource",                             //$NON-NLS-1$
                            e);
                
                }
        }

    /**
     * Called before a JDBC statement is executed
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param sqlStatement Statement object
     * @param val SQL text
     * @param DS Data source name
     */
    public static void beforeJdbcStatement(String className, String methodName, Object sqlStatement,
                                            String val, String DS) {
        // JDBC hooks treat isL2Enabled_ as the probe switch and interestedInJDBCEvents_ as the
        // party switch.
        final boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
        
        if ( !probeEnabled && !isInterestedParty ) return;
   
        // In a portal environment, PortalStatus.hideJDBC() can suppress both paths.
        // afterJdbcStatement makes the same check, so a suppressed begin gets no end as long as
        // hideJDBC answers the same for both calls.
        if ( isPortalEnvironment ) {
            if ( PortalStatus.hideJDBC() ) {
                return;
            }
        }    

        try {

        // A null data source name becomes a single space, so beginSQLRequest and the parties both
        // receive a non-null value. A given name, even an empty one, is kept.
        if ( DS == null ) DS = " ";
        if ( probeEnabled ) {
            // The SQL text in val goes to ProbeUtils as given, null included. The end call in
            // afterJdbcStatement passes neither value again.
            ProbeUtils.beginSQLRequest(val, DS);
        }

          // DS is reassigned above, so the anonymous caller cannot capture it. finalDS is the
          // fixed copy for the traversal path.
          final String finalDS = DS;
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                 beforeJdbcStatement(val, finalDS, sqlStatement);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJdbcStatement",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // JDBC statements share 4096 with the DataSource connection hooks.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeJdbcStatement(val, finalDS, sqlStatement);
                            }
                        }, 4096);                
            }
        }        
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJdbcStatement",                          //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Called to process a end of jdbc request
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdbcStatement(String className, String methodName) {
        // Same flags and same portal check as beforeJdbcStatement, so the after hook runs under
        // the conditions that let the before hook run.
        final boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        if ( isPortalEnvironment ) {
            if ( PortalStatus.hideJDBC() ) {
                return;
            }
        }
        
        try {
        
        if ( probeEnabled ) {
            // endSQLRequest gets two nulls; the SQL text and data source are not repeated at the
            // end.
            ProbeUtils.endSQLRequest(null, null);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                           afterJdbcStatement();                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterJdbcStatement",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.afterJdbcStatement();
                            }
                        }, 4096);                
            }
        }

        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterJdbcStatement",                           //$NON-NLS-1$
                    e);
        }
    }

    /**
     * Called to process a JCA-EIS request
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJcaExecute(String className, String methodName, String eisproductname, String eisproductversion)
    {
        // JCA hooks use isL2Enabled_ and interestedInJCAEvents_. There is one before/after pair,
        // with no branching on the instrumented class.
        final boolean isInterestedParty = ProbeUtils.interestedInJCAEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {
        
        // eisname joins product and version with one space. StringBuffer writes a null String as
        // "null", so product "EIS" with a null version gives "EIS null".
        final String eisname = new StringBuffer().append(eisproductname).append(" ").append(eisproductversion).toString();

        if ( probeEnabled ) {
            // The first argument is always a single space, and the EIS name goes second.
            // afterJcaExecute ends the request with two nulls.
            ProbeUtils.beginJCARequest(" ", eisname);
        }
        
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                       beforeJcaExecute(eisname);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJcaExecute",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // eisname is final and captured by the anonymous caller. Every JCA hook passes
                // 8192 as the traversal value.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeJcaExecute(eisname);
                            }
                        }, 8192);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJcaExecute",                             //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called to process a JCA-EIS request
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJcaExecute(String className, String methodName)
    {
        // The gate matches beforeJcaExecute. The end call and the party callback both take no
        // request details.
        final boolean isInterestedParty = ProbeUtils.interestedInJCAEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {
        
        if ( probeEnabled ) {
            // The JDO connection hooks call this same endJCARequest with " " and "JDO" rather than
            // nulls.
            ProbeUtils.endJCARequest(null, null);
        }
        
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                            afterJcaExecute();                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterJcaExecute",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.afterJcaExecute();
                            }
                        }, 8192);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterJcaExecute",                              //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * JNDI lookup by String name. The name goes to ProbeUtils and to parties as given, null
     * included.
     */
    public static void beforeJndiLookupS(String className, 
                                         String methodName, 
                                         String jndiName)
    {
        final boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
        
        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {
           
        // The provider URL is read from the system property java.naming.provider.url on every
        // call, and it is null when that property is unset. It does not come from the naming
        // context doing the lookup.
        String lurl = System.getProperty("java.naming.provider.url");
        if ( probeEnabled ) {
            // The JNDI begin call takes the looked-up name first, then the provider URL.
            ProbeUtils.beginJNDIRequest(jndiName, lurl);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                             beforeJndiLookup(jndiName, lurl);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJndiLookupS",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // jndiName and lurl are captured by the anonymous caller. Every JNDI hook passes
                // 16384 as the traversal value.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeJndiLookup(jndiName, lurl);                                
                            }
                        }, 16384);                
            }
        }
  
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJndiLookupS",                            //$NON-NLS-1$
                    e);
        }
    }
    
    public static void afterJndiLookupS(String className, String methodName)
    {
        // This does the same work as afterJndiLookupN: an end call with two nulls and an
        // afterJndiLookup callback.
        final boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
                        
        if ( !probeEnabled && !isInterestedParty ) return;
    
        try {

        String lurl=null;
        if ( probeEnabled ) {
            // No name or URL is passed at the end; the begin call already supplied both.
            ProbeUtils.endJNDIRequest(null, null);
        }
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                                 afterJndiLookup();                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterJndiLookupS",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.afterJndiLookup();
                            }
                        }, 16384);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterJndiLookupS",                             //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called to process a JNDI request
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     * @param name Name being looked up
     */
    public static void beforeJndiLookupN(String className, String methodName, Name name)
    {
        // The Name form of the lookup hook. Apart from how the name becomes a String, it follows
        // beforeJndiLookupS step for step.
        final boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
                            
        if ( !probeEnabled && !isInterestedParty ) return;
    
        try {

        // A null Name stays null. Otherwise its toString result is used, so a composite name is
        // reported as a single string.
        String val=null;
        if(name!=null)
             val=name.toString();
        // Same system-property source as beforeJndiLookupS, and null when unset.
        String lurl=System.getProperty("java.naming.provider.url");
        if ( probeEnabled ) {
            ProbeUtils.beginJNDIRequest(val, lurl);
        }
        // val is assigned twice, so the anonymous caller cannot capture it. finalVal is the fixed
        // copy.
        final String finalVal = val;
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                              beforeJndiLookup(finalVal, lurl);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeJndiLookupN",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // The same beforeJndiLookup callback and the same 16384 value as the String form,
                // so parties cannot tell the two entry points apart.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeJndiLookup(finalVal, lurl);                                
                            }
                        }, 16384);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeJndiLookupN",                            //$NON-NLS-1$
                    e);
        }
    }
    
    /**
     * Called to process a JNDI request
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJndiLookupN(String className, String methodName)
    {
        // Same gate as the other JNDI hooks.
        final boolean isInterestedParty = ProbeUtils.interestedInJNDIEvents_;
        final boolean probeEnabled = ProbeUtils.isL2Enabled_;
                                
        if ( !probeEnabled && !isInterestedParty ) return;
        
        try {
        
        if ( probeEnabled ) {
            // Identical end call to afterJndiLookupS.
            ProbeUtils.endJNDIRequest(null, null);
        }

        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                           afterJndiLookup();                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterJndiLookupN",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.afterJndiLookup();
                            }
                        }, 16384);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterJndiLookupN",                             //$NON-NLS-1$
                    e);
        }
    }    
    
    /**
     * Returns ProbeUtils.probeEnabled. Each JDO hook combines this with ProbeSystem.mod_level to
     * form its gate.
     */
    public static boolean isProbeEnabled() {
        return ProbeUtils.probeEnabled;
    }
    
    public static void log(String logMessage) {
    }
    
    private static void debug(String logMessage) {
    }
    
    /**
     * Called before a connection is obtained from a DataSource.
     * Only interested parties are notified.
     *  
     * @param classname
     *               Name of instrumented class
     * @param methodname
     *               Name of instrumented method
     * @param ds 
     *               javax.sql.DataSource object
     */
    public static void beforeDataSourceGetConnection(String classname, 
                                                   String methodname,
                                                   DataSource ds) 
    {
        // DataSource connection hooks serve interested parties only: there is no ProbeUtils begin
        // or end. The inner if repeats the check made just before it, so inside the try it always
        // passes.
        final boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;
        
        if ( !isInterestedParty ) return;
        
        try {

        // Dispatch follows the usual shape: one party is called directly, and any other count goes
        // through ProbeController with 4096, the same value as the JDBC statement hooks.
        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                                           beforeDataSourceGetConnection(ds);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "beforeDataSourceGetConnection",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // ds is captured by the anonymous caller for the traversal path.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.beforeDataSourceGetConnection(ds);
                            }
                        }, 4096);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "beforeDataSourceGetConnection",                          //$NON-NLS-1$
                    e);            
        }
    }
    
    /**
     * Called after a connection is obtained from a DataSource.
     * Only interested parties are notified.
     *  
     * @param classname
     *               Name of instrumented class
     * @param methodname
     *               Name of instrumented method
     * @param ds 
     *               javax.sql.DataSource object
     * @param conn
     *               the obtained connection
     */
    public static void afterDataSourceGetConnection(String classname, 
                                                   String methodname,
                                                   DataSource ds,
                                                   java.sql.Connection conn) 
    {
        // Same party-only gate as the before hook. Parties receive both the DataSource and the
        // Connection it returned.
        final boolean isInterestedParty = ProbeUtils.interestedInJDBCEvents_;
        
        if ( !isInterestedParty ) return;
        
        try {

        if ( isInterestedParty ) {
            List interestedParties = 
                    ProbeController.getProbeInterestedParties();
            if ( interestedParties.size() == 1 ) {
                // We are only calling one, we can avoid the callback
                try {
                    ((IProbeInterestedParty)interestedParties.get(0)).
                                               afterDataSourceGetConnection(ds, conn);                
                } 
                catch ( Throwable t ) {
                    TRC_LOGGER.exception(LogLevel.ERROR,
                                 "com.welnomex.ws5.WSRequestProcessor",//$NON-NLS-1$
                                 "afterDataSourceGetConnection",                 //$NON-NLS-1$
                                 t);       
                }
            }
            else {
                // ds and conn are both captured. A null conn is passed through unchanged.
                ProbeController.traverseProbeInterestedParties(
                        new IMultipleInterestedPartyCaller() {
                            public void nextInterestedParty(
                                    IProbeInterestedParty nextParty) {
                                nextParty.afterDataSourceGetConnection(ds, conn);
                            }
                        }, 4096);                
            }
        }
        
        } catch (Throwable e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                    "com.welnomex.ws5.WSRequestProcessor",            //$NON-NLS-1$
                    "afterDataSourceGetConnection",                          //$NON-NLS-1$
                    e);            
        }
    }  
    
    /**
     * Called just before JDO creates a Connection.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoGetConnection(String className,
                                                   String methodName)
    {
        // Each JDO hook acts only when the probe is enabled and ProbeSystem.mod_level is at least
        // 1002. JDO hooks have no interested-party path and no try/catch, so exceptions from
        // ProbeUtils reach the caller.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Creating a JDO connection is recorded as a JCA request with " " and "JDO".
        // afterJdoGetConnection ends it with the same two values.
        ProbeUtils.beginJCARequest(" ", "JDO");
    }

    /**
     * Called just after JDO creates a Connection.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoGetConnection(String className,
                                                   String methodName)
    {
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Same two values as the begin call above, unlike afterJcaExecute, which ends with nulls.
        ProbeUtils.endJCARequest(" ", "JDO");
    }    

    /**
     * Called just before JDO closes a Connection.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoCloseConnection(String className,
                                                    String methodName)
    {
        // Closing a connection is recorded as a native JDO request, not a JCA one, so it pairs
        // with afterJdoCloseConnection rather than with the connection-creation pair.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Category "PersistenceManager", the instrumented method name, and no detail text.
        ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, null);
    }

    /**
     * Called just after JDO closes a Connection.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoCloseConnection(String className,
                                                    String methodName)
    {
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
    }            

    /**
     * Called just before JDO opens a Query.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoNewQuery(String className,
                                         String methodName,
                                         String callerName)
    {
        // Same mod_level gate as every JDO hook.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // A query opening is recorded only when callerName equals the caller class name given
        // here; other callers record nothing. afterJdoNewQuery makes the same check, so begin and
        // end pair up.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Called just after JDO opens a Query.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoNewQuery(String className,
                                         String methodName,
                                         String callerName)
    {
        // This repeats the gate and the caller check of beforeJdoNewQuery, so an end is issued
        // only where a begin was.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
        }
    }    

    /**
     * Called just before JDO executes a query.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoExecuteQuery(String className,
                                              String methodName,
                                              String result,
                                              String filter,
                                              Class cls,
                                              Class extcls,
                                              Collection candidates)
    {
        // Builds a readable query description for the begin call. afterJdoExecuteQuery ignores the
        // same arguments and passes no detail.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Default text when no result clause is given. With every argument null, the steps below
        // give "[SELECT * FROM]...".
        String resultSQL = "[SELECT * FROM";
        
        // A non-null result replaces the default. For example, "name" gives "[SELECT name FROM".
        if (result != null) {
            resultSQL = new StringBuffer().append("[SELECT ").append(result)
                                          .append(" FROM").toString();
        }
        
        // The candidate class name follows, after one space. For example, class com.x.Emp gives
        // "[SELECT name FROM com.x.Emp".
        if (cls != null) {
            resultSQL = new StringBuffer().append(resultSQL)
                                          .append(" ").append(cls.getName())
                                          .toString();
        }
        
        // The extent class appears in parentheses after any candidate class.
        if (extcls != null) {
            resultSQL = new StringBuffer().append(resultSQL).append(" (Extent: ")
                                          .append(extcls.getName()).append(")")
                                          .toString();
        }
        
        // For a candidate collection, only its size is shown. A collection of 3 adds "
        // (Collection: 3 instances)".
        if (candidates != null) {
            resultSQL = new StringBuffer().append(resultSQL).append(" (Collection: ")
                                               .append(candidates.size()).append(" instances)")
                                               .toString();
        }
        
        // The filter comes last, after " WHERE ". "age > 30" completes the example as "[SELECT
        // name FROM com.x.Emp (Collection: 3 instances) WHERE age > 30".
        if (filter != null) {
            resultSQL = new StringBuffer().append(resultSQL).append(" WHERE ")
                                               .append(filter).toString();
        }
        
        // The closing "]..." is always added, whichever parts were present.
        resultSQL = new StringBuffer().append(resultSQL).append("]...").toString();
        
        // The "Query" category with the built text. The after hook ends it with null detail.
        ProbeUtils.beginNativeJDORequest("Query", methodName, resultSQL);
     }

    /**
     * Called just after JDO executes a query.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoExecuteQuery(String className,
                                                String methodName,
                                                String result,
                                                String filter,
                                                Class cls,
                                                Class extcls,
                                                Collection candidates)
    {
        // The end call does not use the query arguments.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Same category as the begin call, with no detail.
        ProbeUtils.endNativeJDORequest("Query", methodName, null);
     }

    /**
     * Called just before JDO closes a Query.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoCloseQuery(String className,
                                           String methodName)
    {
        // Closing a query shares the "Query" category with executing one. It records no detail.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Begin with null detail; afterJdoCloseQuery ends it the same way.
        ProbeUtils.beginNativeJDORequest("Query", methodName, null);
    }

    /**
     * Called just after JDO closes a Query.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoCloseQuery(String className,
                                                    String methodName)
    {
        // Same gate as every JDO hook.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        ProbeUtils.endNativeJDORequest("Query", methodName, null);
    }   
    
    /**
     * Called just before JDO executes a query deletePersistentAll.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoQueryDeletePersistent(String className,
                                                      String methodName,
                                                      String result,
                                                      String filter,
                                                      Class cls,
                                                      Class extcls,
                                                      Collection candidates)
    {
        // Builds the same bracketed description as beforeJdoExecuteQuery, step for step, so both
        // look alike in the recorded data.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // With result null, class com.x.Emp, no extent, no candidates and filter "a == 1", the
        // steps below give "[SELECT * FROM com.x.Emp WHERE a == 1]...".
        String resultSQL = "[SELECT * FROM";
        
        if (result != null) {
            resultSQL = new StringBuffer().append("[SELECT ").append(result)
                                          .append(" FROM").toString();
        }
        
        if (cls != null) {
            resultSQL = new StringBuffer().append(resultSQL)
                                          .append(" ").append(cls.getName())
                                          .toString();
        }
        
        if (extcls != null) {
            resultSQL = new StringBuffer().append(resultSQL).append(" (Extent: ")
                                          .append(extcls.getName()).append(")")
                                          .toString();
        }
        
        if (candidates != null) {
            resultSQL = new StringBuffer().append(resultSQL).append(" (Collection: ")
                                               .append(candidates.size()).append(" instances)")
                                               .toString();
        }
        
        if (filter != null) {
            resultSQL = new StringBuffer().append(resultSQL).append(" WHERE ")
                                               .append(filter).toString();
        }
        
        resultSQL = new StringBuffer().append(resultSQL).append("]...").toString();
        // Recorded under "Query", the same category as execute and close.
        ProbeUtils.beginNativeJDORequest("Query", methodName, resultSQL);
     }

    /**
     * Called just after JDO executes a query deletePersistentAll.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoQueryDeletePersistent(String className,
                                                     String methodName,
                                                     String result,
                                                     String filter,
                                                     Class cls,
                                                     Class extcls,
                                                     Collection candidates)
    {
        // The end call ignores the description arguments, as afterJdoExecuteQuery does.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        ProbeUtils.endNativeJDORequest("Query", methodName, null);
     }

    /**
     * Called just before JDO executes retrieve.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void beforeJdoRetrieveData(String className,
                                          String methodName,
                                          String callerName,
                                          Object arg)
    {
        // Same gate as every JDO hook.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // Recorded only for the listed caller class name, which is also checked in
        // afterJdoRetrieveData.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            
            if (arg != null) {
                if (arg instanceof Object[]){
                    // The detail is a count rendered as text: an Object[3] gives "3", a collection
                    // of 5 gives "5", any other single object gives "1", and null gives the text
                    // "null".
                    argString =new StringBuffer().append("").append(((Object[])arg).length).toString();
                    
                }
                else if (arg instanceof Collection) {
                    argString  = new StringBuffer().append("").append(((Collection)arg).size()).toString();
                } else {
                    argString = "1";
                }
            } else {
                // Null becomes the four-letter text rather than a null detail, so the begin call
                // always receives a string.
                argString = "null";
            }
            // The count text goes as detail under "PersistenceManager" with the instrumented
            // method name.
            ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);
        }
     }

    /**
     * Called just after JDO executes retrieve.
     *
     * @param className Name of instrumented class
     * @param methodName Name of instrumented method
     */
    public static void afterJdoRetrieveData(String className,
                                         String methodName,
                                         String callerName,
                                         Object arg)
    {
        // Same gate as beforeJdoRetrieveData.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        // The caller check matches the before hook, and arg is not used here.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
        }
     }


    /**
     * Called just before JDO makeTransient.
     */
    public static void beforeJdoMakeTransient(String className,
                                              String methodName,
                                              String callerName,
                                              Object arg)
    {
        // Counts arg exactly as beforeJdoRetrieveData does and records it under
        // "PersistenceManager".
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        // Only the listed caller class name is recorded, and afterJdoMakeTransient uses the same
        // check.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            
            if (arg != null) {
                if (arg instanceof Object[]){
                    argString =new StringBuffer().append("").append(((Object[])arg).length).toString();
                    
                }
                else if (arg instanceof Collection) {
                    argString  = new StringBuffer().append("").append(((Collection)arg).size()).toString();
                } else {
                    argString = "1";
                }
            } else {
                argString = "null";
            }
            ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Called just after JDO makeTransient.
     */
    public static void afterJdoMakeTransient(String className,
                                             String methodName,
                                             String callerName,
                                             Object arg)
    {
        // Ends with null detail under the same category, for the same caller only.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Called just before JDO makePersistent.
     */
    public static void beforeJdoMakePersistent(String className,
                                               String methodName,
                                               String callerName,
                                               Object arg)
    {
        // The same counting and caller rule as the other PersistenceManager hooks, applied to
        // makePersistent.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        // Same caller check as afterJdoMakePersistent, so begin and end stay paired.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            
            if (arg != null) {
                if (arg instanceof Object[]){
                    argString =new StringBuffer().append("").append(((Object[])arg).length).toString();
                    
                }
                else if (arg instanceof Collection) {
                    argString  = new StringBuffer().append("").append(((Collection)arg).size()).toString();
                } else {
                    argString = "1";
                }
            } else {
                argString = "null";
            }
            ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Called just after JDO makePersistent.
     */
    public static void afterJdoMakePersistent(String className,
                                              String methodName,
                                              String callerName,
                                              Object arg)
    {
        // Same gate and caller check as the before hook, with no count at the end.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;
    
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Called just before JDO deletePersistent.
     */
    public static void beforeJdoDeletePersistent(String className,
                                                 String methodName,
                                                 String callerName,
                                                 Object arg)
    {
        // The same counting and caller rule again, here for deletePersistent.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        // For example, deleting a list of 2 objects from the listed caller records "2"; any other
        // caller records nothing.
        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            String argString = null;
            
            if (arg != null) {
                if (arg instanceof Object[]){
                    argString =new StringBuffer().append("").append(((Object[])arg).length).toString();
                    
                }
                else if (arg instanceof Collection) {
                    argString  = new StringBuffer().append("").append(((Collection)arg).size()).toString();
                } else {
                    argString = "1";
                }
            } else {
                argString = "null";
            }
            ProbeUtils.beginNativeJDORequest("PersistenceManager", methodName, argString);
        }
    }

    /**
     * Called just after JDO deletePersistent.
     */
    public static void afterJdoDeletePersistent(String className,
                                                String methodName,
                                                String callerName,
                                                Object arg)
    {
        // Pairs with beforeJdoDeletePersistent under the same caller condition.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        if ("xcalia.lido.jca.JDOConnection".equals(callerName)) {
            ProbeUtils.endNativeJDORequest("PersistenceManager", methodName, null);
        }
    }

    /**
     * Called just before JDO begins a transaction.
     */
    public static void beforeJdoBeginTransaction(String className,
                                                String methodName)
    {
        // Transaction hooks record under category "Transaction" with the instrumented method name
        // and no detail. There is no caller check.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        // Begin for transaction start; afterJdoBeginTransaction ends it with the same category and
        // method name.
        ProbeUtils.beginNativeJDORequest("Transaction", methodName, null);
    }

    /**
     * Called just after JDO begins a transaction.
     */
    public static void afterJdoBeginTransaction(String className,
                                                String methodName)
    {
        // Same gate and category as the begin hook.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        ProbeUtils.endNativeJDORequest("Transaction", methodName, null);
    }

    /**
     * Called just before JDO commits a transaction.
     */
    public static void beforeJdoCommitTransaction(String className,
                                                  String methodName)
    {
        // Commit uses the same "Transaction" category as begin and rollback, and is told apart
        // only by methodName.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        // Begin with no detail; the matching end follows in afterJdoCommitTransaction.
        ProbeUtils.beginNativeJDORequest("Transaction", methodName, null);
    }

    /**
     * Called just after JDO commits a transaction.
     */
    public static void afterJdoCommitTransaction(String className,
                                                 String methodName)
    {
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        ProbeUtils.endNativeJDORequest("Transaction", methodName, null);
    }

    /**
     * Called just before JDO rolls back a transaction.
     */
    public static void beforeJdoRollbackTransaction(String className,
                                                    String methodName)
    {
        // Rollback follows the same pattern as commit: "Transaction" category, method name, no
        // detail.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        ProbeUtils.beginNativeJDORequest("Transaction", methodName, null);
    }

    /**
     * Called just after JDO rolls back a transaction.
     */
    public static void afterJdoRollbackTransaction(String className,
                                                   String methodName)
    {
        // Ends the rollback request under the same category and method name.
        final boolean probeEnabled =
            (isProbeEnabled() && ProbeSystem.mod_level >= 1002);
        
        if ( !probeEnabled ) return;

        ProbeUtils.endNativeJDORequest("Transaction", methodName, null);
    }
}
