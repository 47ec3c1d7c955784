package com.welnomex.ws6;

import com.welnomex.probe.Logger;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.sr.RawMQData;
import com.welnomex.probe.sr.SRDataParser;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.websphere.csi.EJBKey;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.Name;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request Processor for WebSphere Application Server
 * 
 */
public class WSRequestProcessor {

    public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Ltd.\n\n" 
        + "\n"
    + "(C) Copyright Northwind Ltd. 2005 All Rights Reserved.\n" 
        + "\n"
    + "US Government Users Restricted Rights - Use, duplication or\n" 
    + "disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\n"
    + "\n@(#)55   1.5.2.1   ppe.probe/src/java/com/welnomex/ws6/WSRequestProcessor.java, am_ppe.probe, claret, 20060911194700 9/11/06 12:29:35\n";
    
    private static Hashtable queueNameCache = new Hashtable();// queueNameCache not being used.
    
    /**
     * Constructor
     * 
     */
    public WSRequestProcessor() {
    }

    /**
     * Called before a servlet request is processed
     * 
     * @param httpRequest
     * @param httpResponse
     * @param servletClsName
     */
    public static void beforeSERVLETRequest(String className, String methodName, ServletRequest httpRequest, ServletResponse httpResponse, String servletClsName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            HttpServletRequest req = (HttpServletRequest)httpRequest;
            HttpServletResponse res = (HttpServletResponse)httpResponse;
            ProbeListener.processServletStart(req, res, servletClsName);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called after a servlet request is processed
     * 
     * @param httpRequest
     * @param httpResponse
     * @param servletClsName
     */
    public static void afterSERVLETRequest(String className, String methodName, ServletRequest httpRequest, ServletResponse httpResponse, String servletClsName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            HttpServletRequest req = (HttpServletRequest)httpRequest;
            HttpServletResponse res = (HttpServletResponse)httpResponse;
            ProbeListener.processServletFinish(req, res, servletClsName);

        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called before every EJB request is processed
     * 
     * @param preMethInfo
     * @param keyId
     */
    public static void beforeEJBRequest(String className, String methodName, EJBMethodInfoImpl preMethInfo, EJBKey keyId) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            String clsName = preMethInfo.getBeanClassName();
            String methName = preMethInfo.getMethodName();
            String key = keyId.toString();
            ProbeUtils.beginEJBRequest(clsName, methName, key);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called after every EJB request is processed
     *  
     */
    public static void afterEJBRequest(String className, String methodName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            ProbeUtils.endEJBRequest(null, null, null);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called before every JMS request is processed for send and browse 
     * 
     * @param queue the queue being sent to or browsed
     * @param connMap holds the connection handle under the key "qtconnHdl"
     */
    public static void beforeJMSRequest(String className, String methodName, Queue queue, Map connMap) {

        if (!isProbeEnabled()) {
            return;
        }
        try {
            if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && methodName.equals("send")) {
                //For Send case it i'll be using connMap
                Connection conn = (Connection) connMap.get("qtconnHdl");
                String provUrl = conn.getMetaData().getJMSProviderName();
                String queueName = queue.getQueueName();
                ProbeUtils.beginJMSRequest(ProbeUtils.JMS_SEND, queueName, provUrl);
            } else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") && methodName.equals("getEnumeration")) {
                //For BrowserCall then i'll be using conMap using key
                Connection conn = (Connection) connMap.get("qtconnHdl");
                String provUrl = conn.getMetaData().getJMSProviderName();
                String queueName = queue.getQueueName();
                ProbeUtils.beginJMSRequest(ProbeUtils.JMS_BROWSE, queueName, provUrl);
            } else {
                log("Unknown Method Name " + className + "." + methodName);
            }
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called before every JMS request is processed for receive
     * 
     * @param qMap holds the queue or topic name under the key "qt"
     * @param connMap1 holds the session handle map under the key "qtSessionhdlMap"
     */
    public static void beforeJMSRequest(String className, String methodName, Map qMap, Map connMap1) {

        if (!isProbeEnabled()) {
            return;
        }
        try {
            String qtName = (String) qMap.get("qt");
            Map connMap = (Map) connMap1.get("qtSessionhdlMap");
            Connection conn = (Connection) connMap.get("qtconnHdl");
            String provUrl = conn.getMetaData().getJMSProviderName();
            ProbeUtils.beginJMSRequest(ProbeUtils.JMS_RECEIVE, qtName, provUrl);
        } catch (Throwable e) {
            log("QRS : Going to throw Execption in beforeJMSRequest() function");
            e.printStackTrace();
        }
    }

    /**
     * Called before every JMS publish request is processed.
     * 
     * @param topic the topic being published to
     * @param connMap holds the connection handle under the key "qtconnHdl"
     */
    public static void beforeJMSRequest(String className, String methodName, Topic topic, Map connMap) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            Connection conn = (Connection) connMap.get("qtconnHdl");
            String provUrl = conn.getMetaData().getJMSProviderName();
            String queueName = topic.getTopicName();
            ProbeUtils.beginJMSRequest(ProbeUtils.JMS_PUBLISH, queueName, provUrl);
        } catch (Throwable e) {
            Logger.log(e);
        }

    }

    /**
     * Called after every JMS request is processed.
     *  
     */
    public static void afterJMSRequest(String className, String methodName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && methodName.equals("send")) {
                ProbeUtils.endJMSRequest(ProbeUtils.JMS_SEND, null, null);
            } else if (className.equals("com.ibm.ejs.jms.JMSMessageConsumerHandle") && methodName.equals("receive")) {
                ProbeUtils.endJMSRequest(ProbeUtils.JMS_RECEIVE, null, null);
            } else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") && methodName.equals("getEnumeration")) {
                ProbeUtils.endJMSRequest(ProbeUtils.JMS_BROWSE, null, null);
            } else if (className.equals("com.ibm.ejs.jms.JMSTopicPublisherHandle") && methodName.equals("publish")) {
                ProbeUtils.endJMSRequest(ProbeUtils.JMS_PUBLISH, null, null);
            } else {
                log("Unknown Method Name " + className + "." + methodName);
            }

        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    private static long start_time = 0;

    /**
     * This function is called to Instrument MQGET call.
     * Browse options (16, 32, 2048) are reported as request type 13, all others as 7.
     * @param className
     * @param methodName
     * @param mqObject
     * @param msgoptions
     * @param qname
     * @param qmgr
     */
    public static void beforeMQRequest(String className, String methodName, Object mqObject, MQGetMessageOptions msgoptions, String qname, String qmgr) {
        byte reqType = 0;
        if (!isProbeEnabled()) {
            return;
        }
        //MQGetMessageOptions.options
        int subType = msgoptions.options;
        if (subType == 16
                || subType == 32
                || subType == 2048) {
            reqType = 13;
        } else {
            reqType = 7;
        }
        ProbeUtils.beginMQRequest(qmgr, qname, reqType);
    }

    /**
     * This function is called to Instrument MQ calls on a queue or queue manager object.
     * Calls on com.ibm.mq.MQQueue are reported as request type 10, all others as 11.
     * @param className 
     * @param methodName
     * @param mqObject
     * @param qname
     * @param qmgr
     */

    public static void beforeMQRequest(String className, String methodName, Object mqObject, String qname, String qmgr) {
        if (!isProbeEnabled()) {
            return;
        }
        byte reqType = 0;

        if ("com.ibm.mq.MQQueue".equals(className)) {
            reqType = 10;
        } else {
            reqType = 11;
        }
        ProbeUtils.beginMQRequest(qmgr, qname, reqType);
    }

    public static void beforeMQRequest(String className, String methodName, Map mgrMap) {
        if (!isProbeEnabled()) {
            return;
        }
        String qmgr = (String) mgrMap.get("qmgr");
        beforeMQRequest(className, methodName, qmgr);
    }

    public static void beforeMQRequest(String className, String methodName, String qmgr) {
        if (!isProbeEnabled()) {
            return;
        }
        byte reqType = 0;

        // map the MQ verb to its request type
        if ("MQBACK".equals(methodName)) {
            reqType = 0;
        } else if ("MQBEGIN".equals(methodName)) {
            reqType = 1;
        } else if ("MQOPEN".equals(methodName)) {
            reqType = 9;
        } else if ("MQINQ".equals(methodName)) {
            reqType = 8;
        } else if ("MQCLOSE".equals(methodName)) {
            reqType = 2;
        } else if ("MQCMIT".equals(methodName)) {
            reqType = 3;
        } else if ("MQCONN".equals(methodName)) {
            reqType = 4;
        } else if ("MQCONNX".equals(methodName)) {
            reqType = 5;
        } else if ("MQDISC".equals(methodName)) {
            reqType = 6;
        }

        ProbeUtils.beginMQRequest(qmgr, null, reqType);
    }

    /**
     * This function calls probe Listener after an MQGET call.
     * Browse options (16, 32, 2048) are reported as request type 13, all others as 7.
     *
     * @param className
     * @param methodName
     * @param startTime
     * @param mqObject
     * @param msgoptions
     * @param qname
     * @param qmgr
     */
    public static void afterMQRequest(String className, String methodName, long startTime, Object mqObject, MQGetMessageOptions msgoptions, String qname, String qmgr){
        if (!isProbeEnabled()) {
            return;
        }
        //MQGetMessageOptions.options

        int subType = msgoptions.options;
        byte reqType = 0;
        if (subType == 16
                || subType == 32
                || subType == 2048) {
            reqType = 13;
        } else {
            reqType = 7;

        }

        ProbeUtils.endMQRequest(qmgr, qname, reqType, mqObject);
        // add MQ data to the probe list.
        RawMQData mqData = new RawMQData(reqType, qname, qmgr, System.currentTimeMillis()
                - startTime);
        SRDataParser.getInstance().addMQData(mqData);

    }

    public static void afterMQRequest(String className, String methodName, long startTime, Object mqObject, String qname, String qmgr) {
        if (!isProbeEnabled()) {
            return;
        }
        byte reqType = 0;

        if ("com.ibm.mq.MQQueue".equals(className)) {
            reqType = 10;
        } else {
            reqType = 11;
        }
        ProbeUtils.endMQRequest(qmgr, qname, reqType, mqObject);
        // add MQ data to the probe list.
        RawMQData mqData = new RawMQData(reqType, qname, qmgr, System.currentTimeMillis()
                - startTime);
        SRDataParser.getInstance().addMQData(mqData);
    }

    public static void afterMQRequest(String className, String methodName, long startTime, Map mgrMap) {
        if (!isProbeEnabled()) {
            return;
        }
        String qmgr = (String) mgrMap.get("qmgr");
        afterMQRequest(className, methodName, startTime, qmgr);
    }

    public static void afterMQRequest(String className, String methodName, long startTime, String qmgr) {
        if (!isProbeEnabled()) {
            return;
        }
        byte reqType = 0;

        if ("MQBACK".equals(methodName)) {
            reqType = 0;
        } else if ("MQBEGIN".equals(methodName)) {
            reqType = 1;
        } else if ("MQOPEN".equals(methodName)) {
            reqType = 9;
        } else if ("MQINQ".equals(methodName)) {
            reqType = 8;
        } else if ("MQCLOSE".equals(methodName)) {
            reqType = 2;
        } else if ("MQCMIT".equals(methodName)) {
            reqType = 3;
        } else if ("MQCONN".equals(methodName)) {
            reqType = 4;
        } else if ("MQCONNX".equals(methodName)) {
            reqType = 5;
        } else if ("MQDISC".equals(methodName)) {
            reqType = 6;
        }

        // add MQ data to the probe list.
        RawMQData mqData = new RawMQData(reqType, null, qmgr, System.currentTimeMillis()
                - startTime);
        SRDataParser.getInstance().addMQData(mqData);
        ProbeUtils.endMQRequest(qmgr, null, reqType, null);
    }

    /**
     * Called to setting the default datasourceName if it is null
     * @param radapter
     * @param props
     * @param mcf is the default datasource name by Websphere
     */
    public static void beforeDatasource(String className, String methodName, ResourceAdapterDD radapter, Properties props, String mcf) {
        try {
        if(radapter == null)
        return;
        if(props == null)
        return;
        if(mcf == null)
        return;
        if(radapter.getManagedConnectionFactoryClass().trim().equals("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl")
            &&	props.getProperty("dataSourceName") == null){
                props.setProperty("dataSourceName",mcf);
        }

        } catch (Throwable e) {
            Logger.log(e);
        }
    }
    /**
     * Called before every JDBC request is processed
     *
     * @param val
     * @param DS
     */
    public static void beforeJdbcStatement(String className, String methodName, String val, String DS) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            if(DS == null)
            	DS = " ";
            ProbeUtils.beginSQLRequest(val, DS);
        } catch (Throwable e) {
            Logger.log(e);
        }

    }

    /**
     * Called after every JDBC request is processed
     *
     *
     */
    public static void afterJdbcStatement(String className, String methodName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            ProbeUtils.endSQLRequest(null, null);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called before every JCA request is processed
     *
     * @param eisproductname
     * @param eisproductversion
     */
    public static void beforeJcaExecute(String className, String methodName, String eisproductname, String eisproductversion) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
        	String eisname = new StringBuffer().append(eisproductname).append(" ").append(eisproductversion).toString();
            ProbeUtils.beginJCARequest(" ", eisname);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called after every JCA request is processed
     *
     *
     */
    public static void afterJcaExecute(String className, String methodName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            ProbeUtils.endJCARequest(null, null);

        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called before every JNDI request is processed of string type
     *
     * @param jndiName
     */
    public static void beforeJndiLookupS(String className, String methodName, String jndiName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            String lurl = System.getProperty("java.naming.provider.url");
            ProbeUtils.beginJNDIRequest(jndiName, lurl);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called after every JNDI request is processed
     *
     */
    public static void afterJndiLookupS(String className, String methodName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
        	String lurl = null;
            ProbeUtils.endJNDIRequest(null,null);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called before every JNDI request is processed of Name type
     *
     * @param name
     */
    public static void beforeJndiLookupN(String className, String methodName, Name name) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            String val = null;
            if(name != null) {
                val = name.toString();
            }
            
        	String lurl = null;
        	lurl = System.getProperty("java.naming.provider.url");
            ProbeUtils.beginJNDIRequest(val, lurl);
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Called after every JNDI request is processed
     *
     *
     */
    public static void afterJndiLookupN(String className, String methodName) {
        if (!isProbeEnabled()) {
            return;
        }
        try {
            ProbeUtils.endJNDIRequest(null,null);

        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Checks if the probe system is enabled
     *
     */
    public static boolean isProbeEnabled() {
        return ProbeSystem.isProbeEnabled();
    }

    /**
     * Logs a message to the log file
     *
     * @param logMessage
     */
    public static void log(String logMessage) {
        com.welnomex.probe.Logger.log(0,"PROBE_WS5_REQUESTPROCESSOR_INFO",new Object[]{logMessage});
    }
    
    /**
     * Used for debugging purposes
     * @param logMessage
     */
    private static void debug(String logMessage) {
        com.welnomex.probe.Logger.log(1,"PROBE_WS5_REQUESTPROCESSOR_DEBUG",new Object[]{logMessage });
    }

}
