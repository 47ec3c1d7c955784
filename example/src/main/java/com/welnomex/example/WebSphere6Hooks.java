/*
 * Plays the ws6 probe's hooks in the order an instrumented server fires them while it serves one
 * checkout, and closes each before call with its matching after call. The EJB pair brackets the
 * data source, JDBC and second JNDI hooks, so those run nested inside it. The JMS, JCA and MQ
 * pairs then follow one after another. The proxies and names come from RequestHooksHost's shared
 * resource and compositeName helpers and its MQ class-name constants.
 */
package com.welnomex.example;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.websphere.csi.EJBKey;
import com.welnomex.ws6.WSRequestProcessor;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What WebSphere 6's classes and WebSphere MQ's do once the probe's byte-code instrumentation
 * is woven into them (not rebuilt): they call the ws6 probe's hooks around their work. Served as
 * the shop's servlet /checkout (example/ws6.properties), an order goes through the naming
 * service, the EJB container with a data source and JDBC inside the bean, WebSphere's JMS
 * handles, a resource adapter and WebSphere MQ, so its request gets a nested sub-request of each.
 */
public class WebSphere6Hooks extends HttpServlet {

    /**
     * The item query parameter (null if absent) is the only request data read, and it is echoed
     * back in the reply.
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String item = req.getParameter("item");
        // The connection proxy's getMetaData returns a second proxy whose getJMSProviderName and
        // toString both answer "WebSphere MQ".
        Connection jms = (Connection) RequestHooksHost.resource(Connection.class, "connection",
                RequestHooksHost.resource(ConnectionMetaData.class, "WebSphere MQ", null));
        // Every JMS hook below gets the connection under the key qtconnHdl, and receive gets this
        // map nested once more under qtSessionhdlMap.
        Map connMap = Collections.singletonMap("qtconnHdl", jms);

        WSRequestProcessor.beforeJndiLookupS("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup", "ejb/CartHome");
        WSRequestProcessor.afterJndiLookupS("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup");
        // preInvoke opens the EJB sub-request, and it stays open until afterEJBRequest, so every
        // hook between them falls inside it.
        WSRequestProcessor.beforeEJBRequest("com.ibm.ejs.container.EJSContainer", "preInvoke",
                new EJBMethodInfoImpl("com.acme.shop.CartBean", "buy"), new EJBKey("CartHome", item));
        // dsProps starts empty, so the dataSourceName read for the JDBC hook is non-null only if
        // beforeDatasource stored it there; otherwise null is passed.
        Properties dsProps = new Properties();
        WSRequestProcessor.beforeDatasource("com.ibm.ejs.j2c.ConnectionFactoryBuilderImpl", "create",
                new ResourceAdapterDD("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"), dsProps, "jdbc/ShopDS");
        WSRequestProcessor.beforeJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "executeUpdate",
                "UPDATE STOCK SET QTY = QTY - 1 WHERE ITEM = ?", dsProps.getProperty("dataSourceName"));
        WSRequestProcessor.afterJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "executeUpdate");
        WSRequestProcessor.beforeJndiLookupN("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup",
                RequestHooksHost.compositeName("jms/Orders"));
        WSRequestProcessor.afterJndiLookupN("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup");
        WSRequestProcessor.afterEJBRequest("com.ibm.ejs.container.EJSContainer", "postInvoke");

        Queue orders = (Queue) RequestHooksHost.resource(Queue.class, "ORDERS", null);
        // The sender and the browser pass the same ORDERS queue proxy, whose getQueueName and
        // toString answer ORDERS.
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSQueueSenderHandle", "send", orders, connMap);
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSQueueSenderHandle", "send");
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSQueueBrowserHandle", "getEnumeration", orders, connMap);
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSQueueBrowserHandle", "getEnumeration");
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSMessageConsumerHandle", "receive",
                Collections.singletonMap("qt", "REPLIES"), Collections.singletonMap("qtSessionhdlMap", connMap));
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSMessageConsumerHandle", "receive");
        // The topic proxy answers shop/orders to getTopicName and toString.
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSTopicPublisherHandle", "publish",
                (Topic) RequestHooksHost.resource(Topic.class, "shop/orders", null), connMap);
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSTopicPublisherHandle", "publish");

        WSRequestProcessor.beforeJcaExecute("com.ibm.connector2.cics.ECIInteraction", "execute", "CICS", "TS 3.1");
        WSRequestProcessor.afterJcaExecute("com.ibm.connector2.cics.ECIInteraction", "execute");

        Map qmgr = Collections.singletonMap("qmgr", "QM1");
        // Each MQ pair takes its own start just before its before call and hands it to its after
        // call, so a pair is timed only from its own start.
        long start = System.currentTimeMillis();
        // The two calls name the queue manager differently: MQCONN gets a map with key qmgr, while
        // MQCMIT gets the plain string QM1.
        WSRequestProcessor.beforeMQRequest(RequestHooksHost.MQ_QMGR, "MQCONN", qmgr);
        WSRequestProcessor.afterMQRequest(RequestHooksHost.MQ_QMGR, "MQCONN", start, qmgr);
        start = System.currentTimeMillis();
        WSRequestProcessor.beforeMQRequest(RequestHooksHost.MQ_QUEUE, "put", null, "ORDERS", "QM1");
        WSRequestProcessor.afterMQRequest(RequestHooksHost.MQ_QUEUE, "put", start, null, "ORDERS", "QM1");
        // The get differs from the put only by an extra MQGetMessageOptions argument whose options
        // field is set to 0x10.
        MQGetMessageOptions browse = new MQGetMessageOptions();
        browse.options = 0x10;
        start = System.currentTimeMillis();
        WSRequestProcessor.beforeMQRequest(RequestHooksHost.MQ_QUEUE, "get", null, browse, "ORDERS", "QM1");
        WSRequestProcessor.afterMQRequest(RequestHooksHost.MQ_QUEUE, "get", start, null, browse, "ORDERS", "QM1");
        start = System.currentTimeMillis();
        WSRequestProcessor.beforeMQRequest(RequestHooksHost.MQ_QMGR, "MQCMIT", "QM1");
        WSRequestProcessor.afterMQRequest(RequestHooksHost.MQ_QMGR, "MQCMIT", start, "QM1");

        // The reply is written only after every hook pair has returned, so an exception from any
        // hook ends the method before it.
        resp.setContentType("text/plain; charset=UTF-8");
        resp.getWriter().print("item " + item + " ordered");
    }
}
