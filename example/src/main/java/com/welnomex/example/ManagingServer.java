/*
 * Loads the server's PMI statistics and configuration from the input properties as the server
 * starts. Later, once the requests have been served, it asks the probe's AppServer in a fixed
 * order: inventory, performance summary and snapshot, monitoring facade details, PMI level
 * changes, then probe on/off switching, and prints each answer through say. The switching step
 * serves the input's first request again through WebSphereHost.serve and captures System.out to
 * see whether the probe logged it. details reuses one list for every group and relies on sorted to
 * empty it after each printout. Last, it runs the main of each class named from args[2] on.
 */
package com.welnomex.example;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.ws5.WASServer;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JDBCConnectionPool;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * Two parts of the run that are not the probe's (neither rebuilt): the server data that a
 * WebSphere process has besides its identity (its MBeans, their PMI statistics, its
 * configuration), put in place from the input file as the server starts; and the managing
 * server, which asks the probe's AppServer for the inventory and the performance data, sets the
 * PMI level and switches the probe, and is shown each answer. The classes named after the custom
 * service on WebSphereHost's command line then run their main on the same server.
 */
public class ManagingServer {

    /** WebSphere's part at its start: the MBeans, PMI statistics and configuration of the input. */
    public static void loadServerData(Properties in) throws Exception {
        // WebSphereHost.main calls this right after installing the AdminService and before adding
        // web groups or initializing the custom service, so this data is in place before the probe
        // starts.
        PmiRegistry.load(in);
        ConfigServiceFactory.load(in);
    }

    /** The managing server's questions to the running probe; then the mains named in args[2..]. */
    public static void ask(Properties in, String[] args) throws Exception {
        // WebSphereHost.main calls this only when the input has instrumentationLevel, after all
        // request lines are served and while the server is still in the running state. The args
        // are WebSphereHost's own: args[0] is the input file and args[1] the service class, so the
        // extra mains start at index 2.
        AppServer server = ProbeSystem.getAppServer();
        inventory(server, args.length > 0 ? args[0] : "example/ws5.properties");
        performance(server);
        details(server.getMonitoringFacade());
        pmiLevel(server);
        // probeSwitch ends with stopServer(true), so it comes last among the probe queries, and
        // the mains that follow run after that call.
        probeSwitch(server, in.getProperty("request.1"));
        for (int i = 2; i < args.length; i++) {
            say("running " + args[i] + ".main");
            // Each named class needs a public static main(String[]); the cast to Object passes the
            // empty array as the one argument instead of spreading it as the varargs array.
            Class.forName(args[i]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
    }

    static void inventory(AppServer server, String input) {
        say("server " + server.getAppServerName() + " of " + server.getAdminServerName() + " (admin port "
                + server.getAdminServerPort() + "), platform " + server.getAppServerPlatform() + ", cluster "
                + server.getClusterName() + ", applications installed in " + server.getAppInstallRoot());
        AppServerInfo info = server.getAppServerInfo();
        say(info.getProductName() + " (edition '" + info.getProductEdition() + "') " + info.getProductVersion() + ", started in "
                + info.getStartupDirectory());
        say(info.getNumberOfEARs() + " EARs, " + info.getNumberOfServlets() + " web modules, " + info.getNumberOfEJBs()
                + " EJB modules, " + info.getNumberOfConnectionPools() + " connection pools, transports "
                + Arrays.toString(info.getTransports()));
        say("data sources (name, max connections) " + Arrays.toString(server.getDataSources()));
        say("applications " + server.getRootBinaries(1));
        // The probe's etc folder under am.home and the input file are joined by '|' into one
        // request string.
        RemoteFile files = server.getRemoteFile(System.getProperty("am.home") + "/etc|" + input, 1);
        RemoteFile[] list = files.getFiles();
        say("files " + Arrays.toString(list));
        // list[1] is the second entry returned, so at least two are needed; its MD5 comes from a
        // second getRemoteFile call on that entry.
        say("MD5 of " + list[1].getName() + " " + server.getRemoteFile(list[1], 0, true).getMD5());
    }

    /**
     * getPerfSummary(true) gives the totals and then one line per connection pool; the snapshot
     * line follows with sorted per-servlet and per-EJB counts.
     */
    static void performance(AppServer server) {
        PerfSummary sum = server.getPerfSummary(true);
        say("perf summary: " + sum.getTotalEJBExecutionCount() + " EJB calls, " + sum.getTotalServletExecutionCount()
                + " servlet requests, " + sum.getSessionCount() + " live sessions, memory " + sum.getFreeMemory() + " free of "
                + sum.getTotalMemory() + ", CPU " + sum.getCPUUtilization() + " % (server " + sum.getJVMCPUTime() + " %), paging "
                + sum.getPagingRate() + "/s");
        ConnectionPoolInfo[] pools = sum.getConnectionPools();
        for (int i = 0; i < pools.length; i++) {
            say("  pool: " + pools[i].getActiveConnectionsCount() + " connections, " + pools[i].getPercentUsed() + " % used, "
                    + pools[i].getWaitersCount() + " waiting " + pools[i].getAverageWaitTime() + " ms on average, "
                    + pools[i].getFailuresCount() + " failures");
        }
        PerfSnapshot snap = server.getPerfSnapshot();
        // The JTA runtime comes back untyped and is cast to the ws50 class; count prints '-' when
        // the committed statistic is null.
        say("perf snapshot: servlets " + counts(snap.getServletExecutionCounts()) + ", EJBs " + counts(snap.getEJBExecutionCounts())
                + ", " + snap.getExecuteQueues().size() + " thread pools, transactions committed "
                + count(((JTARuntime) snap.getJTARuntime()).getGlobalTransCommitted()));
    }

    static void details(MonitoringFacade facade) {
        ServerRuntime rt = (ServerRuntime) facade.getServerRuntime();
        say("JVM: " + count(rt.getJVMUsedMemory()) + " of " + rt.getJVMTotalMemory().getCurrent() + " bytes used, up "
                + count(rt.getJVMUpTime()) + " s; system CPU " + count(rt.getSystemCPUUtilization()) + " %, "
                + count(rt.getSystemFreeMemory()) + " bytes free");
        // One list serves every group below. Each sorted call prints it and clears it, so a group
        // never shows the previous group's lines. A new say without sorted would carry its lines
        // into the next group.
        List lines = new ArrayList();
        for (Iterator it = facade.getJDBCConnectionPools().iterator(); it.hasNext();) {
            JDBCConnectionPool p = (JDBCConnectionPool) it.next();
            // Prints the current pool size against its high-water mark, e.g. 'X size 3 of 10'.
            lines.add(p.getName() + " size " + p.getPoolSize().getCurrent() + " of " + p.getPoolSize().getHighWaterMark());
        }
        say("JDBC pools " + sorted(lines));
        for (Iterator it = facade.getConnectorConnections().iterator(); it.hasNext();) {
            Connector c = (Connector) it.next();
            lines.add(c.getName() + " size " + c.getPoolSize().getCurrent() + ", " + count(c.getNumConnectionsCreated()) + " created");
        }
        say("connectors " + sorted(lines));
        JTARuntime jta = (JTARuntime) facade.getJTARuntime();
        say("transactions: " + count(jta.getGlobalTransBegun()) + " begun, " + count(jta.getGlobalTransCommitted()) + " committed, "
                + count(jta.getGlobalTransRolledBack()) + " rolled back");
        ORBData orb = (ORBData) facade.getORBData();
        ORBInterceptor[] interceptors = orb.getORBInterceptors();
        for (int i = 0; i < interceptors.length; i++) {
            lines.add(interceptors[i].getName() + " " + interceptors[i].getProcessingTime().getMean() + " ms");
        }
        say("ORB: " + count(orb.getTotalRequests()) + " requests, interceptors " + sorted(lines));
        say("sessions: " + facade.getServletSessionCount() + " session managers, " + facade.getLiveServletSessionCount() + " live");
        for (Iterator it = facade.getExecuteQueues().iterator(); it.hasNext();) {
            ExecuteQueue q = (ExecuteQueue) it.next();
            lines.add(q.getName() + " max " + q.getMaxPoolSize() + ", " + q.getActiveThreads().getCurrent() + " active, "
                    + q.getThreadIdleCount() + " idle");
        }
        say(facade.getExecuteQueueCount() + " thread pools " + sorted(lines));
        for (Iterator it = facade.getEJBComponents().iterator(); it.hasNext();) {
            EJBComponent ejb = (EJBComponent) it.next();
            String methods = "";
            EJBMethod[] m = ejb.getMethods();
            for (int i = 0; i < m.length; i++) {
                // Builds one ' name=count' piece per method; for example, two methods give '
                // find=4 save=-' when save has no invocation statistic.
                methods += " " + m[i].getName() + "=" + count(m[i].getInvocations());
            }
            lines.add(ejb.getName() + " (type " + ejb.getType() + ") " + count(ejb.getTotalMethodCalls()) + " calls" + methods);
        }
        say(facade.getEJBCount() + " EJB modules: " + sorted(lines));
        for (Iterator it = facade.getWebAppComponents().iterator(); it.hasNext();) {
            WebAppComponent web = (WebAppComponent) it.next();
            for (Iterator s = web.getServlets().iterator(); s.hasNext();) {
                // Each servlet of a web module is also a WebAppComponent and is listed as
                // 'module#servlet' with its request and error counts.
                WebAppComponent servlet = (WebAppComponent) s.next();
                lines.add(web.getName() + "#" + servlet.getName() + " " + count(servlet.getTotalRequests()) + " requests, "
                        + count(servlet.getNumErrors()) + " errors");
            }
        }
        say(facade.getWebAppCount() + " web modules: " + sorted(lines));
    }

    static void pmiLevel(AppServer server) throws Exception {
        // The level is read first so that the two changes below can be compared with it; notify
        // exists only on the ws5 probe's WASServer, and other AppServer types go straight to the
        // stat level.
        say("PMI level " + pmiLevel());
        if (server instanceof WASServer) { // the ws5 probe's: a new MOD level
            ((WASServer) server).notify(1001, new Object[] {Integer.valueOf(2)}, null);
            say("MOD level 2 -> PMI level " + pmiLevel());
        }
        // Each change is followed by a fresh read of the Perf MBean's level string, so the
        // printout shows its effect.
        server.getMonitoringFacade().setStatLevel(-1);
        say("stat level -1 -> PMI level " + pmiLevel());
    }

    static String pmiLevel() throws Exception {
        // Takes the first MBean that matches the Perf pattern; if none is registered, next()
        // throws NoSuchElementException.
        Iterator perf = AdminServiceFactory.getAdminService().queryNames(new ObjectName("WebSphere:type=Perf,*"), null).iterator();
        return (String) AdminServiceFactory.getAdminService().invoke((ObjectName) perf.next(), "getInstrumentationLevelString", null, null);
    }

    static void probeSwitch(AppServer server, String request) throws Exception {
        // recorded serves the request again each time, so it runs three times: with the probe
        // controller stopped, started again, and after stopServer(true). The last line also
        // reports isProbeEnabled at that point.
        ProbeSystem.stopProbeController();
        say("probe switched off: " + recorded(request));
        ProbeSystem.startProbeController();
        say("probe switched on: " + recorded(request));
        server.stopServer(true);
        say("MOD level changed: probe " + (ProbeSystem.isProbeEnabled() ? "running" : "stopped") + ": " + recorded(request));
    }

    /** Serves the request line of the input; says whether the probe wrote a record of it. */
    static String recorded(String request) throws Exception {
        // System.out is swapped for a buffer so the probe's output during serve can be searched.
        // Autoflush pushes each println into the buffer, and the finally puts the real stream back
        // even when serve throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            WebSphereHost.serve(request);
        } finally {
            System.setOut(out);
        }
        // The captured output is replayed to the real stream so it still appears in the run's
        // output.
        System.out.print(log);
        // Any captured text containing ' REQUEST ' counts as a record of the request.
        return log.toString().indexOf(" REQUEST ") >= 0 ? "the request was recorded" : "no record of the request";
    }

    private static String count(CynCountStat stat) {
        // A missing statistic prints as '-' instead of failing on null.
        return stat == null ? "-" : String.valueOf(stat.getCount());
    }

    private static String counts(ExecutionCount[] counts) {
        List lines = new ArrayList();
        // A null array adds no lines, so the result is '[]'.
        for (int i = 0; counts != null && i < counts.length; i++) {
            lines.add(counts[i].getName() + "=" + counts[i].getTotalExecutionCount());
        }
        return sorted(lines);
    }

    /** The lines sorted, and the list emptied for the next ones. */
    private static String sorted(Collection lines) {
        // Sorts a copy, then empties the caller's list. For example, ['b=2', 'a=1'] returns '[a=1,
        // b=2]' and leaves lines empty. Elements must be mutually comparable, and every caller
        // adds Strings.
        List copy = new ArrayList(lines);
        java.util.Collections.sort(copy);
        lines.clear();
        return copy.toString();
    }

    private static void say(String line) {
        System.out.println("managing server: " + line);
    }
}
