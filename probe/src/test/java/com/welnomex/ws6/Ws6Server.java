/*
 * Assembles a WebSphere 6 process for the ws6 tests and starts the probe's custom service on it
 * the way the server would: initialize first, then a state change to running. Each call builds a
 * new Server and admin service, loads the given lines into PMI and configuration, and registers
 * the web application. The static fields keep the last server and service, so tests can shut it
 * down.
 */
package com.welnomex.ws6;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.ws.management.Server;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * A WebSphere 6 server process for the ws6 tests: its MBeans, PMI statistics and configuration
 * from input lines, the web application given, and the ws6 custom service started on it as
 * WebSphere starts it.
 */
class Ws6Server {
    static Server server;
    /**
     * Kept so that tests can shut the service down after start.
     */
    static CustomService service;

    /**
     * Input lines are joined with newlines and read as properties; with none given, the loaders
     * get an empty set.
     */
    static void start(WebApp app, String... input) throws Exception {
        // Loading the same library file again within one class loader does nothing, so repeated
        // starts in one JVM don't fail here.
        System.load(new File("../stubs/target/libwelnomexprobe.so").getAbsolutePath());
        HashMap attributes = new HashMap();
        attributes.put("name", "srv");
        attributes.put("serverVersion", "Installed Product\n---\nName  IBM WebSphere Application Server\nVersion  6.0.2.17\n");
        attributes.put("deployedObjects", new String[] {"WebSphere:type=WebModule,name=shop.war", "WebSphere:type=EJBModule,name=shop-ejb.jar"});
        server = new Server(attributes);
        AdminServiceFactory.setAdminService(new AdminService("c", "n", "srv", "UnManagedProcess", server));
        Properties in = new Properties();
        in.load(new StringReader(String.join("\n", input)));
        PmiRegistry.load(in);
        ConfigServiceFactory.load(in);
        WebContainer.getWebContainer().addWebGroup(app);
        // Loaded by name and built reflectively, the way the server builds a custom service.
        service = (CustomService) Class.forName("com.welnomex.ws6.ProbeService").getDeclaredConstructor().newInstance();
        service.initialize(new Properties());
        // The probe starts on this running-state notice, which comes after initialize.
        server.stateChanged("j2ee.state.running");
    }
}
