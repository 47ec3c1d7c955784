package com.welnomex.command.monitoring;

import java.util.ArrayList;
import java.util.Set;

/**
 * The performance data an application server offers to the managing server.
 */
public interface MonitoringFacade {
	void setStatLevel(int level);
	ClusterRuntime getClusterRuntime();
	JMSRuntime getJMSRuntime();
	ServerRuntime getServerRuntime();
	Set getConnectorConnectionPools();
	Set getConnectorConnections();
	Set getJDBCConnectionPools();
	JTARuntime getJTARuntime();
	Set getJTARuntimes();
	ORBData getORBData();
	Set getServletSessions();
	int getServletSessionCount();
	int getLiveServletSessionCount();
	long getExecuteQueueCount();
	long getEJBCount();
	long getWebAppCount();
	Set getExecuteQueues();
	Set getApplications();
	Set getEJBComponents();
	Set getWebAppComponents();
	PerfSummary getPerfSummary(boolean populateActivity);
	PerfSnapshot getPerfSnapShot();
	String getThreadDump();
	ArrayList getStackTrace(String groupName, String threadName);
}
