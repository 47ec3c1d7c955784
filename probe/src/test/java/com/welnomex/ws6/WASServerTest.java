/*
 * Two JUnit tests start the ws6 probe over a simulated server described by key=value strings, then
 * read it back through ProbeSystem's AppServer. The first checks performance totals, server info,
 * transports, data sources and a PMI level set through the monitoring facade. The second checks
 * per-bean method lists and a connector's creation count. Input entries sharing a key such as web,
 * ejb or jdbc describe one resource across its mbean, pmi, stat and config lines.
 */
package com.welnomex.ws6;

import static org.junit.Assert.assertEquals;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBComponent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.ObjectName;

import org.junit.Test;

/** What the managing server asks the ws6 probe's server for, answered from the server's MBeans, PMI and configuration. */
public class WASServerTest {
    /**
     * One application, shop, with web, EJB, session and JDBC parts plus the configuration objects
     * behind transports and data sources; config.channel.threadPool points at the pool entry by
     * its key after the @ sign. For range stats the assertions read the first number as the
     * current value: 17 sessions, 40 percent used, 8 pool connections.
     */
    static final String[] INPUT = {
        "mbean.web=type=WebModule,name=shop#shop.war", "pmi.web=webAppModule",
        "stat.web/webAppModule.servlets/Cart/RequestCount=count 120", "stat.web/webAppModule.servlets/Pay/RequestCount=count 30",
        "mbean.ejb=type=EJBModule,name=shop#shop-ejb.jar", "pmi.ejb=beanModule",
        "stat.ejb/ejb.stateless/CartBean/MethodCallCount=count 75",
        "mbean.sess=type=SessionManager,name=shop#shop.war", "stat.sess/LiveCount=range 17 0 40",
        "mbean.jdbc=type=JDBCProvider,name=Derby", "pmi.jdbc=connectionPoolModule", "stat.jdbc/ShopDS/PercentUsed=range 40 0 100", "stat.jdbc/ShopDS/PoolSize=range 8 0 20",
        "mbean.ds=type=DataSource,name=ShopDS",
        "configIdSeparator=|", "config.deploy=ApplicationDeployment", "config.deploy.binariesURL=/apps/shop.ear",
        "config.pool=ThreadPool", "config.pool.name=WebContainer",
        "config.channel=TCPInboundChannel", "config.channel.endPointName=WC_defaulthost", "config.channel.threadPool=@pool",
        "config.entry=ServerEntry", "config.entry.serverName=srv",
        "config.entry.specialEndpoints.1.endPointName=WC_defaulthost", "config.entry.specialEndpoints.1.endPoint.host=*",
        "config.entry.specialEndpoints.1.endPoint.port=9080",
        "config.prov=JDBCProvider", "config.ds=DataSource", "config.ds.parent=prov", "config.ds.name=ShopDS",
        "config.ds.connectionPool.maxConnections=20"};

    @Test
    public void answersFromTheServersDataFromTheFirstQueryOn() throws Exception {
        // Each test starts its own server from its own input before fetching the AppServer from
        // ProbeSystem.
        Ws6Server.start(new WebApp("shop", "/shop"), INPUT);
        AppServer server = ProbeSystem.getAppServer();
        // This is the first query after start, so the totals must already be filled in without an
        // earlier call.
        PerfSummary sum = server.getPerfSummary(true);
        assertEquals(1, sum.getConnectionPools().length);
        assertEquals(40.0, sum.getConnectionPools()[0].getPercentUsed(), 0);
        assertEquals(Arrays.asList(8, 20), Arrays.asList(sum.getConnectionPools()[0].getActiveConnectionsCount(),
                sum.getConnectionPools()[0].getMaxCapacity()));
        // 150 is the sum of the two servlet request counts, 120 for Cart and 30 for Pay.
        assertEquals(150, sum.getTotalServletExecutionCount());
        assertEquals(75, sum.getTotalEJBExecutionCount());
        assertEquals(17, sum.getSessionCount());

        AppServerInfo info = server.getAppServerInfo();
        assertEquals("6.0.2.17", info.getProductVersion());
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(info.getNumberOfEARs(), info.getNumberOfServlets(),
                info.getNumberOfEJBs(), info.getNumberOfConnectionPools()));
        // The channel's endPointName WC_defaulthost matches the server entry's special endpoint,
        // whose host * and port 9080 make up the expected address.
        assertEquals("[http://*:9080]", Arrays.toString(info.getTransports()));
        assertEquals("[ShopDS, 20]", Arrays.toString(server.getDataSources()));

        // The level is set through the facade and then read back from the Perf MBean. Taking the
        // first query result means the input must yield exactly one such MBean.
        server.getMonitoringFacade().setStatLevel(-1);
        ObjectName perf = (ObjectName) AdminServiceFactory.getAdminService().queryNames(new ObjectName("WebSphere:type=Perf,*"), null)
                .iterator().next();
        assertEquals("pmi=7", AdminServiceFactory.getAdminService().invoke(perf, "getInstrumentationLevelString", null, null));
    }

    @Test
    public void eachBeanHasItsOwnMethodsAndAConnectorCountsTheConnectionsItCreated() throws Exception {
        Ws6Server.start(new WebApp("shop", "/shop"), "mbean.ejb=type=EJBModule,name=shop#shop-ejb.jar", "pmi.ejb=beanModule",
                "stat.ejb/ejb.stateless/CartBean/beanModule.methods/add/MethodLevelCallCount=count 55",
                "stat.ejb/ejb.stateless/PriceBean/MethodCallCount=count 9",
                "mbean.eciCF=type=J2CConnectionFactory,name=eciCF", "pmi.eciCF=j2cModule",
                "stat.eciCF/ManagedConnectionCount=count 4", "stat.eciCF/CreateCount=count 11");
        MonitoringFacade facade = ProbeSystem.getAppServer().getMonitoringFacade();
        // A TreeMap sorts bean names, so the string compared below has a fixed order.
        Map methods = new TreeMap();
        for (Iterator it = facade.getEJBComponents().iterator(); it.hasNext();) {
            EJBComponent bean = (EJBComponent) it.next();
            methods.put(bean.getName(), Integer.valueOf(bean.getMethods().length));
        }
        // CartBean has a method-level stat for add, giving one method. PriceBean has only a
        // bean-level call count, giving none.
        assertEquals("{CartBean=1, PriceBean=0}", methods.toString());
        // 11 comes from CreateCount and not from ManagedConnectionCount, which is 4. Only one
        // connector is configured, so the first one returned is it.
        assertEquals(11, ((Connector) facade.getConnectorConnections().iterator().next()).getNumConnectionsCreated().getCount());
    }
}
