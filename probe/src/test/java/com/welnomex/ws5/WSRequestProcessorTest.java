/*
 * Calls the ws5 WSRequestProcessor hooks directly, in the order instrumented WebSphere classes
 * would, inside a request opened and closed through CommandAgent. The RecordedRun rule captures
 * the request record, and its indentation shows which calls ran inside which. Interested parties
 * registered with event masks record which hooks reach them. JMS objects are built as dynamic
 * proxies, so no JMS provider is needed.
 */
package com.welnomex.ws5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.MBeanProps;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.websphere.csi.EJBKey;
import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeControllerTest;
import com.welnomex.probe.RecordedRun;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.Queue;
import javax.jms.QueueSender;

import org.junit.Rule;
import org.junit.Test;

/** The hooks that instrumented WebSphere classes call inside a request. */
public class WSRequestProcessorTest {
    /**
     * Gives each test the recorded output, read through run.log().
     */
    @Rule
    public RecordedRun run = new RecordedRun();

    /** A JMS object whose String getters answer that name and whose metadata is the one given. */
    static Object jms(Class type, final String name, final Object metaData) {
        // The handler checks for getMetaData first. Any other method returning String answers the
        // name, and every other method returns null.
        return Proxy.newProxyInstance(WSRequestProcessorTest.class.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> method.getName().equals("getMetaData") ? metaData
                        : method.getReturnType() == String.class ? name : null);
    }

    static Connection connection(String provider) {
        // Nests a metadata proxy whose String getters all answer the provider name, which the JMS
        // line then shows in brackets as [WebSphere MQ].
        return (Connection) jms(Connection.class, "connection", jms(ConnectionMetaData.class, provider, null));
    }

    @Test
    public void eachCallIsASubRequestOfTheRequestAndOnlyThePartiesOfItsEventsAreTold() {
        List calls = new ArrayList();
        // tx asks for EJB and JDBC events through the OR-ed mask, and msg asks for JMS only. Each
        // party's calls go into the shared list as party.hook.
        ProbeController.addProbeInterestedParty(ProbeControllerTest.party("tx", calls, false),
                ProbeController.EJB_EVENTS | ProbeController.JDBC_EVENTS);
        ProbeController.addProbeInterestedParty(ProbeControllerTest.party("msg", calls, false), ProbeController.JMS_EVENTS);

        // Opens the top-level HTTP record that every later hook nests under, until
        // finishHttpRequest closes it with the servlet name CartServlet.
        CommandAgent.startHttpRequest("/cart", "/cart", "http://h/cart", null, null, null);
        WSRequestProcessor.beforeEJBRequest("EJSContainer", "preInvoke", new EJBMethodInfoImpl("CartBean", "buy"), new EJBKey("CartHome", "7"));
        Properties props = new Properties();
        // The adapter class name carries a trailing space and still counts as the relational
        // adapter. The hook writes jdbc/Shop into props, and the statement hook reads it from
        // there next.
        WSRequestProcessor.beforeDatasource("Builder", "create",
                new ResourceAdapterDD("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl "), props, new MBeanProps("jdbc/Shop"));
        WSRequestProcessor.beforeJdbcStatement("Stmt", "execute", null, "select 1", props.getProperty("dataSourceName"));
        WSRequestProcessor.afterJdbcStatement("Stmt", "execute");
        WSRequestProcessor.afterEJBRequest("EJSContainer", "postInvoke");
        // The sender handle finds its connection in the map under qtconnHdl. The queue proxy's
        // name ORDERS and the connection metadata's provider name both end up in the JMS line.
        WSRequestProcessor.beforeJMSRequest("com.ibm.ejs.jms.JMSQueueSenderHandle", "send", jms(QueueSender.class, "s", null),
                (Queue) jms(Queue.class, "ORDERS", null), Collections.singletonMap("qtconnHdl", connection("WebSphere MQ")));
        WSRequestProcessor.afterJMSRequest("com.ibm.ejs.jms.JMSQueueSenderHandle", "send");
        WSRequestProcessor.beforeJcaExecute("Interaction", "execute", "CICS", "TS 2.3");
        WSRequestProcessor.afterJcaExecute("Interaction", "execute");
        WSRequestProcessor.beforeJndiLookupS("Context", "lookup", "ejb/CartHome");
        WSRequestProcessor.afterJndiLookupS("Context", "lookup");
        CommandAgent.finishHttpRequest("request", "CartServlet", null);

        // The SQL line sits one level deeper than the EJB line because the statement ran between
        // the EJB's before and after hooks. The JMS, JCA and JNDI calls come after the EJB closed,
        // so they sit directly under the request.
        assertTrue(run.log(), run.log().matches("(?s).*REQUEST HTTP /cart \\[servlet=CartServlet[^]]*\\] [0-9.]+ ms\n"
                + "    EJB CartBean.buy \\[key=CartHome#7\\] [0-9.]+ ms\n"
                + "        SQL select 1 \\[jdbc/Shop\\] [0-9.]+ ms\n"
                + "    JMS send ORDERS \\[WebSphere MQ\\] [0-9.]+ ms\n"
                + "    JCA CICS TS 2.3 [0-9.]+ ms\n"
                + "    JNDI ejb/CartHome [0-9.]+ ms\n"));
        // No party asked for JCA or JNDI events, and none of their hooks appear here. The JMS hook
        // names carry the method, as in beforeJMSRequestSend.
        assertEquals("[tx.beforeEJBRequest, tx.beforeJdbcStatement, tx.afterJdbcStatement, tx.afterEJBRequest,"
                + " msg.beforeJMSRequestSend, msg.afterJMSRequestSend]", calls.toString());
    }

    @Test
    public void aDataSourceNameGivenOrOfAnotherAdapterIsLeftAlone() {
        Properties named = new Properties();
        named.setProperty("dataSourceName", "jdbc/Given");
        // A dataSourceName that is already set is kept.
        WSRequestProcessor.beforeDatasource("Builder", "create",
                new ResourceAdapterDD("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"), named, new MBeanProps("jdbc/Shop"));
        Properties other = new Properties();
        // An adapter class other than the relational one gets no name at all.
        WSRequestProcessor.beforeDatasource("Builder", "create", new ResourceAdapterDD("com.acme.McfImpl"), other, new MBeanProps("jdbc/Shop"));
        assertEquals("jdbc/Given", named.getProperty("dataSourceName"));
        assertEquals(null, other.getProperty("dataSourceName"));
    }
}
