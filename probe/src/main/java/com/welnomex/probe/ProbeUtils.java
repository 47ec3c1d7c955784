package com.welnomex.probe;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.wsportal.PortalPmi;

import javax.servlet.http.HttpServletRequest;

/**
 * What the request hooks call: the switches they read on each event, and the begin and end of
 * the nested sub-requests (EJB, SQL, JMS, JCA, JNDI, MQ, JDO, CICS gateway) of the request that
 * the current thread serves, which {@link CommandAgent} records with their names and durations.
 */
public class ProbeUtils {

    /** The probe records requests (from the probe's initialization to the controller's stop). */
    public static boolean probeEnabled = false;
    /** The probe records EJB calls. */
    public static boolean isMonitoringEnabled_ = false;
    /** MOD level L2 or higher: the probe records the nested calls of a request. */
    public static boolean isL2Enabled_ = false;
    /** The server is a portal server. */
    public static boolean isPortal_ = false;

    /** Some interested party asked for these events (see ProbeController). */
    public static boolean interestedInServletEvents_ = false;
    public static boolean interestedInEJBEvents_ = false;
    public static boolean interestedInJMSEvents_ = false;
    public static boolean interestedInMQEvents_ = false;
    public static boolean interestedInJDBCEvents_ = false;
    public static boolean interestedInJCAEvents_ = false;
    public static boolean interestedInJNDIEvents_ = false;

    /** JMS request types. */
    public static final int JMS_RECEIVE = 1;
    public static final int JMS_BROWSE = 2;
    public static final int JMS_SEND = 3;
    public static final int JMS_PUBLISH = 4;

    private static final String[] JMS_TYPES = {"", "receive", "browse", "send", "publish"};

    /** MQ request types as the MQ hooks number them. */
    private static final String[] MQ_TYPES = {"MQBACK", "MQBEGIN", "MQCLOSE", "MQCMIT", "MQCONN", "MQCONNX",
            "MQDISC", "MQGET", "MQINQ", "MQOPEN", "MQPUT", "MQPUT1", null, "MQGET browse"};

    public static void beginEJBRequest(String beanClassName, String methodName, String key) {
        CommandAgent.beginSubRequest("EJB", beanClassName + "." + methodName, "key=" + key);
    }

    public static void endEJBRequest(String beanClassName, String methodName, String key) {
        CommandAgent.endSubRequest("EJB");
    }

    public static void beginSQLRequest(String sql, String dataSourceName) {
        CommandAgent.beginSubRequest("SQL", sql, dataSourceName);
    }

    public static void endSQLRequest(String sql, String dataSourceName) {
        CommandAgent.endSubRequest("SQL");
    }

    /** @param type 1 receive, 2 browse, 3 send, 4 publish */
    public static void beginJMSRequest(int type, String destination, String providerName) {
        String name = type > 0 && type < JMS_TYPES.length ? JMS_TYPES[type] : "JMS " + type;
        CommandAgent.beginSubRequest("JMS", name + " " + destination, providerName);
    }

    public static void endJMSRequest(int type, String destination, String providerName) {
        CommandAgent.endSubRequest("JMS");
    }

    public static void beginJCARequest(String connection, String eisName) {
        CommandAgent.beginSubRequest("JCA", eisName, connection);
    }

    public static void endJCARequest(String connection, String eisName) {
        CommandAgent.endSubRequest("JCA");
    }

    public static void beginJNDIRequest(String name, String providerUrl) {
        CommandAgent.beginSubRequest("JNDI", name, providerUrl);
    }

    public static void endJNDIRequest(String name, String providerUrl) {
        CommandAgent.endSubRequest("JNDI");
    }

    /** The MQ verb of that request type. */
    public static String mqVerb(byte type) {
        return type >= 0 && type < MQ_TYPES.length && MQ_TYPES[type] != null ? MQ_TYPES[type] : "MQ " + type;
    }

    public static void beginMQRequest(String queueManager, String queueName, byte type) {
        String verb = mqVerb(type);
        CommandAgent.beginSubRequest("MQ", queueName == null ? verb : verb + " " + queueName, "qmgr=" + queueManager);
    }

    public static void endMQRequest(String queueManager, String queueName, byte type, Object mqObject) {
        CommandAgent.endSubRequest("MQ");
    }

    /** @param kind PersistenceManager, Query or Transaction */
    public static void beginNativeJDORequest(String kind, String methodName, String detail) {
        CommandAgent.beginSubRequest("JDO", kind + "." + methodName, detail);
    }

    public static void endNativeJDORequest(String kind, String methodName, String detail) {
        CommandAgent.endSubRequest("JDO");
    }

    /** A call through the CICS Transaction Gateway that took that long. */
    public static void ctgSRCall(String url, String server, String program, long duration) {
        CommandAgent.addSubRequest("CTG", server + "/" + program, url, duration);
    }

    public static void startGpsRequest() {
        CommandAgent.startGpsRequest();
    }

    public static byte[] getGpsToken() {
        return CommandAgent.getGpsToken();
    }

    public static void endGpsRequest() {
        CommandAgent.endGpsRequest();
    }

    /** The user of that request: as the server knows it, else as the request says. */
    public static String getUserId(HttpServletRequest req) {
        AppServer server = ProbeSystem.getAppServer();
        String userId = server == null ? null : server.getUserId(req);
        return userId != null || req == null ? userId : req.getRemoteUser();
    }

    /** The custom service that started the probe stops with the server: so does the portal's PMI thread. */
    public static void notifyCustomServiceStop() {
        if (isPortal_) {
            PortalPmi.getInstance().interrupt();
        }
        ProbeLogger.getInstance().writeLog(ProbeLogger.INFO, "PROBE_CUSTOM_SERVICE_STOPPED",
                new Object[] {ProbeSystem.getAppServerName()});
    }
}
