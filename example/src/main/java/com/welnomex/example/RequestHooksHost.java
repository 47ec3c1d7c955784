package com.welnomex.example;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.LocalJavaGateway;
import com.ibm.ctg.client.TcpJavaGateway;
import com.ibm.ctg.server.ServerECIRequest;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.websphere.csi.EJBKey;
import com.ibm.ws.orb.GlobalORBFactory;
import com.welnomex.bcm.bootstrap.WMQRuntimeBootstrap;
import com.welnomex.bcm.bootstrap.WMQRuntimeIntf;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.was.orbinterpretor.Interceptor;
import com.welnomex.ws5.CtgCallBack;
import com.welnomex.ws5.WSRequestProcessor;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.naming.CompositeName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * What the classes of WebSphere, WebSphere MQ, the CICS Transaction Gateway and the ORB do once
 * the probe's byte-code instrumentation is woven into them (the instrumentation is not rebuilt):
 * they call the probe's hooks around their work. Served as the shop's servlet /checkout
 * (example/ws5.properties), an order goes through each of them, so its request gets a nested
 * sub-request of each kind. At its start, as the server's other parts do, two interested parties
 * (other monitoring components) register with the probe controller, and the ORBs of this server
 * and of the server it calls get the probe's interceptor.
 */
public class RequestHooksHost extends HttpServlet {

    static final String MQ_QMGR = "com.ibm.mq.MQQueueManager";
    static final String MQ_QUEUE = "com.ibm.mq.MQQueue";
    static final String ECI = "com.ibm.ctg.client.ECIRequest";

    /** The ORB of the server that this one calls. */
    final ORB otherServer = new ORB();

    /**
     * The event masks are bit flags OR'ed together, so the first party is told of EJB, JDBC, JCA
     * and JNDI events and the second only of JMS and MQ events.
     */
    public void init() {
        ProbeController.addProbeInterestedParty(party("transactions"), ProbeController.EJB_EVENTS
                | ProbeController.JDBC_EVENTS | ProbeController.JCA_EVENTS | ProbeController.JNDI_EVENTS);
        ProbeController.addProbeInterestedParty(party("messaging"), ProbeController.JMS_EVENTS | ProbeController.MQ_EVENTS);
        GlobalORBFactory.globalORB().addInterceptor(new Interceptor());
        // The called server's ORB gets its own interceptor instance, separate from the one on this
        // server's global ORB.
        otherServer.addInterceptor(new Interceptor());
    }

    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String item = req.getParameter("item");
        // The connection answers getMetaData with the metadata proxy, whose getJMSProviderName
        // answers "WebSphere MQ"; every other resource here has null metadata.
        Connection jms = (Connection) resource(Connection.class, "connection",
                resource(ConnectionMetaData.class, "WebSphere MQ", null));
        // The same map, with the connection under "qtconnHdl", goes to every JMS hook below;
        // receive gets it nested once more under "qtSessionhdlMap".
        Map connMap = Collections.singletonMap("qtconnHdl", jms);

        // the naming service, the EJB container and, inside the bean, a data source, JDBC and JDO
        WSRequestProcessor.beforeJndiLookupS("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup", "ejb/CartHome");
        WSRequestProcessor.afterJndiLookupS("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup");
        // The EJB request opened here stays open until postInvoke further down, so the data
        // source, JDBC, JNDI and JDO calls in between nest inside it.
        WSRequestProcessor.beforeEJBRequest("com.ibm.ejs.container.EJSContainer", "preInvoke",
                new EJBMethodInfoImpl("com.acme.shop.CartBean", "buy"), new EJBKey("CartHome", item));
        // dsProps starts empty and only beforeDatasource can fill it; if the hook sets no
        // "dataSourceName", getProperty gives null and the data source and statement below carry a
        // null name.
        Properties dsProps = new Properties();
        WSRequestProcessor.beforeDatasource("com.ibm.ejs.j2c.ConnectionFactoryBuilderImpl", "create",
                new ResourceAdapterDD("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"), dsProps, new MBeanProps("jdbc/ShopDS"));
        DataSource ds = (DataSource) resource(DataSource.class, dsProps.getProperty("dataSourceName"), null);
        // getConnection is reported with the data source before it and with the resulting
        // connection after it.
        WSRequestProcessor.beforeDataSourceGetConnection("com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource", "getConnection", ds);
        WSRequestProcessor.afterDataSourceGetConnection("com.ibm.ws.rsadapter.jdbc.WSJdbcDataSource", "getConnection", ds,
                (java.sql.Connection) resource(java.sql.Connection.class, "connection", null));
        // No statement object is passed; the hook gets the SQL text and the data source name
        // instead.
        WSRequestProcessor.beforeJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "executeUpdate", null,
                "UPDATE STOCK SET QTY = QTY - 1 WHERE ITEM = ?", dsProps.getProperty("dataSourceName"));
        WSRequestProcessor.afterJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "executeUpdate");
        // This lookup passes a CompositeName, while the cart lookup above passes a String.
        WSRequestProcessor.beforeJndiLookupN("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup", compositeName("jdo/ShopPMF"));
        WSRequestProcessor.afterJndiLookupN("com.ibm.ws.naming.jndicos.CNContextImpl", "lookup");
        // The before and after hooks get identical query arguments, so any change must be made to
        // both.
        WSRequestProcessor.beforeJdoExecuteQuery("xcalia.lido.QueryImpl", "execute", "name", "price < 10", String.class, null, null);
        WSRequestProcessor.afterJdoExecuteQuery("xcalia.lido.QueryImpl", "execute", "name", "price < 10", String.class, null, null);
        WSRequestProcessor.beforeJdoCommitTransaction("xcalia.lido.TransactionImpl", "commit");
        WSRequestProcessor.afterJdoCommitTransaction("xcalia.lido.TransactionImpl", "commit");
        WSRequestProcessor.afterEJBRequest("com.ibm.ejs.container.EJSContainer", "postInvoke");

        // WebSphere's JMS handles
        Queue orders = (Queue) resource(Queue.class, "ORDERS", null);
        // Send and browse both use the same ORDERS queue proxy and connMap; only the handle
        // differs.
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSQueueSenderHandle", "send",
                resource(QueueSender.class, "sender", null), orders, connMap);
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSQueueSenderHandle", "send");
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSQueueBrowserHandle", "getEnumeration",
                resource(QueueBrowser.class, "browser", null), orders, connMap);
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSQueueBrowserHandle", "getEnumeration");

        // a resource adapter
        WSRequestProcessor.beforeJcaExecute("com.ibm.connector2.cics.ECIInteraction", "execute", "CICS", "TS 2.3");
        WSRequestProcessor.afterJcaExecute("com.ibm.connector2.cics.ECIInteraction", "execute");

        // WebSphere MQ and its JMS provider, through the runtime the probe registered at the start
        WMQRuntimeIntf mq = WMQRuntimeBootstrap.getWMQRuntimeBootstrap().getWMQRuntimeIntfImpl();
        // Each MQ call takes a fresh start time just before its before hook, so each after hook is
        // given the time its own call began.
        long start = System.currentTimeMillis();
        // The overloads differ by argument count: MQCONN passes the queue manager name alone,
        // while put and get add two nulls, then the options (get only), the queue and the queue
        // manager.
        mq.beforeMQRequest(MQ_QMGR, "MQCONN", "QM1");
        mq.afterMQRequest(MQ_QMGR, "MQCONN", start, "QM1");
        start = System.currentTimeMillis();
        mq.beforeMQRequest(MQ_QUEUE, "put", null, null, "ORDERS", "QM1");
        mq.afterMQRequest(MQ_QUEUE, "put", start, null, null, "ORDERS", "QM1");
        start = System.currentTimeMillis();
        // This put goes through the queue manager rather than a queue object, to the AUDIT queue.
        mq.beforeMQRequest(MQ_QMGR, "put", null, null, "AUDIT", "QM1");
        mq.afterMQRequest(MQ_QMGR, "put", start, null, null, "AUDIT", "QM1");
        MQGetMessageOptions browse = new MQGetMessageOptions();
        // Only the browsing get sets options; the plain get below keeps the defaults of a new
        // MQGetMessageOptions and otherwise passes the same arguments.
        browse.options = 0x10;
        start = System.currentTimeMillis();
        mq.beforeMQRequest(MQ_QUEUE, "get", null, null, browse, "ORDERS", "QM1");
        mq.afterMQRequest(MQ_QUEUE, "get", start, null, null, browse, "ORDERS", "QM1");
        MQGetMessageOptions get = new MQGetMessageOptions();
        start = System.currentTimeMillis();
        mq.beforeMQRequest(MQ_QUEUE, "get", null, null, get, "ORDERS", "QM1");
        mq.afterMQRequest(MQ_QUEUE, "get", start, null, null, get, "ORDERS", "QM1");
        start = System.currentTimeMillis();
        Map qmgr = Collections.singletonMap("qmgr", "QM1");
        // MQCMIT passes the queue manager inside a map under "qmgr", not as a bare name.
        mq.beforeMQRequest(MQ_QMGR, "MQCMIT", qmgr);
        mq.afterMQRequest(MQ_QMGR, "MQCMIT", start, qmgr);
        // These two JMS calls go through the MQ runtime rather than WSRequestProcessor, and no
        // start time is taken for them.
        mq.beforeJMSRequest("com.ibm.ejs.jms.JMSMessageConsumerHandle", "receive", resource(MessageConsumer.class, "consumer", null),
                Collections.singletonMap("qt", "REPLIES"), Collections.singletonMap("qtSessionhdlMap", connMap));
        mq.afterJMSRequest("com.ibm.ejs.jms.JMSMessageConsumerHandle", "receive");
        mq.beforeJMSRequest("com.ibm.ejs.jms.JMSTopicPublisherHandle", "publish", resource(TopicPublisher.class, "publisher", null),
                resource(Topic.class, "shop/orders", null), connMap);
        mq.afterJMSRequest("com.ibm.ejs.jms.JMSTopicPublisherHandle", "publish");

        resp.setContentType("text/plain; charset=UTF-8");
        // ctg runs twice, over TCP first and locally second, each through its own gateway hooks; a
        // missing item parameter prints as "null" and is sent as "ORDER null".
        resp.getWriter().print("item " + item + " ordered; CICS ECHO answered '" + ctg("ORDER " + item, false)
                + "', locally '" + ctg("ORDER " + item, true) + "'; balance " + balance());
    }

    /** The application asks an account object of the other server for its balance, through the ORB. */
    String balance() throws ServletException {
        try {
            // The result is cast inside the try, so a failed call or a non-String answer both
            // reach the client as a ServletException.
            return (String) GlobalORBFactory.globalORB().invoke("getBalance", otherServer, () -> "100.00");
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * The application calls the CICS program ECHO with that data in a 32-byte commarea, through
     * the gateway over TCP or through the local gateway, and gets back what the program answered.
     */
    String ctg(String data, boolean local) {
        // The data is encoded with the platform charset, then padded with zero bytes or cut to
        // exactly 32; for example, "ORDER 42" is 8 bytes followed by 24 zeros.
        byte[] commarea = Arrays.copyOf(data.getBytes(), 32);
        ECIRequest eci = new ECIRequest(1, "CICSA", "ECHO", commarea);
        if (local) {
            // the local gateway executes the request's twin and hands its reply and return code on
            CtgCallBack.beforeRealInstance("com.ibm.ctg.client.JavaGateway", "open", new LocalJavaGateway(), "localhost", 0);
            // The twin is built from the client request's own fields; the reply is copied back
            // into eci explicitly after execute.
            ServerECIRequest twin = new ServerECIRequest(eci.Call_Type, eci.Server, eci.Program, eci.Commarea);
            CtgCallBack.beforeExecuteECI("com.ibm.ctg.server.ServerECIRequest", "execute", twin);
            // The answer is written into the twin's commarea between the execute hooks, so
            // afterExecuteECI sees the reply; cics returns an array of the same length, so the
            // copy fits.
            System.arraycopy(cics(twin.Commarea), 0, twin.Commarea, 0, twin.Commarea.length);
            CtgCallBack.afterExecuteECI("com.ibm.ctg.server.ServerECIRequest", "execute", twin);
            // The local path reports getRc for the twin here and again for eci after the branch,
            // so it yields two getRc hooks where TCP yields one.
            CtgCallBack.afterGetRc(ECI, "getRc", twin);
            // eci takes the twin's array and length, so the string returned below is built from
            // the reply.
            eci.Commarea = twin.Commarea;
            eci.Commarea_Length = twin.Commarea_Length;
        } else {
            // The TCP gateway is opened on port 2006, the local one above on port 0.
            CtgCallBack.beforeRealInstance("com.ibm.ctg.client.JavaGateway", "open", new TcpJavaGateway(), "localhost", 2006);
            CtgCallBack.beforeWriteObject(ECI, "writeObject", eci);
            // The clone is taken right after the write hook, so the region answers the commarea as
            // that hook left it, and later changes to eci.Commarea do not reach it.
            byte[] sent = eci.Commarea.clone();
            CtgCallBack.afterWriteObject(ECI, "writeObject", eci);
            // the gateway reads the reply into the commarea it sent
            System.arraycopy(cics(sent), 0, eci.Commarea, 0, sent.length);
            CtgCallBack.afterReadObject(ECI, "readObject", eci);
        }
        CtgCallBack.afterGetRc(ECI, "getRc", eci);
        // Only Commarea_Length bytes are decoded, with the platform charset, and trim drops the
        // zero padding because zero is below a space.
        return new String(eci.Commarea, 0, eci.Commarea_Length).trim();
    }

    /**
     * The CICS region: the program ECHO answers with the data it is given; the region's agent of
     * the probe keeps the probe's token ("cYn" and 8 hex digits) in front of it.
     */
    static byte[] cics(byte[] commarea) {
        // The data is trimmed for printing so the zero padding does not show.
        System.out.println("CICS region: program ECHO called with '" + new String(commarea).trim() + "'");
        // A copy of the same length is returned, which both callers rely on when copying it back
        // over the 32-byte commarea.
        return commarea.clone();
    }

    /** An interested party: prints what it is told. */
    static IProbeInterestedParty party(final String name) {
        // Every hook call on the party falls through to the proxy's default case and is printed
        // under the party's name.
        return (IProbeInterestedParty) resource(IProbeInterestedParty.class, name, null);
    }

    /**
     * An object of that type named name: answers the names and the metadata the hooks ask for,
     * and prints any other call it gets.
     */
    static Object resource(Class type, final String name, final Object metaData) {
        // equals and hashCode go by identity, and toString answers the name, so printing a proxy
        // among another proxy's arguments shows its name instead of re-entering the default case.
        return Proxy.newProxyInstance(RequestHooksHost.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
            case "equals":
                return Boolean.valueOf(proxy == args[0]);
            case "hashCode":
                return Integer.valueOf(System.identityHashCode(proxy));
            case "toString":
            case "getQueueName":
            case "getTopicName":
            case "getJMSProviderName":
                return name;
            case "getMetaData":
                // This is the metadata given at creation, null for every resource except the JMS
                // connection.
                return metaData;
            default:
                System.out.println("  [" + name + "] " + method.getName() + (args == null ? "()" : Arrays.asList(args)));
                // Any other method answers null; a method with a primitive return type would then
                // fail with a NullPointerException when the proxy unboxes it.
                return null;
            }
        });
    }

    /**
     * The checked InvalidNameException is wrapped so a name can be built inline in a hook call; a
     * malformed name fails as IllegalArgumentException.
     */
    static CompositeName compositeName(String name) {
        try {
            return new CompositeName(name);
        } catch (javax.naming.InvalidNameException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
