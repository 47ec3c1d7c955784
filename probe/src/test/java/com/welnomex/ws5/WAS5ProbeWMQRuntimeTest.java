/*
 * Checks that the probe's WMQ runtime is the implementation the bootstrap hands to WebSphere MQ's
 * instrumented classes, and that MQ and JMS calls made through it during an HTTP request become MQ
 * and JMS sub-requests in call order. Each MQ call also produces an SR_MQ_DATA line naming the
 * operation, queue manager and queue, printed before the request tree. Each MQ before call is
 * paired with an after call on the same class and method that repeats its arguments with the start
 * time added, while the JMS after call takes only class and method.
 */
package com.welnomex.ws5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.mq.MQGetMessageOptions;
import com.welnomex.bcm.bootstrap.WMQRuntimeBootstrap;
import com.welnomex.bcm.bootstrap.WMQRuntimeIntf;
import com.welnomex.command.CommandAgent;
import com.welnomex.probe.RecordedRun;

import java.util.Collections;
import java.util.Map;

import javax.jms.MessageConsumer;

import org.junit.Rule;
import org.junit.Test;

/** WebSphere MQ's instrumented classes call the runtime the probe registered with the bootstrap. */
public class WAS5ProbeWMQRuntimeTest {
    @Rule
    public RecordedRun run = new RecordedRun();

    /**
     * Wraps an options value in MQGetMessageOptions for the get calls.
     */
    static MQGetMessageOptions options(int options) {
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = options;
        return gmo;
    }

    @Test
    public void mqAndJmsCallsBecomeSubRequestsOfTheirTypeAndSRData() {
        WAS5ProbeWMQRuntime runtime = WAS5ProbeWMQRuntime.getProbeWMQRuntime();
        WMQRuntimeBootstrap bootstrap = WMQRuntimeBootstrap.getWMQRuntimeBootstrap();
        // The bootstrap must return the very instance the probe holds, and report that no proxy
        // needs registering.
        assertSame(runtime, bootstrap.getWMQRuntimeIntfImpl());
        assertFalse(bootstrap.getShouldRegisterWMQProxy());

        // Calls go through the interface, as the instrumented MQ classes make them.
        WMQRuntimeIntf mq = bootstrap.getWMQRuntimeIntfImpl();
        // One start time serves every after call; the log pattern only needs each duration to be a
        // plain number.
        long start = System.currentTimeMillis();
        CommandAgent.startHttpRequest("/mq", "/mq", "http://h/mq", null, null, null);
        // An MQQueue put is logged as MQPUT, while the same method on MQQueueManager below is
        // logged as MQPUT1.
        mq.beforeMQRequest("com.ibm.mq.MQQueue", "put", null, null, "T.PUT", "TQM");
        mq.afterMQRequest("com.ibm.mq.MQQueue", "put", start, null, null, "T.PUT", "TQM");
        mq.beforeMQRequest("com.ibm.mq.MQQueueManager", "put", null, null, "T.PUT1", "TQM");
        mq.afterMQRequest("com.ibm.mq.MQQueueManager", "put", start, null, null, "T.PUT1", "TQM");
        // By the expected log, option value 0x800 makes this get MQGET browse, while 0x4001 below
        // gives a plain MQGET.
        mq.beforeMQRequest("com.ibm.mq.MQQueue", "get", null, null, options(0x800), "T.BROWSE", "TQM");
        mq.afterMQRequest("com.ibm.mq.MQQueue", "get", start, null, null, options(0x800), "T.BROWSE", "TQM");
        mq.beforeMQRequest("com.ibm.mq.MQQueue", "get", null, null, options(0x4001), "T.GET", "TQM");
        mq.afterMQRequest("com.ibm.mq.MQQueue", "get", start, null, null, options(0x4001), "T.GET", "TQM");
        // MQDISC takes its queue manager from a map under qmgr instead of positional arguments,
        // and logs no queue.
        Map qmgr = Collections.singletonMap("qmgr", "TQM");
        mq.beforeMQRequest("com.ibm.mq.MQQueueManager", "MQDISC", qmgr);
        mq.afterMQRequest("com.ibm.mq.MQQueueManager", "MQDISC", start, qmgr);
        // The consumer's queue comes from the qt map and the provider name from the connection
        // under qtSessionhdlMap and qtconnHdl, logged as T.REPLY [MQ JMS].
        mq.beforeJMSRequest("com.ibm.ejs.jms.JMSMessageConsumerHandle", "receive",
                WSRequestProcessorTest.jms(MessageConsumer.class, "c", null), Collections.singletonMap("qt", "T.REPLY"),
                Collections.singletonMap("qtSessionhdlMap", Collections.singletonMap("qtconnHdl", WSRequestProcessorTest.connection("MQ JMS"))));
        mq.afterJMSRequest("com.ibm.ejs.jms.JMSMessageConsumerHandle", "receive");
        CommandAgent.finishHttpRequest("request", "MQServlet", null);

        // Every SR_MQ_DATA line, the first with its call count, comes before the request tree, and
        // the six sub-requests follow as children of the HTTP request in the order they were made.
        assertTrue(run.log(), run.log().matches("(?s).*SR_MQ_DATA: MQPUT TQM/T.PUT, \\d+ calls.*"
                + "SR_MQ_DATA: MQPUT1 TQM/T.PUT1, .*SR_MQ_DATA: MQGET browse TQM/T.BROWSE, .*SR_MQ_DATA: MQGET TQM/T.GET, .*"
                + "SR_MQ_DATA: MQDISC TQM, .*REQUEST HTTP /mq \\[servlet=MQServlet[^]]*\\] [0-9.]+ ms\n"
                + "    MQ MQPUT T.PUT \\[qmgr=TQM\\] [0-9.]+ ms\n"
                + "    MQ MQPUT1 T.PUT1 \\[qmgr=TQM\\] [0-9.]+ ms\n"
                + "    MQ MQGET browse T.BROWSE \\[qmgr=TQM\\] [0-9.]+ ms\n"
                + "    MQ MQGET T.GET \\[qmgr=TQM\\] [0-9.]+ ms\n"
                + "    MQ MQDISC \\[qmgr=TQM\\] [0-9.]+ ms\n"
                + "    JMS receive T.REPLY \\[MQ JMS\\] [0-9.]+ ms\n"));
    }
}
