/*
 * Gathers string constants for WebSphere managed object types and for attribute names, with no
 * methods or state. Type identifiers are plain Strings. Most attribute identifiers are one-element
 * String arrays, the form taken by the attribute-name parameter of
 * IJMXDelegate.getConfigObjAttributes.
 */
package com.welnomex.was;

/**
 WebSphere managed object type and attribute identifiers.
**/
public interface JMXIdentifiers
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
      "@(#)17 1.4 itcam.dc/ppe.probe_ws/java/com/welnomex/was/JMXIdentifiers.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 11/5/06 21:52:12\n\n";

   //-------------------------------------------------------------------------
   // WAS Managed Object Type identifiers.
   //-------------------------------------------------------------------------

  
   public static final String APP_MANAGEMENT                  = "AppManagement";
   /**
    * These are plain String values, the type of the a_sType argument of
    * IJMXDelegate.getMBeanConfigObjects.
    */
   public static final String APPLICATION                     = "Application";
   public static final String APP_MGR                         = "ApplicationManager";
   public static final String APP_DEPLOYMENT                  = "ApplicationDeployment";      
   public static final String CELL                            = "Cell";
   public static final String CLUSTER                         = "Cluster";
   public static final String CLUSTER_MGR                     = "ClusterMgr";
   public static final String DATASOURCE                      = "DataSource";
   public static final String DEPLOYED_OBJ                    = "DeployedObject";
   public static final String DEPLOYED_MGR                    = "DeployedManager";
   public static final String DEPLOYMENT                      = "Deployment";
   public static final String EJB                             = "EJB";
   public static final String JDBC_PROVIDER                   = "JDBCProvider";
   public static final String JMS_DESTINATION                 = "JMSDestination";
   public static final String JMS_SERVER                      = "JMSServer";
   public static final String JMX_CONNECTOR                   = "JMXConnector";   
   public static final String JVM                             = "JVM";
   public static final String NAME_SERVER                     = "NameServer";
   public static final String NODE                            = "Node";
   public static final String NODE_AGENT                      = "NodeAgent";
   public static final String SEC_ADMIN                       = "SecurityAdmin";
   public static final String SERVER                          = "Server";
   public static final String THREAD_POOL                     = "ThreadPool";
   public static final String TRANSACTION                     = "Transaction";
   /**
    * This value is separate from DATASOURCE, so a comparison against one of the two strings does
    * not match the other.
    */
   public static final String DATASOURCE_WAS40                = "WAS40DataSource";
   public static final String WEB_CONTAINER                   = "WebContainer";
   /**
    * Unlike most entries here, the constant name does not repeat its string value, so search for
    * the value text to find where this type is named.
    */
   public static final String VARIABLES                       = "VariableSubstitutionEntry";


   //-------------------------------------------------------------------------
   // WAS Managed Object Attribute identifiers.
   //-------------------------------------------------------------------------

   public static final String[] ATTR_SYMBOLIC_NAME             =
      {"symbolicName"};

   /**
    * Each array holds exactly one attribute name, so it can be passed as is to
    * IJMXDelegate.getConfigObjAttributes to read that single attribute.
    */
   public static final String[] ATTR_VALUE                     =
      {"value"};

   /**
    * This is a bare String, not an array, so it has to be wrapped in a String array before it can
    * serve as an attribute-name list.
    */
   public static final String   ATTR_BINARIES_URL              = "binariesURL";

   public static final String[] ATTR_NAME                      =
      {"name"};

   /**
    * This uses the same one-element array form as ATTR_NAME and ATTR_VALUE, so it can also be
    * passed straight through as an attribute list.
    */
   public static final String[] ATTR_DEPLOYED_OBJECT           =
      {"deployedObject"};
   
}
