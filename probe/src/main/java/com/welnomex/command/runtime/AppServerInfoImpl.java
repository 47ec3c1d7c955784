/*
 * Holds an application server's inventory: each AppServerInfo getter returns whatever its setter
 * last stored, or null or 0 if that setter was never called.
 */
package com.welnomex.command.runtime;

/**
 * The inventory of an application server, filled by the server's setters.
 */
public class AppServerInfoImpl implements AppServerInfo {
	private String productName_;
	private String productEdition_;
	private String productVersion_;
	private String startupDirectory_;
	private int numberOfEARs_;
	private int numberOfServlets_;
	private int numberOfEJBs_;
	private int numberOfConnectionPools_;
	/**
	 * Null until setTransports runs, so callers of getTransports must allow for a missing array.
	 */
	private Transport[] transports_;

	public String getProductName() {
		return productName_;
	}

	public void setProductName(String productName) {
		productName_ = productName;
	}

	public String getProductEdition() {
		return productEdition_;
	}

	public void setProductEdition(String productEdition) {
		productEdition_ = productEdition;
	}

	public String getProductVersion() {
		return productVersion_;
	}

	public void setProductVersion(String productVersion) {
		productVersion_ = productVersion;
	}

	public String getStartupDirectory() {
		return startupDirectory_;
	}

	public void setStartupDirectory(String startupDirectory) {
		startupDirectory_ = startupDirectory;
	}

	public int getNumberOfEARs() {
		return numberOfEARs_;
	}

	/**
	 * No check is made: a negative or stale count is stored and reported exactly as given.
	 */
	public void setNumberOfEARs(int numberOfEARs) {
		numberOfEARs_ = numberOfEARs;
	}

	public int getNumberOfServlets() {
		return numberOfServlets_;
	}

	public void setNumberOfServlets(int numberOfServlets) {
		numberOfServlets_ = numberOfServlets;
	}

	public int getNumberOfEJBs() {
		return numberOfEJBs_;
	}

	public void setNumberOfEJBs(int numberOfEJBs) {
		numberOfEJBs_ = numberOfEJBs;
	}

	public int getNumberOfConnectionPools() {
		return numberOfConnectionPools_;
	}

	public void setNumberOfConnectionPools(int numberOfConnectionPools) {
		numberOfConnectionPools_ = numberOfConnectionPools;
	}

	public Transport[] getTransports() {
		return transports_;
	}

	/**
	 * Stores the caller's array itself, so later changes to its elements show through
	 * getTransports.
	 */
	public void setTransports(Transport[] transports) {
		transports_ = transports;
	}
}
