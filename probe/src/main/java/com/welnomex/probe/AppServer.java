package com.welnomex.probe;

import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.RemoteFile;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * The application server the probe runs in, as the probe and the managing server see it: its
 * identity, inventory, files and performance data, and the switches the managing server sets.
 * {@link ProbeSystem#initialize(AppServer)} keeps it and calls {@link #initialize()}.
 */
public interface AppServer {

    void initialize();

    /** "WS", "WS,P" for a portal server, or the platform named by the server's settings. */
    String getAppServerPlatform();

    String getAppServerName();

    String getAdminServerName();

    int getAdminServerPort();

    String getClusterName();

    String getAppInstallRoot();

    /** The user of that request as the server knows it, or null. */
    String getUserId(HttpServletRequest req);

    AppServerInfo getAppServerInfo();

    Object[] getDataSources();

    ArrayList getRootBinaries(int depth);

    RemoteFile getRemoteFile(String filename, int depth);

    RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5);

    PerfSummary getPerfSummary(boolean populate);

    PerfSnapshot getPerfSnapshot();

    MonitoringFacade getMonitoringFacade();

    void setProbeEnabled(boolean flag);

    /** @param levelChange true when the MOD level changed, false for a stop command */
    void stopServer(boolean levelChange);
}
