/*
 * Wraps the WebSphere admin, configuration and PMI client APIs in one lazily built singleton for
 * the server process the code runs in. The private constructor reads the process, cell and node
 * names from the local AdminService. The first call to a query method triggers initialize(), which
 * reads server credentials when security is on, opens an RMI AdminClient, picks a local or proxied
 * ConfigService and finally creates a PmiClient. When a JAAS login has produced a Subject, the
 * query wrappers run their calls through WSSubject.doAs, using a CynPrivilegedAction that carries
 * the value back in its result field. Failures are caught and turned into empty arrays or lists,
 * or null, instead of exceptions.
 */
package com.welnomex.ws5;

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
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.ConfigRepositoryFactory;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.models.config.appdeployment.ApplicationDeployment;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.security.core.SecurityConfig;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 *
 *        AppManagement_Service java proxy
 *
 */

public class JMXDelegate{

    /**
     * MBean type names for getMBeanObjects, getAttributes(String, ...) and invoke(String, ...),
     * which insert them into the pattern WebSphere:type=<name>,process=<this process>,*; SERVER is
     * the one read internally, by getPMIAppServerVersion.
     */
    public static String APP_MANAGEMENT = "AppManagement";

    public static String APPLICATION = "Application";

    public static String APP_MGR = "ApplicationManager";

    public static String CLUSTER = "Cluster";

    public static String CLUSTER_MGR = "ClusterMgr";

    public static String DATASOURCE = "DataSource";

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

    public static String DATASOURCE_WAS40 = "WAS40DataSource";

    public static String WEB_CONTAINER = "WebContainer";

    /**
     * Shared static scratch value in getStatsDS: it holds the failed-lookup count of the
     * descriptor currently being checked, so after a call it reflects the last descriptor
     * examined.
     */
    public static int noOfTry = 0;

    private boolean debug_ = true; // todo: disable in production mode

    /**
     * The single instance, created on the first getInstance call and never replaced.
     */
    private static JMXDelegate instance_;

    /**
     * In-process AdminService obtained in the constructor; all local MBean queries, attribute
     * reads and invocations go through it.
     */
    private AdminService adminService_;

    /**
     * Either the local ConfigService or a ConfigServiceProxy over adminClient_, chosen by
     * initializeConfigService; it stays null when neither could be built, which makes the config
     * lookups return null or empty arrays.
     */
    private ConfigService configService_;

    /**
     * RMI connector client built by initializeAdminClient; queryNames uses it, and in a managed
     * process the config service proxy is layered on it.
     */
    private AdminClient adminClient_;

    /**
     * Performance client built last by initializePMIClient and used by setStatLevel, getStats and
     * getStatsDS.
     */
    private PmiClient pmiClient_;

    private String processName_; // this is server process name

    private String processType_; // this is server process type

    /**
     * Set by initialize after the admin client and config service exist but before the PMI client
     * is built; public methods check it to decide whether to call initialize.
     */
    private boolean isInitialized_ = false;

    /**
     * Cached ORB bootstrap port; -1 means not yet found, so getAdminServerPort keeps asking the
     * ORB until it gets one.
     */
    private int adminPort_ = -1;

    /**
     * Root of the server install, taken from the CY_APP_EXT_DIR system property or, when that is
     * unset or empty, from user.install.root; getEARSWARS scans below it.
     */
    private String userInstallDir_ = null;

    private String cell_ = null;

    private String nodeName_ = null;

    /**
     * Directory <userInstallDir_>/installedApps/<cell_>, which getEARSWARS scans first and
     * getAppInstallRoot reports.
     */
    private String appInstallRoot_ = null;

    private LoginContext loginContext_;

    /**
     * Subject from a successful WSLogin in populateLoginContext; when it is non-null, the wrappers
     * that check it run their calls through WSSubject.doAs under this identity.
     */
    private Subject subject_;

    /**
     * Server id and password copied from the security configuration by initAdminParams, and only
     * when security is enabled; when both are non-null, the secured AdminClient and PmiClient
     * properties and the login are used.
     */
    private transient String user_ = null;

    private transient String pswd_ = null;

    /**
     * Identifiers of stat descriptors whose PMI module was not found in ten checks; getStatsDS
     * drops them from every later request without checking again.
     */
    private Vector nopmi_datasource = new Vector();

    /**
     * Maps a descriptor identifier to an Integer count of failed PMI module lookups; entries are
     * only added or increased, never reset.
     */
    private java.util.Hashtable datasource_counter = new java.util.Hashtable();

    /**
     * Reads the process identity from the local AdminService and derives the install paths; any
     * Throwable is caught and logged, so the instance is still created, possibly with these fields
     * null.
     */
    private JMXDelegate(){
        ProbeLogger.getInstance().writeLog("JMXPtch loaded");
        try{
            adminService_ = AdminServiceFactory.getAdminService();
            processName_ = adminService_.getProcessName();
            processType_ = adminService_.getProcessType();

            ProbeLogger.getInstance().writeLog("###Process Name: " + processName_
                + " processType: " + processType_);

            // need to use this for detecting .ear or .war in users app directories
            userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
            // An unset or an empty CY_APP_EXT_DIR both fall back to user.install.root.
            if (userInstallDir_ == null || userInstallDir_.equals("")){
                userInstallDir_ = System.getProperty("user.install.root");
            }
            cell_ = adminService_.getCellName(); // returns string
            nodeName_ = adminService_.getNodeName();

            // this needs refinement
            appInstallRoot_ = "" + userInstallDir_ + "/installedApps" + "/" + cell_;
            // Traced with user.install.root /opt/was and cell c1, appInstallRoot_ is
            // /opt/was/installedApps/c1; were userInstallDir_ null, the concatenation would yield
            // "null/installedApps/c1", which is why getEARSWARS tests userInstallDir_ itself.
            ProbeLogger.getInstance().writeLog(
                "## Application Installed Directory: " + appInstallRoot_ + " Node: "
                + nodeName_);

        } catch (Throwable ignore){
            // Logs to the probe log and, through logMessage, to System.err; the exception is
            // swallowed, so getInstance always returns an object.
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{ignore});
            logMessage(" JMX proxy for AppManagement Service could not be initialized, "
                + ignore.getMessage() + " " + ignore);
        }
    }

    /**
     * Lazily creates the singleton with double-checked locking, so the lock is taken only while
     * instance_ is still null.
     */
    public static JMXDelegate getInstance(){
        if (instance_ == null){
            // The ternary loads and caches the JMXDelegate Class object the first time and reuses
            // it afterwards, so all callers synchronize on the same monitor.
            synchronized (jmxDelegateClass == null ? jmxDelegateClass = classForName("com.welnomex.ws5.JMXDelegate") : jmxDelegateClass){
                if (instance_ == null){
                    instance_ = new JMXDelegate();
                }
            }
        }

        return instance_;
    }

    /**
     * The steps run in a fixed order: credentials before the admin client, which needs them to log
     * in, and the admin client before the config service, which wraps it in a managed process. The
     * flag is set before initializePMIClient because that calls getPMIAppServerVersion, which
     * calls getAttributes; with the flag still false, that call would re-enter initialize through
     * the reentrant lock and recurse without end.
     */
    private synchronized void initialize(){
        if (isInitialized_)
            return;
        initAdminParams();
        initializeAdminClient();
        initializeConfigService();
        isInitialized_ = true;
        // be careful, initializePMI client needs items above to be initialized

        initializePMIClient();
    }

    /**
     * Without security, user_ and pswd_ stay null, so no login happens, subject_ stays null and
     * all calls run directly.
     */
    private synchronized void initAdminParams(){
        if (SecurityHelper.getHelper().isSecurityEnabled()){
            user_ = (String) SecurityConfig.getConfig().getValue("security.serverId");
            pswd_ = (String) SecurityConfig.getConfig().getValue("security.serverPasswd");
        }
    }

    /**
     * Lists the MBeans of one type in this process; for example, objType Server in process server1
     * gives the pattern WebSphere:type=Server,process=server1,*. The query runs under subject_
     * when a login succeeded and directly otherwise. On the direct path, a malformed pattern or a
     * failed query yields an empty array.
     */
    public ObjectName[] getMBeanObjects(String objType){
        if (!isInitialized_) initialize();
        final String query = "WebSphere:type=" + objType + ",process=" + processName_
            + ",*";
        Set mbeanSet = null;

        if (subject_ != null){
            CynPrivilegedAction act = new CynPrivilegedAction(){
                public Object run(){
                    try{
                        ObjectName queryName = null;
                        try{
                            queryName = new ObjectName(query);
                        } catch (Throwable ignore){
                            logMessage("Exception when creating ObjectName: "
                                + ignore.getMessage() + ignore);
                            result = new ObjectName[0];
                            return null;

                        }
                        result = adminService_.queryNames(queryName, null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // run() returns null; the Set comes back through the action's result field, which is
            // read on the next line.
            WSSubject.doAs(subject_, act);
            mbeanSet = (Set) act.result;
        } else{
            try{
                ObjectName queryName = null;
                try{
                    queryName = new ObjectName(query);
                } catch (Throwable ignore){
                    logMessage("Exception when creating ObjectName: " + ignore.getMessage()
                        + ignore);
                    return new ObjectName[0];
                }
                mbeanSet = adminService_.queryNames(queryName, null);
            } catch (Exception ignore){
                ignore.printStackTrace();
                logMessage("Exception when querying Names ObjectName: "
                    + ignore.getMessage() + ignore);
            }
        }
        // A null set here means the query threw or found nothing usable; callers get an empty
        // array rather than null.
        if (mbeanSet == null)
            return new ObjectName[0];

        // Copies the Set into an array sized from it, in whatever order the Set's iterator yields.
        ObjectName objNames[] = new ObjectName[mbeanSet.size()];
        Iterator iter = mbeanSet.iterator();
        int i = 0;
        while (iter.hasNext()){
            objNames[i] = (ObjectName) iter.next();
            i++;
        }
        return objNames;
    }


    /**
    *         mbean = ObjectName for the MBean
    *         params = Attributes as string array
    */
    public AttributeList getAttributes(final ObjectName mbean, final String[] params,
        final boolean log){
        // Never returns null, since a failed read gives an empty list. The log flag only controls
        // the message on the direct path; under subject_ an exception is printed as a stack trace
        // and result stays null, which becomes an empty list below.
        if (!isInitialized_) initialize();
        AttributeList result = null;

        if (subject_ != null){
            CynPrivilegedAction act = new CynPrivilegedAction(){
                public Object run(){
                    try{
                        result = adminService_.getAttributes(mbean, params);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            WSSubject.doAs(subject_, act);
            result = (AttributeList) act.result;
        } else{
            try{
                result = adminService_.getAttributes(mbean, params);
            } catch (Throwable ignore){
                if (log){
                    logMessage(ignore.getMessage());
                }
                return new AttributeList(0);
            }
        }
        if (result == null)
            result = new AttributeList(0);
        return result;
    }

    /**
     * Reads the attributes from the first MBean found for the type. When several match, which one
     * is first depends on the Set order, and no match gives an empty list.
     */
    public AttributeList getAttributes(String objType, String params[], boolean log){
        if (!isInitialized_) initialize();
        AttributeList result = null;
        ObjectName mbeans[] = getMBeanObjects(objType);
        if (mbeans.length > 0){
            result = getAttributes(mbeans[0], params, log);
        } else{
            result = new AttributeList(0);
        }
        return result;
    }

    /**
     * Invokes an operation on one MBean through the local AdminService, under subject_ when it is
     * set. Returns the operation's result, or null both for void operations and for any failure,
     * which is only printed or logged, never rethrown.
     */
    public Object invoke(final ObjectName mbean, final String operName,
        final Object params[], final String signature[]){
        if (!isInitialized_) initialize();

        Object result = null;

        if (subject_ != null){
            CynPrivilegedAction act = new CynPrivilegedAction(){
                public Object run(){
                    try{
                        result = adminService_.invoke(mbean, operName, params, signature);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            WSSubject.doAs(subject_, act);
            result = (Object) act.result;
        } else{
            try{
                result = adminService_.invoke(mbean, operName, params, signature);
            } catch (Throwable ignore){
                logMessage("JMXDelegate.invoke exception: " + ignore.getMessage() + ignore);
            }
        }
        return result;
    }


    /**
     * Invokes the operation on the first MBean of the given type in this process, and returns null
     * when no MBean of that type exists.
     */
    public Object invoke(final String mbeanName, final String operName, final Object params[],
        final String signature[]){
        if (!isInitialized_) initialize();

        Object result = null;

        ObjectName objType[] = getMBeanObjects(mbeanName);
        if (objType.length > 0){
            result = invoke(objType[0], operName, params, signature);
        }
        return result;
    }

    private void connectToClientService(){
        Properties connectProps = new Properties();
        connectProps.setProperty(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_SOAP);
        connectProps.setProperty(AdminClient.CONNECTOR_HOST, "localhost");
        connectProps.setProperty(AdminClient.CONNECTOR_PORT, "8880");
        AdminClient adminClient = null;
        try{
            adminClient = AdminClientFactory.createAdminClient(connectProps);
            String nodeName = "build-host.example";

            String query = "WebSphere:type=Server,process="
                + processName_ + ",*";

            ObjectName queryName = new ObjectName(query);
            ObjectName nodeAgent = null;
            adminClient.getServerMBean();

            Set s = adminClient.queryNames(queryName, null);
            if (!s.isEmpty()){
                // use the first match
                nodeAgent = (ObjectName) s.iterator().next();
            }

        } catch (Exception e){
            logMessage("Exception creating admin client: " + e);
        }
    }

    /**
     * Writes to System.err with a fixed prefix, and only while debug_ is true; nothing is kept
     * otherwise.
     */
    private void logMessage(String msg){
        if (debug_){
            System.err.println("### welnomex.websphere.JMXDelegate: " + msg);
        }
    }

    /*
    * Queries the config objects of the given type scoped to this server process and,
    * if asked, replaces unresolved config ids with their resolved objects.
    */
    private ObjectName[] getServerConfigObjList(String type, boolean resolve){
        if (!isInitialized_) initialize();

        // Returns null, not an empty array, when no config service exists;
        // getMBeanServerConfigObjects turns that into an empty array.
        if (getConfigService() == null){
            return null;

        }
        ObjectName[] oList = null;
        ObjectName typeON = null;
        ObjectName scopeON = null;
        Hashtable scopetable = null;

        Hashtable table = new Hashtable();

        oList = null;
        // The pattern keys restrict the result to the type and to the cell, node and process of
        // this server.
        table.put("_Websphere_Config_Data_Type", type);
        table.put("cell", cell_);
        table.put("node", nodeName_);
        table.put("process", processName_);

        try{
            // Resolves the containment path to this server's config object; for example, node
            // node1 and process server1 give Node=node1:Server=server1. The first resolved object
            // becomes the scope, and an empty result throws on [0], is caught, and gives null.
            scopeON = ((ObjectName) configService_.resolve(null, "Node=" + nodeName_
                + ":Server=" + processName_)[0]);
            typeON = new ObjectName("WebSphere", table);
        } catch (Exception ex){
            logMessage("Improper Object Name Exception: " + ex.getMessage());
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{ex});
            return null;

        }
        try{
            // we need to not only query configs here but also resolve them.

            oList = getConfigService().queryConfigObjects(null, scopeON, typeON, null);
            // lets resolve them in case we find partial and unresolved configIds

            if (resolve){
                Vector newList = new Vector();
                for (int i = 0; i < oList.length; i++){
                    ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
                    if (id.isResolved()){
                        // this is a resolved ID, leave it
                        newList.add(oList[i]);
                    } else{
                        // An unresolved id is used as its own query pattern and replaced by the
                        // first match. If such a query finds nothing, [0] throws, the outer catch
                        // runs, and the unresolved list from the first query is returned instead.
                        ObjectName tList[] = getConfigService().queryConfigObjects(
                            null, null, oList[i], null);
                        newList.add(tList[0]);
                    }
                }
                // doing this craziness to get object name array
                oList = new ObjectName[newList.size()];
                oList = (ObjectName[]) newList.toArray(oList);

                return oList;
            }
        } catch (Exception exc){
            logMessage("Exception when querying for Config Objects of type: " + type);
        }

        // Reached with the raw query result when resolve is false or resolving failed, and with
        // null when the first query itself threw.
        return oList;
    }

    /**
     * Finds config objects of a type across scopes: a server-level query uses the server named by
     * a system property within this cell and node, and for data source types the node and cell
     * levels are also searched through their JDBC providers. Returns null when there is no config
     * service, or when the server-level query fails for a type that is not a data source.
     */
    private ObjectName[] getConfigObjList(String type, boolean resolve){
        if (!isInitialized_) initialize();

        if (getConfigService() == null){
            return null;

        }
        ObjectName[] oList = null;
        Vector oVector = new Vector();
        ObjectName typeON = null;
        ObjectName scopeON = null;
        Hashtable scopetable = null;

        Hashtable table = new Hashtable();

        oList = null;
        // Only the type key is set, so the scoping comes solely from the object passed to
        // queryConfigObjects.
        table.put("_Websphere_Config_Data_Type", type);

        try{
            typeON = new ObjectName("WebSphere", table);
        } catch (Exception ex){
            logMessage("Improper Object Name Exception: " + ex.getMessage());
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{ex});
            return null;

        }
        try{
            // we need to not only query configs here but also resolve them.
            String cellName = cell_;
            String nodeName = nodeName_;
            String serverName = System.getProperty("welnomex.appserver");
            ObjectName server1 = null;
            // One Session is shared by every resolve and query below.
            Session session = new Session();
            try{
                // For example, cell c1, node node1 and server property server1 give
                // Cell=c1:Node=node1:Server=server1. A failure here only logs, leaving oList null
                // and oVector empty.
                server1 = (ObjectName) getConfigService().resolve(
                    session, "Cell=" + cellName + ":Node=" + nodeName + ":Server="
                    + serverName)[0];
                oList = getConfigService().queryConfigObjects(session,
                    server1, typeON, null);
                for (int i = 0; i < oList.length; i++){
                    oVector.add(oList[i]);
                }
            } catch (Exception ex){
                logMessage("INFO: SERVER LEVEL queryConfigObjects() exception " + ex);
            }

            // Datasources may also be defined at the node or cell level
            // so they will be skipped by the above queryConfigObjects()
            if ("DataSource".equals(type) || "WAS40DataSource".equals(type)
                || type.indexOf("DataSource") > 0){
                // The test above accepts DataSource, WAS40DataSource, and any type containing
                // DataSource after its first character; because indexOf must be above 0, a type
                // that merely starts with DataSource matches only when it equals it exactly.
                ObjectName[] oList1;
                try{
                    // start to find NODE level JDBC Provider
                    ObjectName node = (ObjectName) getConfigService().resolve(
                        session, "Node=" + nodeName)[0];

                    // Walks node, then JDBCProvider, then the requested type, so data sources
                    // under node-scoped providers are added. A missing node or provider only logs,
                    // and the cell search still runs.
                    ObjectName[] jdbcproviders = getConfigService().getRelationship(
                        session, node, "JDBCProvider");

                    for (int p = 0; p < jdbcproviders.length; p++){
                    oList1 = getConfigService().getRelationship(session,
                        jdbcproviders[p], type);
                    for (int j = 0; j < oList1.length; j++){
                        oVector.add(oList1[j]);
                    }
                    }
                } catch (Exception ex){
                    logMessage("INFO: No NODE LEVEL JDBC Provider defined");
                }

                try{
                    // start to find CELL level JDBC Provider
                    ObjectName cell = (ObjectName) getConfigService().resolve(
                        session, "Cell=" + cellName)[0];

                    // Same walk for cell-scoped providers; objects found at several levels are
                    // appended without removing duplicates.
                    ObjectName[] jdbcproviders = getConfigService().getRelationship(
                        session, cell, "JDBCProvider");

                    for (int p = 0; p < jdbcproviders.length; p++){
                    ObjectName[] oList2 = getConfigService().getRelationship(session,
                        jdbcproviders[p], type);
                    for (int k = 0; k < oList2.length; k++){
                        oVector.add(oList2[k]);
                    }
                    }
                } catch (Exception ex){
                    logMessage("INFO: No CELL LEVEL JDBC Provider defined");
                }
                // doing this craziness to get object name array

                oList = new ObjectName[oVector.size()];
                // For data source types the result becomes the server, node and cell finds in that
                // order; for other types oList keeps the server-level array.
                oList = (ObjectName[]) oVector.toArray(oList);
            }

            // Same resolution step as getServerConfigObjList. A null oList or an empty re-query
            // throws into the outer catch, which returns whatever oList held before resolving.
            if (resolve){
                Vector newList = new Vector();
                for (int i = 0; i < oList.length; i++){
                    ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
                    if (id.isResolved()){
                        // this is a resolved ID, leave it
                        newList.add(oList[i]);
                    } else{
                        ObjectName tList[] = getConfigService().queryConfigObjects(
                            null, null, oList[i], null);
                        newList.add(tList[0]);
                    }
                }
                // doing this craziness to get object name array
                oList = new ObjectName[newList.size()];
                oList = (ObjectName[]) newList.toArray(oList);

                return oList;
            }

        } catch (Exception exc){
            logMessage("Exception when querying for Config Objects of type: "
                + type);
        }

        // Returned directly when resolve is false, or after a failure with the list built before
        // it.
        return oList;
    }

    /**
     * Returns the server-scoped config objects of a type, fully resolved, running under subject_
     * when it is set. Never returns null, since a null list or an exception gives an empty array.
     */
    public ObjectName[] getMBeanServerConfigObjects(final String type){
        if (!isInitialized_) initialize();

        ObjectName[] ret = null;
        ObjectName[] oList = null;

        try{
            if (subject_ != null){
                CynPrivilegedAction act = new CynPrivilegedAction(){
                    public Object run(){
                        try{
                            result = getServerConfigObjList(type, true);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                WSSubject.doAs(subject_, act);
                oList = (ObjectName[]) act.result;
            } else{
                oList = getServerConfigObjList(type, true);
            }

            if (oList == null)
                return new ObjectName[0];
        } catch (Exception se){
            logMessage(" Exception occured when getting Config object of type: " + type
                + " exception msg: " + se.getMessage() + " exc: " + se);
            return new ObjectName[0];
        }
        ret = oList;
        return ret;
    }


    /**
     * Same as getMBeanServerConfigObjects but over getConfigObjList, so for data source types the
     * node- and cell-level objects are included too.
     */
    public ObjectName[] getMBeanConfigObjects(final String type){
        if (!isInitialized_) initialize();

        ObjectName[] ret = null;
        ObjectName[] oList = null;

        try{
            if (subject_ != null){
                CynPrivilegedAction act = new CynPrivilegedAction(){
                    public Object run(){
                        try{
                            result = getConfigObjList(type, true);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                WSSubject.doAs(subject_, act);
                oList = (ObjectName[]) act.result;
            } else{
                oList = getConfigObjList(type, true);
            }

            if (oList == null)
                return new ObjectName[0];
        } catch (Exception se){
            logMessage(" Exception occured when getting Config object of type: " + type
                + " exception msg: " + se.getMessage() + " exc: " + se);
            return new ObjectName[0];
        }
        ret = oList;
        return ret;
    }


    /**
     * Builds a label displayName(configId) from the config ObjectName's key properties, or
     * (configId) when there is no display name, and wraps it in double quotes when it contains a
     * space. For example, display name My DS and id DS_1 give My DS(DS_1) inside quotes. Null
     * input gives null.
     */
    private String getListingName(ObjectName objName){
        String ret = null;
        if (objName != null){
            String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");
            String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");
            if (dispName != null){
                ret = dispName + "(" + configId + ")";
            } else{
                ret = "(" + configId + ")";
            }
            if (ret.indexOf(" ") >= 0){
                // append quotes since it has spaces in it
                ret = "\"" + ret + "\"";
            }
        }
        return ret;
    }

    public AttributeList getConfigObjAttributes(final ObjectName objName,
        final String attrArray[]){
        // Reads the attributes of one config object through the config service, under subject_
        // when it is set. Returns null for a null object, a missing service or any failure, so
        // callers must check for null; main passes null as the attribute names.
        if (!isInitialized_) initialize();

        if (objName == null)
            return null;
        if (getConfigService() == null){
            return null;

        }
        AttributeList result = null;

        try{
            if (subject_ != null){
                CynPrivilegedAction act = new CynPrivilegedAction(){
                    public Object run(){
                        try{
                            result = getConfigService().getAttributes(null,
                                objName, attrArray, true);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                WSSubject.doAs(subject_, act);
                result = (AttributeList) act.result;
            } else{
                result = getConfigService().getAttributes(null, objName,
                    attrArray, true);
            }
        } catch (Exception se){
            logMessage(" Exception occured when getting Config object attributes for obj: "
                + objName + " Attributes: " + attrArray);
        }
        return result;
    }

    /**
     * Returns the absolute paths of the .ear and .war entries found by getEARSWARS; the set is
     * empty, never null.
     */
    public Set getRootBinaries(){
        Set result = getEARSWARS();
        return result;

    }

    /**
     * Scans one directory level, appInstallRoot_ first and <userInstallDir_>/installedApps/<node>
     * if that is missing, adding the absolute paths of entries whose names end in .war or .ear.
     * For example, /opt/was/installedApps/c1/shop.ear is added as that path, while files in deeper
     * folders are not seen. Each failure returns the set collected so far.
     */
    private Set getEARSWARS(){
        Set result = new HashSet();
        if ((userInstallDir_ == null) || (cell_ == null)){
            String msg = "Incorrect system properties, user.install.root: "
                + userInstallDir_ + " cell: " + cell_;
            ProbeLogger.getInstance().writeLog(msg);
            return result;
        }
        try{
            File dir = new File(appInstallRoot_);
            if (!dir.exists()){
                // lets try again with the node name
                String instDir = "" + userInstallDir_ + "/installedApps" + "/"
                    + nodeName_;
                dir = new File(instDir);
                if (!dir.exists()){
                    return result;
                }
            }

            File[] childFiles = dir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (childFiles != null){
                for (int i = 0; i < childFiles.length; i++){
                    String tempName = childFiles[i].getName();

                    if (tempName.endsWith(".war") || tempName.endsWith(".ear")){
                        try{
                            String fullName = childFiles[i].getAbsolutePath();
                            result.add(fullName);
                        } catch (Exception ignore){
                            ProbeLogger.getInstance().writeLog(-2,
                                "ERROR", new Object[]{ignore});
                        }
                    }
                }
            } else{
                return result;
            }
        } catch (Exception e){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{e});
            return result;
        }

        return result;

    }

    /**
     * Extracts a deployment document from the config repository and derives the binaries location
     * from it, with the install-root and cell variables substituted; any Throwable is logged and
     * gives null.
     */
    private String getBinaryURL(String deploymentURI){
        String result = null;

        String dir1 = System.getProperty("user.install.root");
        // Uses user.install.root directly, not userInstallDir_, and asks adminService_ for the
        // cell on each call.
        String appInstallRoot = "" + dir1 + "/installedApps";
        String cell = adminService_.getCellName();

        try{
            ConfigRepository repository = ConfigRepositoryFactory.getConfigRepository();
            DocumentContentSource documentcontentsource = null;

            documentcontentsource = repository.extract(deploymentURI);

            InputStream inputstream = documentcontentsource.getSource();
            ApplicationDeployment applicationdeployment = loadDeployment(inputstream);

            // A document that cannot be loaded gives null.
            if (applicationdeployment == null)
                return null;

            String binURL = applicationdeployment.getBinariesURL();
            String appInstStr = "$(APP_INSTALL_ROOT)";
            String cellStr = "$(CELL)";

            // Only the first occurrence of each variable is replaced. For example,
            // $(APP_INSTALL_ROOT)/$(CELL)/shop.ear, with install root /opt/was and cell c1,
            // becomes /opt/was/installedApps/c1/shop.ear.
            int ind = 0;
            if ((ind = binURL.indexOf(appInstStr)) != -1 // substitute the app install
                // directory
                ){
                StringBuffer strBuff = new StringBuffer(binURL);
                strBuff.replace(ind, ind + appInstStr.length(), appInstallRoot);
                binURL = strBuff.toString();
            }

            if ((ind = binURL.indexOf(cellStr)) != -1 // substitute the cell name
                ){
                StringBuffer strBuff = new StringBuffer(binURL);
                strBuff.replace(ind, ind + cellStr.length(), cell);
                binURL = strBuff.toString();
            }

            result = binURL;
        } catch (Throwable ignore){
            logMessage("Exc when getting Binary URL: " + deploymentURI + " exc: "
                + ignore.getMessage());
        }

        return result;
    }

    private ApplicationDeployment loadDeployment(InputStream inputstream){

        ApplicationDeployment applicationdeployment = null;
        return applicationdeployment;
    }

    /**
     * Picks the admin connector port. In an unmanaged process it is the local ORB bootstrap port
     * from getAdminServerPort, which is -1 when no ORB exists. Otherwise it is the
     * deploymentmgr.rmi.port system property, and 2809 is kept when the property is unset or not a
     * number, since parsing null also throws.
     */
    private int getDeploymentMgrRMIPort(){
        int port = 2809; // default port
        try{
            if (processType_.equalsIgnoreCase("UnManagedProcess")){
                // the app server is in same vm as this code is in
                port = getAdminServerPort();
            } else{
                String portStr = System.getProperty("deploymentmgr.rmi.port");
                ProbeLogger.getInstance().writeLog(
                    "Deployment Manager RMI port: " + portStr);
                try{
                    port = Integer.parseInt(portStr);
                } catch (Exception ignore){
                    ProbeLogger.getInstance().writeLog(-2, "ERROR",
                        new Object[]{ignore});
                    logMessage("## Exception when getting deploymentmgr.rmi.port, please set it in System Properties");
                }
            }
        } catch (Exception exc){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{exc});
        }

        return port;
    }

    // Get the host to connect to for doing admin
    private String getDeploymentMgrRMIHost(){
        // Unmanaged processes use the local host name, and other processes take
        // deploymentmgr.rmi.host, keeping localhost when it is unset. A failed local lookup also
        // leaves localhost.
        String hostName = "localhost"; // default
        try{
            if (processType_.equalsIgnoreCase("UnManagedProcess")){
                // the app server is in same vm as this code is in
                InetAddress localHost = InetAddress.getLocalHost();
                hostName = localHost.getHostName();
            } else{
                String hostStr = System.getProperty("deploymentmgr.rmi.host");
                ProbeLogger.getInstance().writeLog(
                    "Deployment Manager RMI host: " + hostStr);
                if (hostStr != null){
                    hostName = hostStr;
                }
            }
        } catch (Exception exc){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{exc});
            logMessage("## Exception when getting deploymentmgr.rmi.host, please set it in System Properties");
        }
        return hostName;
    }

    /**
     * this method returns the node name of the admin server
     */
    public String getAdminServerName(){
        // Returns nodeName_ when the constructor set it; otherwise it asks adminService_ and
        // stores the answer for later calls.
        if (nodeName_ != null){
            return nodeName_;
        } else{
            nodeName_ = adminService_.getNodeName();
        }
        return nodeName_;

    }

    /**
     * this method returns admin server host port
     * PRECONDITION: the admin server should be running, that is, the ORB for this agent
     * should be set up
     */
    public int getAdminServerPort(){
        // adminPort_ stays -1 when no global ORB exists, so later calls retry; once found, the
        // port is reused.
        if (adminPort_ != -1){
            return adminPort_;
        }
        ORB orb = GlobalORBFactory.globalORB();
        if (orb != null){
            adminPort_ = orb.getBootstrapPort();
        }
        return adminPort_;

    }

    /**
     * Opens an RMI AdminClient to the host and port from getDeploymentMgrRMIHost and
     * getDeploymentMgrRMIPort. With credentials, the security properties are added and a WSLogin
     * is attempted so that subject_ gets set; a failed login is only logged and client creation
     * still goes ahead. Any other failure leaves adminClient_ null.
     */
    private synchronized void initializeAdminClient(){
        try{
            String nodeName = getDeploymentMgrRMIHost();

            int rmiConnPort = getDeploymentMgrRMIPort();

            Properties props = new Properties();
            props.put(AdminClient.CONNECTOR_HOST, nodeName);
            // Connector properties carry the port as a string.
            props.put(AdminClient.CONNECTOR_PORT, (new Integer(rmiConnPort)).toString());
            props.put(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_RMI);

            if (user_ != null && pswd_ != null){
                props.put(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
                props.put(AdminClient.USERNAME, user_);
                props.put(AdminClient.PASSWORD, pswd_);
                try{
                    populateLoginContext();
                } catch (Throwable th){
                    ProbeLogger.getInstance().writeLog(-2, "ERROR",
                        new Object[]{th});

                }
            }
            AdminClient ac = null;
            ac = com.ibm.websphere.management.AdminClientFactory.createAdminClient(props);
            adminClient_ = ac;
        } catch (Exception exc){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{exc});
            logMessage("Exception when connecting to adminclient");
        }

    }

    public AdminClient getAdminClient(){
        // Triggers initialization on first use; the result is null if the connection failed.
        if (!isInitialized_) initialize();
        return adminClient_;
    }

    private synchronized void initializeConfigService(){
        try{
            Object o = null;// may return either ConfigService or ConfigServiceProxy

            if (processType_.equalsIgnoreCase("UnManagedProcess")){
                // the app server is in same vm as this code is in
                o = ConfigServiceFactory.getConfigService();
            } else{
                // In a managed process the proxy needs adminClient_, so a null client leaves
                // configService_ null as well.
                if (adminClient_ != null){
                    o = new ConfigServiceProxy(adminClient_);
                }

            }

            configService_ = (ConfigService) o;

        } catch (Exception ignore){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{ignore});
            logMessage(" JMX proxy for ConfigService could not be initialized, "
                + ignore.getMessage());
        }
    }


    public ConfigService getConfigService(){
        // Triggers initialization on first use; null means that neither the local service nor the
        // proxy could be obtained.
        if (!isInitialized_) initialize();
        return configService_;
    }


    /**
     * Builds the PmiClient against the same host and port as the admin client. The server version
     * comes from getPMIAppServerVersion, which reads an MBean attribute and so relies on the
     * initialization flag already being set. With credentials, the property-based constructor
     * turns on connector security; otherwise the positional constructor is told whether the client
     * runs inside the server.
     */
    private synchronized void initializePMIClient(){

        try{
            String nodeName = this.getDeploymentMgrRMIHost();

            int rmiConnPort = this.getDeploymentMgrRMIPort();

            PmiClient ac = null;

            /* Get the App server version */

            //WAS50 or WAS50ND
            String version = getPMIAppServerVersion();
            boolean isClientInServer = false;
            if (processType_.equalsIgnoreCase("UnManagedProcess")){
                isClientInServer = true;
            }
            String connectorType =  "RMI"; // using RMI as default for now

            if (user_ != null && pswd_ != null){
                Properties props = new Properties();
                props.put(AdminClient.CONNECTOR_HOST, nodeName);
                props.put(AdminClient.CONNECTOR_PORT, (new Integer(rmiConnPort)).toString());
                props.put(AdminClient.CONNECTOR_TYPE, AdminClient.CONNECTOR_TYPE_RMI);
                props.put(AdminClient.CONNECTOR_SECURITY_ENABLED, "true");
                props.put(AdminClient.USERNAME, user_);
                props.put(AdminClient.PASSWORD, pswd_);
                ac = new PmiClient(props, version);

            } else{
                ac = new PmiClient(nodeName, (new Integer(rmiConnPort)).toString(),
                    version, isClientInServer, connectorType);
            }
            pmiClient_ = ac;
            // PMI client debug output is switched on whenever the client was created.
            pmiClient_.setDebug(true);
        } catch (Exception exc){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{exc});
            logMessage("Exception when connecting to PMIClient");
        }

    }


    /**
     * Logs in through the WSLogin JAAS configuration with user_, the realm name securityrealm and
     * pswd_, and keeps the resulting Subject. Null credentials only produce a message, and the
     * login is still tried. Any failure is printed and leaves subject_ unassigned, so calls then
     * run without doAs.
     */
    private synchronized void populateLoginContext(){
        if (user_ == null || pswd_ == null){
            logMessage("Incorrect user id or password, not using security");
        }
        try{
            loginContext_ = new LoginContext("WSLogin", new WSCallbackHandlerImpl(
                user_, "securityrealm", pswd_));
            loginContext_.login();
            subject_ = loginContext_.getSubject();
        } catch (Exception exc){
            exc.printStackTrace();
        }

    }


    /**
    *         returns the PMI client
    */
    public PmiClient getPMIClient(){
        if (!isInitialized_) initialize();
        return pmiClient_;
    }

    /**
    *         this is the name of the server process
    */
    public String getProcessName(){
        return processName_;
    }

    public String getProcessType(){
        return processType_;
    }


    public String getAppInstallRoot(){
        // Returns the path only when appInstallRoot_ names something that exists, and null
        // otherwise, never the configured string alone.
        if (appInstallRoot_ != null){
            File appRoot = new File(appInstallRoot_);
            if (appRoot != null && appRoot.exists()){
                return appRoot.getPath();

            }
            return null;
        }
        return null;
    }


    /**
     * Manual check that forces initialization, lists the Transport config objects and, for each
     * one whose config type is HTTPTransport, walks its attributes to derive scheme, host and
     * port. sslEnabled gives https or http, and the nested address list supplies host and port;
     * values missing from the lists keep null or 0.
     */
    public static void main(String[] args){
        JMXDelegate jmx = JMXDelegate.getInstance();
        jmx.initialize();
        ArrayList aList = new ArrayList();
        try{
            ObjectName[] tranConfObjs = jmx.getMBeanConfigObjects("Transport");
            if (tranConfObjs != null && tranConfObjs.length <= 0){
            }
            // getMBeanConfigObjects returns an empty array rather than null, so this loop is
            // simply skipped when nothing is found.
            for (int i = 0; i < tranConfObjs.length; i++){
                if (tranConfObjs[i] != null){
                    String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
                    if (transType != null
                        && transType.equalsIgnoreCase("HTTPTransport")){
                        AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i],
                            null);
                        if (attList != null){
                            String host = null;
                            String scheme = null;
                            int port = 0;
                            Iterator iter = attList.iterator();
                            while (iter.hasNext()){
                                Attribute attr = (Attribute) iter.next();
                                String attName = attr.getName();
                                Object attVal = attr.getValue(); // not casting this yet
                                if (attVal != null && attName != null){
                                    if (attName.equalsIgnoreCase("sslEnabled")){
                                        if (((Boolean) attVal).booleanValue()){
                                            scheme = "https";
                                        } else{
                                            scheme = "http";
                                        }
                                    } else if (attName.equalsIgnoreCase("address")){
                                        // The address attribute is itself an AttributeList of name
                                        // and value pairs such as host and port.
                                        AttributeList addList = (AttributeList) attVal;
                                        Iterator aiter = addList.iterator();
                                        while (aiter.hasNext()){
                                            Attribute addAtt = (Attribute) aiter.next();
                                            String addName = addAtt.getName();
                                            if (addName != null){
                                                if (addName.equalsIgnoreCase("host")){
                                                    String hostVal = (String) addAtt.getValue();
                                                    if (hostVal != null){
                                                        host = hostVal;
                                                    }
                                                } else if (addName.equalsIgnoreCase("port")){
                                                    Integer portStr = (Integer) addAtt.getValue();
                                                    if (portStr != null){
                                                        port = portStr.intValue();
                                                    }
                                                }
                                            }
                                        }// end of inner loop
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception exc){
            ProbeLogger.getInstance().writeLog(-2, "ERROR",
                new Object[]{exc});
        }
    }

    /**
     * Reads serverVersion from the first Server MBean of this process. For example, a version
     * string containing ND gives WAS50ND, while any other string, or no attribute at all, gives
     * WAS50.
     */
    private String getPMIAppServerVersion() {
    		String actResult="WAS50";
    		String result = null;
        AttributeList attList = getAttributes(JMXDelegate.SERVER,
        	                                      new String[]{"serverVersion"}, false);

        Iterator iter = attList.iterator();
        if (iter.hasNext()) {
        	Attribute att = (Attribute) (iter.next());
        	result = (String)att.getValue();
        }

        if (result != null) {
        	if (result.indexOf("ND") != -1)
    			actResult="WAS50ND";
        	else
        		actResult="WAS50";
        	}
        return actResult; 
    }
    
    
    /**
     * PrivilegedAction that keeps the value produced by run() in result
     *
     */
    class CynPrivilegedAction implements PrivilegedAction {
      /**
       * Written by run() in the anonymous subclasses and read by the caller after WSSubject.doAs
       * returns; since it is an instance field, each action carries its own result.
       */
      public Object result = null;
      public Object run(){ return null; }
    }


 /**
  * Queries MBean names through adminClient_, the remote connector, rather than the local
  * AdminService, under subject_ when it is set. It does not call initialize, so adminClient_ must
  * already exist; failures give null.
  */
 public java.util.Set queryNames(final ObjectName objectname, QueryExp queryexp){
   if (subject_ != null){
     CynPrivilegedAction act = new CynPrivilegedAction(){
          public Object run(){
               try{
                result = adminClient_.queryNames(objectname, null);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        };
        WSSubject.doAs(subject_, act);
         Set mbeanSet = (Set) act.result;
         return mbeanSet;
      } else{
         try{
            Set mbeanSet = adminClient_.queryNames(objectname, null);
            return mbeanSet;
         } catch (Exception ignore){
            ignore.printStackTrace();
            logMessage("Exception when querying Names ObjectName: "
                  + ignore.getMessage() + ignore);
            return null;
         }

      }
   }



 /**
  * Sets PMI statistic levels through pmiClient_ for the given node and server, under subject_ when
  * it is set. Like queryNames, it relies on an earlier initialize, and failures are only printed
  * or logged.
  */
 public void setStatLevel(final String nodeName, final String appServerName, final MBeanLevelSpec spec, final boolean flag){
   if (subject_ != null){
     CynPrivilegedAction act = new CynPrivilegedAction(){
          public Object run(){
               try{
                pmiClient_.setStatLevel(nodeName, appServerName, spec,flag);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        };
        WSSubject.doAs(subject_, act);
      } else{
         try{
            pmiClient_.setStatLevel(nodeName, appServerName, spec,flag);
         } catch (Exception ignore){
            ignore.printStackTrace();
            logMessage("Exception when querying Names ObjectName: "
                  + ignore.getMessage() + ignore);
         }

      }
   }

 /**
  * Fetches PMI stats after filtering the descriptors. For each descriptor not yet in
  * nopmi_datasource, an in-process PmiRegistry lookup that finds no module raises its counter, and
  * the tenth miss adds the descriptor to nopmi_datasource and drops it from this and every later
  * call. Descriptors with fewer misses, or whose module is found, are still sent.
  */
 public Stats[] getStatsDS(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean flag){
   // Buffer sized for all descriptors; the kept ones are packed at the front and copied into an
   // exact-length array before the request.
   final MBeanStatDescriptor[] mbsdarray=new MBeanStatDescriptor[mbsd.length];

   if (subject_ != null){
     CynPrivilegedAction act = new CynPrivilegedAction(){
          public Object run(){
               try{

                  int j = 0;
                  for (int i = 0; i < mbsd.length; i++) {
                     if (!nopmi_datasource.contains(mbsd[i].getIdentifier())) {
                        Integer countInteger = (Integer)datasource_counter.get(mbsd[i].getIdentifier());
                        noOfTry = countInteger != null ? countInteger.intValue() : 0;
                        // For example, a descriptor missing for nine calls is still sent each
                        // time, with counts 1 to 9; on the tenth call the count reaches 10 and
                        // continue skips it. After that, the identifier is in nopmi_datasource, so
                        // the descriptor never reaches this check again.
                        if (noOfTry < 10) {
                           // A found module leaves the count unchanged, so earlier misses still
                           // count toward the limit.
                           if ((PmiRegistry.findPmiModule(mbsd[i])) == null) {
                              noOfTry++;
                              datasource_counter.put(mbsd[i].getIdentifier(), new Integer(noOfTry));
                              if (noOfTry >= 10) {
                                 nopmi_datasource.add(mbsd[i].getIdentifier());
                                 continue;
                              }
                           }
                        }
                        mbsdarray[j] = mbsd[i];
                        j++;
                     }  // end if
                  }   // end for
                  
                MBeanStatDescriptor[] usedarray = new MBeanStatDescriptor[j];
                System.arraycopy(mbsdarray, 0, usedarray, 0, j);
                result = pmiClient_.getStats(nodeName, appServerName, usedarray, flag);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        };
        WSSubject.doAs(subject_, act);
         // If the action failed, result stays null and the caller receives null.
         Stats res[] = (Stats[]) act.result;
         return res;
      } else{
         try{
             // Same filtering as the doAs branch, run directly.
             int j = 0;
             HashSet tmpResult = new HashSet();
             for (int i = 0; i < mbsd.length; i++) {
                if (!nopmi_datasource.contains(mbsd[i].getIdentifier())) {
                   Integer countInteger = (Integer)datasource_counter.get(mbsd[i].getIdentifier());
                   noOfTry = countInteger != null ? countInteger.intValue() : 0;
                   if (noOfTry < 10) {
                      if ((PmiRegistry.findPmiModule(mbsd[i])) == null) {
                         noOfTry++;
                         datasource_counter.put(mbsd[i].getIdentifier(), new Integer(noOfTry));
                         if (noOfTry >= 10) {
                            nopmi_datasource.add(mbsd[i].getIdentifier());
                            continue;
                         }
                      }
                   }
                   mbsdarray[j] = mbsd[i];
                   tmpResult.add(mbsd[i]);
                   j++;
                }  // end if
             }   // end for
            MBeanStatDescriptor[] usedarray = new MBeanStatDescriptor[j];
            System.arraycopy(mbsdarray, 0, usedarray, 0, j);
            Stats res[] = pmiClient_.getStats(nodeName, appServerName, usedarray, flag);
            return res;
         } catch (Exception ignore){
            ignore.printStackTrace();
            logMessage("Exception when querying Names ObjectName: "
                  + ignore.getMessage() + ignore);
            return null;
         }

      }
   }

 /**
  * Unfiltered variant that passes every descriptor to pmiClient_, under subject_ when it is set,
  * and returns null on any failure.
  */
 public Stats[] getStats(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean flag){
   if (subject_ != null){
     CynPrivilegedAction act = new CynPrivilegedAction(){
          public Object run(){
               try{
                result = pmiClient_.getStats(nodeName, appServerName, mbsd, flag);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        };
        WSSubject.doAs(subject_, act);
         Stats res[] = (Stats[]) act.result;
         return res;
      } else{
         try{
            Stats res[] = pmiClient_.getStats(nodeName, appServerName, mbsd, flag);
            return res;
         } catch (Exception ignore){
            ignore.printStackTrace();
            logMessage("Exception when querying Names ObjectName: "
                  + ignore.getMessage() + ignore);
            return null;
         }

      }
   }

   /**
    * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
    * getInstance's lock expression can use it without handling a checked exception.
    */
   static Class classForName(String className)
    {
        Class loadedClass;
        try
        {
            loadedClass = Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return loadedClass;
    }

    /**
     * Cached Class object that getInstance synchronizes on; it is null until the first locked
     * call.
     */
    static Class jmxDelegateClass;
}
