package com.welnomex.was;

/**
 * This is merely a holding place for all the constants used in the context of invoking JMX interfaces on WAS.
 */
public interface JMXIdentifiers {
	public static final String COPYRIGHT =
	"Licensed Materials - Property of Acme\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)13 1.1 ppe.probe/src/java/com/welnomex/was/JMXIdentifiers.java, am_ppe.probe, itcam6, 12032007140000 7/9/07 12:26:55\n\n";
	
	public static final String APP_MANAGEMENT = "AppManagement";
	
	
	/**
	 * Query criterion for fetching the ObjectName of
	 * all installed applications
	 */
	public static final String APPLICATION = "Application";

	public static final String APP_MGR = "ApplicationManager";
	
	public static final String APP_DEPLOYMENT = "ApplicationDeployment";
	
	public static final String CELL = "Cell";
	
	public static final String CLUSTER = "Cluster";
	
	public static final String CLUSTER_MGR = "ClusterMgr";

	/**
	 * Query criterion for fetching the ObjectName of
	 * type DataSource
	 */
	public static final String DATASOURCE = "DataSource";
	
	public static final String DEPLOYED_OBJ = "DeployedObject";

	public static final String DEPLOYED_MGR = "DeployedManager";

	public static final String DEPLOYMENT = "Deployment";
		
	/**
	 * Query criterion for fetching the ObjectName of
	 * type EJB
	 */
	public static final String EJB = "EJB";

	/**
	 * Query criterion for fetching the ObjectName of
	 * type JDBCProvider
	 */
	public static final String JDBC_PROVIDER = "JDBCProvider";
	
	/**
	 * Query criterion for fetching the ObjectName of
	 * type JMSDestination
	 */
	public static final String JMS_DESTINATION = "JMSDestination";

	public static final String JMS_SERVER = "JMSServer";
	
	/**
	 * Query criterion for fetching the ObjectName of
	 * type JMXConnector
	 */
	public static final String JMX_CONNECTOR = "JMXConnector";

	/**
	 * Query criterion for fetching the ObjectName of
	 * type JVM
	 */
	public static final String JVM = "JVM";

	public static final String NAME_SERVER = "NameServer";
	
	/**
	 * Query criterion for fetching the ObjectName of
	 * type Node
	 */
	public static final String NODE = "Node";

	/**
	 * Query criterion for fetching the ObjectName of
	 * type NodeAgent
	 */
	public static final String NODE_AGENT = "NodeAgent";

	public static final String SEC_ADMIN = "SecurityAdmin";
	
	/**
	 * Query criterion for fetching the ObjectName of
	 * type Server
	 */
	public static final String SERVER = "Server";

	public static final String THREAD_POOL = "ThreadPool";
	
	public static final String TRANSACTION = "Transaction";
	
	public static final String DATASOURCE_WAS40 = "WAS40DataSource";

	public static final String WEB_CONTAINER = "WebContainer";
	
	public static final String VARIABLES = "VariableSubstitutionEntry";

	
	/**
	 * The string identifier of the attribute denoting the JNDI binding
	 * name for all admin objects(J2C Objects)
	 */
	public static final String[] ATTR_SYMBOLIC_NAME = {"symbolicName"};
	
	/**
	 * Attribute with value of a variable
	 */
	public static final String[] ATTR_VALUE = {"value"};

	/* 
	 * Deployment to binary file
	 */
	public static final String ATTR_BINARIES_URL = "binariesURL";

	/**
	 * The attribute denoting the name of the config object e.g. - specific
	 * to Applications, Clusters, etc.
	 */
	public static final String[] ATTR_NAME = {"name"};

	/**
	 * The attribute pointing to the deployed object.
	 */
	public static final String[] ATTR_DEPLOYED_OBJECT = {"deployedObject"};

}
