/*
 * Serves a checkout servlet through a web application the ws6 service was started on. The servlet
 * calls the ws6 hooks as instrumented WebSphere and MQ classes would. The test checks how the
 * calls nest in the request record and that the MQ call is also summarized.
 */
package com.welnomex.ws6;

import static com.welnomex.ws5.ProbeServiceTest.serve;
import static org.junit.Assert.assertTrue;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.websphere.csi.EJBKey;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The ws6 hooks that instrumented WebSphere and MQ classes call become sub-requests of the request they serve. */
public class WSRequestProcessorTest {

    /** A servlet whose EJB runs a statement on a data source without a name of its own, then an MQ browse. */
    public static class Checkout extends HttpServlet {
        /**
         * The EJB call wraps the data source creation and the statement, so the SQL record nests
         * under the EJB; the MQ browse runs after the EJB has closed.
         */
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            WSRequestProcessor.beforeEJBRequest("com.ibm.ejs.container.EJSContainer", "preInvoke",
                    new EJBMethodInfoImpl("shop.CartBean", "buy"), new EJBKey("CartHome", "7"));
            Properties ds = new Properties();
            // The ws6 data source hook takes the name as a string. With the relational adapter and
            // no dataSourceName set, it writes jdbc/Shop into ds, which the statement hook reads
            // next.
            WSRequestProcessor.beforeDatasource("com.ibm.ejs.j2c.ConnectionFactoryBuilderImpl", "create",
                    new ResourceAdapterDD("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"), ds, "jdbc/Shop");
            WSRequestProcessor.beforeJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcStatement", "executeQuery", "SELECT 1",
                    ds.getProperty("dataSourceName"));
            WSRequestProcessor.afterJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcStatement", "executeQuery");
            WSRequestProcessor.afterEJBRequest("com.ibm.ejs.container.EJSContainer", "postInvoke");
            MQGetMessageOptions browse = new MQGetMessageOptions();
            // The record calls a get with these options a browse, as the expected log shows.
            browse.options = 32;
            // afterMQRequest receives this start time explicitly, along with the same options,
            // queue and queue manager.
            long start = System.currentTimeMillis();
            WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueue", "get", null, browse, "ORDERS", "QM1");
            WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueue", "get", start, null, browse, "ORDERS", "QM1");
        }
    }

    @Test
    public void nestsTheCallsOfARequestInItsRecord() throws Exception {
        WebApp app = new WebApp("shop", "/shop");
        app.addServlet("/checkout", new Checkout());
        Ws6Server.start(app);
        String log = serve("http://h:9080/shop/checkout");
        // In the output, the SR_MQ_DATA summary of one browse of QM1/ORDERS comes before the
        // request record. The SQL line is nested under the EJB, and the MQ line sits under the
        // request with its queue manager.
        assertTrue(log, log.matches("(?s).*SR_MQ_DATA: MQGET browse QM1/ORDERS, 1 calls.*"
                + "REQUEST HTTP /shop/checkout \\[[^\n]*\\] [0-9.]+ ms\n"
                + "    EJB shop.CartBean.buy \\[key=CartHome#7\\] [0-9.]+ ms\n"
                + "        SQL SELECT 1 \\[jdbc/Shop\\] [0-9.]+ ms\n"
                + "    MQ MQGET browse ORDERS \\[qmgr=QM1\\] [0-9.]+ ms\n"));
    }
}
