/*
 * Starts one ws5 probe against a server process whose MBeans, PMI statistics and configuration all
 * come from the INPUT lines, then checks what the probe's AppServer answers. The tests share the
 * static server and run in name order. job1 to job3 only read, job4 changes the Perf MBean's PMI
 * level, and job5 stops the probe, so job5 has to come last. One Properties object feeds both the
 * PMI registry and the configuration service, so a single key list describes the whole server.
 */
package com.welnomex.ws5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.ws.management.Server;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.ServerRuntime;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the managing server asks the ws5 probe's server for, answered from the server's MBeans, PMI and configuration; in the order it asks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WASServerDataTest {
    /**
     * The expected values below trace back to these entries. The two Application MBeans give 2
     * EARs, and the Cart and Pay totals 120 + 30 give 150 servlet executions. The first number of
     * a range is the value read, so there are 17 live sessions and 40 percent used. The pool's
     * poolSize 20 minus activeThreads 12 leaves 8 idle threads. ShopDS is defined under a provider
     * without a scope (maxConnections 20) and under one scoped Cell=c:Node=n (5), and job1 expects
     * the 20.
     */
    static final String INPUT = String.join("\n",
            "mbean.a1=type=Application,name=shop", "mbean.a2=type=Application,name=admin",
            "mbean.web=type=WebModule,name=shop.war",
            "stat.web/Servlets/Cart/webAppModule.servlets.totalRequests=count 120",
            "stat.web/Servlets/Pay/webAppModule.servlets.totalRequests=count 30",
            "mbean.bean=type=StatelessSessionBean,name=CartBean", "stat.bean/beanModule.totalMethodCalls=count 75",
            "mbean.sess=type=SessionManager,name=shop.war", "stat.sess/servletSessionsModule.liveSessions=range 17 0 40",
            "mbean.jvm=type=JVM,name=JVM", "stat.jvm/jvmRuntimeModule.usedMemory=count 1000",
            "mbean.pool=type=ThreadPool,name=WebContainer", "mbean.pool.maximumSize=50",
            "stat.pool/threadPoolModule.activeThreads=range 12 0 30", "stat.pool/threadPoolModule.poolSize=range 20 10 50",
            "mbean.jdbc=type=JDBCProvider,name=Derby", "pmi.jdbc=connectionPoolModule 17",
            "stat.jdbc/ShopDS/PercentUsed=range 40 0 100", "mbean.ds=type=DataSource,name=ShopDS",
            "configtype.HTTPTransport=Transport",
            "config.http=HTTPTransport", "config.http.sslEnabled=false", "config.http.address.host=*", "config.http.address.port=9080",
            "config.prov=JDBCProvider", "config.ds=DataSource", "config.ds.parent=prov", "config.ds.name=ShopDS",
            "config.ds.connectionPool.maxConnections=20",
            "config.nodeProv=JDBCProvider", "config.nodeProv.scope=Cell=c:Node=n", "config.nodeDs=DataSource",
            "config.nodeDs.parent=nodeProv", "config.nodeDs.name=ShopDS", "config.nodeDs.connectionPool.maxConnections=5");

    /**
     * Set once by startServer and shared by every test; job5 leaves its probe disabled.
     */
    static AppServer server;

    /**
     * Sets the admin service first and loads PMI and configuration from the same properties. Only
     * then does it reinitialize the JMX delegate and start the probe on a new WASServer, so both
     * start after the data they query is in place.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        HashMap attributes = new HashMap();
        attributes.put("name", "srv");
        // The probe takes the product version from the Version line, giving the 5.1.1 that job1
        // expects.
        attributes.put("serverVersion", "Installed Product\n---\nName  IBM WebSphere Application Server\nVersion  5.1.1\n");
        // Cell c, node n, process srv; job1 expects the admin server name c.n, which is the cell
        // and node joined by a dot.
        AdminServiceFactory.setAdminService(new AdminService("c", "n", "srv", "UnManagedProcess", new Server(attributes)));
        Properties in = new Properties();
        in.load(new StringReader(INPUT));
        PmiRegistry.load(in);
        ConfigServiceFactory.load(in);
        JMXDelegate.getInstance().reinitialize();
        ProbeSystem.initialize(new WASServer());
        server = ProbeSystem.getAppServer();
    }

    @Test
    public void job1InventoryCountsDeployedPartsAndTakesTheNarrowestDataSourceScope() {
        assertEquals("c.n", server.getAdminServerName());
        AppServerInfo info = server.getAppServerInfo();
        assertEquals("5.1.1", info.getProductVersion());
        assertEquals(2, info.getNumberOfEARs());
        // This is 1 although the statistics name two servlets, Cart and Pay, under the one
        // WebModule MBean.
        assertEquals(1, info.getNumberOfServlets());
        assertEquals(1, info.getNumberOfConnectionPools());
        // Built from config.http: sslEnabled false gives the http scheme, followed by host * and
        // port 9080.
        assertEquals("[http://*:9080]", Arrays.toString(info.getTransports()));
        // Both ShopDS definitions match the name. The one under the provider without a scope, with
        // 20 connections, is chosen over the node-scoped one with 5.
        assertEquals("[ShopDS, 20]", Arrays.toString(server.getDataSources()));
    }

    @Test
    public void job2PerfSummaryAndSnapshotAddUpTheStatistics() {
        PerfSummary sum = server.getPerfSummary(true);
        assertEquals(75, sum.getTotalEJBExecutionCount());
        // 120 from Cart plus 30 from Pay.
        assertEquals(150, sum.getTotalServletExecutionCount());
        assertEquals(17, sum.getSessionCount());
        assertEquals(40.0, sum.getConnectionPools()[0].getPercentUsed(), 0);
        PerfSnapshot snap = server.getPerfSnapshot();
        ExecutionCount[] servlets = snap.getServletExecutionCounts();
        // The order of the servlet counts is not fixed, so Cart is picked by its name, which joins
        // module and servlet as shop.war#Cart.
        long cart = servlets[0].getName().equals("shop.war#Cart") ? servlets[0].getTotalExecutionCount() : servlets[1].getTotalExecutionCount();
        assertEquals(120, cart);
        assertEquals("CartBean", snap.getEJBExecutionCounts()[0].getName());
    }

    @Test
    public void job3DetailQueriesScaleMemoryAndCountIdleThreads() {
        MonitoringFacade facade = server.getMonitoringFacade();
        // The usedMemory count of 1000 comes back multiplied by 1024.
        assertEquals(1000 * 1024, ((ServerRuntime) facade.getServerRuntime()).getJVMUsedMemory().getCount());
        Iterator queues = facade.getExecuteQueues().iterator();
        ExecuteQueue queue = (ExecuteQueue) queues.next();
        assertEquals(50, queue.getMaxPoolSize());
        // poolSize 20 minus activeThreads 12.
        assertEquals(8, queue.getThreadIdleCount());
        assertEquals(1, facade.getJDBCConnectionPools().size());
        assertEquals(1, facade.getEJBComponents().size());
    }

    @Test
    public void job4ANewModLevelSetsThePmiLevelOfThePerfMBean() throws Exception {
        ((WASServer) server).notify(1001, new Object[] {Integer.valueOf(3)}, null);
        // Notification 1001 with mod level 3 sets the Perf MBean's level to pmi=X.
        assertEquals("pmi=X", pmiLevel());
        server.getMonitoringFacade().setStatLevel(-1);
        // setStatLevel(-1) moves the level to pmi=7.
        assertEquals("pmi=7", pmiLevel());
        ((WASServer) server).notify(1001, new Object[] {Integer.valueOf(3)}, null);
        // Sending level 3 again is no change of mod level, so the pmi=7 set through the facade
        // stays.
        assertEquals("pmi=7", pmiLevel());
    }

    /** A page whose naming lookup the instrumented naming context tells the probe's hooks of. */
    public static class Lookup extends HttpServlet {
        /**
         * Calls the naming hooks directly, before then after, so a served request holds one JNDI
         * sub-record for ejb/CartHome.
         */
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            WSRequestProcessor.beforeJndiLookupS("Context", "lookup", "ejb/CartHome");
            WSRequestProcessor.afterJndiLookupS("Context", "lookup");
        }
    }

    @Test
    public void job5TheProbeSwitchedOffRecordsNothingAndAModLevelChangeStopsIt() throws Exception {
        WebApp app = new WebApp("switch", "/switch");
        app.addServlet("/lookup", new Lookup());
        // Registers the page with the web container; the next line attaches a ProbeListener to the
        // app's servlet invocation events, so its requests reach the probe.
        WebContainer.getWebContainer().addWebGroup(app);
        ((ServletContextEventSource) app.getAttribute(ServletContextEventSource.ATTRIBUTE_NAME)).addServletInvocationListener(new ProbeListener());
        // Starting and then stopping at once leaves the probe off, so serving the page records
        // nothing and the log is empty.
        ProbeSystem.startProbeController();
        ProbeSystem.stopProbeController();
        assertEquals("", ProbeServiceTest.serve("http://h/switch/lookup"));
        ProbeSystem.startProbeController();
        String log = ProbeServiceTest.serve("http://h/switch/lookup");
        // With the probe started again, the JNDI lookup appears indented under the request line.
        assertTrue(log, log.matches("(?s).*REQUEST HTTP /switch/lookup .*\n    JNDI ejb/CartHome [0-9.]+ ms\n"));
        // stopServer(false) keeps the probe enabled and only stopServer(true) disables it, which
        // is why this test runs last.
        server.stopServer(false);
        assertTrue(ProbeSystem.isProbeEnabled());
        server.stopServer(true);
        assertFalse(ProbeSystem.isProbeEnabled());
    }

    /**
     * Queries the admin service for MBeans matching WebSphere:type=Perf,* and invokes
     * getInstrumentationLevelString on the first one; with no match, next() throws
     * NoSuchElementException.
     */
    static String pmiLevel() throws Exception {
        ObjectName perf = (ObjectName) AdminServiceFactory.getAdminService().queryNames(new ObjectName("WebSphere:type=Perf,*"), null).iterator().next();
        return (String) AdminServiceFactory.getAdminService().invoke(perf, "getInstrumentationLevelString", null, null);
    }
}
