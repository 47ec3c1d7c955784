/*
 * Reports facts about the running WebSphere application server to the probe by querying the local
 * admin service, the web container and the JMX delegate, and keeps most answers in instance fields
 * after the first call. initialize obtains the JMX delegate and the monitoring adapter and fills
 * the data source cache. getAppServerInfo then gathers product name, edition, version, startup
 * directory, module and pool counts and HTTP transports into one object. Data source pool sizes
 * come from configuration MBeans, filtered to this node and process and resolved to the narrowest
 * scope. setProbeEnabled switches optional Oracle driver, JavaMail and portal monitoring through
 * reflection.
 */
package com.welnomex.ws5;

import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileImpl;
import com.welnomex.command.runtime.RemoteFileSystem;
import com.welnomex.command.runtime.Transport;
import com.welnomex.command.runtime.TransportImpl;
import com.welnomex.common.xml.XMLWasUtil;
import com.welnomex.mail.CynMailListener;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.ws5.monitoring.MonitoringAdapter;
import com.welnomex.wsportal.PortalPmi;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.webcontainer.WebContainer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

/**
 * WebSphere specific implementation of the AppServer interface.
 */
public class WASServer implements AppServer{
    
  public final static String COPYRIGHT =
       "Licensed Materials - Property of Example Corp\n\n" +
       "\n"+
       "(C) Copyright Example Corp. 2005 All Rights Reserved.\n" +
       "\n"+
       "US Government Users Restricted Rights - " +
       "Use, duplication or\n" +
       "disclosure restricted by GSA ADP Schedule " +
       "Contract with Example Corp.\n\n";

    // version info
    public final static String ID =
    "@(#)46   1.15   ppe.probe/src/java/com/welnomex/ws5/WASServer.java, am_ppe.probe, claret, 20060911194700 4/17/06 19:25:15";
  
  public final static String MAINT = "@(#) PK23162";
  
  
  private Hashtable dataSources;
  private AdminService adminService;
  private WebContainer webContainer;
  private String workSpaceID = "welnomex";
  private Hashtable prefTbl = new Hashtable();
  private final static String STARTUP_DIR_KEY = "startup.dir";
  /**
   * Static, so all instances share it; every construction rereads the am.jmx.debug system property
   * and overwrites it. It gates logDebugMessage and the stdout timing lines from elapse.
   */
  private static boolean debug_ = false;
  
  // cached transports of this server
  private ArrayList transports_ = null;
  /**
   * Set in the constructor and set again in initialize; most lookups in this class go through it.
   */
  private JMXDelegate jmx;
  /**
   * Stays null until initialize obtains it. While it is null, the EJB and servlet counts are taken
   * from the deployedObjects JMX attribute instead, and the performance summary and snapshot calls
   * return null.
   */
  private MonitoringAdapter pmiAdapter;
  /**
   * These cache fields use null to mean "not computed yet". The matching getter fills its field on
   * the first call and returns the stored value after that.
   */
  private String prodName_ = null;
  private String prodEdition_ = null;
  private String prodVersion_ = null;
  private String startupDir_ = null;
  private String nodeName_ = null;
  private String appServerName_ = null;
  /**
   * Resolved once, and only on servers whose version starts with "6". It becomes "default"
   * whenever the reflective profile lookup fails.
   */
  private String profileName = null;
  /**
   * -1 means not counted yet. Any real count, including 0, is cached for good.
   */
  private int connPoolSize_ = -1;
  private Transport[] transportsArr_ = null;
  /**
   * Flat name/size array built by getDataSources. Once set, later calls return it without querying
   * JMX again.
   */
  private String[] dataSourceSizes_=null;
  private HashMap threadPoolSizes_ = null;
  /**
   * Keeps getNumberOfEARs from logging the same failure on every call. Only the first exception is
   * written.
   */
  private boolean numOfEARSExcLogged_ = false;
  /**
   * Makes sure the JavaMail listener is registered at most once per instance, no matter how often
   * monitoring is switched on.
   */
  private boolean mailListenerRegistered_=false;
  
  /**
   * Default constructor.
   */
  public WASServer() {
    // The admin service, web container and JMX delegate are all obtained eagerly, so the getters
    // below can use them before initialize runs.
    adminService = AdminServiceFactory.getAdminService();
    webContainer = WebContainer.getWebContainer();
    jmx = JMXDelegate.getInstance();
    debug_ = Boolean.valueOf(System.getProperty("am.jmx.debug", "false")).booleanValue();
  }

  /**
   * Each step is timed with elapse. The first exception skips all remaining steps and is logged,
   * which can leave pmiAdapter null. The list returned by getJDBCConnectionPools is thrown away;
   * getDataSources is called here only to fill its cache ahead of later requests.
   */
  public void initialize() {
    long now = 0;
    long start = 0;
  
    logDebugMessage("WAS Server initialize");
    try {
      // Initialize JMX
        now = System.currentTimeMillis();
        start = System.currentTimeMillis();
        jmx = JMXDelegate.getInstance();
        elapse(start, "getJMXDelegate");
        
        start = System.currentTimeMillis();
        pmiAdapter = MonitoringAdapter.getInstance();
        elapse(start, "getMonitoringAdapter");
        
        start = System.currentTimeMillis();
        pmiAdapter.getJDBCConnectionPools();
        elapse(start, "getJDBCConnectionPools");
        
        start = System.currentTimeMillis();
        getDataSources();
        elapse(start, "getDataSources");
        
        elapse(now, "WAS Server initalized total ");
        
    } catch (Exception e) {
      // The log line is the exception message followed by the exception's own string form.
      logErrMessage(e.getMessage()+e);
      
    }
  }

  public void dumpInfo() {
  }
 

  /**
   * Despite the method name, the value is the admin service's node name. It is cached on the first
   * call and is the value that data source scopes and empty transport hosts are compared against.
   */
  public String getAdminServerName() {
    if(nodeName_ == null){
        nodeName_ = adminService.getNodeName();
    }
    return nodeName_;
  }

  public int getAdminServerPort() {
    return jmx.getAdminServerPort();
  }
  /**
   * An explicit isPortal probe property always wins: "true" (any case) gives true, and any other
   * value gives false. Without that property, both the pzn.root.dir and
   * com.ibm.transform.installpath system properties must be set.
   */
  private boolean isPortal()
  {
    String pzn_root = System.getProperty("pzn.root.dir");
    String transform_path = System.getProperty("com.ibm.transform.installpath");
    String isPortalStr = ProbeSystem.getProperties().getProperty("isPortal");
    boolean isPortal = false;

    if(isPortalStr != null){
      isPortal=Boolean.valueOf(isPortalStr).booleanValue();
      return isPortal;
    }
    if((pzn_root != null) && (transform_path != null))
    {
      return true;
    }
    return false;
  }

  /**
   * Logs its decision on every call and returns "WS,P" for a portal server or "WS" otherwise.
   */
  public String getAppServerPlatform() {
    if(isPortal())
    {
      logMessage("This is a WebSphere Portal Server");
      return ("WS,P");
    }else {
      logMessage("This is a WebSphere Server");
      return("WS");
    }
  }

  public String getClusterName() {
     return null;
  }

  /**
   * getProductVersion is called first so that prodVersion_ holds a value before startsWith is
   * used. Version 6 servers get the process name with the profile appended, for example
   * "server1(default)" when the profile lookup fails. That combined name is rebuilt from the admin
   * service on each call rather than cached.
   */
  public String getAppServerName() {
    
    if(prodVersion_ == null)
        getProductVersion();
    
    if(prodVersion_.startsWith("6")){
         if(profileName == null){
             try {
                // WSProfile is loaded by name, so the code still runs where that class is absent.
                // Any Throwable, including the NoClassDefFoundError raised by classForName, falls
                // through to the "default" profile.
                Class profCl = Class.forName("com.ibm.ws.profile.WSProfile");
                // fileClass is filled lazily on first use and reused after that. getProfileName is
                // invoked as a static method on the user.install.root directory.
                Method getProfileNameMeth = profCl.getMethod("getProfileName", new Class[] { fileClass == null ? fileClass = classForName("java.io.File") : fileClass});
                profileName = (String)getProfileNameMeth.invoke(profCl, new Object[]{new File(System.getProperty("user.install.root"))});
             }catch (Throwable t) {
                 profileName = "default";
             }
         }
         return (adminService.getProcessName()+"("+profileName+")");
    }
        
    // Caching the appServerName
    if(appServerName_ == null)
        appServerName_ = adminService.getProcessName();
    
    return appServerName_;
    
  }
  
  
  
  /**
   * Collects the root binaries and, unless depth is 1, the class path entries.
   */
  public ArrayList getRootBinaries(int depth) {
    logDebugMessage("getRootBinaries()");
    ArrayList result = new ArrayList();
    String name = "name";
    long start = System.currentTimeMillis();
    
    try {
        Set libSet = jmx.getRootBinaries();
        // to avoid processing libs twice as it is quite common
        HashMap FilesProcessed = new HashMap();
        if(libSet.size()>0) {
            Iterator libIter = libSet.iterator(); 
            while(libIter.hasNext()) {
                String libPath = (String) libIter.next();
                String FullFileName = new File(libPath).getCanonicalPath();
                if (!FilesProcessed.containsKey(FullFileName)){
                    result.add(RemoteFileSystem.getRemoteFile(libPath, depth));
                    FilesProcessed.put(FullFileName, FullFileName);
                }
            }
        }
        // At depth 1 only the deployed root binaries are listed. Any other depth also walks every
        // java.class.path entry, split on the platform path separator.
        if(depth != 1) {
            String classPath = System.getProperty("java.class.path");
            StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
            
            while(tok.hasMoreTokens()) {
                String pathEntry = tok.nextToken();
                String FullFileName = new File(pathEntry).getCanonicalPath();
                if (!FilesProcessed.containsKey(FullFileName)){
                    result.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
                    FilesProcessed.put(FullFileName, FullFileName);
                }
                
            }
        }
    } catch (Exception exc) {
        logErrMessage(exc.getMessage()+exc);
        elapse(start, "getRootBinaries");
    }
    
    
    return result;
  }
  
  /**
   * Parses a comma-separated key=value string and returns the trimmed text after the first
   * occurrence of "key=" in a token that has something after it. For example, key "port" with
   * "host=a, port= 9080" gives "9080". A null or empty desc, or no match, gives null.
   */
  private String getValue(String key, String desc) {
     if(desc != null && desc.length()>0){
          String result=null;
          StringTokenizer tok = new StringTokenizer(desc, ",");
          String actKey = key + "=";
          
          while(tok.hasMoreTokens()) {
              String nameVal = tok.nextToken();
              if(nameVal != null){
                  int ind = nameVal.indexOf(actKey);
                  if(ind != -1){
                      int valInd = ind+actKey.length();
                      if(nameVal.length() > valInd) {
                          result = nameVal.substring(valInd).trim();
                          break;
                      }
                  }
              }
          }
          return result;
    }
    
    return null;
    
  }
  /**
   * Search order is: user.install.root/installedApps/<node>, then all of user.install.root, then
   * all of was.install.root. The first hit is returned. The result is null for an empty name or
   * when nothing matches.
   */
  private String getLibPath(String libName) {
      if((libName == null) || (libName.equals(""))) {
          return null;
      }
      String nodeName = adminService.getNodeName();      
      String result = null;
      File actDir = null;  //fully qualified path of node name
      File wasInstDir = null;
      String dir1 = System.getProperty("user.install.root");
      String dir2 = System.getProperty("was.install.root");
      if(dir1 != null && !dir1.equals("") && dir1.length() > 0) {
          String appDir = null; //fully qualified path of installedApps folder
          // Appends the separator only when it is missing. Both "/opt/was" and "/opt/was/"
          // therefore lead to "/opt/was/installedApps/<node>".
          if(dir1.charAt(dir1.length()-1) == File.separatorChar) {
               appDir = dir1;
          } else {
              appDir = dir1+File.separatorChar;
          }
          appDir = appDir + "installedApps" + File.separatorChar + nodeName;
          actDir = new File(appDir);
          if(actDir.exists() && actDir.isDirectory()) {
              result = searchFile(actDir, libName);
              if (result != null) {
                  return result;
              }
          }
          
          // search the whole user install root
          File userInstDir = new File(dir1);
          if(userInstDir.exists()) {
              result =  searchFile(userInstDir, libName);
              if (result != null) {
                  return result;
              }
          }
          
          
      } 
      if(dir2 != null && !dir2.equals("")) {
          // the library was not found yet, search the WAS install root
          wasInstDir = new File(dir2);
          if(wasInstDir.exists()){
              result =  searchFile(wasInstDir, libName);
              if (result != null) {
                  return result;
              }
          }
      }
      return result;
  }
  
  /**
   * Every entry at one level is checked by name before any subdirectory is entered, and
   * subdirectories are then searched recursively in listing order. The absolute path of the first
   * entry whose name ends with libName is returned, and that entry may itself be a directory. A
   * non-directory, or a listFiles result of null, gives null.
   */
  private String searchFile(File dir, String libName) {
      if((dir == null) || !dir.isDirectory()){
          return null;
      }
      
      String result = null;
      File[] childFiles = dir.listFiles();
      if(childFiles!= null) {
          // may contain directory
          ArrayList childDir = new ArrayList(30);
          for(int i=0; i< childFiles.length; i++) {
              String tempName = childFiles[i].getName();
              // This is a suffix test, so libName "app.jar" also matches "myapp.jar".
              if(tempName.endsWith(libName)) {
                  try {
                      String fullName = childFiles[i].getAbsolutePath();
                      return fullName;      
                  } catch (Exception ignore) {
                      logErrMessage(ignore.getMessage()+ignore);
                  }
              }
              if(childFiles[i].isDirectory()) {
                  // have to iterate again for finding the file;
                  childDir.add(childFiles[i]);
              }
          } // for the whole files
          
          // did not find in the larger scope.
          // we have to go a depth level
          if(childDir.size() > 0) {
              Iterator iter = childDir.iterator();
              while(iter.hasNext()) {
                  File locDir = (File)iter.next();
                  String temp = searchFile(locDir, libName);
                  if(temp != null) {
                      return temp;
                  }
              }
          }
          
      } // If there are files here
    return result;
  }
  
  /**
   * Several names joined with "|" become one result. The first file holds an array of all of them,
   * itself included at index 0. For "a.jar|b.jar|c.jar", countTokens is 2 after the first token is
   * read, so the array gets 3 slots: a, b, c. The inner loop uses up every token, so the outer
   * loop runs once. An empty string returns null.
   */
  public RemoteFile getRemoteFile(String filename, int depth) {
    StringTokenizer st = new StringTokenizer(filename, "|");  // several files may be separated by "|"
    RemoteFile result = null; 

    while(st.hasMoreTokens()) {
      result = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
      RemoteFileImpl[] rf = new RemoteFileImpl[st.countTokens()+1];
      // the first file holds all the others
      int i=1;
      rf[0] = (RemoteFileImpl)result;
      while(st.hasMoreTokens()) {
        rf[i] = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
        i++;
      }
      ((RemoteFileImpl)result).setFiles(rf);
    }
    return result;
  }
  
  /**
   * Delegates directly to RemoteFileSystem. performMD5 is passed through unchanged.
   */
  public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
    return RemoteFileSystem.getRemoteFile(file, depth, performMD5);
    
  }
  
  /**
   * Works out where the data source was configured from its config data id, cut at the last ':'
   * and split on '/'. "cells/c/nodes/n/servers/s" gives six parts: part 3 must equal the node name
   * and part 5 the process name, otherwise the source is dropped as belonging elsewhere. Four
   * parts means node scope, checked against the node name. Any other count is treated as cell
   * scope.
   */
  private void processDataSourceScope(ObjectName dataSrcObj,Hashtable ht, String[] size)
  {
    // get the scope data for the Data source
    String dataSourceId = dataSrcObj.getKeyProperty("_Websphere_Config_Data_Id");
    String trimmedId = dataSourceId.substring(0,dataSourceId.lastIndexOf(':'));
    StringTokenizer st = new StringTokenizer(trimmedId, "/");
    String []pathParts = new String[st.countTokens()];
    int i = 0;
    int scope = DataSourceSize.SCOPE_CELL;

    // Copies the tokens into an array so that the checks below can address path segments by
    // position.
    for(i = 0; i < pathParts.length; i++)
    {
      if(st.hasMoreTokens())
      {
        pathParts[i] = st.nextToken();
      }
    }
    if(pathParts.length == 6)
    {
      if(!pathParts[5].equals(adminService.getProcessName()))
      {
        return;
      }
      if(!pathParts[3].equals(getAdminServerName()))
      {
        return;
      }
      scope = DataSourceSize.SCOPE_SERVER;
    }
    if(pathParts.length == 4)
    {
      if(!pathParts[3].equals(getAdminServerName()))
      {
        return;
      }
      scope = DataSourceSize.SCOPE_NODE;
    }
    // Entries are keyed by data source name. An existing entry is replaced only by a strictly
    // higher scope constant, so server beats node and node beats cell. When the scope is equal,
    // the first entry seen is kept.
    DataSourceSize dss = (DataSourceSize)ht.get(size[0]);

    if(dss == null)
    {
      ht.put(size[0], new DataSourceSize(scope, size[1]));
    }
    else
    {
      // a narrower scope replaces the stored one
      if(dss.getScope() < scope)
      {
        ht.put(size[0], new DataSourceSize(scope, size[1]));
      }
    }
  }
  /*
   * returns each data source name followed by its size
   * [0] = DataSourceName
   * [1] = DataSourceSize
   */
  public Object[] getDataSources() {
    if(dataSourceSizes_ != null){
        return dataSourceSizes_;
    }
    ObjectName [] dataSrcObjs = jmx.getMBeanServerConfigObjects("DataSource");
    ObjectName [] was40DataSrcObjs = jmx.getMBeanServerConfigObjects("WAS40DataSource");
    ArrayList resultList = new ArrayList(); 
    String[] result = null;
    Hashtable ht = new Hashtable();
    long start = System.currentTimeMillis();
    for (int i=0; i< dataSrcObjs.length; i++) {
        if (dataSrcObjs[i] != null) {
            String[] size = getDBPoolSize(dataSrcObjs[i]);
            // Current-style sources prefer the name or jndiName attribute and fall back to the
            // display name only when neither is found.
            if(size[0] == null){
                size[0] = dataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
            }
            if(size[0] != null)
            {
                processDataSourceScope(dataSrcObjs[i],ht, size);
            }
        }
    } // for
    elapse(start, "process v5 Datasources");
    
    start = System.currentTimeMillis();
    for (int i=0; i< was40DataSrcObjs.length; i++) {
        if (was40DataSrcObjs[i] != null) {
            String[] size = getDBPoolSize(was40DataSrcObjs[i]);
            // Older-style sources do the opposite: a display name, when present, overrides
            // whatever name the attributes gave.
            String nm = was40DataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
            if(nm != null){
                size[0] = nm;
            }
            if(size[0] != null)
            {
                processDataSourceScope(was40DataSrcObjs[i],ht, size);
            }
        }
    }
    elapse(start, "process v4 Datasources");
    Enumeration e = ht.keys();
    while(e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      String size = ((DataSourceSize)ht.get(name)).getSize();
      resultList.add(name);
      resultList.add(size);
    }
    result = new String[resultList.size()];
    resultList.toArray((String[])result);
    dataSourceSizes_ = result;
    return result;
  }

  /**
   * Returns {name, maxSize}. Both stay null when the ObjectName is null, and whatever was found is
   * kept if an exception occurs. Both "name" and "jndiName" write slot 0, so whichever comes later
   * in the attribute list wins. The size comes from maxConnections or maximumPoolSize inside the
   * nested connectionPool list.
   */
  private String[] getDBPoolSize(ObjectName dataSrcObjs) {
      logDebugMessage("getDBPoolSize called");
      String[] size = new String[2];
      if(dataSrcObjs == null ) {
          return size;
      }
      
      long start = System.currentTimeMillis();
      try {
          AttributeList attList = jmx.getConfigObjAttributes(dataSrcObjs,
          null);
          if (attList != null)
          {
              // Here the attList has all the attributes, store
              // the name from the ObjectName, then get the attribute values
              // from the AttributeList
              Iterator iter = attList.iterator();
              while (iter.hasNext())
              {
                  Attribute att = (Attribute) iter.next();
                  if(att == null) {
                      continue;
                  }
                  String attName = att.getName();
                  if(attName != null) {
                      if(attName.equalsIgnoreCase("connectionPool")) {
                          AttributeList connList = (AttributeList)att.getValue();
                          Iterator connIter = connList.iterator();
                          while(connIter.hasNext()) {
                              Attribute connAtt = (Attribute)connIter.next();
                              String connAttName = connAtt.getName();
                              logDebugMessage("attribute pool name :"+ connAttName );
                              if(connAttName != null && (connAttName.equalsIgnoreCase("maxConnections") || connAttName.equalsIgnoreCase("maximumPoolSize") )) {
                                  // A null maximum is reported as "0", while a missing attribute
                                  // leaves the size null.
                                  Integer maxConnVal = ((Integer)connAtt.getValue());
                                  if(maxConnVal != null ) {
                                      size[1] = maxConnVal.toString();
                                  } else {
                                      size[1] = "0";
                                  }
                                  logDebugMessage("DB pool size :"+size[1]);
                                  break;
                              }
                          }
                      } else if(attName.equalsIgnoreCase("name")) {
                          size[0] = ((String)att.getValue());
                          logDebugMessage("attribute name :"+ size[0] );
                      } else if(attName.equalsIgnoreCase("jndiName")) {
                          size[0] = ((String)att.getValue());
                          logDebugMessage("attribute jndiName:"+ size[0] );
                      }
                  }
              }
          }
      } catch (Exception exc) {
          logErrMessage("Exception in getDataSource size "+exc.getMessage());
      }
      elapse(start, "getDBPoolSize");

    return size;
  }

  
  /**
   * Counts runtime MBeans of both data source kinds, whereas getDataSources uses configuration
   * objects, so the two can differ. The first result is cached and never refreshed.
   */
  public int getNumberOfConnectionPools() {
      if(connPoolSize_ != -1){
          return connPoolSize_;
      }
      
      int result =0;
      ObjectName [] was40DataSrcObjs, dataSrcObjs;
      dataSrcObjs = jmx.getMBeanObjects(jmx.DATASOURCE);
      was40DataSrcObjs = jmx.getMBeanObjects(jmx.DATASOURCE_WAS40);
      result = dataSrcObjs.length + was40DataSrcObjs.length;
      logDebugMessage("getNumberOfConnectionPools() Total Number of Data Sources :"+result);
      logDebugMessage("getNumberOfConnectionPools() Number of Data Sources :"+dataSrcObjs.length);
      logDebugMessage("getNumberOfConnectionPools() Number of V4 Data Sources :"+was40DataSrcObjs.length);
      connPoolSize_ = result;
      return result;
  }

  /**
   * Not cached. Each call asks JMX for the root binaries again and reports how many there are. On
   * failure it returns 0, and only the first failure is logged.
   */
  public int getNumberOfEARs() {
      int size=0;
      try {
          Set libSet = jmx.getRootBinaries();
          size = libSet.size();
      } catch (Exception e) {
          // only log the problem the first time
          if( !numOfEARSExcLogged_){
              logErrMessage(e.getMessage());
              numOfEARSExcLogged_ = true;
          }
          
      }
      logDebugMessage("# of EARs: "+size); 
      return size;
  }

  /**
   * Without the monitoring adapter, this counts deployedObjects entries containing
   * "TYPE=EJBMODULE" in any case, which means EJB modules rather than individual beans. With the
   * adapter, its EJB count is cast to int.
   */
  public int getNumberOfEJBs() {
      int size=0;
      if(pmiAdapter == null) {
          AttributeList attList = jmx.getAttributes(jmx.SERVER, new String[] {"deployedObjects"} , true);
          Iterator iter = attList.iterator();
          while (iter.hasNext()) {
              Attribute att = (Attribute)iter.next();
              String[] attVals = (String[]) att.getValue();
              if (attVals != null) {
                  for(int k = 0; k< attVals.length; k++) {
                      if(attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE") != -1) {
                          size++;
                          logDebugMessage("DeployedObjects : "+att.getName()+" val: "+attVals[k]);
                      }
                  }
              } 
          } 
          logDebugMessage("# of EJBs: "+size);
          return size;          
      }
      size = (int)pmiAdapter.getEJBCount();
      logDebugMessage("# of EJBs: "+size);
      return size;
  }







  /**
   * Reads the configured maximum size of the web container thread pool. Any exception gives 0 and
   * is logged.
   */
  public int getWebContainerPoolSize()
  {
  int result = 0;
  try
    {
      result = webContainer.getConfiguration().getThreadPool().getValueMaximumSize();
      logDebugMessage("WebContainer pool size: "+result);
    }
  catch(Exception ignore)
  {
    logErrMessage("getWebContainerPoolSize did not succeed, exception: " + ignore.getMessage()+ignore);
  }
  return result;
 }

  /**
   * Looks at every thread pool MBean named "ORB.thread.pool", compared without regard to case. If
   * several match, the last non-null maximumSize wins. With no match the result is 0.
   */
  public int getOrbPoolSize() { 
    int result = 0;
      ObjectName [] mbeanObjs = jmx.getMBeanObjects(jmx.THREAD_POOL);
      for(int i = 0; i< mbeanObjs.length; i++ ) {
          String prop = mbeanObjs[i].getKeyProperty("name");
          if(prop != null) {
              if(prop.equalsIgnoreCase("ORB.thread.pool")) {
                  AttributeList attList = jmx.getAttributes(mbeanObjs[i], new String[] {"maximumSize"}, true);
                  if(attList.size()>0) {
                      Integer temp = (Integer) ((Attribute)attList.get(0)).getValue();
                      if(temp != null){
                          // The Integer is unboxed on assignment; the null check above keeps a
                          // null from reaching it.
                          result = temp;
                      }
                  }
              }
              
          }
      }
      logDebugMessage("OrbPoolSize: "+result);
      return result;
      
  }

  /**
   * Same scheme as getNumberOfEJBs, but it matches "TYPE=WEBMODULE", so without the adapter it
   * counts web modules. With the adapter, its web application count is used.
   */
  public int getNumberOfServlets() {
      int size=0;
      if(pmiAdapter == null) {
          AttributeList attList = jmx.getAttributes(jmx.SERVER, new String[] {"deployedObjects"} , true);
          Iterator iter = attList.iterator();
          int i=0;
          while (iter.hasNext()) {
              Attribute att = (Attribute)iter.next();
              String[] attVals = (String[]) att.getValue();
              if (attVals != null) {
                  for(int k = 0; k< attVals.length; k++) {
                      if(attVals[k].toUpperCase().indexOf("TYPE=WEBMODULE") != -1) {
                          size++;
                          logDebugMessage("DeployedObjects : "+att.getName()+" val: "+attVals[k]);
                      }
                  }
              } 
              ++i;
          } 
          logDebugMessage("# of Servlets: "+size);
          return size;          
      }
      size = (int)pmiAdapter.getWebAppCount();
      logDebugMessage("# of Servlets: "+size);
      
      return size;
  }

  /**
   * A serverVersion text containing "Enterprise" gives "AE", and any other text gives an empty
   * string. If the attribute value itself is null, null is returned and stored, and because null
   * means "not computed", the lookup is repeated on the next call.
   */
  public String getProductEdition() {
      if(prodEdition_ != null)
          return prodEdition_;
      String result = "";
      AttributeList attList = jmx.getAttributes(jmx.SERVER, new String[] {"serverVersion"} , false);
      Iterator iter = attList.iterator();
      if(iter.hasNext()) {
          Attribute att = (Attribute)iter.next();
          result = (String) att.getValue();
      }
      if(result != null) {
          if(result.indexOf("Enterprise") != -1) {
               result = "AE";
          }else  {
              result = ""; // base edition or ND
          }
      }
      prodEdition_ = result;
      return result;
  }

  public String getProductName() {
      if(prodName_ != null)
          return prodName_;
      // A fixed name; no JMX query is involved.
      prodName_ = "IBM WebSphere Application Server";
      return prodName_;
  }

  /**
   * First parses the serverVersion text line by line. It looks for a line starting with "Installed
   * Product", skips one line, and requires the next line to name the application server (ignoring
   * case). The first later line containing "VERSION" then supplies its second space-separated
   * word. Any exception, such as the text ending early, falls back to the version files below.
   */
  public String getProductVersion() {
    if(prodVersion_ != null)
        return prodVersion_;
    
    String tresult = null;
    try {
      String result=null;
      AttributeList attList = jmx.getAttributes(jmx.SERVER, new String[] {"serverVersion"} , false);
      Iterator iter = attList.iterator();
      if(iter.hasNext()) {
          Attribute att = (Attribute)iter.next();
          result = (String) att.getValue();
      }

      if(result != null) {
          StringTokenizer tokenizer = new StringTokenizer(result, "\n");
          // On OS/400 the loop keeps going after a match, so a later Installed Product section
          // overwrites the earlier one. On other systems the first version found is kept.
          while (tokenizer.hasMoreTokens() &&
                (tresult == null ||
                System.getProperty("os.name").compareTo("OS/400") == 0)) {

            String str = tokenizer.nextToken().toString();
            if (str.startsWith("Installed Product")) {
              tokenizer.nextToken();
              if (tokenizer.nextToken().toString().toUpperCase().indexOf(
                  "IBM WEBSPHERE APPLICATION SERVER") > -1) {
                while (tokenizer.hasMoreTokens() &&
                      (tresult == null ||
                       System.getProperty("os.name").compareTo("OS/400") == 0)) {

                  String ver = tokenizer.nextToken().toString();
                  if (ver.toUpperCase().indexOf("VERSION") > -1) {
                    StringTokenizer st = new StringTokenizer(ver, " ");
                    st.nextToken();
                    String ver_str = st.nextToken().toString();
                    tresult = ver_str;
                    break;
                  }
                }
              }
            }
          }
      }

    } catch (Exception e) {
      // fall back to the version file below
    }
      // The version directory comes from was.version.dir, or else from
      // <was.install.root>/properties/version. BASE.product is used if it exists, otherwise
      // ND.product. A missing version becomes "5.0", and any build is appended, for example
      // version v and build b give "v-build-b".
      if(tresult == null || tresult.length() == 0){
        // All else fails: look for the xml file
        String file = System.getProperty("was.version.dir");
        if(file == null){
            file = System.getProperty("was.install.root")+File.separator+"properties"+File.separator+"version";
        }
        try {
            File f = new File(file+File.separator+"BASE.product");
            if(f.exists()){
              file = f.getPath();
            } else {
              file += File.separator+"ND.product";
            } 
        } catch(Exception ex){
            // Only a failure while building the File path returns "5.0" directly. In that case the
            // version file is never read and no build suffix is added.
            prodVersion_ = "5.0";
            return prodVersion_;
        }
        XMLWasUtil xmlver = new XMLWasUtil(file, "version");
        tresult = xmlver.getVersion();        
        if(tresult == null){
            tresult = "5.0";
        }
        if(xmlver.getBuild() != null){
            tresult += "-build-"+xmlver.getBuild();
        }
      }
      
    prodVersion_ = tresult;
    return tresult;
  }

  /**
   * Reports the JVM working directory (user.dir). It is logged under the startup.dir label and
   * cached after the first call.
   */
  public String getStartupDirectory() {
    if(startupDir_ != null)
        return startupDir_;
    
    startupDir_ = System.getProperty("user.dir");
    logMessage(STARTUP_DIR_KEY + " prop: " + startupDir_);
    return startupDir_;
    
  }

  /**
   * 
   * returns the array of transports 
   */
  public synchronized Transport[] getTrasportArray() {
      if(transportsArr_ != null){
          return transportsArr_;
      }
      
      ArrayList transportList = getTransports();
      if((transportList != null) && (transportList.size() != 0)) {
          int size = transportList.size();
          Transport[] transports = new Transport[size];
          Iterator iter = transportList.iterator();
          int i=0;
          while(iter.hasNext()) {
              transports[i] = (Transport)iter.next();
              i++;
          }
          transportsArr_ = transports;
      }
      return transportsArr_;
  }
  
  /**
   * function to get the Transport List
   * @return list of Transport objects
   */
  public synchronized ArrayList getTransports() {
      // A cached list is reused only when it holds at least one transport. An empty result leads
      // to a full rescan on the next call.
      if(transports_ != null) {
          if(transports_.size() >0)
          return transports_;
      }
      // The field is replaced before scanning starts, so even if an exception occurs it ends up
      // holding whatever was gathered.
      transports_ = new ArrayList();
      HashSet set = new HashSet();
      
    try
    {
        ObjectName[] tranConfObjs = jmx.getMBeanServerConfigObjects("Transport");
        if(tranConfObjs != null && tranConfObjs.length >0 ) {
            for(int i = 0; i< tranConfObjs.length; i++) {
                if(tranConfObjs[i] == null) {
                    continue;
                }
                String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
                // Only HTTPTransport configuration objects count. The scheme comes from
                // sslEnabled, and host and port come from the nested address attribute list.
                if((transType != null) && transType.equalsIgnoreCase("HTTPTransport")){
                    // return null in case read is not allowed on the attribute
                    AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);
                    if(attList != null) {
                        String host=null;
                        String scheme=null;
                        int port=0;
                        Iterator iter = attList.iterator();
                        
                        while(iter.hasNext()) {
                            Attribute attr = (Attribute)iter.next();
                            String attName = attr.getName();
                            // address is a complex object containing host, port etc
                            Object attVal = attr.getValue();
                            if((attVal == null) || (attName == null)) {
                                continue;
                            }
                            if(attName.equalsIgnoreCase("sslEnabled")) {
                                if(((Boolean)attVal).booleanValue()) {
                                    scheme = "https";
                                } else {
                                    scheme = "http";
                                }
                            } else if(attName.equalsIgnoreCase("address")) {
                                AttributeList addList = (AttributeList)attVal;
                                Iterator aiter = addList.iterator();
                                
                                while(aiter.hasNext()) {
                                    Attribute addAtt = (Attribute)aiter.next();
                                    String addName = addAtt.getName();
                                    if(addName != null) {
                                        if(addName.equalsIgnoreCase("host")) {
                                            String hostVal = (String)addAtt.getValue();
                                            if(hostVal != null) {
                                                host = hostVal;
                                                // an empty host is reported as '*'
                                                if(host.length() == 0) {
                                                    host = "*";
                                                }

                                            } else {
                                                // A null host falls back to the node name from
                                                // getAdminServerName.
                                                host = getAdminServerName();
                                            }
                                        }  else if(addName.equalsIgnoreCase("port")) {
                                            Integer portStr = (Integer)addAtt.getValue();
                                            if(portStr != null) {
                                                port = portStr.intValue();
                                                
                                            }
                                        }
                                    } 
                                } // addr att iterator
                            }
                        } // while iter
                        
                        // Both the host and the scheme must have been seen, while the port
                        // defaults to 0. Duplicates are dropped through HashSet, using
                        // TransportImpl's equality.
                        if((host != null) && (scheme != null)) {
                            TransportImpl trs = new TransportImpl(host, port, scheme);
                            // for removing duplicates
                            if(!set.contains(trs)) {
                                logDebugMessage("Host: "+host+" Port: "+port+" Scheme: "+scheme);
                                set.add(trs);
                            }
                        }
                    } else {
                        logMessage("No attributes returned for obj: "+tranConfObjs[i]);
                    }
                    
                    
                }
            } // for
        } else {
            logMessage("No Transport Object returned");
        } // if MBObject not null
        
        
    }catch(Exception exc) {
        logErrMessage("Exception in getTransports: "+exc.getMessage());
    }
    // The list is refilled from the set, so its order follows HashSet iteration. Callers receive
    // this cached list object itself.
    transports_.clear();
    transports_.addAll(set);
    return transports_;
  }
  
  /**
   * Does nothing unless levelChange is true; in that case the native probe side is stopped.
   */
  public void stopServer(boolean levelChange) {
      if(levelChange) {    
          logDebugMessage("Stopping Server.. ");
          ProbeSystem.stopNative();
      }
  }
  
  /**
   * Returns null when initialize did not obtain a monitoring adapter.
   */
  public PerfSummary getPerfSummary(boolean populate) {
      if(pmiAdapter != null) {
          return pmiAdapter.getPerfSummary(populate);
      }
      return null;
  }
  
  public PerfSnapshot getPerfSnapshot() {
      if(pmiAdapter != null) {
          return pmiAdapter.getPerfSnapShot();
      }
      return null;
  }
  
  public MonitoringFacade getMonitoringFacade() {
      return pmiAdapter;
  }
  
  /**
   * Synchronized so that one snapshot is built at a time. It calls each getter in turn and times
   * each call. Most values come from caches after the first call, but the EAR count is queried
   * again every time.
   */
  public synchronized AppServerInfo getAppServerInfo(){
    long stime = System.currentTimeMillis();

    AppServerInfoImpl result = new AppServerInfoImpl();

    long start = System.currentTimeMillis();
    result.setProductName(getProductName());
    elapse(start, "getProductName");

    start = System.currentTimeMillis();
    result.setProductEdition(getProductEdition());
    elapse(start, "getProductEdition");

    start = System.currentTimeMillis();
    result.setProductVersion(getProductVersion());
    elapse(start, "getProductVersion");

    start = System.currentTimeMillis();
    result.setStartupDirectory(getStartupDirectory());
    elapse(start, "getStartupDirectory");

    start = System.currentTimeMillis();
    result.setNumberOfEARs(getNumberOfEARs());
    elapse(start, "getNumberOfEARs");

    start = System.currentTimeMillis();
    result.setNumberOfServlets(getNumberOfServlets());
    elapse(start, "getNumberOfServlets");

    start = System.currentTimeMillis();
    result.setNumberOfEJBs(getNumberOfEJBs());
    elapse(start, "getNumberOfEJBs");

    start = System.currentTimeMillis();
    result.setNumberOfConnectionPools(getNumberOfConnectionPools());
    elapse(start, "getNumberOfConnectionPools");
    
    start = System.currentTimeMillis();
    result.setTransports(getTrasportArray());
    elapse(start, "getTransportArray");
    
    elapse(stime, "Total getAppServerInfo");
    return result;

  }
  
  /**
   * Maps each named thread pool MBean to its maximumSize. If a name occurs twice, the first value
   * is kept. The map is cached even when empty.
   */
  public HashMap getThreadPoolSizes() {
      if(threadPoolSizes_ != null)
          return threadPoolSizes_;
      HashMap result = new HashMap();
      ObjectName [] mbeanObjs = jmx.getMBeanObjects(jmx.THREAD_POOL);
      for(int i = 0; i< mbeanObjs.length; i++ ) {
          String prop = mbeanObjs[i].getKeyProperty("name");
          
          if(prop != null) {
              AttributeList attList = jmx.getAttributes(mbeanObjs[i], new String[] {"maximumSize"}, true);
              if(attList.size()>0) {
                  Integer size = (Integer) ((Attribute)attList.get(0)).getValue();
                  if(size != null){
                      if(!result.containsKey(prop)){                          
                          result.put(prop, size);
                      }
                      logDebugMessage("WAS ThreadPool Name: "+prop+" Size: "+size);
                  }
                  
              }                        
          }
      }
      
      threadPoolSizes_ = result;
      return result;
  }
  
  /**
   * Each optional library is reached by reflection, so a missing class or method is silently
   * ignored. Calling invoke with the Class object as target works because the static method
   * ignores its target. The portal PMI call sits outside any try, so its exceptions reach the
   * caller.
   */
  public void setProbeEnabled(boolean flag) {
	  try {
			Class oraStmtCl = Class.forName("oracle.jdbc.driver.OracleStatement");
			Method probeEnableMeth = oraStmtCl.getMethod("setProbeEnabled", new Class[] {
			        boolean.class});
			probeEnableMeth.invoke(oraStmtCl, new Object[] {new Boolean(flag)});
			logMessage("### enabled Oracle SQL Driver Monitoring");
	  } catch(Throwable exc) {	  
		  // not oracle
	  }
	  
	  try {
      Class cls  = Class.forName("javax.mail.Transport");
      Method probeEnableMeth = cls.getMethod("setProbeEnabled", new Class[] {
          boolean.class});
      probeEnableMeth.invoke(cls, new Object[] {new Boolean(flag)});

      // The listener is registered only when monitoring is being enabled and only once per
      // instance. Passing false does not unregister it.
      if (flag && (!mailListenerRegistered_)) {
        Class intCls = Class.forName("javax.mail.InternalMailListener");
        Method regMeth = cls.getMethod("registerInternalMailListener", new Class[] { intCls });
        regMeth.invoke(cls, new Object[] {new CynMailListener() });
        mailListenerRegistered_=true;
        logMessage("### enabled JavaMail Monitoring");
      }
    } catch(Throwable exc) {}
    // not javamail

    // force enabled portal pmi
    PortalPmi.getInstance().setEnabled(flag);
  }
  
  public String getAppInstallRoot() {
      return jmx.getAppInstallRoot();
  }
      
  /**
   * Keeps a data source's maximum pool size together with the scope it was configured at. A larger
   * constant means a narrower scope, and processDataSourceScope compares these constants to decide
   * which entry to keep.
   */
  class DataSourceSize
  {
    public int _scope;
    public String _size;
    public static final int SCOPE_SERVER = 3;
    public static final int SCOPE_NODE = 2;
    public static final int SCOPE_CELL = 1;

    public DataSourceSize(int scope, String size)
    {
      _scope = scope;
      _size = size;
    }
    public int getScope()
    {
      return _scope;
    }
    public String getSize()
    {
      return _size;
    }
  }


  /**
   * Writes through the probe logger at level 0, prefixed with "##AMDEBUG: ". It writes only while
   * debug_ is on.
   */
  private void logDebugMessage(String msg)
  {
    if(debug_)
    {
      String logKey = "PROBE_WS_WASSERVER_MESSAGE";
      ProbeLogger.getInstance().writeLog(0, logKey, new Object[]{"##AMDEBUG: " + msg});
    }
  }

  /**
   * Always written through the probe logger at level 0, whatever the debug setting.
   */
  private void logMessage(String msg)
  {
    String logKey = "PROBE_WS_WASSERVER_MESSAGE";
    ProbeLogger.getInstance().writeLog(0, logKey, new Object[]{msg});
  }

  /**
   * Written at level -2 under the exception key. It is static, so it does not need an instance.
   */
  private static void logErrMessage(String msg)
  {
      String logExKey = "PROBE_WS_WASSERVER_EXCEPTION";
      ProbeLogger.getInstance().writeLog(-2, logExKey, new Object[]{msg});
  }
  
  /**
   * User ids are not available here; always returns null.
   */
  public String getUserId(HttpServletRequest req)
  {
    return null;
  }
  
  /**
   * Writes to standard output rather than the probe logger, and only while debug_ is on. The time
   * is measured from start until now in milliseconds.
   */
  public void elapse(long start, String callType) {
      if(debug_) System.out.println("##AMDEBUG: "+callType+" elapsed "
                +(System.currentTimeMillis()-start)+" ms");
  }
  
  /**
   * Holds java.io.File's Class object, filled lazily by getAppServerName through classForName.
   */
  static Class fileClass;
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers do not have
   * to declare or catch it.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
