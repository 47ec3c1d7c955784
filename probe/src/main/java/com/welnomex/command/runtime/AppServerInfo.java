package com.welnomex.command.runtime;

/**
 * The inventory of an application server: product, start folder, deployed parts and transports.
 */
public interface AppServerInfo {
	String getProductName();
	String getProductEdition();
	String getProductVersion();
	String getStartupDirectory();
	int getNumberOfEARs();
	int getNumberOfServlets();
	int getNumberOfEJBs();
	int getNumberOfConnectionPools();
	Transport[] getTransports();
}
