/*
 * Wraps the application server's local admin service, its configuration service and PmiClient
 * statistics clients in one lazily created shared instance. The constructor reads process, cell
 * and node names. The first call that needs more runs initialize(), which does four things in
 * order: reads server credentials, connects an RMI AdminClient to the first working host:port
 * entry, builds a ConfigService, and creates PmiClient objects. Once a login has produced a
 * Subject, most queries, attribute reads, invokes, config lookups and stats calls run inside
 * WSSubject.doAs through a CynPrivilegedAction, which hands its value back in a result field.
 * Failures are mostly logged and turned into null or empty results rather than thrown.
 */
package com.welnomex.ws5;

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
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.ConfigRepositoryFactory;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.models.config.appdeployment.ApplicationDeployment;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.DataDescriptor;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.security.core.SecurityConfig;
import com.ibm.ws.security.util.AccessController;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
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
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * Holds one shared instance whose connection fields are filled once by initialize(). Most public
 * accessors check isInitialized_ themselves, so callers need no setup call. The processType_ value
 * decides whether local in-process services or connections named by system properties are used.
 */
public class JMXDelegate
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n"
      + "\n" + "(C) Copyright Acme Ltd. 2005 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n";

  public static final String ID = "@(#)42   1.17   ppe.probe/src/java/com/welnomex/ws5/JMXDelegate.java, am_ppe.probe, itcam6, 20060408190100 2/23/06 17:30:08";

  public static final String MAINT = "@(#) PK16656";

  // Constants for various MBean types (config)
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
   * SERVER is also the type getPMIAppServerVersion reads the serverVersion attribute from.
   */
  public static String SERVER = "Server";

  public static String THREAD_POOL = "ThreadPool";

  public static String TRANSACTION = "Transaction";

  /**
   * getServerConfigObjList tests the type against the literals "DataSource" and "WAS40DataSource",
   * not against DATASOURCE or this field, so changing either field does not change which types get
   * the extra JDBC provider search.
   */
  public static String DATASOURCE_WAS40 = "WAS40DataSource";

  public static String WEB_CONTAINER = "WebContainer";

  private boolean debug_ = true;

  /**
   * The single shared instance, created on the first getInstance call under the class lock.
   */
  private static JMXDelegate instance_;

  /**
   * Local admin service taken from the factory in the constructor. Every local MBean query,
   * attribute read and invoke goes through it.
   */
  private AdminService adminService_;

  /**
   * Set by initializeConfigService. It holds an in-process ConfigService in an UnManagedProcess,
   * otherwise a proxy over adminClient_, or null when neither applies; config lookups return empty
   * results while it is null.
   */
  private ConfigService configService_;

  /**
   * RMI AdminClient for the first connection entry that succeeded in initializeAdminClient. It
   * stays null when every entry failed or when no entry was configured.
   */
  private AdminClient adminClient_;

  /**
   * Statistics client used by setStatLevel. In an UnManagedProcess it is the very same object as
   * localPmiClient_.
   */
  private PmiClient pmiClient_;

  /**
   * Statistics client used by getStats and getStatsDS. In a managed process it targets this
   * process through the ORB local host and bootstrap port rather than a connection entry.
   */
  private PmiClient localPmiClient_;

  private String processName_;

  /**
   * Compared case-insensitively with "UnManagedProcess" to choose between in-process services and
   * connections named by the deploymentmgr.rmi system properties.
   */
  private String processType_;

  /**
   * Set inside initialize() just before the PmiClient step. Callers read it without locking, and
   * initialize() checks it again under the object lock.
   */
  private boolean isInitialized_ = false;

  /**
   * -1 means not yet known. getAdminServerPort replaces it with the ORB bootstrap port once a
   * global ORB exists.
   */
  private int adminPort_ = -1;

  /**
   * Taken from CY_APP_EXT_DIR, or from user.install.root when that property is missing or empty.
   */
  private String userInstallDir_ = null;

  private String cell_ = null;

  private String nodeName_ = null;

  /**
   * Built in the constructor as userInstallDir_ + "/installedApps/" + cell_. It is read by
   * getEARSWARS and getAppInstallRoot.
   */
  private String appInstallRoot_ = null;

  private LoginContext loginContext_;

  /**
   * Set by populateLoginContext after a successful login. While it is non-null, the wrapped
   * operations run through WSSubject.doAs with this subject instead of calling the services
   * directly.
   */
  private Subject subject_;

  /**
   * Server id and password, read by initAdminParams only when the server reports security enabled.
   * Both must be non-null for the RMI clients to be built with credentials and for a login to be
   * attempted.
   */
  private transient String user_ = null;

  private transient String pswd_ = null;

  public static final String MSGS_COMPONENT = "CYN.msg.datacollector";

  public static final String TRACE_COMPONENT = "CYN.trc.datacollector";

  public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

  public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(
      MSGS_COMPONENT, DATACOLLECTOR_MSGS);

  /**
   * Trace calls throughout are guarded by isLogging(LogLevel.DEBUG_MID), so entry and exit
   * arguments are only built when that level is on.
   */
  public static final IExtendedLogger TRC_LOGGER = LogUtil
      .getTraceLogger(TRACE_COMPONENT);

  /**
   * Filled lazily by loadProperties. Once set, even to an empty Properties after a failed load,
   * getUsername and getPassword never load it again.
   */
  private static Properties configprops = null;
  private Vector nopmi_datasource = new Vector();  
  /*
   * Rebuilds a "file:/" URL from the part of the given string that follows
   * the first ':' and any leading slashes or backslashes.
   */
  static String validateURL(String uri)
  {
    String METHOD = "validateURL";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate",
          "validateURL", uri);
    }
    StringBuffer stringbuffer = new StringBuffer();
    int i = 0;
    for (int j = uri.indexOf(':', i) + 1; j < uri.length(); j++)
    {
      if (uri.charAt(j) != '/' && uri.charAt(j) != '\\')
      {
        i = j;
        break;
      }
    }
    stringbuffer.append("file:/");
    stringbuffer.append(uri.substring(i));
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate",
          "validateURL", stringbuffer);
    }
    return stringbuffer.toString();
  }

  private static void loadProperties()
  {
    String METHOD = "loadProperties";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate",
          "loadProperties");
    }
    // The ConfigURL system property names the properties file holding the login id and password.
    // Without it, configprops stays an empty Properties and both getters return null.
    final String propertiesURL = System
        .getProperty("com.ibm.CORBA.ConfigURL");
    String fallbackURL = "";
    // Assigned before any load is tried, so getUsername and getPassword never trigger a second
    // load, even if both attempts below fail.
    configprops = new Properties();
    if (propertiesURL != null)
    {
      try
      {
        // The first attempt opens the property value as a URL inside a privileged block. Load
        // failures are caught and logged inside run(), so they do not reach the catch clauses
        // below; only a throwing doPrivileged call does.
        AccessController.doPrivileged(new PrivilegedExceptionAction()
        {
          public java.lang.Object run() throws Exception
          {
            InputStream inputstream = null;
            try
            {
              URL url = new URL(propertiesURL);
              inputstream = url.openStream();
              configprops.load(inputstream);
            }
            catch (Exception e2)
            {
              TRC_LOGGER.exception(LogLevel.ERROR,
                  "com.welnomex.ws5.JMXDelegate", "loadProperties", e2);
            }
            finally
            {
              if (inputstream != null)
              {
                inputstream.close();
              }
            }
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            {
              TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                  "com.welnomex.ws5.JMXDelegate", "loadProperties");
            }
            return null;
          }
        });
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
        {
          TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate",
              "loadProperties");
        }
        // Returns as soon as the first doPrivileged call completes, whether or not any properties
        // were actually loaded.
        return;
      }
      catch (java.security.PrivilegedActionException pe)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate",
            "loadProperties", pe);
        // retry with a normalized file URL
        fallbackURL = validateURL(propertiesURL);
      }
      catch (Exception exception)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate",
            "loadProperties", exception);
        // retry with a normalized file URL
        fallbackURL = validateURL(propertiesURL);
      }
      // The anonymous class needs a final copy of the fallback URL. This retry only runs when the
      // first doPrivileged call threw.
      final String propertiesURL_retry = fallbackURL;
      try
      {
        AccessController.doPrivileged(new PrivilegedExceptionAction()
        {
          public java.lang.Object run() throws Exception
          {
            InputStream inputstream = null;
            try
            {
              URL url = new URL(propertiesURL_retry);
              inputstream = url.openStream();
              configprops.load(inputstream);
            }
            catch (Exception e2)
            {
              TRC_LOGGER.exception(LogLevel.ERROR,
                  "com.welnomex.ws5.JMXDelegate", "loadProperties", e2);
            }
            finally
            {
              if (inputstream != null)
              {
                inputstream.close();
              }
            }
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            {
              TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                  "com.welnomex.ws5.JMXDelegate", "loadProperties");
            }
            return null;
          }
        });
      }
      catch (PrivilegedActionException pe1)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate",
            "loadProperties", pe1);
      }
      catch (Exception e1)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.JMXDelegate",
            "loadProperties", e1);
      }
    }
    else
    {
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, "com.welnomex.ws5.JMXDelegate",
            "loadProperties");
      }
    }
  }

  /**
   * Loads the properties on first use and returns the login id, or null when the file or the key
   * is absent.
   */
  private static String getUsername()
  {
    if (configprops == null)
    {
      loadProperties();
    }
    return configprops.getProperty("com.ibm.CORBA.loginUserid");
  }

  /**
   * Same lazy load as getUsername; returns null when the password key is absent.
   */
  private static String getPassword()
  {
    if (configprops == null)
    {
      loadProperties();
    }
    return configprops.getProperty("com.ibm.CORBA.loginPassword");
  }

  /**
   * Security is always reported as disabled.
   * 
   * @return false
   */
  private static boolean isSecurityEnabled()
  {
    return false;
  }

  /**
   * Reads the process identity from the local admin service and derives the application install
   * root. Any Throwable is logged and leaves the later fields unset; for example, a failing
   * getCellName also leaves nodeName_ and appInstallRoot_ null.
   */
  private JMXDelegate()
  {
    try
    {
      adminService_ = AdminServiceFactory.getAdminService();
      processName_ = adminService_.getProcessName();
      processType_ = adminService_.getProcessType();

      // Get the app installation directory
      // 1st, try CY_APP_EXT_DIR property on server startup
      userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
      // 2nd, fall back to user.install.root
      if (userInstallDir_ == null || userInstallDir_.equals(""))
      {
        userInstallDir_ = System.getProperty("user.install.root");
      }

      cell_ = adminService_.getCellName();
      nodeName_ = adminService_.getNodeName();

      // Example: install dir /opt/was and cell c1 give /opt/was/installedApps/c1. A null install
      // dir becomes the text "null" in this path through string concatenation.
      appInstallRoot_ = "" + userInstallDir_ + "/installedApps" + "/" + cell_;
    }
    catch (Throwable ignore)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "JMXDelegate", ignore);
      MSG_LOGGER.message(LogLevel.ERROR, this, "JMXDelegate", "CYND4066E",
          ignore);
    }
  }

  /**
   * Creates the instance with a double check. The unlocked test skips locking once the instance
   * exists. The lock is the class object, resolved through loadClassLiteral and cached in
   * jmxDelegateClass. The second test stops a thread that waited on the lock from building a
   * second instance.
   */
  public static JMXDelegate getInstance()
  {
    if (instance_ == null)
    {
      // BEGIN synchronized block
      synchronized (jmxDelegateClass != null ? jmxDelegateClass
          : (jmxDelegateClass = loadClassLiteral("com.welnomex.ws5.JMXDelegate")))
      {
        if (instance_ == null)
        {
          instance_ = new JMXDelegate();
        }
      }
      // END synchronized block
    }
    return instance_;
  }

  /**
   * Runs the setup steps once per instance under the object lock. The early return makes repeated
   * calls cheap, and a thread that waited on the lock sees the finished setup and leaves.
   */
  private synchronized void initialize()
  {
    if (isInitialized_)
    {
      return;
    }

    // Trace
    final String METHOD = "initialize";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // Order matters. Credentials must be known before initializeAdminClient, which may log in and
    // set subject_. The config service needs adminClient_ in a managed process.
    initAdminParams();
    initializeAdminClient();
    initializeConfigService();

    // Set before the PmiClient step because initializePMIClient calls getPMIAppServerVersion,
    // which calls getAttributes. With the flag still false, that call would re-enter initialize()
    // on the same thread and repeat the whole setup recursively. Because the flag is set here,
    // earlier steps that failed are not retried by later calls.
    isInitialized_ = true;
    initializePMIClient();

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }
  }

  /**
   * Initialize admin params needed for doPrivileged actions.
   */
  private synchronized void initAdminParams()
  {
    // The decision comes from SecurityHelper, not from the local isSecurityEnabled method. When
    // security is off, user_ and pswd_ stay null and every client is built without credentials.
    if (SecurityHelper.getHelper().isSecurityEnabled())
    {
      user_ = (String) SecurityConfig.getConfig().getValue(
          "security.serverId");
      pswd_ = (String) SecurityConfig.getConfig().getValue(
          "security.serverPasswd");
    }
  }

  /**
   * Returns the names of the MBeans of the given type in this process, as an array in the set's
   * iteration order. Gives an empty array when nothing matches or the query fails.
   */
  public ObjectName[] getMBeanObjects(String objType)
  {
    // Trace
    final String METHOD = "getMBeanObjects";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getMBeanObjects", objType);
    }

    if (!isInitialized_)
    {
      initialize();
    }

    // Example: type "JVM" in process server1 gives "WebSphere:type=JVM,process=server1,*". The
    // trailing ",*" lets other key properties vary.
    final String query = "WebSphere:type=" + objType + ",process="
        + processName_ + ",*";

    // BEGIN: without a subject query directly, otherwise run the query
    // under the subject's security context
    Set mbeanSet = null;
    // Without a subject, the query runs directly on the local admin service. Any failure leaves
    // mbeanSet null, which is reported below.
    if (subject_ == null)
    {
      try
      {
        ObjectName queryName = null;
        try
        {
          queryName = new ObjectName(query);
        }
        catch (Throwable ignore)
        {
          MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects",
              "CYND4067E", ignore);

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
          }

          return new ObjectName[0];
        }

        mbeanSet = adminService_.queryNames(queryName, null);
      }
      catch (Exception ignore)
      {
        TRC_LOGGER.exception(LogLevel.FATAL, this, "getMBeanObjects", ignore);
        MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects",
            "CYND4067E", ignore);
      }
    }
    else
    {
      // SETUP Privileged Execution
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            ObjectName queryName = null;
            try
            {

              queryName = new ObjectName(query);
            }
            catch (Throwable ignore)
            {
              MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects",
                  "CYND4067E", ignore);

              // Trace
              result = new ObjectName[0];
              if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
              {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
              }

              return null;
            }

            result = adminService_.queryNames(queryName, null);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.FATAL, this, "getMBeanObjects", e);
          }

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
          }

          return null;
        }
      };

      WSSubject.doAs(subject_, act);
      mbeanSet = (Set) act.result;

    }
    // END: query with or without subject

    if (mbeanSet == null)
    {
      MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects",
          "CYND4068I", objType, processName_);

      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
      }

      return new ObjectName[0];
    }

    ObjectName[] objNames = new ObjectName[mbeanSet.size()];
    Iterator iter = mbeanSet.iterator();
    int i = 0;
    while (iter.hasNext())
    {
      objNames[i] = (ObjectName) iter.next();

      i++;
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanObjects", objNames);
    }

    return objNames;
  }

  /**
   * Reads the named attributes from one MBean, under the subject when one exists. Never returns
   * null: failures and null results both become an empty AttributeList.
   */
  public AttributeList getAttributes(final ObjectName mbean,
      final String[] params, boolean log)
  {
    // Trace
    final String METHOD = "getAttributes";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER
          .entry(LogLevel.DEBUG_MID, this, "getAttributes", mbean, params);
    }

    if (!isInitialized_)
    {
      initialize();
    }

    AttributeList result = null;

    if (subject_ != null)
    {
      // Setup privileged execution
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            result = adminService_.getAttributes(mbean, params);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.FATAL, this, "getAttributes", e);
          }

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getAttributes");
          }

          return null;
        }
      };

      // Invoke privileged execution
      WSSubject.doAs(subject_, act);
      // A failed read inside the action leaves result null, which the check below turns into an
      // empty list.
      result = (AttributeList) act.result;
    }
    else
    {

      try
      {
        result = adminService_.getAttributes(mbean, params);
      }
      catch (Throwable ignore)
      {
        // Trace
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
        {
          TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getAttributes");
        }

        return new AttributeList(0);
      }
    }
    if (result == null)
    {
      result = new AttributeList(0);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getAttributes", result);
    }

    return result;
  }

  /**
   * Reads from the first MBean that getMBeanObjects returns for the type. With several matches,
   * which one comes first depends on set order. No match gives an empty list.
   */
  public AttributeList getAttributes(String objType, String[] params,
      boolean log)
  {
    // Trace
    final String METHOD = "getAttributes";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objType, params);
    }

    if (!isInitialized_)
    {
      initialize();
    }

    AttributeList result = null;
    ObjectName[] mbeans = getMBeanObjects(objType);
    if (mbeans.length > 0)
    {
      result = getAttributes(mbeans[0], params, log);
    }
    else
    {
      result = new AttributeList(0);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
    }

    return result;
  }

  /**
   * Calls an MBean operation, under the subject when present, and returns its value, or null if
   * the call failed. Failures are logged, not thrown, so a null result looks the same as an
   * operation that returned null.
   */
  public Object invoke(final ObjectName mbean, final String operName,
      final Object[] params, final String[] signature)
  {
    // Trace
    final String METHOD = "invoke";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "invoke", new Object[] {
          mbean, operName, params, signature });
    }

    if (!isInitialized_)
    {
      initialize();
    }

    Object result = null;

    if (subject_ != null)
    {
      // SETUP Privileged Execution
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            result = adminService_.invoke(mbean, operName, params, signature);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.FATAL, this, "invoke", e);
          }

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "invoke");
          }

          return null;
        }
      };

      // Invoke privileged execution
      WSSubject.doAs(subject_, act);
      result = act.result;
    }
    else
    {

      try
      {
        result = adminService_.invoke(mbean, operName, params, signature);
      }
      catch (Throwable ignore)
      {
        TRC_LOGGER.exception(LogLevel.FATAL, this, "invoke", ignore);
      }
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "invoke", result);
    }

    return result;
  }

  /**
   * Looks up MBeans of the given type and invokes the operation on the first one only. Returns
   * null when none match.
   */
  public Object invoke(final String mbeanName, final String operName,
      final Object[] params, final String[] signature)
  {
    // Trace
    final String METHOD = "invoke";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, new Object[] {
          mbeanName, operName, params, signature });
    }

    if (!isInitialized_)
    {
      initialize();
    }

    Object result = null;

    ObjectName[] objType = getMBeanObjects(mbeanName);
    if (objType.length > 0)
    {
      result = invoke(objType[0], operName, params, signature);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
    }

    return result;
  }

  /*
   * Helper
   */
  private void connectToClientService()
  {
    // Trace
    final String METHOD = "connectToClientService";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // Builds a SOAP AdminClient for localhost on port 8880 and queries the Server MBeans of this
    // process. Any failure is traced and reported with message CYND4069E.
    Properties connectProps = new Properties();
    connectProps.setProperty("type", "SOAP");
    connectProps.setProperty("host", "localhost");
    connectProps.setProperty("port", "8880");

    AdminClient adminClient = null;

    try
    {
      adminClient = AdminClientFactory.createAdminClient(connectProps);

      String nodeName = "devhost.example";
      String query = "WebSphere:type=Server,process=" + processName_ + ",*";
      ObjectName queryName = new ObjectName(query);
      ObjectName nodeAgent = null;

      adminClient.getServerMBean();
      Set s = adminClient.queryNames(queryName, null);
      if (!s.isEmpty())
      {
        nodeAgent = (ObjectName) s.iterator().next();
      }
    }
    catch (Exception e)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "connectToClientService", e);
      MSG_LOGGER.message(LogLevel.FATAL, this, "connectToClientService",
          "CYND4069E", e);
    }
  }

  /**
   * Debug hook; does nothing.
   * 
   * @param msg
   */
  private void logMessage(String msg)
  {
  }

  // Gets the configuration object type with attributes
  private ObjectName[] getConfigObjList(String type, boolean resolve)
  {
    // Trace
    final String METHOD = "getConfigObjList";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type, new Boolean(
          resolve));
    }

    if (!isInitialized_)
    {
      initialize();
    }

    // Returns null when there is no config service; the public wrappers turn that null into an
    // empty array.
    if (getConfigService() == null)
    {
      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
      }

      return null;
    }

    ObjectName[] oList = null;
    ObjectName typeON = null;
    ObjectName scopeON = null;
    Hashtable scopetable = null;
    Hashtable table = new Hashtable();

    oList = null;
    // The type key alone makes the pattern; type "JDBCProvider" gives
    // WebSphere:_Websphere_Config_Data_Type=JDBCProvider. With a null scope, the query covers the
    // whole configuration.
    table.put("_Websphere_Config_Data_Type", type);
    try
    {
      typeON = new ObjectName("WebSphere", table);
    }
    catch (Exception ex)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", ex);
      return null;
    }

    try
    {
      oList = getConfigService().queryConfigObjects(null, scopeON, typeON,
          null);

      // Each unresolved id is replaced by the first object a query with that name returns, so the
      // output keeps the input's length and order.
      if (resolve)
      {
        Vector newList = new Vector();
        for (int i = 0; i < oList.length; i++)
        {
          ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
          if (id.isResolved())
          {
            newList.add(oList[i]);
          }
          else
          {
            ObjectName[] tList = getConfigService().queryConfigObjects(null,
                null, oList[i], null);
            newList.add(tList[0]);
          }
        }
        oList = new ObjectName[newList.size()];
        oList = (ObjectName[]) newList.toArray(oList);
      }
    }
    catch (Exception exc)
    {
      // On failure, the list from the last completed assignment is returned: null if the query
      // threw, or the unresolved list if resolution threw.
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", exc);
      MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigObjList",
          "CYND4070E", type, exc);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, oList);
    }

    return oList;
  }

  // Gets the configuration object type with attributes
  private ObjectName[] getServerConfigObjList(String type, boolean resolve)
  {
    // Trace
    final String METHOD = "getServerConfigObjList";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type, new Boolean(
          resolve));
    }

    if (!isInitialized_)
    {
      initialize();
    }

    if (getConfigService() == null)
    {
      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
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
    // Besides the type, the pattern carries cell, node and process keys taken from the
    // constructor.
    table.put("_Websphere_Config_Data_Type", type);
    table.put("cell", cell_);
    table.put("node", nodeName_);
    table.put("process", processName_);
    Session session = null;
    try
    {
      session = new Session();
      // The scope is the server's containment path; cell c1, node n1 and process server1 give
      // "Cell=c1:Node=n1:Server=server1". Only the first resolved object is used. An empty result
      // throws into the catch below, and the method returns null.
      scopeON = configService_.resolve(session, "Cell=" + cell_ + ":Node="
          + nodeName_ + ":Server=" + processName_)[0];
      typeON = new ObjectName("WebSphere", table);
    }
    catch (Exception ex)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getServerConfigObjList", ex);
      MSG_LOGGER.message(LogLevel.FATAL, this, "getServerConfigObjList",
          "CYND4070E", type, ex);
      return null;
    }

    try
    {
      oList = getConfigService().queryConfigObjects(session, scopeON, typeON,
          null);

      for (int i = 0; i < oList.length; i++)
      {
        // oVector collects the server-scoped hits first. It only replaces oList in the data source
        // branch; other types keep the query array.
        oVector.add(oList[i]);
      }

      // special code for JDBC providers
      if ("DataSource".equals(type) || "WAS40DataSource".equals(type))
      {
        // Data sources can also sit under JDBC providers at node or cell scope, outside the server
        // scope queried above. These are appended node first, then cell, with no removal of
        // duplicates.
        try
        {
          // get the node
          ObjectName node = getConfigService().resolve(session,
              "Node=" + nodeName_)[0];
          // getRelationship on the node returns its JDBCProvider children. For each non-null
          // provider, its children of the requested type are added.
          ObjectName[] jdbcprovider = getConfigService().getRelationship(
              session, node, "JDBCProvider");

          for (int x = 0; x < jdbcprovider.length; x++)
          {
            if (jdbcprovider[x] != null)
            {
              ObjectName[] oList1 = getConfigService().getRelationship(session,
                  jdbcprovider[x], type);

              for (int j = 0; j < oList1.length; j++)
              {
                oVector.add(oList1[j]);
              }
            }
          }
        }
        catch (Throwable ex)
        {}

        // A failure at node scope is skipped silently so that the cell-scope search still runs. A
        // cell failure is skipped the same way, keeping whatever was already collected.
        try
        {
          // get the cell
          ObjectName cell = getConfigService().resolve(session,
              "Cell=" + cell_)[0];
          ObjectName[] jdbcprovider = getConfigService().getRelationship(
              session, cell, "JDBCProvider");

          for (int y = 0; y < jdbcprovider.length; y++)
          {
            if (jdbcprovider[y] != null)
            {
              ObjectName[] oList2 = getConfigService().getRelationship(session,
                  jdbcprovider[y], type);

              for (int k = 0; k < oList2.length; k++)
              {
                oVector.add(oList2[k]);
              }
            }
          }
        }
        catch (Throwable ex)
        {}

        // done collecting... now make a new object names
        oList = new ObjectName[oVector.size()];
        oList = (ObjectName[]) oVector.toArray(oList);

      } // end extra datasource processing

      // Same resolution as in getConfigObjList, again with a null session, so unresolved entries
      // keep their position in the output.
      if (resolve)
      {
        Vector newList = new Vector();
        for (int i = 0; i < oList.length; i++)
        {
          ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
          if (id.isResolved())
          {
            newList.add(oList[i]);
          }
          else
          {
            ObjectName[] tList = getConfigService().queryConfigObjects(null,
                null, oList[i], null);
            newList.add(tList[0]);
          }
        }
        oList = new ObjectName[newList.size()];
        oList = (ObjectName[]) newList.toArray(oList);
      }

    }
    catch (Exception exc)
    {
      // Failures here are logged under the name getConfigObjList, and oList keeps its last
      // completed value.
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigObjList", exc);
      MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigObjList",
          "CYND4070E", type, exc);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, oList);
    }

    return oList;
  }

  /**
   * Server-scoped counterpart of getMBeanConfigObjects. Returns the resolved config objects of a
   * type for this cell, node and process, under the subject when present. Returns an empty array,
   * never null, on failure or when no config service exists.
   */
  public ObjectName[] getMBeanServerConfigObjects(final String type)
  {
    // Trace
    final String METHOD = "getMBeanServerConfigObjects";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getMBeanServerConfigObjects",
          type);
    }

    if (!isInitialized_)
    {
      initialize();
    }

    ObjectName[] ret = null;
    ObjectName[] oList = null;

    try
    {
      if (subject_ != null)
      {
        // SETUP Privileged Execution
        CynPrivilegedAction act = new CynPrivilegedAction()
        {
          public Object run()
          {
            try
            {
              result = getServerConfigObjList(type, true);
            }
            catch (Exception e)
            {
              TRC_LOGGER.exception(LogLevel.ERROR, this,
                  "getMBeanServerConfigObjects", e);
              MSG_LOGGER.message(LogLevel.FATAL, this,
                  "getMBeanServerConfigObjects", "CYND4070E", type, e);
            }

            // Trace
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            {
              TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,
                  "getMBeanServerConfigObjects");
            }

            return null;
          }
        };

        // doAs runs the action with subject_. A lookup that threw inside it leaves result null,
        // which becomes an empty array below.
        WSSubject.doAs(subject_, act);
        oList = (ObjectName[]) act.result;
      }
      else
      {
        oList = getServerConfigObjList(type, true);
      }
      if (oList == null)
      {
        return new ObjectName[0];
      }
    }
    catch (Exception se)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanServerConfigObjects",
          se);
      MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanServerConfigObjects",
          "CYND4070E", type, se);

      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,
            "getMBeanServerConfigObjects");
      }

      return new ObjectName[0];
    }

    ret = oList;

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanServerConfigObjects",
          ret);
    }

    return ret;
  }

  /**
   * Cell-wide lookup of resolved config objects of a type through getConfigObjList, under the
   * subject when present. Null and failure both become an empty array.
   */
  public ObjectName[] getMBeanConfigObjects(final String type)
  {
    // Trace
    final String METHOD = "getMBeanConfigObjects";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects", type);
    }

    if (!isInitialized_)
    {
      initialize();
    }

    ObjectName[] ret = null;
    ObjectName[] oList = null;

    try
    {
      if (subject_ != null)
      {
        // SETUP Privileged Execution
        CynPrivilegedAction act = new CynPrivilegedAction()
        {
          public Object run()
          {
            try
            {
              result = getConfigObjList(type, true);
            }
            catch (Exception e)
            {
              TRC_LOGGER.exception(LogLevel.ERROR, this,
                  "getMBeanConfigObjects", e);
              MSG_LOGGER.message(LogLevel.FATAL, this,
                  "getMBeanConfigObjects", "CYND4070E", type, e);
            }

            // Trace
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            {
              TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,
                  "getMBeanConfigObjects");
            }

            return null;
          }
        };

        WSSubject.doAs(subject_, act);
        oList = (ObjectName[]) act.result;
      }
      else
      {
        oList = getConfigObjList(type, true);
      }
      if (oList == null)
      {
        return new ObjectName[0];
      }
    }
    catch (Exception se)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanConfigObjects", se);
      MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanConfigObjects",
          "CYND4070E", type, se);

      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects");
      }

      return new ObjectName[0];
    }

    ret = oList;

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER
          .exit(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects", ret);
    }

    return ret;
  }

  /**
   * Builds a display label of the form name(configId) from a config object name, wrapping it in
   * double quotes when it contains a space. A null name gives null.
   */
  private String getListingName(ObjectName objName)
  {
    // Trace
    final String METHOD = "getListingName";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objName);
    }

    String ret = null;
    if (objName != null)
    {
      String dispName = objName
          .getKeyProperty("_Websphere_Config_Data_Display_Name");
      String configId = objName
          .getKeyProperty("_Websphere_Config_Data_Id");

      // Example: display name "My DS" with id "DS_1" gives My DS(DS_1), which contains a space and
      // so is wrapped in double quotes. A missing display name gives (DS_1); a missing id prints
      // as null inside the parentheses.
      if (dispName != null)
      {
        ret = dispName + "(" + configId + ")";
      }
      else
      {
        ret = "(" + configId + ")";
      }

      // check for a space
      if (ret.indexOf(" ") >= 0)
      {
        ret = "\"" + ret + "\"";
      }
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ret);
    }

    return ret;
  }

  /**
   * Reads attributes of one config object with a null session, under the subject when present.
   * Returns null when objName or the config service is null, or when the read fails.
   */
  public AttributeList getConfigObjAttributes(final ObjectName objName,
      final String[] attrArray)
  {
    // Trace
    final String METHOD = "getConfigObjAttributes";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");
    }

    if (!isInitialized_)
    {
      initialize();
    }

    if (objName == null)
    {
      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");
      }

      return null;
    }

    if (getConfigService() == null)
    {
      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");
      }

      return null;
    }

    AttributeList result = null;
    try
    {
      if (subject_ != null)
      {
        CynPrivilegedAction act = new CynPrivilegedAction()
        {
          public Object run()
          {
            try
            {
              result = getConfigService().getAttributes(null, objName,
                  attrArray, true);
            }
            catch (Exception e)
            {
              TRC_LOGGER.exception(LogLevel.ERROR, this,
                  "getConfigAttributes", e);
              MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigAttributes",
                  "CYND4071E", e);
            }

            // Trace
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            {
              TRC_LOGGER.exit(LogLevel.DEBUG_MID, this,
                  "getConfigObjAttributes");
            }
            return null;
          }
        };

        WSSubject.doAs(subject_, act);
        result = (AttributeList) act.result;

      }
      else
      {
        result = getConfigService().getAttributes(null, objName, attrArray,
            true);
      }
    }
    catch (Exception se)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getConfigAttributes", se);
      MSG_LOGGER.message(LogLevel.FATAL, this, "getConfigAttributes",
             "CYND4071E", se);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");
    }

    return result;
  }

  /**
   * Returns the absolute paths of .war and .ear entries directly under the application install
   * root; see getEARSWARS for the lookup order.
   */
  public Set getRootBinaries()
  {
    return getEARSWARS();
  }

  private Set getEARSWARS()
  {
    Set result = new HashSet();
    // Returns an empty set when the install dir or the cell is unknown, since the install root
    // path cannot be formed.
    if (userInstallDir_ == null || cell_ == null)
    {
      return result;
    }
      try
      {
        File dir = new File(appInstallRoot_);
        // When the cell directory is absent, userInstallDir_/installedApps/<node> is tried next.
        // If that is missing too, the empty set is returned.
        if (!dir.exists())
        {
          // try adding the node name (ND environment)
          String instDir = "" + userInstallDir_
              + "/installedApps" + "/" + nodeName_;
          dir = new File(instDir);

          if (!dir.exists())
          {
            return result;
          }
        }

        // Only direct children are scanned, and suffix matching is case-sensitive, so App.EAR is
        // not collected. listFiles returns null when the path cannot be listed, and the set then
        // stays empty.
        File childFiles[] = dir.listFiles();
        if (childFiles != null)
        {
          /* Check each of the file names to see if it is a .war or .ear */
          for (int i = 0; i < childFiles.length; i++)
          {
            String tempName = childFiles[i].getName();

            if (tempName.endsWith(".war") || tempName.endsWith(".ear"))
            {
              try
              {
                String fullName = childFiles[i].getAbsolutePath();
                result.add(fullName);
              }
              catch (Exception ignore)
              {
                TRC_LOGGER.exception(LogLevel.ERROR, this, "getEARSWARSs",
                    ignore);
                continue;
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, this, "getEARSWARSs", e);
      }
      return result;
  }

  /**
   * Reads an application deployment document from the config repository and expands the tokens in
   * its binaries URL. Example: "$(APP_INSTALL_ROOT)/$(CELL)/a.ear" with user.install.root /opt/was
   * and cell c1 becomes "/opt/was/installedApps/c1/a.ear". Any Throwable yields null.
   */
  private String getBinaryURL(String deploymentURI)
  {
    String result = null;
    // installation root from the system property
    String dir1 = System.getProperty("user.install.root");

    String appInstallRoot = dir1 + "/installedApps";
    String cell = adminService_.getCellName();

    try
    {
      ConfigRepository repository = ConfigRepositoryFactory
          .getConfigRepository();
      DocumentContentSource documentcontentsource = repository
          .extract(deploymentURI);
      InputStream inputstream = documentcontentsource.getSource();
      ApplicationDeployment applicationdeployment = loadDeployment(inputstream);
      if (applicationdeployment == null)
      {
        return null;
      }
      String binURL = applicationdeployment.getBinariesURL();
      String appInstStr = "$(APP_INSTALL_ROOT)";
      String cellStr = "$(CELL)";

      // Only the first occurrence of each token is replaced, and APP_INSTALL_ROOT is expanded
      // before CELL.
      int ind = 0;
      if ((ind = binURL.indexOf(appInstStr)) != -1)
      {
        StringBuffer strBuff = new StringBuffer(binURL);
        strBuff.replace(ind, ind + appInstStr.length(), appInstallRoot);
        binURL = strBuff.toString();
      }

      if ((ind = binURL.indexOf(cellStr)) != -1)
      {
        StringBuffer strBuff = new StringBuffer(binURL);
        strBuff.replace(ind, ind + cellStr.length(), cell);
        binURL = strBuff.toString();
      }
      result = binURL;
    }
    catch (Throwable ignore)
    {}
    return result;
  }

  private ApplicationDeployment loadDeployment(InputStream inputstream)
  {
    ApplicationDeployment applicationdeployment = null;
    return applicationdeployment;
  }

  private int getDeploymentMgrRMIPort()
  {
    // Trace
    final String METHOD = "getDeploymentMgrRMIPort";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // 2809 is kept unless one of the branches below replaces it.
    int port = 2809;

    try
    {
      // An UnManagedProcess uses its own ORB bootstrap port, which can be -1 while no ORB exists.
      // Managed processes read deploymentmgr.rmi.port: an absent value logs CYND4072E, an
      // unparsable one is traced, and both keep 2809.
      if (processType_.equalsIgnoreCase("UnManagedProcess"))
      {
        port = getAdminServerPort();
      }
      else
      {

        String portStr = System
            .getProperty("deploymentmgr.rmi.port");

        try
        {
          if (portStr != null)
          {
            port = Integer.parseInt(portStr);
          }
          else
          {
            MSG_LOGGER.message(LogLevel.ERROR, this,
                "getDeploymentMgrRMIPort", "CYND4072E");
          }
        }
        catch (Exception ignore)
        {
          TRC_LOGGER.exception(LogLevel.ERROR, this,
              "getDeploymentMgrRMIPort", ignore);
        }
      }
    }
    catch (Exception exc)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRMIPort",
          exc);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }

    return port;
  }

  private String getDeploymentMgrRMIHost()
  {
    // Trace
    final String METHOD = "getDeploymentMgrRMIHost";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // Stays localhost unless the local host name (UnManagedProcess) or the deploymentmgr.rmi.host
    // property replaces it. A missing property logs CYND4073E; lookup failures are traced and also
    // keep the default.
    String hostName = "localhost";

    try
    {
      if (processType_.equalsIgnoreCase("UnManagedProcess"))
      {
        hostName = InetAddress.getLocalHost().getHostName();
      }
      else
      {

        String hostStr = System
            .getProperty("deploymentmgr.rmi.host");

        if (hostStr != null)
        {
          hostName = hostStr;
        }
        else
        {
          MSG_LOGGER.message(LogLevel.ERROR, this, "getDeploymentMgrRMIHost",
              "CYND4073E");
        }
      }
    }
    catch (Exception exc)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getDeploymentMgrRMIHost",
          exc);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }

    return hostName;
  }

  /**
   * Returns the cached node name, asking the admin service only when the constructor left it null.
   */
  public String getAdminServerName()
  {
    if (nodeName_ != null)
    {
      return nodeName_;
    }
    nodeName_ = adminService_.getNodeName();
    return nodeName_;
  }

  /**
   * Caches the ORB bootstrap port. While no global ORB exists, it returns -1 and asks again on the
   * next call.
   */
  public int getAdminServerPort()
  {
    if (this.adminPort_ != -1)
    {
      return adminPort_;
    }

    ORB orb = GlobalORBFactory.globalORB();
    if (orb != null)
    {
      this.adminPort_ = orb.getBootstrapPort();
    }
    return this.adminPort_;
  }

  private synchronized void initializeAdminClient()
  {
    // Trace
    final String METHOD = "initializeAdminClient";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // comma-separated list of host:port entries; the first that works is used
    String connstring = getDeploymentMgrRMIConn();
    StringTokenizer st = new StringTokenizer(connstring == null ? ""
        : connstring, ",");

    while (st.hasMoreTokens())
    {
      try
      {
        String cstr = st.nextToken();
        // Each entry is split at its first ':', so "dmhost:8879" gives host dmhost and port 8879.
        // An entry without ':' makes substring throw, and a non-numeric port makes parseInt throw.
        // The catch below logs either one and the loop moves on to the next entry.
        int i = cstr.indexOf(":");
        String nodeName = cstr.substring(0, i);
        int rmiConnPort = Integer.parseInt(cstr.substring(i + 1, cstr.length()));

        Properties props = new Properties();
        props.put("host", nodeName);
        props.put("port", new Integer(rmiConnPort).toString());
        props.put("type", "RMI");

        if ((user_ != null) && (pswd_ != null))
        {
          props.put("securityEnabled", "true");
          props.put("username", user_);
          props.put("password", pswd_);
          try
          {
            // Logging in here sets subject_, which from then on routes the wrapped calls through
            // WSSubject.doAs. A failed login is traced, and the client is still created with the
            // credentials in props.
            populateLoginContext();
          }
          catch (Throwable th)
          {
            TRC_LOGGER
                .exception(LogLevel.ERROR, this, "initializeAdminClient", th);
          }
        }

        AdminClient adminClient = null;

        adminClient = AdminClientFactory.createAdminClient(props);
        adminClient_ = adminClient;
        // A null client moves on to the next entry, and a non-null one ends the loop, so the first
        // working entry wins. If every entry fails, adminClient_ ends up null, since a non-null
        // value always returns at once.
        if (adminClient_ == null)
        {
          continue;
        }
        else
        {
          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
          }
          return;
        }
      }
      catch (Exception exc)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeAdminClient",
            exc);
        MSG_LOGGER.message(LogLevel.ERROR, this, "initializeAdminClient",
            "CYND4069E", exc);
      }
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }
  }

  /**
   * Triggers initialize() on first use. May return null when no connection entry produced a
   * client.
   */
  public AdminClient getAdminClient()
  {
    if (!isInitialized_)
    {
      initialize();
    }
    return adminClient_;
  }

  public AdminService getAdminService()
  {
    if (!isInitialized_)
    {
      initialize();
    }
    return this.adminService_;
  }

  private synchronized void initializeConfigService()
  {
    // Trace
    final String METHOD = "initializeConfigService";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    try
    {
      Object o = null;

      // An UnManagedProcess uses the in-process config service. A managed one talks through a
      // proxy over adminClient_, so this step must run after initializeAdminClient. With neither,
      // configService_ becomes null.
      if (processType_.equalsIgnoreCase("UnManagedProcess"))
      {
        o = ConfigServiceFactory.getConfigService();
      }
      else if (adminClient_ != null)
      {
        o = new ConfigServiceProxy(adminClient_);
      }
      configService_ = (ConfigService) o;
    }
    catch (Exception ignore)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeConfigService",
          ignore);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }
  }

  /**
   * The config lookups use this as their availability check; null means no config access.
   */
  public ConfigService getConfigService()
  {
    if (!isInitialized_)
    {
      initialize();
    }
    return configService_;
  }

  private String getDeploymentMgrRMIConn()
  {

    // Trace
    final String METHOD = "getDeploymentMgrRMIConn";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // for appserver, get based on port and maybe host
    int port = 2809;
    String hostName = "localhost";
    // The result is a comma-separated list of host:port entries that initializeAdminClient and
    // initializePMIClient try in order. localhost:2809 is returned when the unmanaged branch
    // throws before assigning.
    String connString = "localhost:2809";

    try
    {
      // Example: with appserver.rmi.host unset, local host name appsrv and ORB port 2809, the
      // result is "appsrv:2809". With no ORB, the port part becomes -1.
      if (processType_.equalsIgnoreCase("UnManagedProcess"))
      {
        hostName = System.getProperty("appserver.rmi.host");
        if ((hostName == null) || (hostName.length() == 0))
        {
          hostName = InetAddress.getLocalHost().getHostName();
        }

        port = getAdminServerPort();

        connString = hostName;
        connString = connString + ":" + Integer.toString(port);

      }
      else
      {
        // Managed processes take the list verbatim from deploymentmgr.rmi.connection, for example
        // "dm1:9809,dm2:9809". If it is unset the result is null, message CYND4074E is logged, and
        // callers tokenize an empty string and try no entries.
        connString = System.getProperty("deploymentmgr.rmi.connection");
        try
        {
          if (connString == null)
          {
            MSG_LOGGER.message(LogLevel.ERROR, this, "getDeploymentMgrRmiConn",
                "CYND4074E");
          }
        }
        catch (Exception ignore)
        {
          TRC_LOGGER.exception(LogLevel.ERROR, this,
              "getDeploymentMgrRmiConn", ignore);
        }
      }
    }
    catch (Exception exc)
    {
      TRC_LOGGER
          .exception(LogLevel.ERROR, this, "getDeploymentMgrRmiConn", exc);
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }

    return connString;
  }

  private String getORBlocalHost()
  {
    // Trace
    final String METHOD = "getORBlocalHost";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }

    // Returns null when no global ORB exists; the local PmiClient is then constructed with a null
    // host.
    ORB orb = GlobalORBFactory.globalORB();

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }

    return ((orb != null) ? orb.getLocalHost() : (String) null);
  }

  private synchronized void initializePMIClient()
  {

    // Trace
    final String METHOD = "initializePMIClient";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
    }
    // comma-separated list of host:port entries; the first that works is used
    String connstring = getDeploymentMgrRMIConn();
    StringTokenizer st = new StringTokenizer(connstring == null ? ""
        : connstring, ",");

    while (st.hasMoreTokens())
    {
      try
      {
        String cstr = st.nextToken();
        int i = cstr.indexOf(":");
        String nodeName = cstr.substring(0, i);
        int rmiConnPort = Integer.parseInt(cstr.substring(i + 1, cstr.length()));

        PmiClient pmiClient = null;

        // The version is read from the first Server MBean on every attempt. That getAttributes
        // call can run here only because initialize() has already set isInitialized_.
        String version = getPMIAppServerVersion();

        boolean isClientInServer = false;
        // In an UnManagedProcess, one client built from the entry's host and port, with the
        // in-server flag true, serves as both pmiClient_ and localPmiClient_.
        if (processType_.equalsIgnoreCase("UnManagedProcess"))
          isClientInServer = true;

        String connectorType = "RMI";

        if (isClientInServer)
        {
          // Creates a PmiClient over an RMI connector
          this.pmiClient_ = new com.ibm.websphere.pmi.client.PmiClient(
              nodeName, (new Integer(rmiConnPort)).toString(), version, true,
              connectorType);

          this.localPmiClient_ = this.pmiClient_;

        }
        else
        {
          // In a managed process, statistics reads go to this process through the ORB host and
          // bootstrap port, while pmiClient_ below targets the connection entry.
          int orbPort = getAdminServerPort();

          this.localPmiClient_ = new com.ibm.websphere.pmi.client.PmiClient(
              getORBlocalHost(), (new Integer(orbPort)).toString(), version,
              true, connectorType);

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.log(LogLevel.DEBUG_MID, this, METHOD,
                "localPmiClient is created. ORB port is: " + orbPort);
          }

          // with security enabled the client is created from properties
          if ((user_ != null) && (pswd_ != null))
          {
            Properties props = new Properties();
            props.put("host", nodeName);
            props.put("port", new Integer(rmiConnPort).toString());
            props.put("type", "RMI");
            props.put("securityEnabled", "true");
            props.put("username", user_);
            props.put("password", pswd_);

            pmiClient = new PmiClient(props, version);
          }
          else
          {
            // Creates a PmiClient over an RMI connector
            pmiClient = new PmiClient(nodeName, (new Integer(rmiConnPort))
                .toString(), version, isClientInServer, connectorType);
          }

          this.pmiClient_ = pmiClient;
        }
        // Ends at the first entry that leaves pmiClient_ non-null. Constructor exceptions are
        // traced and the next entry is tried.
        if (pmiClient_ == null)
        {
          continue;
        }
        else
        {
          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
          }
          return;
        }
      }
      catch (Exception exc)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, this, "initializePmiClient", exc);
      }
    }

    // Trace
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }
  }

  /**
   * Performs a JAAS login through the WSLogin configuration with the stored id and password under
   * realm "securityrealm". On success subject_ holds the logged-in subject; on failure the
   * exception is traced and subject_ keeps its previous value.
   */
  private synchronized void populateLoginContext()
  {
    if ((this.user_ != null) && (this.pswd_ == null))
    {
      ;
    }

    try
    {
      loginContext_ = new LoginContext("WSLogin", new WSCallbackHandlerImpl(
          this.user_, "securityrealm", this.pswd_));
      loginContext_.login();
      subject_ = loginContext_.getSubject();
    }
    catch (Exception exc)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "populateLoginContext", exc);
    }
  }

  /**
   * Returns the remote client that setStatLevel uses. May be null when no connection entry
   * produced one.
   */
  public PmiClient getPMIClient()
  {
    if (!isInitialized_)
    {
      initialize();
    }
    return pmiClient_;
  }

  /**
   * Returns the value set by the constructor without calling initialize(); null if the admin
   * service lookup failed.
   */
  public String getProcessName()
  {
    return this.processName_;
  }

  public String getProcessType()
  {
    return this.processType_;
  }

  /**
   * Returns the install root path only if that directory exists, otherwise null. Unlike
   * getEARSWARS, it does not try the node-name fallback.
   */
  public String getAppInstallRoot()
  {
    if (appInstallRoot_ != null)
    {
      File appRoot = new File(appInstallRoot_);

      if (appRoot != null && appRoot.exists())
      {
        return appRoot.getPath();
      }
      return null;
    }
    return null;
  }

  /**
   * Manual driver. It initializes the delegate, lists the server-scoped Transport config objects
   * and, for HTTPTransport entries, reads sslEnabled into a scheme and the nested address list
   * into a host and port. Any exception ends the run silently.
   */
  public static void main(String[] args)
  {
    JMXDelegate jmx = JMXDelegate.getInstance();

    jmx.initialize();

    ArrayList transportInfo = new ArrayList();

    // test transport query
    try
    {
      AttributeList attList = null;
      // config service version
      ObjectName[] tranConfObjs = jmx
          .getMBeanServerConfigObjects("Transport");
      if (tranConfObjs != null && tranConfObjs.length > 0)
      {
        for (int i = 0; i < tranConfObjs.length; i++)
        {
          if (tranConfObjs[i] != null)
          {
            // check the config data type
            String transType = tranConfObjs[i]
                .getKeyProperty("_Websphere_Config_Data_Type");

            // The config data type key of each object name selects which entries are read; the
            // match is case-insensitive.
            if (transType != null
                && transType.equalsIgnoreCase("HTTPTransport"))
            {
              attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);
              if (attList != null)
              {

                String host = null;
                String scheme = null;
                int port = 0;
                Iterator iter = attList.iterator();
                while (iter.hasNext())
                {
                  // Get an attribute
                  Attribute attr = (Attribute) iter.next();
                  String attName = attr.getName();
                  final Object attVal = attr.getValue();

                  if (attVal != null && attName != null)
                  {
                    // sslEnabled true gives the https scheme, and false gives http.
                    if (attName.equalsIgnoreCase("sslEnabled"))
                    {
                      final Boolean sslEnabled = (Boolean) attVal;
                      if (sslEnabled.booleanValue())
                      {
                        scheme = "https";
                      }
                      else
                      {
                        scheme = "http";
                      }
                    }
                    else if (attName.equalsIgnoreCase("address"))
                    {
                      // The address attribute is itself an AttributeList whose host and port
                      // entries are cast to String and Integer. A different type throws and ends
                      // the run through the outer catch.
                      AttributeList addList = (AttributeList) attVal;
                      // loop thru the list to get host and port
                      Iterator aiter = addList.iterator();
                      while (aiter.hasNext())
                      {
                        Attribute addAtt = (Attribute) aiter.next();
                        String addName = addAtt.getName();
                        if (addName != null)
                        {
                          if (addName.equalsIgnoreCase("host"))
                          {
                            final String hostVal = (String) addAtt.getValue();
                            if (hostVal != null)
                            {
                              host = hostVal;
                            }
                          }
                          else if (addName.equalsIgnoreCase("port"))
                          {
                            final Integer portStr = (Integer) addAtt
                                .getValue();
                            if (portStr != null)
                            {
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
      }
    }
    catch (Exception exc)
    {
    }
  }

  /*
   * get version of app server (WAS50) or WAS (WAS50ND)
   */
  private String getPMIAppServerVersion()
  {
    // This default is kept when no Server MBean or no serverVersion value is found.
    String actResult = "WAS50";

    String result = null;
    AttributeList attList = getAttributes(JMXDelegate.SERVER,
        new String[] { "serverVersion" }, false);
    Iterator iter = attList.iterator();
    if (iter.hasNext())
    {
      Attribute att = (Attribute) iter.next();
      result = (String) att.getValue();
    }

    if (result != null)
    {
      // Any occurrence of "ND" in the version text selects WAS50ND; every other non-null value
      // gives WAS50.
      if (result.indexOf("ND") != -1)
      {
        actResult = "WAS50ND";
      }
      else
      {
        actResult = "WAS50";
      }
    }
    return actResult;
  }

  /**
   * Runs a name query on the local admin service, under the subject when present, and returns null
   * on failure. Unlike the other lookups it does not call initialize(), so it relies on the
   * constructor's admin service and any subject already obtained.
   */
  public java.util.Set queryNames(final javax.management.ObjectName objectname,
      final javax.management.QueryExp queryexp)
  {
    final String METHOD = "queryNames";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "queryNames", objectname,
          queryexp);
    }

    if (subject_ != null)
    {
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            result = adminService_.queryNames(objectname, null);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "queryNames", e);
          }

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "queryNames");
          }

          return null;
        }
      };

      // Invoke privileged execution
      WSSubject.doAs(subject_, act);
      // A failed query inside the action leaves result null, which is returned as is.
      Set mbeanSet = (Set) act.result;
      return mbeanSet;
    }

    try
    {
      Set mbeanSet = adminService_.queryNames(objectname, null);
      return mbeanSet;
    }
    catch (Exception ignore)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "queryNames", ignore);
      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "queryNames");
      }
    }

    return null;
  }

  /**
   * Applies a statistics level spec through pmiClient_, the remote client, under the subject when
   * present. Errors are traced and nothing is returned. It does not call initialize(), so the
   * client exists only after an initializing call.
   */
  public void setStatLevel(final java.lang.String nodeName,
      final java.lang.String appServerName,
      final com.ibm.websphere.pmi.stat.MBeanLevelSpec spec,
      final boolean flag)
  {
    if (subject_ != null)
    {
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            pmiClient_.setStatLevel(nodeName, appServerName, spec, flag);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", e);
          }
          return null;
        }
      };
      WSSubject.doAs(subject_, act);

    }
    else
    {
      try
      {
        pmiClient_.setStatLevel(nodeName, appServerName, spec, flag);
      }
      catch (Exception ignore)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, this, "setStatLevel", ignore);
      }
    }
  }

  /**
   * Reads statistics through localPmiClient_, not pmiClient_, under the subject when present, and
   * returns null on failure. It does not trigger initialize(), so the local client exists only
   * after an initializing call such as getPMIClient.
   */
  public com.ibm.websphere.pmi.stat.Stats[] getStats(
      final java.lang.String nodeName, final java.lang.String appServerName,
      final com.ibm.websphere.pmi.stat.MBeanStatDescriptor[] mbsd,
      final boolean flag)
  {
    // Trace
    final String METHOD = "getStats";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getStats", new Object[] {
          nodeName, appServerName, mbsd, new Boolean(flag) });
    }
    if (subject_ != null)
    {
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            result = localPmiClient_.getStats(nodeName, appServerName, mbsd,
                flag);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getStats", e);
          }

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStats");
          }

          return null;
        }
      };

      WSSubject.doAs(subject_, act);
      Stats[] res = (Stats[]) act.result;
      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStats", res);
      }
      return res;
    }

    try
    {
      Stats[] res = localPmiClient_.getStats(nodeName, appServerName, mbsd,
          flag);

      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStats", res);
      }

      return res;
    }
    catch (Exception ignore)
    {
      TRC_LOGGER.exception(LogLevel.ERROR, this, "getStats", ignore);

      // Trace
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
      {
        TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStats");
      }
    }

    return null;
  }

  /**
   * Works like getStats, but first keeps only those descriptors whose identifier matches the
   * mbeanIdentifier key of a connection pool module MBean registered in this process's PMI
   * registry.
   */
  public com.ibm.websphere.pmi.stat.Stats[] getStatsDS(
      final java.lang.String nodeName, final java.lang.String appServerName,
      final com.ibm.websphere.pmi.stat.MBeanStatDescriptor[] mbsd,
      final boolean flag)
  {
    // Trace
    final String METHOD = "getStatsDS";
    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getStatsDS", new Object[] {
          nodeName, appServerName, mbsd, new Boolean(flag) });
    }
    // Matches are packed at the front in input order, and the remaining slots stay null. Example:
    // descriptors A, B, C with pool MBeans for B and C give [B, C, null]. When the registry lists
    // no members, the array stays all null.
    MBeanStatDescriptor[] Mbsdarray = new MBeanStatDescriptor[mbsd.length];

    Stats[] res = null;
    if (subject_ == null)
    {
      try
      {
        DataDescriptor connectionPoolModuleDD = new DataDescriptor(
            new String[] { "connectionPoolModule" });
        if (connectionPoolModuleDD == null)
        {
          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStatsDS");
          }
          return null;
        }
        DataDescriptor[] ddlist = PmiRegistry
            .listMembers(connectionPoolModuleDD);
        if (ddlist != null)
        {
          ObjectName[] mBeanList = new ObjectName[ddlist.length];
          for (int z = 0; z < ddlist.length; z++)
          {
            try
            {
              // A member whose MBean name lookup fails is traced and leaves a null slot in
              // mBeanList.
              mBeanList[z] = PmiRegistry.findModuleItem(ddlist[z])
                  .getInstance().getMBeanName();
            }
            catch (Exception e)
            {
              TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", e);
            }
          }
          int x = 0;
          for (int i = 0; i < mbsd.length; i++)
          {
            boolean found = false;
            for (int j = 0; j < mBeanList.length; j++)
            {
              if (mbsd[i].getIdentifier().equals(
                  mBeanList[j].getKeyProperty("mbeanIdentifier")))
              {
                found = true;
                break;
              }
            }
            if (found)
            {
              Mbsdarray[x] = mbsd[i];
              x++;
            }
          }
        }

        res = localPmiClient_.getStats(nodeName, appServerName, Mbsdarray,
            flag);
      }
      catch (Exception ignore)
      {
        TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", ignore);
      }
    }
    else
    {
      // Same filtering as the direct branch, run under the subject. The stats array comes back
      // through the action's result field.
      CynPrivilegedAction act = new CynPrivilegedAction()
      {
        public Object run()
        {
          try
          {
            DataDescriptor connectionPoolModuleDD = new DataDescriptor(
                new String[] { "connectionPoolModule" });
            if (connectionPoolModuleDD == null)
            {
              return null;
            }
            DataDescriptor[] ddlist = PmiRegistry
                .listMembers(connectionPoolModuleDD);
            if (ddlist != null)
            {
              ObjectName[] mBeanList = new ObjectName[ddlist.length];
              for (int z = 0; z < ddlist.length; z++)
              {
                try
                {
                  mBeanList[z] = PmiRegistry.findModuleItem(ddlist[z])
                      .getInstance().getMBeanName();
                }
                catch (Exception e)
                {
                  TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", e);
                }
              }

              int x = 0;
              for (int i = 0; i < mbsd.length; i++)
              {
                boolean found = false;
                for (int j = 0; j < mBeanList.length; j++)
                {
                  if (mbsd[i].getIdentifier().equals(
                      mBeanList[j].getKeyProperty("mbeanIdentifier")))
                  {
                    found = true;
                    break;
                  }
                }
                if (found)
                {
                  Mbsdarray[x] = mbsd[i];
                  x++;
                }
              }
            }

            result = localPmiClient_.getStats(nodeName, appServerName,
                Mbsdarray, flag);
          }
          catch (Exception e)
          {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsDS", e);
          }

          // Trace
          if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
          {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStatsDS");
          }

          return null;
        }
      };

      WSSubject.doAs(subject_, act);
      res = (Stats[]) act.result;
    }

    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
    {
      TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStatsDS", res);
    }

    return res;

  }

  // Resolves a class by name, as a class literal would
  static Class loadClassLiteral(String className)
  {
    // Turns a missing class into NoClassDefFoundError, so a failed lock lookup in getInstance
    // surfaces as an Error rather than a checked exception.
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Simple action used by this class to run code in privileged code.
  class CynPrivilegedAction implements PrivilegedAction
  {
    /**
     * Subclasses override run() to set this field and return null. Callers read it after
     * WSSubject.doAs returns; this is how each wrapped call hands back its value.
     */
    public Object result = null;

    /*
     * (non-Javadoc)
     * 
     * @see java.security.PrivilegedAction#run()
     */
    public Object run()
    {
      // The base run does nothing; each anonymous subclass supplies the work.
      return null;
    }
  }
  /**
   * Cached class object used as the lock in getInstance, filled on first use through
   * loadClassLiteral.
   */
  static Class jmxDelegateClass;
}
