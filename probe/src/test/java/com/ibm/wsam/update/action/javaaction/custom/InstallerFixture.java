/*
 * Builds a throwaway installation on disk for each action test and drives an action bean through
 * install and uninstall against it. before() lays out the folders and copies in six .jacl scripts
 * and wsadmin.sh. The write, read, props and profile helpers then let a test seed files and
 * inspect what the action changed. install() returns a serialised copy of the bean, and that copy
 * is what uninstall() must be given.
 */
package com.ibm.wsam.update.action.javaaction.custom;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.rules.TemporaryFolder;

/**
 * The installer's part for the action tests (a JUnit rule): a product folder, the action's folder with the shipped
 * .jacl scripts, a WAS_HOME with the wsadmin stand-in and its profile; install, the bean kept
 * (serialised) as the installer keeps it, uninstall.
 */
public class InstallerFixture extends TemporaryFolder {
    public File product;
    public File actionDir;
    public File wasHome;
    public final Properties input = new Properties();

    /**
     * As a JUnit rule, this runs before each test. super.before() creates the temporary root, so
     * the newFolder calls must come after it.
     */
    protected void before() throws Throwable {
        super.before();
        product = newFolder("product");
        actionDir = newFolder("action");
        wasHome = newFolder("was");
        for (String jacl : new String[] {"jvmProperties", "setMsLogDir", "setDcBindIp", "setDcLogging", "setDcSoapConn", "changeOracleDriver"}) {
            // Resources are looked up beside this class. If one is missing, the stream is null and
            // the copy throws, which fails setup.
            try (InputStream in = getClass().getResourceAsStream(jacl + ".jacl")) {
                Files.copy(in, new File(actionDir, jacl + ".jacl").toPath());
            }
        }
        // With no lines, write() creates bin/ and an empty file. REPLACE_EXISTING is needed
        // because the copy then overwrites that file.
        File wsadmin = write(wasHome, "bin/wsadmin.sh");
        // This relative path resolves against the test's working directory.
        Files.copy(Paths.get("../stubs/was/bin/wsadmin.sh"), wsadmin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        wsadmin.setExecutable(true);
    }

    public File write(File dir, String path, String... lines) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        // Each argument becomes one line ending in a line separator. An existing file is
        // overwritten, and no arguments leave it empty.
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    public String read(File dir, String path) throws Exception {
        // The bytes are decoded with the platform's default charset.
        return new String(Files.readAllBytes(new File(dir, path).toPath()));
    }

    public Properties props(File dir, String path) throws Exception {
        Properties props = new Properties();
        try (FileReader in = new FileReader(new File(dir, path))) {
            props.load(in);
        }
        return props;
    }

    /** The stand-in WebSphere profile: one line per server, "node server {name value ...}". */
    public void profile(String... servers) throws Exception {
        write(wasHome, "profiles/default/customProperties.txt", servers);
    }

    public String profile() throws Exception {
        return read(wasHome, "profiles/default/customProperties.txt");
    }

    /** A data collector configured for a server (as the product's configuration records it). */
    public void configuredServer(String cell, String node, String server, String... more) throws Exception {
        // For example, ("c","n","s","A=1") writes WAS_HOME=<wasHome>,
        // APP_SERVER_NAMES=cells/c/nodes/n/servers/s and A=1 to
        // product/_uninst/configured/s/dcInputs.txt.
        String[] lines = new String[more.length + 2];
        lines[0] = "WAS_HOME=" + wasHome;
        lines[1] = "APP_SERVER_NAMES=cells/" + cell + "/nodes/" + node + "/servers/" + server;
        System.arraycopy(more, 0, lines, 2, more.length);
        write(product, "_uninst/configured/" + server + "/dcInputs.txt", lines);
    }

    ActionContext context() {
        return new ActionContext(new UpdateContext(product.getPath(), input,
                Collections.singletonMap("WAS_HOME", wasHome.getPath())), actionDir.getPath());
    }

    /** prepareInstall and install; returns the bean as the installer restores it for uninstall. */
    public ActionBean install(ActionBean bean) throws Exception {
        bean.setActionContext(context());
        bean.prepareInstall();
        bean.install();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        // The serialisation round trip means that only the bean's serialisable state carries over
        // from install to uninstall. A field that fails to serialise throws here.
        try (ObjectOutputStream out = new ObjectOutputStream(kept)) {
            out.writeObject(bean);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(kept.toByteArray()))) {
            bean = (ActionBean) in.readObject();
        }
        // The restored copy gets a fresh context built from the same folders and input, so
        // uninstall sees what install saw.
        bean.setActionContext(context());
        return bean;
    }

    public void uninstall(ActionBean bean) throws Exception {
        // The bean passed here should be the one install returned. prepareUninstall runs first,
        // then uninstall.
        bean.prepareUninstall();
        bean.uninstall();
    }
}
