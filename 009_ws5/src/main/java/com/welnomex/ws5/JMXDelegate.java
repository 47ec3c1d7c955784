/*
 * Wraps this WebSphere process's local AdminService, a remote AdminClient, a ConfigService and a
 * PmiClient behind one singleton, so callers can query MBeans, read attributes, invoke operations,
 * list configuration objects and fetch PMI statistics. The service accessors and most query
 * methods call initialize(), which runs once per instance in a fixed order: it reads credentials,
 * connects the AdminClient, builds the ConfigService and then builds the PmiClient. Each of these
 * steps uses state that an earlier step set. Once a security login has produced a Subject, most
 * service calls are wrapped in a CynPrivilegedAction and run through doAs, which logs in again
 * before each run. Without a Subject the services are called directly. Most failures are logged
 * and returned as empty arrays, empty lists or null rather than thrown.
 */
package com.welnomex.ws5;

import com.welnomex.probe.Logger;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;
import com.ibm.ws.exception.WsException;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.DataDescriptor;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.security.core.SecurityConfig;

import java.io.File;
import java.net.InetAddress;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

public class JMXDelegate  {
    
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Ltd.\n\n" + "\n(C) Copyright Acme Ltd. "
            + "2005 2006 All Rights Reserved.\n\nUS Government Users Restricted "
            + "Rights - Use, duplication or\ndisclosure restricted by GSA ADP " 
            + "Schedule Contract with Acme Ltd.\n\n";
    public static final String ID = 
        "@(#)42   1.5.1.8   ppe.probe/src/java/com/welnomex/ws5/JMXDelegate.java,"
            + " am_ppe.probe, claret 4/17/06 19:24:26";
    public static final String MAINT = "@(#) PK16656,PK16656-2,150284,PK23162";
    
	/**
	 * Type names used as the type= key in the MBean query that getMBeanObjects builds. SERVER is
	 * the one getPMIAppServerVersion queries. These fields are not final, so assigning one changes
	 * every later query that uses it.
	 */
	public static String APP_MANAGEMENT = "AppManagement";
    public static String APPLICATION = "Application";
    public static String APP_MGR = "ApplicationManager";
    public static String CLUSTER = "Cluster";
    public static String CLUSTER_MGR = "ClusterMgr";
    public static String DATASOURCE = "DataSource";
    public static String DATASOURCE_WAS40 = "WAS40DataSource";
    public static String DEPLOYED_OBJ = "DeployedObject";
    public static String DEPLOYED_MGR = "DeployedManager";
    public static String EJB = "EJB";
    public static String JDBC_PROVIDER = "JDBCProvider";
    public static String JMS_DESTINATION = "JMSDestination";
    public static String JMS_SERVER = "JMSServer";
    public static String JMX_CONNECTOR = "JMXConnector";
    public static String JVM = "JVM";
    public static String NAME_SERVER = "NameServer";
    public static String NODE_AGENT = "NodeAgent";
    public static String SEC_ADMIN = "SecurityAdmin";
    public static String SERVER = "Server";
    public static String THREAD_POOL = "ThreadPool";
    public static String TRANSACTION = "Transaction";
    public static String WEB_CONTAINER = "WebContainer";
    
    /**
     * Read from the am.jmx.debug system property in the constructor. When true, elapse() prints
     * timings to standard out, and the config lookups dump object names and attribute values.
     */
    private boolean debug_ = false;
    /**
     * Set by initialize() before the PMI step, so that the nested initialize() calls made through
     * getPMIAppServerVersion return at once instead of recursing.
     */
    private boolean isInitialized_ = false;
    /**
     * False when the process type is UnManagedProcess, and also when the constructor failed before
     * reading the type. It chooses between the local host connection string with the in-process
     * ConfigService, and the deployment manager connection with a ConfigServiceProxy.
     */
    private boolean isManagedProcess_ = false;
    /**
     * Created while the class loads, so the constructor runs before the static block below, and
     * getInstance normally returns this object without taking its lock.
     */
    private static JMXDelegate instance_ = new JMXDelegate();
    private AdminService adminService_;
    private ConfigService configService_;
    private AdminClient adminClient_;
    private PmiClient pmiClient_;
    private String processName_;
    private String processType_;
    private String userInstallDir_=null;
    private String cell_          =null;
    private String nodeName_      =null;
    private String appInstallRoot_=null;
    /**
     * -1 means not looked up yet. getAdminServerPort caches the ORB bootstrap port here and tries
     * again while the value is still -1.
     */
    private int    adminPort_ =-1;
    private LoginContext loginContext_;
    /**
     * Non-null only after populateLoginContext has logged in, which first happens only when
     * credentials were read. A non-null value sends calls through doAs.
     */
    private Subject subject_;
    /**
     * Filled by initAdminParams only when global security is enabled. Both values must be non-null
     * for the secured AdminClient and PmiClient paths.
     */
    private transient String user_ = null;
    private transient String pswd_ = null;
    private static java.util.Properties configprops = null;
    private Vector nopmi_datasource = new Vector();
    /**
     * When true, queryNames asks the local AdminService and the PmiClient is built for the local
     * case. When false, queryNames uses the remote AdminClient and the PmiClient connects to the
     * parsed host and port.
     */
    private static boolean useLocalPmi_ = true;
    
    /**
     * One configuration session shared by every ConfigService call in this class; cleanUpJmx
     * discards it.
     */
    private Session session = new Session(); 
    
    static {
        try {
            // Boolean.valueOf is true only for the text true in any letter case. An unset property
            // therefore gives true, and any other value gives false. Any throwable is swallowed,
            // so this block cannot stop the class from loading.
            useLocalPmi_ = Boolean.valueOf(System.getProperty("use.local.pmi","true")).booleanValue();
            logMessage("## Using local Pmi: "+useLocalPmi_);
        } catch (Throwable t) {
        }
    }
    static final String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
    static final String logExKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
    
    /**
     * Reads the process name, type, cell and node from the local AdminService. If any step throws,
     * the fields after it stay unset, the error is logged and the instance is still created.
     */
    private JMXDelegate() {
        logMessage("##JMX loaded");
        try {
            this.adminService_ = AdminServiceFactory.getAdminService();
            this.processName_ = this.adminService_.getProcessName();
            this.processType_ = this.adminService_.getProcessType();
            this.cell_ = this.adminService_.getCellName();
            this.nodeName_ = this.adminService_.getNodeName();
            // CY_APP_EXT_DIR is used when it is set and non-empty; otherwise user.install.root is
            // used.
            this.userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
            debug_ = Boolean.valueOf(System.getProperty("am.jmx.debug","false")).booleanValue();
            if (this.userInstallDir_ == null || this.userInstallDir_.equals("")) {
                this.userInstallDir_ = System.getProperty("user.install.root");
            }
          
            // With install root /opt/prof and cell c1 this gives /opt/prof/installedApps/c1. A
            // null root produces the text null at the front, and getEARSWARS checks for that case
            // before using the path.
            this.appInstallRoot_ = "" + this.userInstallDir_ +"/installedApps"+"/"+this.cell_;
            // equalsIgnoreCase on a null type is false, so any other type, including a missing
            // one, counts as managed.
            if ("UnManagedProcess".equalsIgnoreCase(processType_)) {
                isManagedProcess_ = false;
            }else  {
                isManagedProcess_ = true;
            }
            logMessage("Process Name: "+this.processName_+" processType: "+this.processType_ );
            logMessage("Apps Installed Directory: "+this.appInstallRoot_+" Node: "+nodeName_ );
        } catch (Throwable ignore) {
            logErrMessage("JMX proxy for AppManagement Service could not be "+
                "initialized, "+ignore.getMessage()+" "+ignore);
        }
    }
   private static  Class jmxDelegateClass;
      /**
       * Double-checked creation that locks on the class object looked up by name. Because
       * instance_ is already set when the class loads, the locked block runs only if instance_ is
       * null.
       */
      public static JMXDelegate getInstance() {
           if (instance_ == null) {
              Class c;
           if (jmxDelegateClass == null) {
              c = classForName("com.welnomex.ws5.JMXDelegate");
              jmxDelegateClass = c;
          } else {
              c = jmxDelegateClass;
          }
              synchronized(c) {
                 if (instance_ == null) {
                      instance_ = new JMXDelegate();
                   }
                }
              }
              return instance_;
           }
      
      /**
       * Discards the shared session's workspace in the ConfigService. getConfigService() runs
       * initialize(), so calling this on a fresh instance first performs the full setup. A
       * WsException is only logged.
       */
      public void cleanUpJmx(){
          if(this.getConfigService() != null){
              try{
                  this.getConfigService().discard(session);
              }catch(WsException ex1){
                  logMessage(" Exception occured when discarding session of ConfigService: "
                          + " exception msg: "+ex1.getMessage()+" exc: "+ex1);
              
              }
          }
      }
    
    /**
     * Runs the setup once, in an order each step depends on. Credentials come first because the
     * AdminClient uses them for a secured connection and a login. The AdminClient comes before the
     * ConfigService proxy that wraps it. The method is synchronized, so concurrent first callers
     * wait for one setup.
     */
    private synchronized void initialize() {
        if (isInitialized_) {
            return;
        }
        long start= System.currentTimeMillis();
        initAdminParams();
        elapse(start,"initAdminParams");
        start = System.currentTimeMillis();
        initializeAdminClient();
        elapse(start,"initAdminClient");
        
        start = System.currentTimeMillis();
        initializeConfigService();
        elapse(start,"initConfigService");
        
        // Set before initializePMIClient because that step calls getAttributes, which calls
        // initialize() again. The lock is reentrant, so without this flag the calls would recurse
        // without end.
        isInitialized_ = true;
        
        start = System.currentTimeMillis();
        initializePMIClient();
        elapse(start,"initializePMIClient");
       
    }
    /**
     * Prints the milliseconds since start only in debug mode. For example, a start taken 250 ms
     * earlier prints name elapsed 250 ms.
     */
    void elapse(long start, String name) {
        if (debug_)System.out.println("##AMDEBUG: "+name+" elapsed "+(System.currentTimeMillis()-start) +" ms");
    }
    
    /**
     * Reads the server identity and its password from the security configuration when global
     * security is on. Otherwise both stay null, and every connection is built without credentials.
     */
    private synchronized void initAdminParams() {
           if (SecurityHelper.getHelper().isSecurityEnabled()) {
              this.user_ = (String)SecurityConfig.getConfig().getValue("security.serverId");
             this.pswd_ = (String)SecurityConfig.getConfig().getValue("security.serverPasswd");
          }
    }
    
   /**
    * Queries the local AdminService for the MBeans of one type in this process and copies the set
    * into an array in iteration order. An invalid pattern, a failed query or a null set each give
    * an empty array.
    */
   public ObjectName[] getMBeanObjects(final String objType) {
      long start = System.currentTimeMillis();
        initialize();
       // For objType Server and process server1 this is WebSphere:type=Server,process=server1,*;
       // the trailing * lets other key properties take any value.
       final String query = "WebSphere:type=" + objType + ",process=" + processName_ + ",*";
        Set mbeanSet=null;
        if (subject_==null) {
            try {
               ObjectName queryName = null;
               try {
                    queryName = new ObjectName(query);
                } catch (Throwable ignore) {
                    logMessage("Exception when creating ObjectName: "+ignore.getMessage()+ignore);
                  return new ObjectName[]{};
                }
               // A null query expression means every name matching the pattern is returned.
               mbeanSet = adminService_.queryNames(queryName, null);
           } catch (Exception ignore) {
               ignore.printStackTrace();
              logMessage("Exception when querying Names ObjectName: "+ignore.getMessage()+ignore);
        
           }
        } else {
           // Inside the anonymous class, result names the action's inherited field, so the outcome
           // is read back through act.result.
           CynPrivilegedAction act = new CynPrivilegedAction() {
               public Object execute() {
                   ObjectName queryName = null;
                   try {
                        queryName = new ObjectName(query);
                    } catch (Throwable ignore) {
                       logMessage("Exception when creating ObjectName: "+ignore.getMessage()+ignore);
                        // An empty array marks a bad pattern. The instanceof test after doAs tells
                        // it apart from the Set that a successful query stores.
                        result = new ObjectName[]{};
                     return null;
                    }
                  result = adminService_.queryNames(queryName, null);
                   return null;
              }
              };
            doAs(act);
            if (act.result instanceof ObjectName[]) {
                return (ObjectName[]) act.result;
            }
            // If execute threw, result stays null and the null check below returns an empty array.
            mbeanSet = (Set)act.result;
        }
       if (mbeanSet == null) {
           logMessage("No MBean objects returned, type: " + objType + " in process: "+processName_);
           return new ObjectName[]{};
        }
        // The array is sized to the set, so the loop fills every slot.
        ObjectName[]  objNames = new ObjectName[mbeanSet.size()];
       Iterator iter = mbeanSet.iterator();
        int i=0;
        while (iter.hasNext()) {
           objNames[i] = (ObjectName) iter.next();
          i++;
        }
        elapse(start,"getMBeanObject"+ objType );
       return objNames;
    }
    
    /**
     * Reads the named attributes of one MBean through the local AdminService. A null result
     * becomes an empty list, and so does any throwable on the direct path, so callers never
     * receive null.
     */
    public AttributeList getAttributes(final ObjectName mbean, 
        final String[] params, boolean log) {
        initialize();
        AttributeList result = null;
        if (subject_!=null) {
           CynPrivilegedAction act = new CynPrivilegedAction() {
               public Object execute() throws Exception {
                   result = adminService_.getAttributes(mbean, params);
                   return null;
              }
            };
            doAs(act);
            result = (AttributeList) act.result;
        } else { 
            try {
               result = adminService_.getAttributes(mbean, params);
            } catch (Throwable ignore) {
                logErrMessage(ignore.getMessage());
                return new AttributeList(0);
            }
        }
        if (result==null) {
           result = new AttributeList(0);
        }
        return result;
    }
    
    /**
     * Uses only the first MBean of the type that getMBeanObjects returns; which one comes first
     * follows the query set's order. When there is no match, the result is an empty list.
     */
    public AttributeList getAttributes(String objType, 
        String[] params, boolean log) {
        initialize();
        AttributeList result = null;
        ObjectName[] mbeans = getMBeanObjects(objType);
        if (mbeans.length > 0) {
            result = getAttributes(mbeans[0], params, log);
        } else {
            result = new AttributeList(0);
        }
        return result;
    }
    
    /**
     * Invokes an operation on one MBean through the local AdminService. On the direct path a
     * throwable is logged and null is returned. Through doAs, a failure leaves result null.
     */
    public Object invoke(final ObjectName mbean, final String operName, 
       final Object[] params, final String[] signature) {
        initialize();
        Object result = null;
        if (subject_!=null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                public Object execute() throws Exception {
                   result = adminService_.invoke(mbean, operName, params, signature);
                    return null;
               }
            };
            doAs(act);
            result = act.result;
        } else { 
            try {
               result = adminService_.invoke(mbean, operName, params, signature);
            } catch (Throwable ignore) {
                logErrMessage("JMXDelegate.invoke exception: "+ignore.getMessage()+ignore);
            }
        }
        return result;
    }

    /**
     * Targets the first MBean of the named type, and returns null when none exists.
     */
    public Object invoke(String mbeanName, String operName, Object[] params, 
        String[] signature) {
        initialize();
        Object result = null;
        ObjectName[] objType = getMBeanObjects(mbeanName);
        if (objType.length > 0) {
            result = invoke(objType[0], operName, params, signature);
        }
        return result;
    }
    
    
    
    /**
     * Writes an informational entry at level 0 under logKey; logErrMessage below writes at level
     * -2 under logExKey.
     */
    private static void logMessage(String msg) {
        ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { msg });
    }
    private static void logErrMessage(String msg) {
        ProbeLogger.getInstance().writeLog(-2, logExKey, new Object[] { msg } );
    }
    
    /**
     * Lists the configuration objects of one type across the whole configuration, since scopeON
     * stays null, using the shared session. Returns null when there is no ConfigService or when
     * the type pattern is invalid.
     */
    private ObjectName[] getConfigObjList(final String type, final boolean resolve) {
        initialize();
        ConfigService configService = getConfigService();
        if(configService == null){
            return null;
        }
        ObjectName[] oList = null;
        Hashtable scopetable = null;
        Hashtable table = null;
        ObjectName typeON = null;
        ObjectName scopeON = null;
        table = new Hashtable();
        // The config data type is the only key, so the pattern matches every object of that type.
        // For example, type DataSource gives WebSphere:_Websphere_Config_Data_Type=DataSource.
        table.put("_Websphere_Config_Data_Type", type);
       try {
           typeON = new ObjectName("WebSphere", table );
        } catch ( Exception ex ) {
           logErrMessage("Improper Object Name Exception: "+ex.getMessage());
            return null;
      }
        
        try{
            long start = System.currentTimeMillis();
            oList = configService.queryConfigObjects( session, scopeON, typeON, null );
            elapse(start,"getConfigObjects");
            // Resolved ids are kept in order. Each unresolved one is re-queried with the object
            // itself as the pattern, and the single expected match takes its place.
            if (resolve) {
                Vector newList = new Vector();
                for(int i=0;i<oList.length;i++){
                    start=System.currentTimeMillis();
                    ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
                    elapse(start,"getConfigDataId [" +i+ "] ");
                    if ( id.isResolved() ) {
                        newList.add(oList[i]);
                    }else{
                        logMessage("Id is not resolved; need to make another call.");
                        ObjectName[] tList = configService.queryConfigObjects( session, null, oList[i], null );
                        if (tList == null || tList.length != 1) {
                            logMessage("Cannot get resolved confid id: "+oList[i]);
                        }
                        newList.add(tList[0]);
                    }
                }
                oList = new ObjectName[newList.size()];
                oList = (ObjectName[]) newList.toArray(oList);
                return oList;
            }else{
                return oList;
            }
        }catch(Exception exc){
            logMessage("Exception when querying for Config Objects of type: "+ type);
        }
        return oList;
    }
    
    /**
     * Lists the configuration objects of one type scoped to this server. For the two data source
     * types it also adds the objects under node-level and cell-level JDBC providers, so those
     * results run server, then node, then cell.
     */
    private ObjectName[] getServerConfigObjList(final String type, final boolean resolve) {
        initialize();
         ConfigService configService = getConfigService();
        if(configService == null){
            return null;
        }
        ObjectName[] oList = null;
        ObjectName[] oList1 = null;
        Vector oVector = new Vector();
        
        ObjectName typeON = null;
        ObjectName scopeON = null;
        Hashtable scopetable = null;
        Hashtable table = null;
        table = new Hashtable();
        // Besides the type, the pattern carries the cell, node and process keys that the
        // constructor read.
        table.put("_Websphere_Config_Data_Type",type);
        table.put("cell",cell_);
        table.put("node",nodeName_);
        table.put("process",processName_);
        try {
           long start = System.currentTimeMillis();
            // The containment path, for example Cell=c1:Node=n1:Server=server1, is resolved and
            // its first match becomes the scope. No match, or any failure here, returns null
            // through the catch below.
            scopeON = configService.resolve(  session,"Cell="+cell_+":Node="+nodeName_+":Server="+processName_ )[0];
            elapse(start,type+" configService resolve");
            typeON = new ObjectName("WebSphere", table );
        } catch ( Exception ex ) {
            final String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
   
           ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { "Improper Object Name Exception: "+ex.getMessage()});
            return null;
       }
        
        try{
            long start = System.currentTimeMillis();
            oList = configService.queryConfigObjects( session, scopeON, typeON, null );
            elapse(start,"Get server level JDBC "+type);
            for(int i=0;i<oList.length;i++){
                oVector.add(oList[i]);
            }
            // Only these two types get the node and cell provider pass. For any other type, the
            // vector filled above is never copied back, and oList stays the server-scope result.
            if(("DataSource".equals(type))||("WAS40DataSource".equals(type))){
                // Each level has its own try, so a node without providers still lets the cell
                // level run. getRelationship walks from the node to its JDBCProvider children, and
                // then from each provider to its objects of the given type.
                try{
                    ObjectName node = configService.resolve(  session,"Node="+nodeName_)[0];
                    start = System.currentTimeMillis();
                    ObjectName[] jdbcprovider = configService.getRelationship(session,node,"JDBCProvider");
                    elapse(start,"Get node level JDBCProvider of type "+type);
                    start=System.currentTimeMillis();
                    for(int x=0;x<jdbcprovider.length;x++) {
                        if (jdbcprovider[x]!=null){
                        oList1 = configService.getRelationship(session,jdbcprovider[x],type);
                            for (int j=0;j<oList1.length;j++) {
                                oVector.add(oList1[j]);
                            }
                        }
                    }
                    elapse(start,"Get node level JDBC "+type+" relationship");
                }catch(Throwable ex){
                    logMessage("INFO: No NODE LEVEL JDBC Provider defined for "+type);
                }
                try{
                    ObjectName cell = configService.resolve(  session,"Cell="+cell_)[0];
                    start = System.currentTimeMillis();
                    ObjectName[] jdbcprovider = configService.getRelationship(session,cell,"JDBCProvider");
                    elapse(start,"Get cell level JDBC Provider ");
                    start = System.currentTimeMillis();
                    for(int y=0;y<jdbcprovider.length;y++) {
                        if (jdbcprovider[y]!=null) {
                            oList1 = configService.getRelationship(session,jdbcprovider[y],type);
                            for (int k=0;k<oList1.length;k++) {
                                oVector.add(oList1[k]);
                            }
                        }
                    }
                    elapse(start,"Get cell level JDBC relationship type "+type);
                }catch(Throwable ex){
                    logMessage("INFO: No CELL LEVEL JDBC Provider defined");
                }
                // Rebuilds the array from the vector holding the server, node and cell entries.
                // For example, 2 server-level, 1 node-level and 3 cell-level data sources give 6
                // entries.
                oList = new ObjectName[oVector.size()];
                oList = (ObjectName[])oVector.toArray(oList);
            }
            // The same resolve step as in getConfigObjList: each unresolved id is replaced by the
            // single object that a fresh query returns.
            if (resolve) {
                Vector newList = new Vector();
                start = System.currentTimeMillis();
                for(int i=0;i<oList.length;i++){
                    ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
                    if ( id.isResolved() ) {
                        newList.add(oList[i]);
                    } else {
                        logMessage("Id is not resolved; need to make another call.");
                        ObjectName[] tList = configService.queryConfigObjects( session, null, oList[i], null );
                        if (tList == null || tList.length != 1) {
                            logMessage("Cannot get resolved confid id: "+oList[i]);
                        }
                        newList.add(tList[0]);
                    }
                }
                oList = new ObjectName[newList.size()];
                oList = (ObjectName[]) newList.toArray(oList);
                elapse(start,"getConfigDataId");
            }
            return oList;
        }catch(Exception exc){
            logMessage("Exception when querying for Config Objects of type: "+ type);
        }
        return oList;
    }
    
    /**
     * Runs getServerConfigObjList with resolution, under the Subject when there is one. A null
     * list or an exception becomes an empty array. Exceptions thrown inside the action are caught
     * by run, so they also arrive here as a null list.
     */
    public ObjectName[] getMBeanServerConfigObjects(final String type) {
        initialize();
        ObjectName[] ret = null;
        ObjectName[] oList = null;
        try {
            if (subject_!=null) {
                CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object execute() throws Exception {
                        result = getServerConfigObjList(type, true);
                       return null;
                   }
              };
                doAs(act);
                oList = (ObjectName[])act.result;
            } else { 
                oList = getServerConfigObjList(type, true);
            }
        
            if (oList == null) {
               logMessage(" No config objects returned of type: "+type);
                return new ObjectName[]{};
            }
        } catch (Exception se) {	
            logErrMessage(" Exception occured when getting Config object of type: "+type
                    +" exception msg: "+ se.getMessage() +" exc: "+se);
           return new ObjectName[]{};
        }
        ret = oList;
        return ret;
    }
    
    
    /**
     * Runs getConfigObjList with resolution over the whole configuration, under the Subject when
     * there is one, with the same empty-array results as getMBeanServerConfigObjects. In debug
     * mode it also logs each object's listing name and type.
     */
    public ObjectName[] getMBeanConfigObjects(final String type) {
        initialize();
        ObjectName[] ret = null;
        ObjectName[] oList = null;
        try {
            if (subject_!=null) {
                CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object execute() throws Exception {
                        result = getConfigObjList(type, true);
                        return null;
                    }
                };
                doAs(act);
                oList = (ObjectName[])act.result;
            } else { 
                oList = getConfigObjList(type, true);
            }
            if (oList == null) {
               logMessage(" No config objects returned of type: "+type);
                return new ObjectName[]{};
            }
            if (debug_) {
                for (int i=0;i<oList.length;i++) {
                    String dName=getListingName(oList[i]);	  
                    String objType = oList[i].getKeyProperty("_Websphere_Config_Data_Type");
                    logMessage("##AMDEBUG: type Name: "+dName+" objType: "+objType);
                    
                }
            }
        } catch (Exception se) {	
            logErrMessage(" Exception occured when getting Config object of type: "+type
                    +" exception msg: "+ se.getMessage() +" exc: "+se);
            return new ObjectName[]{};
        }
        ret = oList;
        return ret;
    }
    
    
    
    /**
     * Builds display(id), or (id) when there is no display name, and wraps the whole text in
     * double quotes when it contains a space. For example, Pool A and ds_1 give "Pool A(ds_1)". A
     * null input gives null.
     */
    private String getListingName(ObjectName objName) {
        String ret = null;
        if (objName != null) {
            String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");
            String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");
            if(dispName != null){
                ret = dispName+"("+configId+")";
            }
            else{
                ret = "("+configId+")";
            }
            if(ret.indexOf(" ") >= 0){
                ret = "\""+ret+"\"";
            }
        }
        return ret;
    }
    /**
     * Reads the attributes of one configuration object through the shared session, under the
     * Subject when there is one. Returns null for a null object, for a missing ConfigService, or
     * after a logged failure.
     */
    public AttributeList getConfigObjAttributes(final ObjectName objName, final String[] attrArray) {
        initialize();
        if(objName == null){
            logMessage("ObjectName is null, cannot get attributes");
            return null;
        }
        if (getConfigService()==null) {
            logMessage(" No config Service available, cannot get the attributes");
            return null;
        }
        AttributeList result = null;
        long start = System.currentTimeMillis();
        try {
            if (subject_!=null) {
                CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object execute() throws Exception {
                        result= getConfigService().getAttributes(session,objName,attrArray,true);
                        return null;
                    }
                };
                doAs(act);
                result = (AttributeList)act.result;
            } else { 
                result= getConfigService().getAttributes(session,objName,attrArray,true);
            }
        } catch (Exception se) {
            logErrMessage(" Exception occured when getting Config object attributes for obj: "+objName+" Attributes: "+attrArray);
        }
        elapse(start, "getConfigObjAttributes");
        if (debug_) {
            Iterator i = result.listIterator();
            while(i.hasNext()){
                Attribute a = (Attribute)i.next();
                System.out.println("##AMDEBUG: name: "+a.getName()+" value: "+a.getValue());
            }
            return result;
        } else {
            return result;
        }
    }
    
    
    
    /**
     * Returns the full paths of the .ear and .war entries found directly in the installed
     * applications directory.
     */
    public Set getRootBinaries() {
	return getEARSWARS();
    }
    /**
     * Looks in installedApps/<cell> first and falls back to installedApps/<node>. Only direct
     * children are checked, not subdirectories. Missing settings or a missing directory give an
     * empty set.
     */
    private Set getEARSWARS() {
        long start = System.currentTimeMillis();
        Set result = new HashSet();
        if((userInstallDir_ == null ) || (cell_ == null)){
            logMessage("Incorrect system properties, user.install.root: "+userInstallDir_ +" cell: "+cell_);
            return result;
        }
        try{
            File dir = new File(this.appInstallRoot_ );
            if(!dir.exists()){
                String instDir = "" +this.userInstallDir_ +"/installedApps/" +this.nodeName_;
                dir = new File(instDir);
                if(!dir.exists()){
                    return result;
                }
            }
            File[] childFiles = dir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, so in
            // that case nothing is added.
            if(childFiles != null){
                for(int i=0;i<childFiles.length;i++){
                    String tempName = childFiles[i].getName();
                    if(tempName.endsWith(".war") || tempName.endsWith(".ear") ){
                        try{
                            String fullName = childFiles[i].getAbsolutePath();
                            result.add(fullName);
                        }catch(Exception e){
                            logErrMessage(e.getMessage()+e);
                        }
                    }
                }
            }
        }catch(Exception e){
           logErrMessage(e.getMessage()+e);
        }
        elapse(start,"getEARSWARS");
        return result;
    } 
    /**
     * Returns the node name, fetching it from the AdminService only when the constructor left it
     * null.
     */
    public String getAdminServerName() {
        if(nodeName_ != null){
            return nodeName_;
        }
        nodeName_ = this.adminService_.getNodeName();
        return nodeName_;
    }
    
    /**
     * Caches the bootstrap port of the global ORB. While no ORB exists it returns -1 and tries
     * again on the next call.
     */
    public int getAdminServerPort() {
        if(adminPort_ != -1){
            return adminPort_;
        }
        ORB orb = GlobalORBFactory.globalORB();
        if (orb != null) {
            adminPort_ = orb.getBootstrapPort();
        }
        return adminPort_;
        
        
    }
    
    
    /**
     * Tries each host:port entry of the connection string in turn and keeps the first AdminClient
     * created. For hostA:8879,hostB:8879 it connects to hostA on RMI port 8879, and moves on to
     * hostB only if that attempt throws or yields null.
     */
    private synchronized void initializeAdminClient() {
        
        String connstring = getDeploymentMgrRMIConn();
        if(connstring == null || connstring.length() == 0) {
            return;
        }
        StringTokenizer st  = new StringTokenizer(connstring, ",");
        for(;st.hasMoreTokens();){
            try{
                String cstr = st.nextToken();
                // An entry without a colon makes indexOf return -1, and substring then throws. A
                // non-numeric port also throws. The catch below logs either case, and the next
                // entry is tried.
                int i = cstr.indexOf(":");
                String rmiConnHost = cstr.substring(0, i);
                int rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));				
                java.util.Properties props = new java.util.Properties();
                props.put(AdminClient.CONNECTOR_HOST, rmiConnHost);
                props.put(AdminClient.CONNECTOR_PORT, new Integer(rmiConnPort).toString());
                props.put(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_RMI);
                // With credentials, the connection is secured and a JAAS login is also done so
                // that subject_ gets set. A login failure is only logged, and the connection is
                // still attempted.
                if((user_ != null) && (pswd_ != null)){
                    props.put(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
                    props.put(AdminClient.USERNAME, user_);
                    props.put(AdminClient.PASSWORD, pswd_);
                    
                    logMessage(" Connecting to admin client with SECURITY ENABLED using nodename: "
                            + rmiConnHost+ "RMI port: "+rmiConnPort);
                    try {
                        this.populateLoginContext();
                        if (subject_!=null) {
                            logMessage("Populating login context successful");
                        }
                    } catch (Throwable th) {
                        logErrMessage(th.getMessage()+th);
                    }
                }else{
                    logMessage(" Connecting to admin client with NO SECURITY using nodename: "
                            + rmiConnHost+ "RMI port: "+rmiConnPort);				
                }
                adminClient_ = AdminClientFactory.createAdminClient(props);
                if (adminClient_ == null) {
                    continue;
                }
                logMessage("AdminClient connection successful");
                break;
            } catch(Exception e) {
                logErrMessage("Exception when connecting to adminclient");
                logErrMessage(e.getMessage()+e);
            }
        }
        
    }
    
    public AdminClient getAdminClient() {
        initialize();
        return adminClient_;
    }
    
    public AdminService getAdminService() {
        initialize();
        return adminService_;
    }
    
    /**
     * An unmanaged process uses the in-process ConfigService. A managed one needs the AdminClient
     * from the previous step and wraps it in a ConfigServiceProxy; without an AdminClient the
     * field is left null.
     */
    private synchronized void initializeConfigService() {
        try {
            // This local variable shadows the field, which is assigned from it below.
            ConfigService configService_ = null;
            Object o = null;
            
                if(!isManagedProcess_){
                    o = ConfigServiceFactory.getConfigService();
                }else{
                    if (adminClient_!=null) {
                  
                        o = new ConfigServiceProxy(adminClient_);
                    } else {
                        logMessage("AdminClient was null, so cannot initialize ConfigService client");
                    }
                }
                configService_ = (ConfigService )o;
                this.configService_ = configService_;
                logMessage( " ConfigService connection successful");

                
                
           
        } catch (Exception e) {
            logErrMessage(" JMX proxy for ConfigService could not be "
                    + "initialized, "+e.getMessage());
        }
    }
    
    public ConfigService getConfigService() {
        this.initialize();
        return this.configService_;
    }
    
    
    /**
     * For an unmanaged process, returns the local host name joined by a colon to the ORB bootstrap
     * port. For a managed one, returns the deploymentmgr.rmi.connection system property as given,
     * or null when it is unset. The callers split the result on commas into host:port entries.
     */
    private String getDeploymentMgrRMIConn() {
        String connString = null;
        try {
            if(!isManagedProcess_){
                connString = InetAddress.getLocalHost().getHostName()+ ":" 
                    + Integer.toString(this.getAdminServerPort());			
            }else{
                connString = System.getProperty("deploymentmgr.rmi.connection");
                try{
                    if (connString==null){
                        logMessage("deploymentmgr.rmi.connection is not set, please set it in datacollector.properties");
                    }else{
                        Logger.log (0, "PROBE_WS_JMSDELEGATE_DEPMGRCONN", new Object[]{connString} );
                    }
                }catch(Exception e) {
                    logErrMessage("## Exception when getting deploymentmgr.rmi.connection, please verify it in datacollector.properties");
                    logErrMessage(e.getMessage());				
                }
            }}
        
        catch (Exception e) {
            logErrMessage(e.getMessage());
        }
        
        
        return connString;
    }
    
    
    
    /**
     * Walks the same host:port list as initializeAdminClient and keeps the first PmiClient built.
     * The version string comes from the local Server MBean, which is why this step runs after
     * isInitialized_ is set.
     */
    private synchronized void initializePMIClient() {
        String connstring = getDeploymentMgrRMIConn();
        if(connstring == null || connstring.length() == 0){
            return;
        }
        StringTokenizer st  = new StringTokenizer(connstring, ",");
        for(;st.hasMoreTokens();){
            try{
                String cstr = st.nextToken();
                int i = cstr.indexOf(":");
                String nodeName = cstr.substring(0, i);
                int rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));
                PmiClient pmiClient = null;
                String version = getPMIAppServerVersion();
                boolean isClientInServer = false;
                // isClientInServer is true only for an unmanaged process.
                if(! isManagedProcess_ ){
                    isClientInServer = true;
                }
                String connectorType = "RMI";
                // With local PMI off, the client connects to the parsed host and port, using the
                // security properties when credentials exist.
                if (!useLocalPmi_) {
                    if((user_ != null) && (pswd_ != null)){
                        java.util.Properties props = new java.util.Properties();
                        props.put(AdminClient.CONNECTOR_HOST, nodeName);
                        props.put(AdminClient.CONNECTOR_PORT, new Integer(rmiConnPort).toString());
                        props.put(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_RMI);
                        props.put(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
                        props.put(AdminClient.USERNAME, user_);
                        props.put(AdminClient.PASSWORD, pswd_);
                        pmiClient = new PmiClient(props,version);
                        logMessage( "Pmi Client connection successful with security ENABLED with Version: "+version
                                + " using nodename: "+nodeName+"ND RMI port: "+rmiConnPort);
                    }else{		
                        pmiClient = new PmiClient(nodeName, new Integer(rmiConnPort).toString(), 
                                version, isClientInServer, connectorType);
                        logMessage("Pmi Client connection successful with NO security with Version: "+version
                                + " using nodename: "+nodeName+"ND RMI port: "+rmiConnPort);
                    }
                } else {
                    // With local PMI on, an unmanaged process uses the parsed host and port. A
                    // managed one ignores them and connects with a null host to the local ORB
                    // bootstrap port.
                    if (isClientInServer) {
                        logMessage(" Connecting to PMI client using nodename: "
                                + nodeName+ "RMI port: "+rmiConnPort);
                        pmiClient = new PmiClient(nodeName, new Integer(rmiConnPort).toString(), version, true,
                                connectorType);
                    } else {
                        int orbPort = this.getAdminServerPort();
                        logMessage(" Connecting to PMI client using localhost bootstrap port: "
                                + orbPort);
                        pmiClient = new PmiClient(null, new Integer(orbPort).toString(), version, true,
                                connectorType);
                    }
                    logMessage( "Local Pmi Client connection successful");
                }
                pmiClient_ = pmiClient;
                if (pmiClient_ == null) {
                    continue;
                }
                break;
            }catch(Exception exc){
                logErrMessage("Exception when connecting to PMIClient");
            }
        }
        return;
    }
    
    /**
     * Performs a JAAS login under the WSLogin configuration with the stored credentials and keeps
     * the resulting Subject. Missing credentials are only logged, and the login is still
     * attempted. A failed login leaves the previous subject_ in place.
     */
    private synchronized void populateLoginContext() {
        if(((user_ == null) || (pswd_ == null)) ){
            logMessage("Incorrect user id or password, not using security");
        }
        try {
            loginContext_= new LoginContext("WSLogin",
                    new WSCallbackHandlerImpl(user_, pswd_));
            loginContext_.login();
            subject_ = loginContext_.getSubject();
        } catch (Exception e) {
            logErrMessage(e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Triggers the full setup and returns the PmiClient, which stays null if every connection
     * attempt failed.
     */
    public PmiClient getPMIClient() {
        initialize();
        return pmiClient_;
    }
    
    /**
     * Returns the value the constructor read, without triggering initialize().
     */
    public String getProcessName() {
        return (processName_);
    }
    
    public String getProcessType() {
        return (processType_);
    }
    
    /**
     * Returns the install path only when that directory exists; otherwise returns null.
     */
    public String getAppInstallRoot() {
        if(appInstallRoot_ != null){
            File appRoot = new File(appInstallRoot_);
            if(appRoot != null && appRoot.exists()){
                return appRoot.getPath();
            }else{
                return null;
            }
        }
        return null;
    }
    
    /**
     * A manual check that lists the Transport configuration objects. For each HTTPTransport it
     * turns sslEnabled into a scheme, and reads host and port from the nested address attribute
     * list.
     */
    public static void main(String[] args) {
        JMXDelegate jmx = JMXDelegate.getInstance();
        jmx.initialize();
        final ArrayList enabledServerTransports = new ArrayList();
        try {
            // getMBeanConfigObjects returns an empty array rather than null, so the loop needs no
            // null check on the array itself.
            ObjectName[] tranConfObjs = jmx.getMBeanConfigObjects("Transport");
            for(int i=0;i<tranConfObjs.length;i++){
                if (tranConfObjs[i]!=null) {
                    String transType = (tranConfObjs[i]).getKeyProperty("_Websphere_Config_Data_Type");
                    if((transType!=null)&&( transType.equalsIgnoreCase("HTTPTransport"))){
                        AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i],null);
                        if(attList!=null){
                            String host = null;
                            String scheme = null;
                            int port = 0;
                            Iterator iter = attList.iterator();
                            while(iter.hasNext()){
                                Attribute attr = (Attribute)iter.next();
                                String attName = attr.getName();
                                Object attVal = attr.getValue();
                                if (attVal!=null &&attName!=null){
                                    if (attName.equalsIgnoreCase("sslEnabled")) {
                                        // sslEnabled is cast to Boolean; true gives https and
                                        // false gives http.
                                        if (((Boolean)attVal).booleanValue()){
                                            scheme = "https";
                                        }else {
                                            scheme = "http";
                                        }
                                    } else if (attName.equalsIgnoreCase("address")) {
                                        // The address attribute holds its own AttributeList with
                                        // host and port entries, for example host h1 and port
                                        // 9080.
                                        AttributeList addList = (AttributeList)attVal;
                                        Iterator aiter = addList.iterator();
                                        while(aiter.hasNext()){
                                            Attribute addAtt = (Attribute)aiter.next();
                                            String addName = addAtt.getName();
                                            if(addName!=null){
                                                if(addName.equalsIgnoreCase("host")){
                                                    String hostVal = (String) addAtt.getValue();
                                                    if (hostVal!=null) {
                                                        host = hostVal;
                                                    }
                                                }else if(addName.equalsIgnoreCase("port")){
                                                    Integer portStr = (Integer) addAtt.getValue();
                                                    if (portStr!=null) {
                                                        port = portStr.intValue();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            }
                            
                        
                        }
                    }
                }
                
            
        } catch (Exception e) {
                logErrMessage(e.getMessage()+e);
            }
            
            

    }
    
    // Runs execute() as a privileged action, keeping its result or the exception it threw.
    abstract class CynPrivilegedAction implements PrivilegedAction {
        /**
         * Set by the execute() implementations and read by the caller after doAs returns.
         */
        public Object result=null;
        /**
         * Holds any exception that execute() threw. doAs checks its message for a permission error
         * to decide on a retry.
         */
        public Exception exc;
         
         /**
          * Final, so subclasses supply only execute(). It always returns null and never lets an
          * exception escape, so the outcome travels only through result and exc.
          */
         public final Object run() {
        
         try {
             execute();
          } catch (Exception e) {
               exc = e;
        
          }
          return null;
       }
    
       /**
        * Implementations store their outcome in result; the return value is ignored.
        */
       public abstract Object execute() throws Exception;
    }
    /**
     * Maps the local Server MBean's serverVersion to a PmiClient version string. A value
     * containing ND gives WAS50ND; any other value, or no attribute at all, gives WAS50.
     */
    private String getPMIAppServerVersion() {
        String actResult="WAS50";
        String result = null;
        AttributeList attList =
            getAttributes(JMXDelegate.SERVER, new String[]{"serverVersion"}, false);
        Iterator iter = attList.iterator();
        if(iter.hasNext()){
            Attribute att = (Attribute)iter.next();
            result = (String)att.getValue();
        }
        if(result != null){
            if(result.indexOf("ND" ) != -1) {
                actResult="WAS50ND";
            } else {
                actResult= "WAS50";
            }
        } 
        return actResult;
    }

    /**
     * Does not call initialize(). With local PMI it asks the local AdminService; otherwise it asks
     * the AdminClient, which is set only after initialize() has run. Returns null after a logged
     * failure on the direct path.
     */
    public Set queryNames(final ObjectName objectname, final QueryExp queryexp) {
        if( subject_!=null){
            CynPrivilegedAction act = new CynPrivilegedAction() {
                public Object execute() throws Exception {
                    if (useLocalPmi_)
                        result = adminService_.queryNames(objectname, null);
                   else
                        result = adminClient_.queryNames(objectname, null);
                    return null;
                }
            };
            doAs(act);
            Set mbeanSet = (Set)act.result;
            return mbeanSet;
        }else{ 
            try {
                Set mbeanSet=null;
                if (useLocalPmi_)
                    mbeanSet = adminService_.queryNames(objectname, null);
                else
                    mbeanSet = adminClient_.queryNames(objectname, null);
                return mbeanSet;
            } catch (Exception ignore) {
                ignore.printStackTrace();
                logErrMessage("Exception when querying Names ObjectName: "+ignore.getMessage()+ignore);
                return null;
            }
        }
    }
    
    
    /**
     * Forwards to the PmiClient, which only initialize() creates, so getPMIClient or another
     * initializing call must come first. Failures are logged, not thrown.
     */
    public void setStatLevel( final String nodeName, final String appServerName, final MBeanLevelSpec spec, final boolean flag ) {
        if( subject_!=null){
            CynPrivilegedAction act = new CynPrivilegedAction() {
                public Object execute() throws Exception {
                    pmiClient_.setStatLevel( nodeName, appServerName, spec, flag );
                    return null;
                }
            };
            doAs(act);
        }else{ 
            try {
                pmiClient_.setStatLevel( nodeName, appServerName, spec, flag );
            } catch (Exception ignore) {
                ignore.printStackTrace();
                logErrMessage("Exception when querying Names ObjectName: "+ignore.getMessage()+ignore);
            }
        }
    }

    
     /**
      * Returns the PmiClient's Stats for the given descriptors, or null when the call fails. Like
      * setStatLevel, it relies on an earlier initialize().
      */
     public Stats[] getStats( final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean flag ) {
         if( subject_!=null){
             CynPrivilegedAction act = new CynPrivilegedAction() {
                 public Object execute() throws Exception {
                     result = (Stats[]) pmiClient_.getStats( nodeName, appServerName, mbsd, flag );
                     return null;
                 }
             };
             doAs(act);
             Stats[] res = (Stats[])act.result;
             return res;
         }else{ 
             try {
                 Stats[] res = pmiClient_.getStats(  nodeName, appServerName, mbsd, flag  );
                 return res;
             } catch (Exception ignore) {
                 ignore.printStackTrace();
                 logErrMessage("Exception when querying Names ObjectName: "+ignore.getMessage()+ignore);
                 return null;
             }
         }
     }
     
     
     /**
      * Keeps only the descriptors whose identifier ends with the mbeanIdentifier of a connection
      * pool module member registered in the local PmiRegistry, then fetches Stats for those.
      */
     public Stats[] getStatsDS( final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean flag ) {
         // Sized like the input. Matches are packed at the front and the remaining slots stay
         // null; for example, with three descriptors of which the first and third match, it holds
         // d0, d2, null.
         final MBeanStatDescriptor Mbsdarray[] = new MBeanStatDescriptor[mbsd.length];
         Stats[] res = null;
         if( subject_!=null){
             CynPrivilegedAction act = new CynPrivilegedAction() {
                 public Object execute() throws Exception {

                     DataDescriptor connectionPoolModuleDD = new DataDescriptor(new String[]{"connectionPoolModule"});
                     if (connectionPoolModuleDD == null)
                        return null;
                     // Lists the members under the connectionPoolModule descriptor. A null list
                     // skips the filtering, so the array passed on holds only nulls.
                     DataDescriptor[] ddlist = PmiRegistry.listMembers(connectionPoolModuleDD);

                     if (ddlist != null){
                         
                         ObjectName mBeanList[] = new ObjectName[ddlist.length];
                         for (int z = 0; z < ddlist.length; z++){
                             try {
                                 // A member whose lookup throws is printed and skipped, and its
                                 // slot stays null.
                                 mBeanList[z] = PmiRegistry.findModuleItem(ddlist[z]).getInstance().getMBeanName();

                             } catch(Exception e){e.printStackTrace();}
                         }
                         int x = 0;
                         for (int i =0; i< mbsd.length; i++){
                             boolean found = false;
                             for (int j =0; j< mBeanList.length; j++){
                                 // A descriptor matches when its identifier ends with the
                                 // mbeanIdentifier key of any listed pool MBean; the first match
                                 // ends the inner loop.
                                 if (mbsd[i].getIdentifier().endsWith(mBeanList[j].getKeyProperty("mbeanIdentifier") ) ) {
                                     found =  true;
                                     break;
                                 }
                             }
                             if (found){
                                 Mbsdarray[x] = mbsd[i];
                                 x++;
                             }
                         }
                     }
                     result = (Stats[]) pmiClient_.getStats( nodeName, appServerName, Mbsdarray, flag );
                     return null;
                 }
             };
             doAs(act);
             res = (Stats[])act.result;
             return res;
         }else
         { 

             try {
                // Runs the same filtering as the privileged path, directly, when there is no
                // Subject.
                DataDescriptor connectionPoolModuleDD = new DataDescriptor(new String[]{"connectionPoolModule"});
                if (connectionPoolModuleDD == null)
                   return null;
                DataDescriptor[] ddlist = PmiRegistry.listMembers(connectionPoolModuleDD);

                if (ddlist != null){
                    
                    ObjectName mBeanList[] = new ObjectName[ddlist.length];
                    for (int z = 0; z < ddlist.length; z++){
                        try {
                            mBeanList[z] = PmiRegistry.findModuleItem(ddlist[z]).getInstance().getMBeanName();

                        } catch(Exception e){e.printStackTrace();}
                    }
                    int x = 0;
                    for (int i =0; i< mbsd.length; i++){
                        boolean found = false;
                        for (int j =0; j< mBeanList.length; j++){
                            if (mbsd[i].getIdentifier().endsWith(mBeanList[j].getKeyProperty("mbeanIdentifier") ) ) {
                                found =  true;
                                break;
                            }
                        }
                        if (found){
                            Mbsdarray[x] = mbsd[i];
                            x++;
                        }
                    }
                 }
                 res = pmiClient_.getStats(  nodeName, appServerName, Mbsdarray, flag  );
                 return res;
             } catch (Exception ignore) {
                ignore.printStackTrace();
                logErrMessage("Exception when querying Names ObjectName: "+ignore.getMessage()+ignore);
                return res;
             }
         }
     }

    
    // Logs in, runs the action as the subject and retries once after a new login on CORBA permission errors.
    private Object doAs(CynPrivilegedAction action) {
        // Logs in again on every call, so the Subject used is always the one obtained for this
        // call.
        populateLoginContext();
        WSSubject.doAs(subject_,action);
        if (action.exc!=null) {
            String msg = action.exc.getMessage();
            // Only a message naming the CORBA NO_PERMISSION exception triggers one more login and
            // one more run. Other errors are not retried.
            if (msg != null && msg.indexOf("org.omg.CORBA.NO_PERMISSION")!=-1) {
                final String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
                ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { "Doing WAS relogin." });
                populateLoginContext();
                WSSubject.doAs(subject_,action);
            }
        }
        if (action.exc!=null) {
            action.exc.printStackTrace();
        }
        // Returns whatever execute() stored before finishing or throwing, so callers cast it and
        // treat null as failure.
        return action.result;
    }
 /**
  * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked error, so getInstance
  * needs no throws clause.
  */
 static Class classForName(String className) {
  try {
      return Class.forName(className);
   } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
    }
 }
 
}
