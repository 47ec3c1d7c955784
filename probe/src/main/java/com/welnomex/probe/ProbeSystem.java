package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.Properties;

/**
 * The probe inside the application server: the server it monitors, its settings (the file
 * etc/datacollector.properties under the probe's home, the system property "am.home"), the MOD
 * level (1001 = L1, requests; 1002 = L2, requests and their nested calls; 1003 = L3; setting
 * "am.mod.level" = 1, 2 or 3), the CPU figures, and the start and stop of the probe controller.
 */
public class ProbeSystem {

    public static int mod_level = 1001;

    private static AppServer appServer = null;
    private static Properties properties = null;

    /**
     * Keeps the server, reads the settings, switches the request hooks on and initializes the server.
     * @return false if the server could not be initialized; the probe then does not start
     */
    public static boolean initialize(AppServer server) {
        appServer = server;
        properties = null;
        mod_level = 1000 + getIntegerProperty("am.mod.level", 1);
        ProbeController.setEnabled(true);
        try {
            ProbeUtils.isPortal_ = "WS,P".equalsIgnoreCase(server.getAppServerPlatform());
            server.initialize();
        } catch (Throwable t) {
            ProbeController.setEnabled(false);
            ProbeLogger.getInstance().writeLog(ProbeLogger.ERROR, "PROBE_INITIALIZE_FAILED", new Object[] {t});
            return false;
        }
        ProbeLogger.getInstance().writeLog(ProbeLogger.INFO, "PROBE_INITIALIZED",
                new Object[] {getAppServerName(), server.getAppServerPlatform()});
        return true;
    }

    public static AppServer getAppServer() {
        return appServer;
    }

    public static String getAppServerName() {
        return appServer == null ? "" : appServer.getAppServerName();
    }

    public static String getAdminServerName() {
        return appServer == null ? "" : appServer.getAdminServerName();
    }

    /** The probe's settings, read once from ${am.home}/etc/datacollector.properties (empty if none). */
    public static synchronized Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
            File file = new File(System.getProperty("am.home", "."), "etc" + File.separator + "datacollector.properties");
            if (file.isFile()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    ProbeLogger.getInstance().writeLog(ProbeLogger.WARN, "PROBE_SETTINGS_UNREADABLE", new Object[] {file, e});
                }
            }
        }
        return properties;
    }

    public static int getIntegerProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(getProperties().getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isProbeEnabled() {
        return ProbeUtils.probeEnabled;
    }

    public static boolean isProbe_ModLevel_L1() {
        return mod_level == 1001;
    }

    public static void startProbeController() {
        ProbeController.start();
    }

    public static void stopProbeController() {
        ProbeController.stop();
    }

    /** The MOD level changed: the probe stops recording until it is started again. */
    public static void stopNative() {
        ProbeController.stop();
    }

    /** CPU use of the whole machine, in percent. */
    public static double getPlatformCPU() {
        return percent(os().getCpuLoad());
    }

    /** CPU use of the server's JVM, in percent. */
    public static double getAppServerCPU() {
        return percent(os().getProcessCpuLoad());
    }

    private static com.sun.management.OperatingSystemMXBean os() {
        return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }

    private static double percent(double load) {
        return load < 0 ? 0 : load * 100;
    }
}
