/*
 * Defines what a WebSphere JMX delegate must provide: configuration lookups through the config
 * service, config object names and their attributes, the cell, node and process it runs in, and
 * raw MBean name queries.
 */
package com.welnomex.was;

/**
 * This is the interface the WAS JMX delegates need to implement.
 */

public interface IJMXDelegate
{
	public static final String COPYRIGHT =
	"Licensed Materials - Property of Acme\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
	"@(#)11 1.2 ppe.probe/src/java/com/welnomex/was/IJMXDelegate.java, am_ppe.probe, itcam6, 12032007140000 11/27/07 11:42:30\n\n";

	public com.ibm.websphere.management.configservice.ConfigService
	getConfigService();

	public javax.management.ObjectName[]
	getMBeanConfigObjects(String aType);

	public javax.management.ObjectName[]
	getMBeanConfigObjects(String aType, String cType);

	public javax.management.AttributeList
	getConfigObjAttributes(javax.management.ObjectName objName, String[] attrNames);

	public java.util.Set getDeployedApplications();
	
	public String getCellName();
	public String getNodeName();	
	public String getProcessName();

	/**
	 * JMXDelegateBase builds getDeployedApplications on this method and getCellName, so
	 * implementations of those two decide which applications it reports.
	 */
	public
	java.util.Set queryNames(javax.management.ObjectName name, javax.management.QueryExp query);	
}
