/*
 * Declares the operations every delegate offers for reading WebSphere administrative data: access
 * to the ConfigService, lookup of configuration object names by type (optionally within a scope),
 * reading chosen attributes from those objects, the set of deployed applications, the cell, node
 * and process names, and MBean name queries. The ObjectName values returned by
 * getMBeanConfigObjects have the type that getConfigObjAttributes takes, so a caller can list the
 * objects of a type and then read attributes from each one.
 */
package com.welnomex.was;

import com.ibm.websphere.management.configservice.ConfigService;

import java.util.Set;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Interface for behavior enforced by all specialized JMXDelegates.
 **/
public interface IJMXDelegate
{
   /**
    * Constant text that every implementing class inherits; none of the declared operations uses
    * it.
    */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n" +
      "@(#)15 1.7 itcam.dc/ppe.probe_ws/java/com/welnomex/was/IJMXDelegate.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 11/27/07 11:55:11\n\n";

   
   //-------------------------------------------------------------------------
   // Convenience methods -- public interface
   //-------------------------------------------------------------------------

   public ConfigService getConfigService();
   
   public ObjectName [] getMBeanConfigObjects(String a_sType);
     
   public ObjectName [] getMBeanConfigObjects(String a_sType, String a_sScope);
   
   /**
    * Attribute names are passed as a String array, so one call can ask for several attributes of
    * the same object.
    */
   public AttributeList getConfigObjAttributes(ObjectName aObjName, String [] aAttribName);
   
   public Set getDeployedApplications();
   
   public String getCellName();
   
   public String getNodeName();
   
   public String getProcessName();
   
   public Set queryNames(ObjectName objname, QueryExp queryexp);

}
