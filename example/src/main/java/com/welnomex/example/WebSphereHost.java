package com.welnomex.example;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.ws.management.Server;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.SRTServletResponse;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Servlet;

/**
 * WebSphere's part (not rebuilt), as an application server process does it: builds the server
 * an input file describes (argument 1: identity, JVM settings, web groups and their servlets and
 * JSP pages, the requests to serve), loads the probe's native library, creates the custom
 * service named by argument 2 and initializes it, tells that the server is running, serves the
 * requests through the web container, tells that it stops and shuts the custom service down.
 */
public class WebSphereHost {

    public static void main(String[] args) throws Exception {
        Properties in = new Properties();
        InputStream s = new FileInputStream(args.length > 0 ? args[0] : "example/ws5.properties");
        try {
            in.load(s);
        } finally {
            s.close();
        }
        String service = args.length > 1 ? args[1] : "com.welnomex.ws5.ProbeService";
        for (Iterator it = in.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.startsWith("jvm.")) {
                System.setProperty(key.substring(4), in.getProperty(key));
            }
        }
        System.load(new File(in.getProperty("native.library")).getAbsolutePath());

        String[] webGroups = in.getProperty("webgroups").split(",");
        Map attributes = new LinkedHashMap();
        attributes.put("name", in.getProperty("server"));
        attributes.put("serverVersion", in.getProperty("serverVersion"));
        attributes.put("deployedObjects", in.getProperty("deployedObjects") != null ? in.getProperty("deployedObjects").split("\\s+") : webGroups);
        Server server = new Server(attributes);
        AdminServiceFactory.setAdminService(new AdminService(in.getProperty("cell"), in.getProperty("node"),
                in.getProperty("server"), in.getProperty("processType"), server));
        ManagingServer.loadServerData(in);
        WebContainer container = WebContainer.getWebContainer();
        for (int i = 0; i < webGroups.length; i++) {
            container.addWebGroup(webApp(in, webGroups[i].trim()));
        }

        CustomService customService = (CustomService) Class.forName(service).getDeclaredConstructor().newInstance();
        customService.initialize(new Properties());
        server.stateChanged("j2ee.state.running");

        for (int i = 1; in.getProperty("request." + i) != null; i++) {
            serve(in.getProperty("request." + i));
        }
        if (System.getProperty("appserver.platform", "").indexOf("wps") != -1) {
            PortalHost.makePortalCalls(webGroups[0].trim());
        }

        if (in.getProperty("instrumentationLevel") != null) { // a server with PMI data: the managing server asks for it
            ManagingServer.ask(in, args);
        }
        server.stateChanged("j2ee.state.stopped");
        customService.shutdown();
    }

    /** Serves a request line of the input ("URL [user]") and prints the response. */
    static void serve(String line) throws Exception {
        String[] request = line.trim().split("\\s+");
        SRTServletResponse response = WebContainer.getWebContainer().service(request[0], request.length > 1 ? request[1] : null);
        System.out.println("served " + request[0] + " -> " + response.getStatus() + " " + response.getBody());
    }

    /** The web application of that web group: its servlets and JSP pages, by path. */
    static WebApp webApp(Properties in, String name) throws Exception {
        String prefix = "webgroup." + name + ".";
        WebApp webApp = new WebApp(name, in.getProperty(prefix + "contextRoot"));
        for (Iterator it = in.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.startsWith(prefix + "servlet.") || key.startsWith(prefix + "jsp.")) {
                Servlet servlet = (Servlet) Class.forName(in.getProperty(key)).getDeclaredConstructor().newInstance();
                String path = key.substring(key.indexOf('/'));
                if (key.startsWith(prefix + "jsp.")) {
                    webApp.addJspPage(path, servlet);
                } else {
                    webApp.addServlet(path, servlet);
                }
            }
        }
        return webApp;
    }
}
