/*
 * Gives the data collector one shared entry point to the application server's management
 * interfaces. Local MBean queries, attribute reads and invocations go through the in-process
 * AdminService. Configuration lookups go through a ConfigService, remote queries through an
 * AdminClient, and performance statistics through PmiClient objects. The singleton's constructor
 * records the process, node and cell names, and the first call that needs the connections runs
 * initialize, which in turn loads the credentials file, picks admin credentials, opens the admin
 * client, builds the config service and then the PMI clients. Once initializeAdminClient has
 * logged in, subject_ is set, and most calls then log in again and run their work inside
 * WSSubject.doAs, passing the value back through a CynPrivilegedAction field. Most failures are
 * caught, logged or printed, and turned into null or empty results rather than thrown.
 */
package com.welnomex.ws5;

import com.welnomex.probe.nodeauth.AMCryptoManager;
import com.welnomex.was.JMXDelegateBase;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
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
import com.ibm.websphere.management.exception.ConnectorException;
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
import com.ibm.ws.exception.WsException;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.DataDescriptor;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.security.core.SecurityConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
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
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * General JMX interface against the WebSphere Application Server AdminServier
 */
public class JMXDelegate extends JMXDelegateBase
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Initech\n\n" 
        + "\n(C) Copyright Initech Ltd. 2005 All Rights Reserved.\n"
        + "\nUS Government Users Restricted Rights - Use, duplication or"
        + "\ndisclosure restricted by GSA ADP Schedule Contract with Initech Ltd."
        + "\n \n";

    /***************************************************************
     * Version. 
     * ****************************************************************/
    public static final String ID = "@(#)42 1.30 " 
        + "ppe.probe/src/java/com/welnomex/ws5/JMXDelegate.java, am_ppe.probe, itcam6, "
        + "12032007140000 7/19/07 07:29:52";

    /**************************************************************
     * Maint.
     * ***********************************************************/
    public static final String MAINT = "@(#)"
        + " PK16656,150284,PK23162,PK44762";

    // JMX Object types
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

    /**
     * Passed by getPMIAppServerVersion to getAttributes to find this process's Server MBean.
     */
    public static String SERVER = "Server";

    public static String THREAD_POOL = "ThreadPool";

    public static String TRANSACTION = "Transaction";

    public static String DATASOURCE_WAS40 = "WAS40DataSource";

    public static String WEB_CONTAINER = "WebContainer";

    // Probe Logging Resources
    public static final String MSGS_COMPONENT =
        "CYN.msg.datacollector";

    public static final String TRACE_COMPONENT =
        "CYN.trc.datacollector";

    public static final String DATACOLLECTOR_MSGS =
        "com.ibm.tivoli.probe.resource.LogMessages";

    /**
     * Message logger for reports keyed by message ids; TRC_LOGGER below carries entry, exit and
     * exception trace, and most trace calls test isLogging first so their argument arrays are only
     * built when tracing is on.
     */
    public static final IExtendedLogger MSG_LOGGER =
        LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);

    public static final IExtendedLogger TRC_LOGGER =
        LogUtil.getTraceLogger(TRACE_COMPONENT);

    private static Properties configprops = null;

    /**
     * Created eagerly when the class loads; getInstance builds one under a lock only if this is
     * null.
     */
    private static JMXDelegate instance_ = new JMXDelegate();

    /**
     * In-process admin service taken in the constructor; used for local MBean queries, attribute
     * reads and invocations, and the one service not set up by initialize.
     */
    private AdminService adminService_;

    /**
     * Set by initializeConfigService: a local service for a standalone process, a proxy over
     * adminClient_ otherwise, or null when neither is available, in which case config queries
     * return null or an empty array.
     */
    private ConfigService configService_;

    /**
     * Remote admin connection from initializeAdminClient, taken from the first connection-string
     * entry that yields a client; null if none did.
     */
    private AdminClient adminClient_;

    /**
     * PMI client to the host named in the connection string; setStatLevel goes through it.
     */
    private PmiClient pmiClient_;

    /**
     * PMI client read by getStats and getStatsDS; for a standalone process it is the same object
     * as pmiClient_, otherwise it targets this process's ORB host and bootstrap port over RMI.
     */
    private PmiClient localPmiClient_;

    private String processName_;

    /**
     * Compared case-insensitively with UnManagedProcess to choose between standalone (local) and
     * managed setup in several methods.
     */
    private String processType_;

    private boolean debug_ = true;

    /**
     * Guards initialize; it is set before the PMI clients are built so that a nested call from
     * that step returns at once.
     */
    private boolean isInitialized_ = false;

    /**
     * -1 means the ORB bootstrap port has not been found yet; getAdminServerPort caches any other
     * value here.
     */
    private int adminPort_ = -1;

    // User Installation Root
    private String userInstallDir_ = null;

    // Cell name
    private String cell_ = null;

    // Node name
    private String nodeName_ = null;

    // Root directory where application binaries reside
    private String appInstallRoot_ = null;

    // admin login and password
    private transient String user_ = null;

    /**
     * Filled from the security config or the dc.properties file only when security is on;
     * otherwise both stay null, and that null state keeps login and secured connection properties
     * from being used anywhere.
     */
    private transient String pswd_ = null;

    private Vector nopmi_datasource = new Vector();

    /**
     * One config session shared by every ConfigService call in this class; cleanUpJmx discards it.
     */
    private Session session = new Session();

    private LoginContext loginContext_;

    /**
     * Set only by populateLoginContext after a successful login; while it is null the dual-path
     * methods call the services directly, once set they run each call under this subject.
     */
    private Subject subject_;

    /**
     * Holds the admin user id and the plain-text password in memory, loaded or created by
     * initDcProperties and read by initAdminParams.
     */
    private Properties dcProperties = null;

    /**
     * Built by initDcProperties and quoted in the empty-credentials message of initAdminParams.
     */
    private String dcPropsFilePath = "";

    /**
     * Cached Perf MBean name for getMBeanStatsByType; stays null until a lookup finds one, so the
     * lookup repeats on each call until then.
     */
    private ObjectName perfOname = null;

    /**
     * Turns the given path into a "file:/" URL, skipping the scheme and any
     * leading slashes or backslashes after the first colon.
     */
    static String validateURL(String urlName) {
        final String METHOD = "validateURL";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             "com.welnomex.ws5.JMXDelegate",
                             METHOD, urlName);
        }

        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int i = urlName.indexOf(':', 0) + 1; i < urlName.length(); i++) {
            if ((urlName.charAt(i) != '/') &&
                (urlName.charAt(i) != '\\'))
            {
                start = i;
                break;
            }
        }

        sb.append("file:/");
        sb.append(urlName.substring(start));

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            "com.welnomex.ws5.JMXDelegate", METHOD,
                            sb);
        }

        return sb.toString();
    }

    /**
     * No-arg constructor. Makes note of our process info.
     */
    private JMXDelegate() {
        // All lookups share one try block, so a failure part-way leaves every later field null;
        // most methods that later test processType_ do so inside a try block and fall back to
        // their defaults when it is null.
        try {
            adminService_ = AdminServiceFactory.getAdminService();
            // Get our own node and process names from our local process
            processName_ = adminService_.getProcessName();
            processType_ = adminService_.getProcessType();
            // CY_APP_EXT_DIR takes precedence; the server's user.install.root property is used
            // only when that is unset or empty.
            userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
            if(userInstallDir_ == null || userInstallDir_.equals(""))
                userInstallDir_ = System.getProperty("user.install.root");
            cell_ = adminService_.getCellName();
            nodeName_ = adminService_.getNodeName();
            // Example: install dir /opt/p and cell c1 give /opt/p/installedApps/c1, the directory
            // getEARSWARS and getAppInstallRoot check.
            appInstallRoot_ = ""+userInstallDir_+"/installedApps"+"/"+cell_;
        } catch (Throwable ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "JMXDelegate", ignore);
            MSG_LOGGER.message(LogLevel.ERROR, this,
                               "JMXDelegate", "CYND4066E",
                              ignore);
        }
    }

    /**
     * Returns global singleton instance of <code>JMXDelegate</code>.
     * 
     * @return the instance.
     */
    public static JMXDelegate getInstance() {
        // Double-checked creation: the unlocked test skips locking in the common case, and the
        // second test inside the lock stops two threads from both building an instance. The lock
        // is the Class object, loaded once and kept in cachedClass.
        if (instance_ == null) {
            Class c;
            // The class object is used as the lock for creating the instance.
            if (cachedClass == null)
            {
                c = loadClass("com.welnomex.ws5.JMXDelegate");
                cachedClass = c;
            }
            else
            {
                c = cachedClass;
            }

            synchronized (c) {
                if (instance_ == null) {
                    instance_ = new JMXDelegate();
                }
            }
        }
        return instance_;
    }

    public void cleanUpJmx()
    {
        // getConfigService runs initialize, so calling this on a fresh instance first performs the
        // full connection setup before discarding the shared session; a discard failure is only
        // traced.
        if (getConfigService() != null)
        {
            try { getConfigService().discard(session); } catch (WsException ex1) {
                TRC_LOGGER.exception(LogLevel.ERROR,
                                     this,
                                     "cleanUpJmx",
                                     ex1);
            }
        }
    }

    /**
     * Initialize the internal instance variables in a thread-safe manner.
     */
    private synchronized void initialize() {
        // The method is synchronized and returns at once after the first run, so concurrent first
        // callers wait for one setup and later callers only take the lock.
        if (isInitialized_) {
            return;
        }

        final String METHOD = "initialize";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }

        // The order matters: dc.properties must be loaded before initAdminParams can fall back to
        // it, credentials must exist before the admin client logs in, and the config service proxy
        // for a managed process needs the admin client.
        initDcProperties();
        initAdminParams();
        initializeAdminClient();
        initializeConfigService();
        // Set before the PMI step because initializePMIClient calls getPMIAppServerVersion, which
        // calls getAttributes and so initialize again; the lock is re-entrant for this thread, and
        // the flag makes that nested call return at once instead of starting setup over.
        isInitialized_ = true;
        initializePMIClient();
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }
    }

    private synchronized void initAdminParams() {
		// Credentials are looked up only with global security on; otherwise user_ and pswd_ stay
		// null and no login or secured connection is attempted later.
		if (SecurityHelper.getHelper().isSecurityEnabled()) {                
            // get admin login and password
            user_ =
                (String)SecurityConfig.getConfig().getValue("security.serverId");
            pswd_ =
                (String)SecurityConfig.getConfig().getValue("security.serverPasswd");
            // If either value from the security config is missing or empty and dcProperties was
            // loaded, both are replaced by the dc.properties values, which default to empty
            // strings, so the pair then comes from one source.
            if ((user_ == null || user_.equals("")) || (pswd_ == null || pswd_.equals("")))
                if (dcProperties != null) {
                    user_ = dcProperties.getProperty("am.was.admin.userid","");
                    pswd_ = dcProperties.getProperty("am.was.admin.password","");
                }
            // An empty login or password is reported but kept; empty strings are non-null, so
            // initializeAdminClient still sends them and attempts a login.
            if (pswd_.equals("") || user_.equals("")) {
                String s = "Login or password is empty. "+
                    "Please check and correct values in "+dcPropsFilePath+" file!";
                MSG_LOGGER.message(LogLevel.ERROR,
                                   this,
                                   "initAdminParams",
                                   "CYND4066E", s);
            }
        }
    }

    private synchronized void initDcProperties() {
        String sep = File.separator;
        String dc_home = System.getProperty("am.home");
        // Example: am.home /am, node n1 and process s1 give /am/etc/n1.s1.dc.properties with the
        // platform separator, one file per server process; nodeName_ and processName_ come from
        // the constructor.
        dcPropsFilePath = dc_home+sep+"etc"+sep+nodeName_+"."+processName_+".dc.properties";

        try {
            dcProperties = new Properties();
            // if we already have a dc.properties file, load it
            if (new File(dcPropsFilePath).isFile()) {
                // --Load properties
                dcProperties.load(new FileInputStream(dcPropsFilePath));

                // --Decode password (if there is any)
                String s = dcProperties.getProperty("am.was.admin.password", "");
                // The file stores the password encrypted; decrypting it right after loading means
                // dcProperties holds the plain value that initAdminParams reads.
                dcProperties.setProperty("am.was.admin.password", AMCryptoManager.getInstance().decrypt(s));
            }
            // if it is the first time, create it from the values in dcInputs.txt
            else {
                // On first run the installer's dcInputs.txt for this cell, node and server
                // supplies WS_USER and WS_PASSWORD with surrounding double quotes stripped; if
                // that file is absent both values stay empty.
                String dcInput = dc_home+sep+"_uninst"+sep+"configured"+sep+"cells"+sep+cell_+sep+"nodes"+sep+nodeName_+sep+"servers"+sep+processName_+sep+"dcInputs.txt";
                // values stay empty if there isn't any dcInputs.txt
                String userid = "";
                String password = "";
                if (new File(dcInput).exists()) {
                    Properties props = new Properties();
                    props.load(new FileInputStream(dcInput));
                    userid = trimDoubleQuotes(props.getProperty("WS_USER",""));
                    password = trimDoubleQuotes(props.getProperty("WS_PASSWORD",""));
                }
                // --Store properties
                dcProperties.setProperty("am.was.admin.userid", userid);
                dcProperties.setProperty("am.was.admin.password", AMCryptoManager.getInstance().encrypt(password));

                File output_file = new File(dcPropsFilePath);
                // createNewFile does nothing when the file already exists; the FileOutputStream
                // then truncates and writes it either way.
                output_file.createNewFile();
                FileOutputStream fo = new FileOutputStream(output_file);
                dcProperties.store(fo, " WebSphere admin login and passwod");
                fo.close();

                // the file holds the encrypted password; keep the plain one in memory
                dcProperties.setProperty("am.was.admin.password", password);
            }
        }
        catch (Exception ex) {
            // Any I/O or crypto failure is logged and leaves dcProperties with whatever was set
            // before the failure, possibly nothing, so initAdminParams then finds missing values.
            TRC_LOGGER.exception(LogLevel.ERROR, this, "initDcProperties", ex);
            MSG_LOGGER.message(LogLevel.ERROR, this, "initDcProperties", "CYND4066E", ex);
        }
    }

    /**
     * Removes at most one leading and one trailing double quote. Example: "adm" with its quotes
     * has length 5, start becomes 1 and end 4, giving adm; a value without quotes is returned
     * unchanged and an empty value gives an empty string.
     */
    private String trimDoubleQuotes(String value) {
        String result = "";

        if (value.length() > 0) {
            int start = 0;
            int end = value.length();

            if (value.charAt(0) == '"') {
                start++;
            }
            if (value.charAt(value.length()-1) == '"') {
                end--;
            }

            result = value.substring(start, end);
        }

        return result;
    }

    /*
    * Get all MBeans of the specified type
        * @param objType The objType string specifying the object type
    * @return All MBeans of the specified type. 
    */
    public ObjectName[] getMBeanObjects(String objType) {
        final String METHOD = "getMBeanObjects";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, "getMBeanObjects", objType);
        }
        // Make sure initialization has occurred
        initialize();

        // Do a query    
        final String query = "WebSphere:type=" + objType +
            ",process=" + processName_ + ",*";
        Set mbeanSet = null;

        // The query is scoped to this process: for type Server and process server1 the pattern is
        // WebSphere:type=Server,process=server1,* and the trailing wildcard matches any other key
        // properties. Without a login subject the local admin service is queried directly;
        // otherwise the same query runs under subject_.
        if (subject_ == null) {
            try {
                ObjectName queryName = null;
                try {
                    queryName = new ObjectName(query);
                }
                catch (Throwable ignore) {
                    MSG_LOGGER.message(LogLevel.FATAL, this,
                                       "getMBeanObjects", "CYND4067E",
                                       ignore);
                    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                        TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                        this, "getMBeanObjects");
                    }
                    return new ObjectName[0];
                }
                mbeanSet = adminService_.queryNames(queryName, null);
            }
            catch (Exception ignore) {
                TRC_LOGGER.exception(LogLevel.FATAL, this,
                                     "getMBeanObjects", ignore);
                MSG_LOGGER.message(LogLevel.FATAL, this,
                                   "getMBeanObjects", "CYND4067E",
                                   ignore);
            }
        } else {
            // run returns null; the found set travels back through the action's result field,
            // which is read after doAs returns. Inside run, this refers to the action object, so
            // trace entries name it rather than the delegate.
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
                        try {
                            ObjectName queryName = null;
                            try {
                                queryName = new ObjectName(query);
                            }
                            catch (Throwable ignore) {
                                MSG_LOGGER.message(LogLevel.FATAL,
                                                   this,
                                                   "getMBeanObjects", "CYND4067E",
                                                   ignore);
                                result = new ObjectName[0];
                                if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                                    TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                                    this, "getMBeanObjects");
                                }
                                return null;
                            }
                            result = adminService_.queryNames(queryName, null);
                        }
                        catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.FATAL, this,
                                                 "getMBeanObjects", e);
                        }

                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                            this, "getMBeanObjects");
                        }
                        return null;
                    }
                };
            // Logging in again before each privileged call refreshes subject_; if that login fails
            // the previous subject is kept and still used.
            populateLoginContext();
            PrivilegedAction actI = act;
            WSSubject.doAs(subject_, actI);
            mbeanSet = (Set)act.result;
        }
        // A null set means the query failed or gave nothing back; callers receive an empty array
        // here rather than null.
        if (mbeanSet == null) {
            MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects",
                               "CYND4068I", objType, processName_);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                this, "getMBeanObjects");
            }
            return new ObjectName[0];
        }

        // The set's iteration order decides the array order, so index 0, which the type-based
        // getAttributes and invoke use, is whichever name the set yields first.
        ObjectName[] objNames = new ObjectName[mbeanSet.size()];

        Iterator iter = mbeanSet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            objNames[i] = (ObjectName)iter.next();
            i++;
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "getMBeanObjects", objNames);
        }
        return objNames;
    }
    /**
         * Get attributes for the specified MBean.
         * @param mbean The MBean to get the attributes.
         * @param params The attributes to get from the MBean.
         * @return The atributes associated with the MBean passed in.
         */

    public AttributeList getAttributes(final ObjectName mbean, 
                                       final String[] params, boolean log) {

        final String METHOD = "getAttributes";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this,
                             "getAttributes", mbean, params);
        }
        // Make sure initialization has occurred
        initialize();

        // Both paths end with a non-null list: a failed direct call returns an empty list at once,
        // and a failure inside the privileged action leaves result null, which is replaced below.
        AttributeList result = null;
        if (subject_ != null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
                        try {
                            this.result = adminService_.getAttributes(mbean, params);
                        }
                        catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.FATAL, this, "getAttributes", e);
                        }

                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                            this, "getAttributes");
                        }
                        return null;
                    }
                };
            populateLoginContext();
            PrivilegedAction actI = act;
            WSSubject.doAs(subject_, actI);
            result = (AttributeList)act.result;
        }
        else {
            try {
                result = adminService_.getAttributes(mbean, params);
            } 
            catch (Throwable ignore) {
                if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                    TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                    this, "getAttributes");
                }
                return new AttributeList(0);
            }

        }    
        if (result == null)
            result = new AttributeList(0);
            
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "getAttributes", result);
        }

        return result;
    }

    /**
         * Get attributes for the specified MBeans of the specified type.
         * @param objType The objType string specifying the object type
         * @param params The attributes to get from the MBean.
         * @return The atributes associated with the first MBean of objType.
         */
    public AttributeList getAttributes(String objType, String[] params, boolean log) {

        final String METHOD = "getAttributes";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this,
                             METHOD, objType, params);
        }
        // Make sure initialization has occurred
        initialize();

        AttributeList result = null;

        // Only the first MBean of the type is read; an unknown type or a failed query gives an
        // empty list.
        ObjectName[] mbeans = getMBeanObjects(objType);

        if (mbeans.length > 0) {
            result = getAttributes(mbeans[0], params, log);
        }
        else {
            result = new AttributeList(0);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD, result);
        }

        return result;
    }


    /**
         * Invoke the specified method on the specified MBean, passing in the 
     * specified parameters and their signature.
         *
         * @param mbean The MBean to cause an invocation on.
         * @param method The name of the method.
         * @param params An array of objects to be passed in to the method.
     *               May be NULL for a method with no param. 
     *          Note that primitive arguments are to be passed 
         *               as the corresponding primitive wrapper object, such as
     *          java.lang.Boolean for a boolean argument.
         * @param signature An array of strings specifying the type(s) of the
     *          above params.
         * @return The return value, if the method is not void, otherwise null.
         */

    public Object invoke(final ObjectName mbean, 
                         final String method, 
                         final Object[] params, 
                         final String[] signature) {

        final String METHOD = "invoke";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this,
                             METHOD, new Object[] { mbean, method, params,
                                signature });
        }

        // Make sure initialization has occurred
        initialize();

        // Null comes back both for a void operation and for any failure, so callers cannot tell
        // the two apart from the return value.
        Object result = null;

        if (subject_ != null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
                        try {
                            this.result = adminService_.invoke(mbean, method, params, signature);
                        }
                        catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.FATAL, this, "invoke", e);
                        }

                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                            this, "invoke");
                        }
                        return null;
                    }
                };

            populateLoginContext();
            PrivilegedAction actI = act;            
            WSSubject.doAs(subject_, actI);
            result = act.result;
        } else {
            try {
                result = adminService_.invoke(mbean, method, params, signature);
            }
            catch (Throwable ignore){
                TRC_LOGGER.exception(LogLevel.FATAL, this, "invoke", ignore);
            }
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "invoke", result);
        }

        return result;
    }

    public Object invoke(String mbeanName, 
                            String method, 
                            Object[] params, 
                            String[] signature) {

        final String METHOD = "invoke";
                
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD,
                             new Object[] {
                                 mbeanName, method, params, signature });
        }

        // Make sure initialization has occurred
        initialize();

        Object result = null;

        // mbeanName is used as an MBean type, not a full object name; the operation runs only on
        // the first MBean of that type in this process, and null comes back when there is none.
        ObjectName[] objType = getMBeanObjects(mbeanName);

        if (objType.length > 0) {
            result = invoke(objType[0], method, params, signature);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD, result);
        }
            
        return result;

    }

    /**
         * Connects to the local server over SOAP and queries the Server MBean
         * of this process.
         */
    private void connectToClientService() {
        final String METHOD = "connectToClientService";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }

        // Set up connection properties
        Properties connectProps = new Properties();
        // Fixed connection: SOAP to localhost on port 8880, with no credentials.
        connectProps.setProperty("type", "SOAP");
        connectProps.setProperty("host", "localhost");
        connectProps.setProperty("port", "8880");
        
        AdminClient adminClient = null;

        try {
            adminClient =
                AdminClientFactory.createAdminClient(connectProps);
            String nodeName = "node-a.example";
            String query = "WebSphere:type=Server,process=" + processName_ + ",*";
            javax.management.ObjectName queryName = new ObjectName(query);
            ObjectName nodeAgent = null;
            adminClient.getServerMBean();

            // Takes the first Server MBean of this process when the result set is not empty;
            // exceptions from connecting or querying are traced and reported.
            Set s = adminClient.queryNames(queryName, null);
            if (!s.isEmpty()) {
                nodeAgent = (ObjectName) s.iterator().next();
            }
        } catch (Exception e) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "connectToClientService", e);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                               "connectToClientService",
                               "CYND4069E",
                               e);
        }
    }


    // CONFIG service calls
    /**
         * This method returns an array of MBeans configurations to the user
         * specified MBean type.  The current MBean list can be filtered/resolve
         * at a user specified scope based on the resolve flag.  This feature is 
         * only supported for ND environments.
         * 
         * @param  type The MBean type.
         * @param  scopeName The scope name: cell/node, config session id, null
         * @param  resolve If the list needs to be resolved for an ND deployment.
         * @return ObjectName[] The configurations objects description.
         */
    private ObjectName[] getConfigObjList(String type, 
                                          String scopeName, 
                                          boolean resolve)
    {
        final String METHOD = "getConfigObjList";
    
    
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, 
                             METHOD, type, 
                             new Boolean(resolve));
        }

        initialize();

        if (getConfigService() == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, 
                                this, METHOD);
            }

            return null;
        }

        ObjectName[] oList = null;
        ObjectName typeON = null;
        ObjectName scopeON = null;
        Hashtable scopetable = null;
        Hashtable table = new Hashtable();
        oList = null;
        // The type is the only key of the pattern, so the query matches every config object of
        // that type within the scope.
        table.put("_Websphere_Config_Data_Type", type);

        try {
            typeON = new ObjectName("WebSphere", table);
            // Only the first object that scopeName resolves to is used as the scope; a null
            // scopeName leaves scopeON null, and that null is passed as the query scope.
            if (scopeName != null)
                scopeON = configService_.resolve(session,scopeName)[0];

        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", ex);
            // Setup failures return null; the public wrappers turn null into an empty array.
            return null;
        }

        try {
            oList = getConfigService().queryConfigObjects(session,scopeON,typeON,null);
            // Resolution pass: an id that reports itself resolved is kept, while an unresolved one
            // is queried again with itself as the pattern and replaced by the first hit. The new
            // array is assigned only after the loop, so if the loop throws, the unresolved query
            // result is what gets returned.
            if (resolve)	{
                Vector newList = new Vector();
                for (int i = 0; i<oList.length; i++) {
                    ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
                    if (id.isResolved()) {
                        newList.add(oList[i]);
                    } else {
                        ObjectName[] tList = getConfigService().queryConfigObjects(session,null,oList[i],null);
                        newList.add(tList[0]);
                    }
                }
                oList = new ObjectName[newList.size()];
                oList = (ObjectName[])newList.toArray(oList);
            }
        } catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", exc);
            MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigObjList",
                               "CYND4070E", type, exc);
        }
		
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, 
                            this, METHOD, oList);
        }

        return oList;
    }


    /**
         * This method returns an array ObjectNames associated with the 
         * specified MBean type.  The array of MBean names is the java representation
         * of the MBean type. The current MBean list can be filtered/resolve
         * at a user specified scope based on the resolve flag.  This feature is 
         * only supported for ND environments.
         * 
         * @param  type The MBean type.
         * @param  resolve If the list needs to be resolved for an ND deployment.
         * @return The array of MBean objects associated with the
         * specified type.
         */
    private ObjectName[] getServerConfigObjList(String type,
                                                boolean resolve)
    {
        final String METHOD = "getServerConfigObjList";
    
	
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, 
                             METHOD, type, 
                             new Boolean(resolve));
        }

        // Make sure initialization has occurred
        initialize();

        // return if we don't have a configService
        if (getConfigService() == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, 
                                this, METHOD);
            }
            return null;
        }

        ObjectName[] oList = null;
        Vector oVector = new Vector();
        ObjectName typeON = null;
        ObjectName scopeON = null;
        Hashtable scopetable = null;
        Hashtable table = new Hashtable();
        oList = null;
        table.put("_Websphere_Config_Data_Type", type);
        table.put("cell", cell_);
        table.put("node", nodeName_);
        table.put("process", processName_);

        try {
            // Unlike getConfigObjList, the pattern also carries cell, node and process keys, and
            // the scope is always this server: for cell c1, node n1 and server s1 the containment
            // path is Cell=c1:Node=n1:Server=s1.
            scopeON = configService_.resolve(session,"Cell="+cell_+":Node="+nodeName_+":Server="+processName_)[0];
            typeON = new ObjectName("WebSphere", table);
        } catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getServerConfigObjList", ex);
            MSG_LOGGER.message(LogLevel.FATAL, this, "getServerConfigObjList",
                               "CYND4070E", type, ex);
            return null;
        }

        try {
            oList = getConfigService().queryConfigObjects(session,scopeON,typeON,null);
            // oVector starts with the server-scoped hits; it is copied back into oList only for
            // the data source types below.
            for(int i = 0; i<oList.length; i++) {
                oVector.add(oList[i]);
            }
            // For data sources, also collect those under the JDBC providers
            // of the node and then of the cell.
            if ("DataSource".equals(type) || "WAS40DataSource".equals(type) ) {
                // Node scope: each JDBC provider of this node adds its children of the same data
                // source type. Any failure here, including a node that does not resolve, is
                // swallowed so the server-level results survive.
                try {
                    ObjectName node =
                        (ObjectName)getConfigService().resolve(session,"Node="+nodeName_)[0];
                    ObjectName[] jdbcprovider =
                        getConfigService().getRelationship(session,node,"JDBCProvider");
                    for (int x =0; x<jdbcprovider.length; x++) {
                        if (jdbcprovider[x] != null) {
                            ObjectName[] oList1 = getConfigService().getRelationship(session,jdbcprovider[x],type);
                            for(int j =0; j<oList1.length; j++) {
                                oVector.add(oList1[j]);
                            }
                        }
                    }
                } catch (Throwable ex) {}

                // Cell scope, handled the same way; the merged order is server entries, then node
                // entries, then cell entries.
                try {
                    ObjectName cell = (ObjectName)getConfigService().resolve(session,"Cell="+cell_)[0];

                    ObjectName[] jdbcprovider =
                        (ObjectName[])getConfigService().getRelationship(session,cell,"JDBCProvider");

                    for (int y =0; y<jdbcprovider.length; y++) {
                        if (jdbcprovider[y] != null) {
                            ObjectName[] oList2 = getConfigService().getRelationship(session,jdbcprovider[y],type);
                            for(int k =0; k<oList2.length; k++) {
                                oVector.add(oList2[k]);
                            }
                        }
                    }

                } catch (Throwable ex) {}

                oList = new ObjectName[oVector.size()];
                oList = (ObjectName[]) oVector.toArray(oList);
            }

            // Same resolution pass as in getConfigObjList, applied after the data source merge.
            if (resolve) {
                Vector newList = new Vector();
                ObjectName[] tList = null;
                for (int i = 0; i<oList.length; i++) {
                    ConfigDataId id =
                        ConfigServiceHelper.getConfigDataId(oList[i]);

                    if (id.isResolved()) {
                        newList.add(oList[i]);
                    }
                    else {
                        tList = getConfigService().queryConfigObjects(session,null,oList[i],null);
                        newList.add(tList[0]);
                    }
                }
                oList = new ObjectName[newList.size()];
                oList = (ObjectName[])newList.toArray(oList);
            }
        } catch (Exception exc) {
            // Trace and message here use the name getConfigObjList, not this method's name.
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", exc);
            MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigObjList", "CYND4070E", type, exc);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, 
                            this, METHOD, oList);
        }
	
        return (oList);
    }


    /**
         * This method returns an array of ObjectNames associated with the 
         * specified MBean type.  The array of MBean names is the java representation
         * of the MBean type.
         * 
         * @param  type The MBean type.
         * @return The array of MBean objects associated with the
         * specified type.
         */   	
    public ObjectName[] getMBeanServerConfigObjects(final String type)
    {
        final String METHOD = "getMBeanServerConfigObjects";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, "getMBeanServerConfigObjects", type);
        }

        initialize();

        ObjectName[] ret = null;

        // Resolve list for ND deployement
        ObjectName[] oList = null;

        try {
            // Always asks for resolved ids. With a subject the query runs inside doAs and comes
            // back through act.result; a null list from either path becomes an empty array.
            if (subject_ != null) {
                CynPrivilegedAction act = new CynPrivilegedAction() {
                        public Object run() {
                            try {
                                result = getServerConfigObjList(type,true);
                            }
                            catch (Exception e) {
                                TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanServerConfigObjects", e);
                                MSG_LOGGER.message(LogLevel.FATAL,
                                                   this,
                                                   "getMBeanServerConfigObjects",
                                                   "CYND4070E",
                                                   type, e);
                            }

                            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                                this, "getMBeanServerConfigObjects");
                            }
                            return null;
                        }
                    };
                populateLoginContext();
                PrivilegedAction actI = act;            
                WSSubject.doAs(subject_, actI);
                oList = (ObjectName[])act.result;

            }
            else {
                oList = getServerConfigObjList(type,true);
            }

            // probe should handle null return codes!
            if (oList == null)
                return new ObjectName[0];
        }
        catch (Exception se) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "getMBeanServerConfigObjects", se);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                               "getMBeanServerConfigObjects", "CYND4070E",
                               type, se);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                this, "getMBeanServerConfigObjects");
            }
            return new ObjectName[0];
        }

        ret = oList;
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "getMBeanServerConfigObjects", ret);
        }
        return ret;
    }


 
    /**
         * This method returns an array of ObjectNames associated with the 
         * specified MBean type.  The array of MBean names is the java representation
         * of the MBean type.  The current MBean list can be filtered/resolve
         * at a user specified scope based on the resolve flag.  This feature is 
         * only supported for ND environments.
         * 
         * @param  type The MBean type.
         * @return The array of MBean objects associated with the
         * specified type.
         */   	
    public ObjectName[] getMBeanConfigObjects(String type) {
        // Delegates with a null scope name, so getConfigObjList passes a null scope to the query.
        return getMBeanConfigObjects(type, null);
    }

    /**
         * This method returns an array of ObjectNames associated with the 
         * specified MBean type.  The array of MBean names is the java representation
         * of the MBean type.  The current MBean list can be filtered/resolve
         * at a user specified scope based on the resolve flag.  This feature is 
         * only supported for ND environments.
         * 
         * @param  type The MBean type.
         * @param  scopeName The scope name: cell/node, config session id, null
         * @return The array of MBean objects associated with the
         * specified type.
         */   	
    public ObjectName[] getMBeanConfigObjects(final String type, final String scopeName)
    {
        final String METHOD = "getMBeanConfigObjects";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, "getMBeanConfigObjects", type,
                             scopeName);
        }

        initialize();

        ObjectName[] ret = null;

        // Resolve list for ND deployement
        ObjectName[] oList = null;

        try {
            // Same dual path as getMBeanServerConfigObjects, but through getConfigObjList, which
            // queries by type and optional scope without adding this server's cell, node and
            // process keys.
            if (subject_ != null) {
                CynPrivilegedAction act = new CynPrivilegedAction() {
                        public Object run() {
                            try {
                                result = getConfigObjList(type,
                                                          scopeName, true);
                            }
                            catch (Exception e) {
                                TRC_LOGGER.exception(LogLevel.ERROR,
                                                     this, "getMBeanConfigObjects", e);
                                MSG_LOGGER.message(LogLevel.FATAL,
                                                   this,
                                                   "getMBeanConfigObjects",
                                                   "CYND4070E",
                                                   type, e);
                            }

                            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                                this, "getMBeanConfigObjects");
                            }
                            return null;
                        }
                    };
                populateLoginContext();
                PrivilegedAction actI = act;            
                WSSubject.doAs(subject_, actI);
                oList = (ObjectName[])act.result;
            }
            else {
                oList = getConfigObjList(type, scopeName, true);
            }

            // probe should handle null return codes!
            if (oList == null)
                return new ObjectName[0];
        }
        catch (Exception se) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "getMBeanConfigObjects", se);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                               "getMBeanConfigObjects", "CYND4070E",
                               type, se);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                this, "getMBeanConfigObjects");
            }
            return new ObjectName[0];
        }

        ret = oList;
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "getMBeanConfigObjects", ret);
        }
        return ret;
    }

    /**
         * Makes a pretty name for an MBean for listing in the properties file.
         *
         * @return Returns a pretty name for the given ObjectName.
         */
    private String getListingName(ObjectName objName) {	

        final String METHOD = "getListingName";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD, objName);
        }

        String ret = null;

        if (objName != null) {
            String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");
            String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");

            if (dispName != null) {
                // Example: display name pool A and id x#1 give pool A(x#1), which contains a space
                // and so is wrapped in double quotes; without a display name only the
                // parenthesised id remains. A null objName gives null.
                ret = dispName + "(" + configId + ")";
            } else {
                ret = "(" + configId + ")";
            }
            if (ret.indexOf(" ") >= 0) {
                ret = "\"" + ret + "\"";
            }
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD, ret);
        }

        return ret;
    }

    /**
         * This method returns the configuration attributes of the
         * specified config object.  
         * The list can be retrieved based on a user specified attribute 
         * list.
         * 
         * @param  objName The objectname of the MBean to get the 
         * configuration of.
         * @param  attrArray The list of attributes to get.
         * @return the attributes, or null if they can't be retrieved.
         */
    public AttributeList getConfigObjAttributes(final ObjectName objName, final String[] attrArray) {

        final String METHOD = "getConfigObjAttributes";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, "getConfigObjAttributes");
        }

        initialize();

        // Null comes back for a null name, for a missing config service, or when the read fails;
        // unlike the MBean getAttributes, no empty list is substituted.
        if (objName == null) {

            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                this, "getConfigObjAttributes");
            }

            return null;
        }

        if (getConfigService() == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                this, "getConfigObjAttributes");
            }

            return null;
        }

        AttributeList result = null;
        try {
            // Reads through the shared session; with a subject it runs inside doAs and the list
            // comes back in act.result.
            if (subject_ != null) {
                CynPrivilegedAction act = new CynPrivilegedAction() {
                        public Object run() {
                            try {
                                this.result = getConfigService().getAttributes(session,objName,attrArray,true);
                            }
                            catch (Exception e) {
                                TRC_LOGGER.exception(LogLevel.ERROR,
                                                     this, "getConfigAttributes", e);
                                MSG_LOGGER.message(LogLevel.FATAL,
                                                   this,
                                                   "getConfigAttributes",
                                                   "CYND4071E",
                                                   e);
                            }

                            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                                this, "getConfigObjAttributes");
                            }
                            return null;
                        }
                    };
                populateLoginContext();
                PrivilegedAction actI = act;            
                WSSubject.doAs(subject_, actI);
                result = (AttributeList)act.result;
            }
            else {
                result = getConfigService().getAttributes(session,objName,attrArray,true);
            }
        }
        catch (Exception se) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "getConfigAttributes", se);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                               "getConfigAttributes",
                               "CYND4071E",
                               se);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "getConfigObjAttributes");
        }
        return result;
    }

    /************************************************************
     * NON-JMX CALLS
     *********************************************************** */
    /**
     * Retrieves the list of currently deployed applications 
     * 
     * @return A Set object containing the list of all applications.
     */
    public Set getRootBinaries() {
        return getDeployedApplications();
	}

    /**
     * Lists the .ear and .war entries in the installed applications directory.
     *
     * @return a Set object containing the absolute paths found.
     */
    private Set getEARSWARS() {
		Set result = new HashSet();
		// An unknown install root or cell gives an empty set.
		if (userInstallDir_ == null || cell_ == null) {
			return result;
		}
		try {
			// AppServer/installedApps
                        File dir = new File(appInstallRoot_);
                        // Falls back from installedApps/<cell> to installedApps/<node>; if neither
                        // exists the empty set is returned.
                        if (!dir.exists()) {
                            String instDir = ""+userInstallDir_+"/installedApps"+"/"+nodeName_;
                            dir = new File(instDir);
                            if (!dir.exists()) {
                                return result;
                            }
                        }
			// Only direct children are checked, by name suffix, so an .ear or .war directory
			// counts as well as an archive file; listFiles gives null for a non-directory and the
			// set then stays empty.
			File[] childFiles = dir.listFiles();
			if (childFiles != null) {
				for (int i = 0; i < childFiles.length; i++) {
					String tempName = childFiles[i].getName();
					if ((tempName.endsWith(".war"))
						|| (tempName.endsWith(".ear")))
					{
						try {
							String fullName =
								childFiles[i].getAbsolutePath();
							result.add(fullName);
						}
						catch (Exception ignore) {
							TRC_LOGGER.exception(LogLevel.ERROR,  this, "getEARSWARSs", ignore); 
						}
					}
				}
			}
		}
		catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR,  this, "getEARSWARSs", e); 
		}

            return result;
    }

    /* Get location of ear file from the deployment.xml file
         * @param deploymentURI location of the deployment.xml file for the application
         * @return location of ear file
         */
    private String getBinaryURL(String deploymentURI) {
		String result = null;

		// Uses user.install.root directly and the cell from the admin service, without the
		// CY_APP_EXT_DIR override the constructor prefers.
		String dir1 = System.getProperty("user.install.root");

		String appInstallRoot = "" + dir1 + "/installedApps";

		String cell = adminService_.getCellName();

		// Any Throwable from the repository lookup through the substitution is swallowed and null
		// returned.
		try {
			ConfigRepository repository =
					ConfigRepositoryFactory.getConfigRepository();
			DocumentContentSource documentcontentsource =
					repository.extract(deploymentURI);
			InputStream inputstream = documentcontentsource.getSource();
			ApplicationDeployment applicationdeployment =
					loadDeployment(inputstream);
			if (applicationdeployment == null) {
				return null;
			}

			int ind = 0;
			String binURL = applicationdeployment.getBinariesURL();
			String appInstStr = "$(APP_INSTALL_ROOT)";
			String cellStr = "$(CELL)";

			// Each placeholder is replaced at its first occurrence only. Example:
			// $(APP_INSTALL_ROOT)/$(CELL)/a.ear with root /opt/p/installedApps and cell c1 becomes
			// /opt/p/installedApps/c1/a.ear.
			if ((ind = binURL.indexOf(appInstStr)) != -1) {
				StringBuffer strBuff = new StringBuffer(binURL);
				strBuff.replace(
					ind,
					ind + appInstStr.length(),
					appInstallRoot);
				binURL = strBuff.toString();
			}

			if ((ind = binURL.indexOf(cellStr)) != -1) {
				StringBuffer strBuff = new StringBuffer(binURL);
				strBuff.replace(ind, ind + cellStr.length(), cell);
				binURL = strBuff.toString();
			}
			result = binURL;
		} catch (Throwable ignore) {
		}
		return result;
    }

    // Loading the deployment descriptor is not supported; always returns null.
    private ApplicationDeployment loadDeployment(InputStream inputstream)
    {
		ApplicationDeployment applicationdeployment = null;
        return applicationdeployment;
    }
	
    /**
     * Figure out the port we'll talk to for remote administration
     * @return the port
     */
    private int getDeploymentMgrRMIPort() {
        final String METHOD = "getDeploymentMgrRMIPort";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }

        // 2809 is the fallback. A standalone server uses its own ORB bootstrap port, which is -1
        // when no ORB exists; a managed process reads deploymentmgr.rmi.port, reporting a missing
        // value and tracing an unparsable one while keeping 2809. A null processType_ throws
        // inside the outer try and also leaves 2809.
        int port = 2809;
        try {
	            if (processType_.equalsIgnoreCase("UnManagedProcess")) {
		            port = getAdminServerPort();
                }
                else {
                String portStr = System.getProperty("deploymentmgr.rmi.port");

		            try {
                        if (portStr != null) {
				                port = Integer.parseInt(portStr);
		            }
                    else {
			                MSG_LOGGER.message(LogLevel.ERROR, this,
                                                   METHOD, "CYND4072E");
                    }
		            }
		            catch (Exception ignore) {
			            TRC_LOGGER.exception(LogLevel.ERROR, this,
                                                     METHOD, ignore);
		            }
				}
        }
        catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRMIPort", exc);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }
        return port;
    }

    /**
     * Figure out the host we'll talk to for remote administration
     * @return the host
     */
    private String getDeploymentMgrRMIHost() {
        final String METHOD = "getDeploymentMgrRMIHost";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }

        // localhost is the fallback: a standalone server reports its own host name, a managed one
        // reads deploymentmgr.rmi.host and reports when it is unset; a null processType_ is caught
        // and keeps localhost.
        String hostName = "localhost";
        try {
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
					hostName = java.net.InetAddress.getLocalHost().getHostName();
			}
			else {
            String hostStr = System.getProperty("deploymentmgr.rmi.host");

            if (hostStr != null) {
                hostName = hostStr;
            }
            else {
                MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4073E");
				}
            }
			}
        catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRMIHost", exc);
		}

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }

        return hostName;
    }

    /**
     * Returns the node name, looking it up from the admin service if it is
     * not known yet.
     * @return the node name
     */
    public String getAdminServerName() {
        // The constructor normally fills nodeName_, so the admin service is asked only when that
        // lookup failed; a null answer leads to another lookup on the next call.
        if (nodeName_ != null) {
            return nodeName_;
        }

        nodeName_ = adminService_.getNodeName();

        return nodeName_;
    }

    /**
     * Returns the bootstrap port of the global ORB, cached after the first
     * successful lookup.
     * @return the bootstrap port, or -1 if there is no ORB
     */
    public int getAdminServerPort() {
        // Only a value other than -1 is cached; while no global ORB exists -1 is returned and the
        // ORB is looked up again on the next call.
        if (adminPort_ != -1) {
            return adminPort_;
        }

        ORB orb = GlobalORBFactory.globalORB();

			if (orb != null) {
            adminPort_ = orb.getBootstrapPort();
			}

        return adminPort_;
    }


    /* Initialize the admin client. */
    private synchronized void initializeAdminClient() {
        final String METHOD = "initializeAdminClient";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }

            // deploymentmgr.connection.type equal to SOAP, ignoring case and surrounding space,
            // selects the SOAP connection string; any other value, including unset, selects the
            // RMI one.
            String conntype = System.getProperty("deploymentmgr.connection.type");
            String connstring =
                // if connection type is SOAP
                ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) ?
                getDeploymentMgrSOAPConn() :  // then we need to get the SOAP string...
                getDeploymentMgrRMIConn(); // otherwise we get the RMI connection string...

            // The string is a comma-separated list of host:port entries tried in order; a null
            // string gives no tokens and adminClient_ stays null.
            StringTokenizer st = new StringTokenizer((connstring != null) ? connstring : "", ",");

            while (st.hasMoreTokens()) {
                try {
                    String cstr = st.nextToken();
                    int i = cstr.indexOf(":");
        
                    // Splits at the first colon. Example: dmgr:8879 gives host dmgr and port 8879.
                    // An entry with no colon makes substring throw and a non-numeric port makes
                    // parseInt throw; either is logged and the next entry is tried.
                    String nodeName = cstr.substring(0,i);
                    int rmiConnPort = Integer.parseInt(cstr.substring(i+1,cstr.length()));
                    Properties props = new Properties();
                    props.put("host",nodeName);
                    props.put("port",new Integer(rmiConnPort).toString());
                    if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {
                        props.put("type","SOAP");
                    }
                    else {
                        props.put("type","RMI");
                    }

                    // Credentials are added only when both are non-null, which happens only with
                    // security on. The login here is what first sets subject_, switching later
                    // calls to the doAs path.
                    if (user_ != null && pswd_ != null) {
                        props.put("securityEnabled","true");
                        props.put("username",user_);
                        props.put("password",pswd_);
		        try {
                        populateLoginContext();
		        } catch (Throwable th) {
		        TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeAdminClient", th);
		            }
		    }

                    AdminClient adminClient = null;
                    adminClient = AdminClientFactory.createAdminClient(props);
                    adminClient_ = adminClient;
                    // The first entry that yields a client ends the loop; later entries are not
                    // tried.
                    if (adminClient_ == null) {
                        continue;
                        }
                    else{
                        break;
                    }
                }
                catch (Exception exc) {
                    TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeAdminClient", exc);
                    MSG_LOGGER.message(LogLevel.ERROR, this, "initializeAdminClient",
                                       "CYND4069E", exc);
                    continue;
                }
            } //while

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }
    }

    public AdminClient getAdminClient() {
        // Runs initialize first, so the first call on a fresh instance performs the whole
        // connection setup; null if no connection entry produced a client.
        initialize();
        return adminClient_;
			}

    public AdminService getAdminService() {
        // Runs initialize for consistency with the other getters; adminService_ itself was already
        // set by the constructor.
        initialize();
        return adminService_;
		}

    /* Initialize the configuration service  */
    private synchronized void initializeConfigService() {
        final String METHOD = "initializeConfigService";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
            }

        try {
			Object o = null;

			// A standalone server uses its in-process config service; a managed process proxies
			// through adminClient_ and gets none when that connection failed.
			if (processType_.equalsIgnoreCase("UnManagedProcess"))	{
				o = ConfigServiceFactory.getConfigService();
			} else if (adminClient_ != null) {
				o = new ConfigServiceProxy(adminClient_);
			}
            configService_ = (ConfigService)o;
        }
        catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "initializeConfigService", ignore);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }
    }

    public ConfigService getConfigService() {
        // Runs initialize first; because of that, every config method that calls this also
        // triggers setup.
        initialize();
        return configService_;
    }

	
    private String getDeploymentMgrRMIConn() {
        final String METHOD = "getDeploymentMgrRMIConn";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
		}

		int port = 2809;
		String hostName = "localhost";
		String connString = "localhost:2809";
		//if processType_ is UnmanagedProcess (standalone server) build the connection info locally
        try {
			// A standalone server builds host:port from appserver.rmi.host, or the local host name
			// when that is unset or empty, and its ORB bootstrap port; a managed process takes
			// deploymentmgr.rmi.connection as-is, which may list several entries and is null when
			// unset.
			if (processType_.equalsIgnoreCase("UnManagedProcess")) {
				hostName = System.getProperty("appserver.rmi.host");
				if (hostName == null || hostName.length() == 0) {
					hostName = java.net.InetAddress.getLocalHost().getHostName();
				}
		            port = getAdminServerPort();
				connString = hostName;
				connString += ":" + Integer.toString(port);
            }
            else {
		    connString = System.getProperty("deploymentmgr.rmi.connection");
		    try {
			if (connString == null) {
				MSG_LOGGER.message(
					LogLevel.ERROR,
					this,
					"getDeploymentMgrRmiConn",
					"CYND4074E");
			}
		    }
		    catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRmiConn", ignore);
		    }
            }
		}
        catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRmiConn", exc);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
		}
        return connString;
    }

    private String getDeploymentMgrSOAPConn() {
        final String METHOD = "getDeploymentMgrSOAPConn";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		int port = 8879;
		String hostName = "localhost";
		String connString = "localhost:8879";
        try {
		    // The property value replaces the localhost:8879 initial value even when it is unset,
		    // so an unset property returns null and the caller gets no entries to try.
		    connString = System.getProperty("deploymentmgr.soap.connection");
		    try {
			    if (connString == null) {
				    MSG_LOGGER.message(
					    LogLevel.ERROR,
					    this,
					    "getDeploymentMgrSoapConn",
					    "CYND4074E");
			    }
		    }
		    catch (Exception ignore) {
			    TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrSoapConn", ignore);
		    }
		}
        catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrSoapConn", exc);
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                				this, METHOD);
		}
        return connString;
    }

   private String getORBlocalHost() {
        final String METHOD = "getORBlocalHost";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }

        ORB orb = com.ibm.ws.orb.GlobalORBFactory.globalORB();
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }
            

        // Null when no global ORB exists.
        return (orb != null) ? orb.getLocalHost() : null;
    }

    /* Initialize pmiClient  */
    private synchronized void initializePMIClient() {

        final String METHOD = "initializePMIClient";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD);
        }
	
        // Same connection-string choice and host:port parsing as initializeAdminClient, so a bad
        // entry is skipped the same way.
        String conntype = System.getProperty("deploymentmgr.connection.type");
        String connstring =
            // if connection type is SOAP
            ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) ?
            getDeploymentMgrSOAPConn() :  // then we need to get the SOAP string...
            getDeploymentMgrRMIConn(); // otherwise we get the RMI connection string...

        StringTokenizer st = new StringTokenizer((connstring != null) ? connstring : "", ",");

        while (st.hasMoreTokens()) {
            try {
                String cstr = st.nextToken();
                int i = cstr.indexOf(":");
                String nodeName = cstr.substring(0,i);
                int rmiConnPort = Integer.parseInt(cstr.substring(i+1,cstr.length()));
                PmiClient pmiClient = null;
		// The version label is looked up for each entry tried; the nested getAttributes call works
		// because initialize has already set isInitialized_.
		String version = getPMIAppServerVersion();
		boolean isClientInServer = false;

		if (processType_.equalsIgnoreCase("UnManagedProcess"))
		{
			isClientInServer = true;
		}
		String connectorType = "RMI";
            if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {
		        connectorType = "SOAP";
		    }
		// Standalone: one client in server mode serves both fields. Managed: localPmiClient_
		// targets this process's ORB over RMI, and pmiClient_ targets the listed host, with
		// credentials when both are set.
		if (isClientInServer)
		{
			pmiClient = new PmiClient(nodeName,new Integer(rmiConnPort).toString(),version,true,connectorType);
			localPmiClient_ = pmiClient;
			pmiClient_ = (PmiClient) pmiClient;
		}
		else
		{
			int orbPort = getAdminServerPort();
			localPmiClient_ = new PmiClient(getORBlocalHost(), new Integer(orbPort).toString(),version,true,"RMI");
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
				TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD, "localPmiClient is created. ORB port is: " + orbPort);
			}
                    // initialize PMI proxy
                    if (user_ != null && pswd_ != null) {
                        Properties props = new Properties();
                        props.put("host",nodeName);
                        props.put("port",new Integer(rmiConnPort).toString());
			if ((conntype != null) && (conntype.trim().equalsIgnoreCase("SOAP"))) {
				props.put("type","SOAP");
			}
			else {
				props.put("type","RMI");
			}
                        props.put("securityEnabled","true");
                        props.put("username",user_);
                        props.put("password",pswd_);
	    			pmiClient = new PmiClient(props, version);
			}
			else {
	    			pmiClient = new PmiClient(nodeName,new Integer(rmiConnPort).toString(),version,isClientInServer,connectorType);
		}
		    pmiClient_ = (PmiClient) pmiClient;
		}
                // Stops at the first entry that leaves pmiClient_ set; a constructor failure is
                // traced and the next entry tried.
                if (pmiClient_ == null) {
                    continue;
                }
                else{
                    break;
                }
            }
            catch (Exception exc) {
                TRC_LOGGER.exception(LogLevel.ERROR,
                                     this, "initializePmiClient", exc);
            }
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, METHOD);
        }
    }

    private synchronized void populateLoginContext() {

        if (user_ != null && pswd_ == null) {
        }

        try {
            // Logs in with the WSLogin configuration, the admin user and password, and the realm
            // name securityrealm. subject_ changes only after login succeeds; a failure is traced
            // and the old subject, possibly null, is kept.
            loginContext_ =
                new LoginContext("WSLogin", new WSCallbackHandlerImpl(user_, "securityrealm", pswd_));
            loginContext_.login();
            subject_ = loginContext_.getSubject();
        }
        catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR,
                                 this, "populateLoginContext", exc);
        }
    }

    public PmiClient getPMIClient() {
        // Runs initialize first; null if no connection entry produced a client.
        initialize();
        return pmiClient_;
	}

    public String getProcessName() {
        return processName_;
    }

    public String getProcessType() {
                return processType_;
        }

    public String getAppInstallRoot() {
		// Returns the cell-level install directory only when it exists on disk; unlike getEARSWARS
		// it does not fall back to the node directory.
		if  (appInstallRoot_ != null ) {
			File appRoot = new File (appInstallRoot_);
			if (appRoot != null && appRoot.exists()) {
					return appRoot.getPath();
			}
			else	{
					return null;
			}
		}
		return null;
	}

    // Can be used for unit testing.
    public static void main(String[] args) {
        JMXDelegate jmx = JMXDelegate.getInstance();

        jmx.initialize();
        ArrayList endPoints = new ArrayList();
        try {
            // Walks the server-scope Transport config objects, skips null entries and anything
            // whose config type is not HTTPTransport, and reads each remaining object's attributes
            // with a null attribute array.
            ObjectName[] tranConfObjs = (ObjectName[]) jmx.getMBeanServerConfigObjects("Transport");
            if (tranConfObjs != null && tranConfObjs.length > 0) {
                for (int i = 0; i < tranConfObjs.length; i++) {
                    if (tranConfObjs[i] == null) {
                        continue;
                    }
                    String transType =  tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
                    if (transType == null  || !transType.equalsIgnoreCase("HTTPTransport")) {
                        continue;
                    }

                    AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);
                    if (attList == null) {
                        continue;
                    }
                    String host = null;
                    String scheme = null;
                    int port = 0;
                    for (Iterator iter = attList.iterator(); iter.hasNext(); ) {
                        Attribute attr = (Attribute) iter.next();
                        String attName = attr.getName();
                        Object attVal = attr.getValue();
                        if (attVal == null || attName == null) {
                            continue;
                        }
                        // sslEnabled picks the scheme: https when true, http when false.
                        if (attName.equalsIgnoreCase("sslEnabled")) {
                            if (((Boolean)attVal).booleanValue()) {
                                scheme = "https";
                            }
                            else {
                                scheme = "http";
                            }
                        }
                        else if (attName.equalsIgnoreCase("address")) {
                            // address is itself an attribute list whose host and port entries give
                            // the endpoint; null names and values are skipped.
                            AttributeList addList = (AttributeList) attVal;
                            for (Iterator aiter = addList.iterator(); aiter.hasNext(); ) {
                                Attribute addAtt = (Attribute) aiter.next();
                                String addName = addAtt.getName();
                                if (addName == null) {
                                    continue;
                                }
                                if (addName.equalsIgnoreCase("host")) {
                                    String hostVal = (String) addAtt.getValue();
                                    if (hostVal != null) {
                                        host = hostVal;
                                    }
                                }
                                else if (addName.equalsIgnoreCase("port")) {
                                    Integer portStr = (Integer) addAtt.getValue();
                                    if (portStr != null) {
                                        port = portStr.intValue();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Exception exc) {
            // Do nothing
        }
    }

    private String getPMIAppServerVersion() {
	String actResult = "WAS50";
	String result = null;
	// Reads serverVersion from this process's first Server MBean. WAS50 is the default and changes
	// to WAS50ND only when the value contains ND; an empty list or a null value keeps WAS50.
	AttributeList attList = getAttributes(SERVER,new String [] {"serverVersion"},false);
	Iterator iter = attList.iterator();
	if (iter.hasNext()) {
		Attribute attr = (Attribute) iter.next();
		result = (String)attr.getValue();
	}
	if (result != null)
	{
		if (result.indexOf("ND") != -1) {
		    actResult = "WAS50ND";
		}
		else {
		    actResult = "WAS50";
        }
    }
	return actResult;
    }

    public Set queryNames(final ObjectName objectname, final QueryExp queryexp)    
    {
        final String METHOD = "queryNames";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD, objectname, queryexp);
        }

        // This method does not call initialize, so it uses the direct path until something else
        // has run setup and logged in. Null comes back on failure in either path.
        if (subject_ != null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
                        try {
                            result = adminService_.queryNames(objectname, null);
                        }
                        catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "queryNames", e);
                        }

                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                            this, "queryNames");
                        }
                        return null;
                    }
                };

            populateLoginContext();
            PrivilegedAction actI = act;            
            WSSubject.doAs(subject_, actI);
            Set mbeanSet = (Set)act.result;
            return mbeanSet;
        }
        try {
            Set mbeanSet = adminService_.queryNames(objectname,  null);
            return mbeanSet;
        }
        catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "queryNames", ignore);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "queryNames");
        }
        return null;
    }

    public Set queryNamesCell(final ObjectName objectname, final QueryExp queryexp) {

        final String METHOD = "queryNames";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD, objectname, queryexp);
        }

        // Same as queryNames but through the remote adminClient_; it also skips initialize, so
        // adminClient_ is set only once another call has run it.
        if (subject_ != null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
                        try {
                            result = adminClient_.queryNames(objectname, null);
                        }
                        catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "queryNames", e);
                        }

                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                            this, "queryNames");
                        }
                        return null;
                    }
                };

            populateLoginContext();
            PrivilegedAction actI = act;            
            WSSubject.doAs(subject_, actI);
            Set mbeanSet = (Set)act.result;
            return mbeanSet;
        }
        try {
            Set mbeanSet = adminClient_.queryNames(objectname,  null);
            return mbeanSet;
        }
        catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "queryNames", ignore);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                            this, "queryNames");
        }
        return null;
    }

    public void setStatLevel(final String nodeName, final String appServerName, final MBeanLevelSpec mbls, final boolean flush)          
    {
	
        // Applies the level spec through pmiClient_, under subject_ when logged in; failures are
        // only traced. pmiClient_ is set by initialize, which this method does not call.
        if (subject_ != null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
			try {
				pmiClient_.setStatLevel(nodeName,appServerName,mbls,flush);
			} 
                  	    catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", e);
                        }
                   	    return null;
                }
            };

            populateLoginContext();
            PrivilegedAction actI = act;            
            WSSubject.doAs(subject_, actI);
        }
        else {
        	try {
			pmiClient_.setStatLevel(nodeName,appServerName,mbls,flush);
		} catch (Exception ignore) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", ignore);
		}
	}
    }

    public Stats[] getStats(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean getSubStats)
    {
	
	final String METHOD = "getStats";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD, new Object[] {nodeName, appServerName, mbsd, new Boolean(getSubStats)});
        }

        // Reads through localPmiClient_, not pmiClient_; both paths return null on failure.
        if (subject_ != null) {
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
			try {
				result = (Stats[]) localPmiClient_.getStats(nodeName,appServerName,mbsd,getSubStats);
			} 
                  	    catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "getStats", e);
                        }
		        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
		            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
		            		this, "getStats");
		        }
                   	    return null;
                }
            };

            populateLoginContext();
            PrivilegedAction actI = act;            
            WSSubject.doAs(subject_, actI);
            Stats[] res = (Stats[])act.result;
	        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
	            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
	            		this, "getStats", res);
	        }            
        	return res;
        }
        try {
		Stats[] res = (Stats[]) localPmiClient_.getStats(nodeName,appServerName,mbsd,getSubStats);
                if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, res);
                }
                return res;
	} catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getStats", ignore);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStats");
        }
	return null;
    }

 
    public Stats[] getStatsDS(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean getSubStats)
    {
	    
        final String METHOD = "getStatsDS";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,
                             this, METHOD, new Object[] {nodeName, appServerName, mbsd, new Boolean(getSubStats)});
        }

        // The filtered array is as long as the input and filled from the front, so unmatched
        // descriptors leave null slots at the end. Example: with three descriptors of which the
        // first and third match, it becomes d0, d2, null.
        MBeanStatDescriptor[] Mbsdarray = new MBeanStatDescriptor[mbsd.length];
        Stats[] res=null;
        if (subject_ == null)
        {
            try {
                DataDescriptor connectionPoolModuleDD =
                    new DataDescriptor(new String[] {"connectionPoolModule"});
                if (connectionPoolModuleDD == null) {
                    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                        TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                        this, "getStatsDS");
                    }
                    return null;
                }
                // Each registered member of connectionPoolModule yields its MBean name; a failed
                // lookup leaves that slot null.
                DataDescriptor[] ddlist = PmiRegistry.listMembers(connectionPoolModuleDD);
                if (ddlist != null)
                {
                    ObjectName[] mBeanList = new ObjectName[ddlist.length];
                    for (int z=0;z<ddlist.length;z++)
                    {
                        try{
                            mBeanList[z] = (PmiRegistry.findModuleItem(ddlist[z])).getInstance().getMBeanName();
                        } catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", e);
                        }
                    }
                    int x = 0;

                    // keep only the descriptors that belong to a connection pool MBean
                    for ( int i = 0; i < mbsd.length; ++i )
                    {
                        boolean found = false;
                        for (int j=0;j<mBeanList.length;j++){
                            // A descriptor matches when its identifier ends with the pool MBean's
                            // mbeanIdentifier key.
                            if ((mbsd[i].getIdentifier()).endsWith(mBeanList[j].getKeyProperty("mbeanIdentifier")))
                            {
                                found = true;
                                break;
                            }	
                        }
                        if (found) {
                            Mbsdarray[x] = mbsd[i];
                            x++;
                        }
                    }
                }

                // If listMembers gives null, no descriptor is copied and an all-null array of the
                // input's length is passed.
                res = (Stats[]) localPmiClient_.getStats(nodeName,appServerName,Mbsdarray,getSubStats);			
	    } 
            catch (Exception ignore) {
                TRC_LOGGER.exception(LogLevel.ERROR, this,
                                     "getStatsDS", ignore);
            }
        }
        else
        {
            // The same filtering, repeated inside doAs, with the stats returned through
            // act.result.
            CynPrivilegedAction act = new CynPrivilegedAction() {
                    public Object run() {
                        try {
                            DataDescriptor connectionPoolModuleDD =
                                new DataDescriptor(new String[] {"connectionPoolModule"});
                            if (connectionPoolModuleDD == null) {
                                return null;
                            }
                            DataDescriptor[] ddlist = PmiRegistry.listMembers(connectionPoolModuleDD);
                            if (ddlist != null)
                            {
                                ObjectName[] mBeanList = new ObjectName[ddlist.length];
                                for (int z=0;z<ddlist.length;z++)
                                {
                                    try{
                                        mBeanList[z] = (PmiRegistry.findModuleItem(ddlist[z])).getInstance().getMBeanName();
                                    } catch (Exception e) {
                                        TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", e);
                                    }
                                }
                                int x = 0;
			
                                for ( int i = 0; i < mbsd.length; ++i )
                                {
                                    boolean found = false;
                                    for (int j=0;j<mBeanList.length;j++){
                                        if ((mbsd[i].getIdentifier()).endsWith(mBeanList[j].getKeyProperty("mbeanIdentifier")))
                                        {
                                            found = true;
                                            break;
                                        }	
                                    }
                                    if (found) {
                                        Mbsdarray[x] = mbsd[i];
                                        x++;
                                    }
                                }
                            }
                            result = (Stats[]) localPmiClient_.getStats(nodeName,appServerName,Mbsdarray,getSubStats);			
                        } 
                        catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", e);
                        }
		        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
		            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
		            		this, "getStatsDS");
		        }
                        return null;
                    }
                };
            populateLoginContext();
            PrivilegedAction actI = act;            
            WSSubject.doAs(subject_, actI);
            res = (Stats[])act.result;
        }
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,
            		this, "getStatsDS", res);
        }            
        return res;

    }


    public String getCellName() {
        return cell_;
    }

    public String getNodeName() {
        return nodeName_;
    }

    private ObjectName getPerfOname(String server, String node)
        throws MalformedObjectNameException
    {
        ObjectName result = null;
        AdminService adminService = null;
        adminService = AdminServiceFactory.getAdminService();
        adminService.getMBeanFactory().getMBeanServer();

        // Queries the local admin service for the Perf MBean of the given server and node and
        // returns the first match, or null.
        Set names = adminService.queryNames(new ObjectName("WebSphere:type=Perf,process="
                                                           +server+",node="+node+",*"), null);
        if (names != null && names.iterator().hasNext())
            result = (ObjectName) names.iterator().next();
        return result;
    }

    private ObjectName getPerfOnameCell(String server, String node)
        throws MalformedObjectNameException
    {
        ObjectName result = null;
        Set names = null;

        try {
            // A ConnectorException is printed and null returned.
            names = adminClient_.queryNames(new ObjectName("WebSphere:type=Perf,process="
                                                           +server+",node="+node+",*"), null);


        } catch (ConnectorException ce) {
            ce.printStackTrace();
        }

        if (names != null && names.iterator().hasNext())
            result = (ObjectName) names.iterator().next();
        return result;
    }

 
    public Stats[] getMBeanStatsByType(String type, String server, String node, boolean getSubStats) {

        Stats[] result = new Stats[0];

        try {
            // use getSubStats to get stats for every bean
            AdminService adminService = AdminServiceFactory.getAdminService();
            MBeanServer mbeanServer =
                adminService.getMBeanFactory().getMBeanServer();

            // Should only do this once
            if (perfOname == null)
                perfOname = getPerfOname(server, node);

            // Collects every MBean of the type in the given server and node; the Perf MBean then
            // returns one Stats per name in a single getStatsArray call.
            Set names = adminService.queryNames(new ObjectName("WebSphere:type="+type+",process="
                                                               +server+",node="+node+",*"), null);
            if (names != null) {
                ObjectName[] objectNames = new ObjectName[names.size()];
                Iterator it = names.iterator();
                int count = 0;
                while(it.hasNext()) {
                    objectNames[count++] = (ObjectName) it.next();
                }
                if (perfOname != null && objectNames.length > 0)
                {
                    Object[] params = {objectNames, new Boolean(true)};
                    // The signature comes from the runtime classes of the arguments:
                    // [Ljavax.management.ObjectName; for the array and java.lang.Boolean.
                    String[] sign = {params[0].getClass().getName(),
                                     params[1].getClass().getName()};
                    Stats[] resAttr = (Stats[])mbeanServer.invoke(perfOname, "getStatsArray", params, sign);
                    ArrayList statsList = new ArrayList();
                    // With getSubStats the result is flattened one level: the children of each
                    // non-null Stats replace it, otherwise non-null entries are kept as they are.
                    // Example: two Stats with 3 and 2 children give five entries.
                    if (getSubStats) {
                        for(int k=0; k < resAttr.length; k++) {
                            if(resAttr[k] != null) {
                                Stats[] subStats = resAttr[k].getSubStats();
                                for (int i=0; i<subStats.length; i++) {
                                    statsList.add(subStats[i]);
                                }
                            }
                        }
                    }
                    else {
                        for(int k=0; k < resAttr.length; k++) {
                            if(resAttr[k] != null) {
                                statsList.add(resAttr[k]);
                            }
                        }
                    }

                    // An empty list, a missing Perf MBean or no matching names leave the initial
                    // empty array; exceptions are printed, not logged, and also give the empty
                    // array.
                    if (statsList.size() > 0) {
                        result = new Stats[statsList.size()];
                        for(int i=0; i<statsList.size(); i++) {
                            result[i] = (Stats) statsList.get(i);
                        }

                        return result;
                    }


                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }



    public Stats[] getMBeanStatsByTypeCell(String type, String server, String node, boolean getSubStats) {

        Stats[] result = new Stats[0];

        try {
            // Same as getMBeanStatsByType, but both queries and the invoke go through
            // adminClient_, and the Perf name is looked up on every call instead of cached.
            ObjectName perfOname = getPerfOnameCell(server, node);

            Set names = adminClient_.queryNames(new ObjectName("WebSphere:type="+type+",process="
                                                              +server+",node="+node+",*"), null);

            if (names != null) {
                ObjectName[] objectNames = new ObjectName[names.size()];
                Iterator it = names.iterator();
                int count = 0;
                while(it.hasNext()) {
                    objectNames[count++] = (ObjectName) it.next();
                }
                if (perfOname != null && objectNames.length > 0)
                {
                    Object[] params = {objectNames, new Boolean(true)};
                    String[] sign = {params[0].getClass().getName(),
                                     params[1].getClass().getName()};

                    Stats[] resAttr = (Stats[])adminClient_.invoke(perfOname, "getStatsArray",
                                                                   params, sign);
                    ArrayList statsList = new ArrayList();
                    if (getSubStats) {
                        for(int k=0; k < resAttr.length; k++) {
                            if(resAttr[k] != null) {
                                Stats[] subStats = resAttr[k].getSubStats();
                                for (int i=0; i<subStats.length; i++) {
                                    statsList.add(subStats[i]);
                                }
                            }
                        }
                    }
                    else {
                        for(int k=0; k < resAttr.length; k++) {
                            if(resAttr[k] != null) {
                                statsList.add(resAttr[k]);
                            }
                        }
                    }

                    if (statsList.size() > 0) {
                        result = new Stats[statsList.size()];
                        for (int i=0; i<statsList.size(); i++) {
                            result[i] = (Stats) statsList.get(i);
                        }

                        return result;
                    }


                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }


    static Class loadClass(String className) {
        try {
            // A missing class surfaces as NoClassDefFoundError carrying the original message.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Class object used as getInstance's lock, filled on first use.
     */
    static Class cachedClass;
    
    /**
     * Base for the anonymous actions: run returns null, so each subclass stores its value in
     * result and the caller reads it after WSSubject.doAs. Being an inner class, each action
     * reaches the delegate's fields directly.
     */
    class CynPrivilegedAction implements PrivilegedAction {
        public Object result = null;
        public Object run() {
            return null;
        }
    }
}
