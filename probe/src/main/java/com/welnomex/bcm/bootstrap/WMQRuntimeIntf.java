package com.welnomex.bcm.bootstrap;

import java.util.Map;

/**
 * The calls that the instrumented WebSphere MQ and JMS classes make, through
 * WMQRuntimeBootstrap, to the probe's MQ runtime registered there.
 */
public interface WMQRuntimeIntf {

    /** Before a queue manager call (MQCONN, MQCMIT, ...); mgrMap holds "qmgr". */
    void beforeMQRequest(String className, String methodName, Map mgrMap);

    void afterMQRequest(String className, String methodName, long startTime, Map mgrMap);

    /** Before an MQGET; msgoptions is the MQGetMessageOptions of the call. */
    void beforeMQRequest(String className, String methodName, Object mqQueue, Object mqObject,
                         Object msgoptions, String qname, String qmgr);

    void afterMQRequest(String className, String methodName, long startTime, Object mqQueue,
                        Object mqObject, Object msgoptions, String qname, String qmgr);

    /** Before an MQPUT (on a queue) or MQPUT1 (on the queue manager). */
    void beforeMQRequest(String className, String methodName, Object mqQueue, Object mqObject,
                         String qname, String qmgr);

    void afterMQRequest(String className, String methodName, long startTime, Object mqQueue,
                        Object mqObject, String qname, String qmgr);

    /** Before a queue manager call named by methodName. */
    void beforeMQRequest(String className, String methodName, String qmgr);

    void afterMQRequest(String className, String methodName, long startTime, String qmgr);

    /** Before a JMS receive; qMap holds "qt", connMap1 the session's "qtSessionhdlMap". */
    void beforeJMSRequest(String className, String methodName, Object jmsObject, Map qMap,
                          Map connMap1);

    /** Before a JMS send, browse (destination a Queue) or publish (a Topic). */
    void beforeJMSRequest(String className, String methodName, Object jmsObject,
                          Object destination, Map connMap);

    void afterJMSRequest(String className, String methodName);
}
