package com.welnomex.command.monitoring;

import java.util.Set;

/**
 * The performance data an application server offers to the managing server.
 */
public interface MonitoringFacade {
	void setStatLevel(int level);
	ServerRuntime getServerRuntime();
	Set getConnectorConnections();
	Set getJDBCConnectionPools();
	JTARuntime getJTARuntime();
	ORBData getORBData();
	int getServletSessionCount();
	int getLiveServletSessionCount();
	long getExecuteQueueCount();
	long getEJBCount();
	long getWebAppCount();
	Set getExecuteQueues();
	Set getEJBComponents();
	Set getWebAppComponents();
}
