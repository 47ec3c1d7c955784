/*
 * Answers an AppServer probe's questions about the WebSphere process it runs in: identity, product
 * name, edition and version, deployed module counts, data source pool sizes, HTTP transports and
 * thread pool sizes, and it turns monitoring hooks on and off. Most data comes from the
 * JMXDelegate singleton; node and process names come from AdminService, and the web container
 * thread pool from WebContainer. The constructor gets those handles, but initialize must run to
 * get the MonitoringAdapter. Until then the EJB and web module counts parse the server's
 * deployedObjects attribute instead, and the performance getters return null. Many getters keep
 * their first result in an instance field, so later calls skip the JMX queries; getAppServerInfo
 * gathers several of them into one AppServerInfoImpl. Failures are mostly logged through
 * ProbeLogger and turned into empty, zero or default results.
 */
package com.welnomex.ws5;

import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileSystem;
import com.welnomex.command.runtime.Transport;
import com.welnomex.command.runtime.TransportImpl;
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
 * Only getTrasportArray, getTransports and getAppServerInfo are synchronized; the other getters
 * fill their cache fields without a lock.
 */
public class WASServer implements AppServer {
    /**
     * DataSources
     */
    private Hashtable dataSources;

    /**
     * Supplies the node name (also used as the fallback transport host) and the process name; it
     * is set once in the constructor.
     */
    private AdminService adminService;

    /**
     * Used only to read the maximum size of the web container thread pool.
     */
    private WebContainer webContainer;

    private String workSpaceID = "welnomex";

    private Hashtable prefTbl = new Hashtable();

    /**
     * Static and true, so every logMessage call writes to the probe log.
     */
    private static boolean debug = true;

    /**
     * Handles every MBean and config object lookup here; it is set in the constructor and set
     * again in initialize.
     */
    private JMXDelegate jmx;

    /**
     * Stays null until initialize succeeds; a null value selects the deployedObjects fallback for
     * module counts and makes the performance getters return null.
     */
    private MonitoringAdapter pmiAdapter;

    /**
     * Reused only when non-empty, so an empty result is built again on the next call.
     */
    private ArrayList transports_ = null;

    private String prodName_ = null;

    private String prodEdition_ = null;

    private String prodVersion_ = null;

    private String startupDir_ = null;

    /**
     * -1 means the count has not been computed yet; any other value is returned as is.
     */
    private int connPoolSize_ = -1;

    /**
     * Stays null while no transports are found, and getTrasportArray then returns null.
     */
    private Transport[] transportsArr_ = null;

    /**
     * Holds alternating name and pool size strings once getDataSources has run, even when the
     * array is empty.
     */
    private String[] dataSourceSizes_ = null;

    private HashMap threadPoolSizes_ = null;

    /**
     * Makes sure only the first failure in getNumberOfEARs is logged for this instance.
     */
    private boolean numOfEARSExcLogged_ = false;

    /**
     * Keeps the mail listener from being registered more than once.
     */
    private boolean mailListenerRegistered_ = false;

    /**
     * Gets the admin service, web container and JMX delegate from their factories; pmiAdapter is
     * left null here.
     */
    public WASServer() {
        adminService = AdminServiceFactory.getAdminService();
        webContainer = WebContainer.getWebContainer();
        jmx = JMXDelegate.getInstance();
    }

    public void initialize() {
        try {
            // If MonitoringAdapter.getInstance throws, the error is logged and pmiAdapter stays
            // null, which keeps the JMX fallbacks in use.
            jmx = JMXDelegate.getInstance();
            pmiAdapter = MonitoringAdapter.getInstance();
        } catch (Exception e) {
            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { e });
        }
    }

    public String getAdminServerName() {
        // Returns the AdminService node name, not a server name; getTransports also uses it as the
        // host when the configured host is null.
        return adminService.getNodeName();
    }

    public int getAdminServerPort() {
        return jmx.getAdminServerPort();
    }

    /**
     * @return true? if this is running within WebSphere Portal server
     */
    private boolean isPortal() {
        String pznRoot = System.getProperty("pzn.root.dir");
        String transformPath = System
                .getProperty("com.ibm.transform.installpath");
        String isPortalStr = ProbeSystem.getProperties().getProperty(
                "isPortal");
        boolean isPortal = false;

        if (isPortalStr != null) {
            isPortal = Boolean.valueOf(isPortalStr).booleanValue();
            return isPortal;
        }

        if (pznRoot != null && transformPath != null) {
            return true;
        } else
            return false;
    }

    /**
     * @return getAppServerPlatform
     */
    public String getAppServerPlatform() {

        // Gives "WS,P" for a portal server and "WS" otherwise, and logs which one was chosen.
        if (isPortal()) {
            ProbeLogger.getInstance().writeLog(
                    "This is a WebSphere Portal Server");
            return "WS,P";
        } else {
            ProbeLogger.getInstance().writeLog("This is a WebSphere Server");
            return "WS";
        }
    }

    /**
     * @return getClusterName
     */
    public String getClusterName() {
        // No cluster lookup is made; callers always get null.
        return null;
    }

    public String getAppServerName() {
        return adminService.getProcessName();
    }

    /**
     * @return the RemoteFile list
     */
    public ArrayList getRootBinaries(int depth) {
        ArrayList result = new ArrayList();
        String name = "name";

        try {
            //should include EARS and WARS
            Set libSet = jmx.getRootBinaries();

            // get all the EARs
            if (libSet.size() > 0) {
                // Entries of the set are cast to String paths; any other element type would end
                // the scan through the catch below.
                Iterator libIter = libSet.iterator();
                while (libIter.hasNext()) {
                    String libPath = (String) libIter.next();
                    result.add(RemoteFileSystem.getRemoteFile(libPath, depth));
                }
            }

            // get all the Jars in the classpath
            String classPath = System.getProperty("java.class.path");
            // Splits on File.pathSeparator (';' on Windows, ':' elsewhere); StringTokenizer skips
            // empty segments, so "a.jar::b.jar" gives two entries.
            StringTokenizer tok = new StringTokenizer(classPath,
                    File.pathSeparator);
            while (tok.hasMoreTokens()) {
                String pathEntry = tok.nextToken();
                pathEntry.toLowerCase();
                result.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
            }
        } catch (Exception exc) {
            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { exc });
        }

        return result;
    }

    /**
     * @return the value corresponding to the key
     */
    private String getValue(String key, String desc) {
        String result = null;
        if (desc == null || desc.length() <= 0) {
            return null;
        }

        StringTokenizer tok = new StringTokenizer(desc, ",");

        String actKey = key + "=";

        while (tok.hasMoreTokens()) {
            String nameVal = (String) tok.nextToken();
            if (nameVal != null) {
                int ind = nameVal.indexOf(actKey);
                if (ind != -1) {
                    int valInd = ind + actKey.length();
                    // A token such as "port=" with nothing after it is skipped, and the search
                    // goes on to later tokens.
                    if (nameVal.length() > valInd) {
                        result = nameVal.substring(valInd).trim();
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return libname
     */
    private String getLibPath(String libName) {
        String nodeName = adminService.getNodeName();
        String result = null;

        if (libName == null || libName.equals("")) {
            return null;
        }

        String dir1 = System.getProperty("user.install.root");
        String dir2 = System.getProperty("was.install.root");

        if (dir1 != null && !dir1.equals("") && dir1.length() > 0) {
            // A separator is appended only if it is missing: "/opt/u" and "/opt/u/" both become
            // "/opt/u/installedApps/<node>".
            String appDir = dir1.charAt(dir1.length() - 1) == File.separatorChar ? dir1
                    : dir1 + File.separatorChar;
            appDir = appDir + "installedApps" + File.separatorChar + nodeName;

            File actDir = new File(appDir);

            if (actDir.exists() && actDir.isDirectory()) {
                result = searchFile(actDir, libName);
                if (result != null) {
                    return result;
                }
            }

            File userInstDir = new File(dir1);
            if (userInstDir.exists()) {
                result = searchFile(userInstDir, libName);
                if (result != null) {
                    return result;
                }
            }

        }

        if (dir2 != null && !dir2.equals("")) {
            File wasInstDir = new File(dir2);
            if (wasInstDir.exists()) {
                result = searchFile(wasInstDir, libName);
                if (result != null) {
                    return result;
                }
            }

        }

        return result;
    }

    /**
     * @return search the file name in the given directory
     */
    private String searchFile(File dir, String libName) {
        String result = null;

        if (dir == null || !dir.isDirectory()) {
            return null;
        }

        File childFiles[] = dir.listFiles();

        if (childFiles == null) {
            return result;
        }

        ArrayList childDir = new ArrayList(30);

        for (int i = 0; i < childFiles.length; i++) {
            String tempName = childFiles[i].getName();

            // This is a suffix test, so "x.jar" also matches "abcx.jar", and a directory whose
            // name ends with libName counts as a match too.
            if (tempName.endsWith(libName)) {
                try {
                    String fullName = childFiles[i].getAbsolutePath();
                    return fullName;
                } catch (Exception ignore) {
                    ProbeLogger.getInstance().writeLog(-2, "ERROR",
                            new Object[] { ignore });
                }
            }

            // Subdirectories are kept and searched only after every entry at this level has been
            // checked; each one is then searched completely before the next, in listing order.
            if (childFiles[i].isDirectory()) {
                childDir.add(childFiles[i]);
            }
        }

        if (childDir.size() > 0) {

            Iterator iter = childDir.iterator();
            while (iter.hasNext()) {
                File locDir = (File) iter.next();

                String temp = searchFile(locDir, libName);

                if (temp != null) {
                    return temp;
                }
            }
        }

        return result;
    }

    /**
     * @return remote file
     */
    public RemoteFile getRemoteFile(String filename, int depth) {
        // Hands the work to RemoteFileSystem; depth is passed through unchanged.
        return RemoteFileSystem.getRemoteFile(filename, depth);
    }

    /**
     * @return remote file
     */
    public RemoteFile getRemoteFile(RemoteFile file, int depth,
            boolean performMD5) {
        // Same as above, with performMD5 passed through to RemoteFileSystem.
        return RemoteFileSystem.getRemoteFile(file, depth, performMD5);
    }

    public void dumpInfo() {
    }

    public void dumpServerInfo() {
    }

    /**
     * Returns a flat array that alternates data source name and maximum pool size, for example
     * {"jdbc/A","10","Legacy","5"} for one normal data source and one WAS 4.0 data source with
     * display name "Legacy". It is computed once and the same array is returned after that. Both
     * config lookups must return arrays, since the loops read their length directly.
     */
    public Object[] getDataSources() {
        if (dataSourceSizes_ != null) {
            return dataSourceSizes_;
        }

        ObjectName dataSrcObjs[] = null;
        ObjectName was40DataSrcObjs[] = null;
        ArrayList resultList = new ArrayList();

        // getting WASDS.
        dataSrcObjs = jmx.getMBeanConfigObjects("DataSource");
        //  getting WAS 40 DS.
        was40DataSrcObjs = jmx.getMBeanConfigObjects("WAS40DataSource");

        //evaluate data source.
        String size[] = null;
        for (int i = 0; i < dataSrcObjs.length; i++) {
            if (dataSrcObjs[i] != null) {
                size = getDBPoolSize(dataSrcObjs[i]);

                // A null name means no jndiName attribute was found, and that data source is left
                // out even if a pool size was read.
                if (size[0] != null) {
                    resultList.add(size[0]);
                    resultList.add(size[1]);
                }
            }
        }

        String nm = null;
        //eveluate was40 ds
        for (int i = 0; i < was40DataSrcObjs.length; i++) {
            if (was40DataSrcObjs[i] != null) {
                size = getDBPoolSize(was40DataSrcObjs[i]);

                if (size[0] != null) {
                    // For WAS 4.0 data sources the display name from the ObjectName key is used in
                    // place of the JNDI name when it is present.
                    nm = was40DataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");

                    if (nm != null) {
                        resultList.add(nm);
                    } else {
                        resultList.add(size[0]);
                    }

                    resultList.add(size[1]);
                }
            }
        }

        String[] result = new String[resultList.size()];
        // The array is sized to match the list, so toArray fills it in place.
        resultList.toArray((String[]) result);
        dataSourceSizes_ = result;

        return result;
    }

    /**
     * @return zoro th elemeent name and the maxConnections value
     */
    private String[] getDBPoolSize(ObjectName dataSrcObjs) {
        String size[] = new String[2];
        if (dataSrcObjs == null) {
            return size;
        }

        try {
            //	get all the attributes
            AttributeList attList = jmx.getConfigObjAttributes(dataSrcObjs, null);

            if (attList != null) {
                Iterator iter = attList.iterator();

                while (iter.hasNext()) {
                    Attribute att = (Attribute) iter.next();

                    if (att == null) {
                        continue;
                    }

                    String attName = att.getName();

                    if (attName == null) {
                        continue;
                    }

                    //connection pool is another AttributeList
                    if (attName.equalsIgnoreCase("connectionPool")) {
                        // The connectionPool attribute holds a nested AttributeList, and the pool
                        // size is read from it.
                        AttributeList connList = (AttributeList) att.getValue();

                        Iterator connIter = connList.iterator();
                        while (connIter.hasNext()) {
                            Attribute connAtt = (Attribute) connIter.next();
                            String connAttName = connAtt.getName();

                            if (connAttName == null) {
                                continue;
                            }

                            //get the pool size, validate both the attr name
                            // exists in WAS 5 and WAS 40
                            if (connAttName.equalsIgnoreCase("maxConnections")
                                    || connAttName.equalsIgnoreCase("maximumPoolSize")) {
                                // A null pool value is stored as "0"; a value that is not an
                                // Integer throws and is handled by the catch below.
                                Integer maxConnVal = (Integer) connAtt.getValue();

                                if (maxConnVal != null) {
                                    size[1] = maxConnVal.toString();
                                } else {
                                    size[1] = "0";
                                }

                                // Stops at the first pool size attribute, whichever of the two
                                // names it has.
                                break;
                            }
                        }
                    } else if (attName.equalsIgnoreCase("jndiName")) {
                        size[0] = (String) att.getValue();
                    }
                }
            }
        } catch (Exception exc) {
            logMessage("Exception in getDataSource size "
                    + exc.getMessage());

            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { exc });
        }
        return size;
    }

    /**
     * @return Number Of Connection Pools
     */
    public int getNumberOfConnectionPools() {
        if (connPoolSize_ != -1) {
            return connPoolSize_;
        }

        ObjectName dataSrcObjs[] = null;
        ObjectName was40DataSrcObjs[] = null;

        //	getting WASDS.
        dataSrcObjs = jmx.getMBeanObjects(JMXDelegate.DATASOURCE);
        //  getting WAS 40 DS.
        was40DataSrcObjs = jmx.getMBeanObjects(JMXDelegate.DATASOURCE_WAS40);

        int result = dataSrcObjs.length + was40DataSrcObjs.length;
        connPoolSize_ = result;

        return result;
    }

    public int getNumberOfEARs() {
        int size = 0;

        try {
            // Not cached: each call queries JMX again, and a failure gives 0.
            Set libSet = jmx.getRootBinaries();
            size = libSet.size();
        } catch (Exception e) {
            if (!numOfEARSExcLogged_) {
                logMessage(e.getMessage());
                numOfEARSExcLogged_ = true;
            }
        }

        return size;
    }

    /**
     * With the monitoring adapter present, its EJB count is cast to int. Without it, the method
     * counts deployedObjects entries whose upper-cased text contains "TYPE=EJBMODULE"; for example
     * {"...,type=EJBModule,...", "...,type=WebModule,..."} gives 1.
     */
    public int getNumberOfEJBs() {
        int size = 0;

        if (pmiAdapter == null) {
            AttributeList attList = jmx.getAttributes(
                    JMXDelegate.SERVER,
                    new String[] { "deployedObjects" }, true);

            Iterator iter = attList.iterator();
            while (iter.hasNext()) {
                Attribute att = (Attribute) iter.next();
                String[] attVals = (String[]) att.getValue();

                if (attVals != null) {
                    for (int k = 0; k < attVals.length; k++) {
                        if (attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE") != -1) {
                            size++;
                        }
                    }
                }
            }

            logMessage("s# of EJBs: " + size);
            return size;
        }

        size = (int) pmiAdapter.getEJBCount();
        return size;
    }

    public int getWebContainerPoolSize() {
        try {
            // Any exception along this chain of calls, such as a missing configuration, is logged
            // and gives 0.
            int size = webContainer.getConfiguration().getThreadPool().getValueMaximumSize();
            return size;
        } catch (Exception ignore) {
            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { ignore });
            logMessage(
                    "getWebContainerPoolSize did not succeed, exception: "
                            + ignore.getMessage() + ignore);
        }

        return 0;
    }

    /**
     * @return the maximum size of the ORB thread pool
     */
    public int getOrbPoolSize() {
        int result = 0;
        ObjectName mbeanObjs[] = jmx.getMBeanObjects(JMXDelegate.THREAD_POOL);

        for (int i = 0; i < mbeanObjs.length; i++) {
            String prop = mbeanObjs[i].getKeyProperty("name");
            if (prop != null && prop.equalsIgnoreCase("ORB.thread.pool")) {
                AttributeList attList = jmx.getAttributes(
                        mbeanObjs[i],
                        new String[] { "maximumSize" }, true);

                if (attList.size() > 0) {
                    Integer temp = (Integer) ((Attribute) attList.get(0)).getValue();
                    if (temp != null) {
                        result = temp.intValue();
                    }
                }
            }
        }

        logMessage("OrbPoolSize: " + result);
        return result;
    }

    /**
     * Counts deployedObjects entries marked TYPE=WEBMODULE, or asks the adapter for its web
     * application count when one is present; no individual servlets are counted.
     */
    public int getNumberOfServlets() {
        int size = 0;

        if (pmiAdapter == null) {
            AttributeList attList = jmx.getAttributes(
                    JMXDelegate.SERVER,
                    new String[] { "deployedObjects" }, true);

            Iterator iter = attList.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Attribute att = (Attribute) iter.next();

                String[] attVals = (String[]) att.getValue();

                if (attVals != null) {
                    for (int k = 0; k < attVals.length; k++) {
                        if (attVals[k].toUpperCase().indexOf("TYPE=WEBMODULE") != -1) {
                            size++;
                        }
                    }
                }

                i++;
            }

            logMessage("s# of Servlets: " + size);
            return size;
        }

        size = (int) pmiAdapter.getWebAppCount();
        return size;
    }

    /**
     * Gives "AE" when the serverVersion text contains "Enterprise", otherwise "". An empty
     * attribute list caches "", but a null attribute value leaves the cache null, so the next call
     * queries again.
     */
    public String getProductEdition() {
        if (prodEdition_ != null) {
            return prodEdition_;
        }

        String result = "";

        AttributeList attList = jmx.getAttributes(JMXDelegate.SERVER,
                new String[] { "serverVersion" }, false);

        //Iterate the list and get the attribute
        Iterator iter = attList.iterator();

        if (iter.hasNext()) {
            Attribute att = (Attribute) iter.next();
            result = (String) att.getValue();
        }

        // check for abbrs. 
        if (result != null) {
            if (result.indexOf("Enterprise") != -1) {
                result = "AE";
            } else {
                result = "";
            }
        }

        prodEdition_ = result;
        logMessage("Product Edition : " + prodEdition_);
        return result;
    }

    public String getProductName() {
        if (prodName_ != null) {
            return prodName_;
        }

        prodName_ = "IBM WebSphere Application Server";
        logMessage("Product Name: " + prodName_);
        return prodName_;
    }

    /**
     * Parses serverVersion by finding "BASE", then "Version" after it, then "5." after that, and
     * takes the text up to the next newline. Example: "...BASE\n...Version   5.0.2\nBuild..."
     * gives "5.0.2". A miss at any step, text with no newline after the number, or an exception
     * gives "5.0". The result is cached.
     */
    public String getProductVersion() {
        if (prodVersion_ != null) {
            return prodVersion_;
        }
        String tresult = null;

        try {
            String result = null;
            AttributeList attList = jmx.getAttributes(
                    JMXDelegate.SERVER,
                    new String[] { "serverVersion" }, false);

            Iterator iter = attList.iterator();

            if (iter.hasNext()) {
                Attribute att = (Attribute) iter.next();
                result = (String) att.getValue();
            }

            if (result != null) {
                int ind = result.indexOf("BASE");

                if (ind != -1) {
                    ind = result.indexOf("Version", ind);
                    if (ind != -1) {
                        int wind = result.indexOf("5.", ind);
                        if (wind != -1) {
                            int nlind = result.indexOf('\n', wind);
                            if (nlind != -1) {
                                tresult = result.substring(wind, nlind);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }

        if (tresult == null || tresult.length() == 0) {
            tresult = "5.0";
        }
        prodVersion_ = tresult;

        logMessage("Product Version : " + prodVersion_);
        return prodVersion_;
    }

    /**
     * Caches user.dir as read on the first call.
     */
    public String getStartupDirectory() {
        if (startupDir_ != null) {
            return startupDir_;
        }
        // for WAS50, just return the user.dir system prop.
        startupDir_ = System.getProperty("user.dir");

        logMessage(" startup.dir prop: " + startupDir_);

        return startupDir_;
    }

    /**
     * Copies getTransports into an array once and keeps it, so later changes to the list are not
     * reflected. While no transports exist it returns null and tries again on the next call. Both
     * methods lock the same monitor, so calling getTransports here is allowed.
     */
    public synchronized Transport[] getTrasportArray() {

        if (transportsArr_ != null) {
            return transportsArr_;
        }
        ArrayList transportList = getTransports();

        if (transportList == null || transportList.size() == 0) {
            return transportsArr_;
        }

        int size = transportList.size();
        Transport[] transports = new Transport[size];
        Iterator iter = transportList.iterator();
        int i = 0;
        while (iter.hasNext()) {
            transports[i] = (Transport) iter.next();
            i++;
        }

        transportsArr_ = transports;

        return transportsArr_;
    }

    /**
     * Builds http or https Transport entries from HTTPTransport config objects, using sslEnabled
     * for the scheme and the nested address list for host and port. A HashSet drops duplicates,
     * using TransportImpl's equals and hashCode.
     */
    public synchronized ArrayList getTransports() {

        if (transports_ != null && transports_.size() > 0) {
            return transports_;
        }

        // The field gets a new empty list before the query, so an early return or a failure leaves
        // it empty and the next call retries.
        transports_ = new ArrayList();
        HashSet set = new HashSet();

        try {
            // get the config objects for transport
            ObjectName tranConfObjs[] = jmx.getMBeanServerConfigObjects("Transport");

            if (tranConfObjs == null || tranConfObjs.length <= 0) {
                logMessage("No Transport Object returned");
                return transports_;
            }

            //iterate over the array
            for (int i = 0; i < tranConfObjs.length; i++) {
                if (tranConfObjs[i] == null) {
                    continue;
                }

                // get value for the transportType. skip if the Transport type
                // is not HTTPTransport.
                String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
                // Config objects that are not HTTP transports are skipped.
                if (transType == null
                        || !transType.equalsIgnoreCase("HTTPTransport")) {
                    continue;
                }

                //get attribute list for the obj
                AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);

                if (attList != null) {

                    //extract host details from the obj
                    String host = null;
                    String scheme = null;
                    int port = 0;

                    //iterate through the attr list
                    Iterator iter = attList.iterator();

                    while (iter.hasNext()) {
                        Attribute attr = (Attribute) iter.next();
                        String attName = attr.getName();

                        Object attVal = attr.getValue();

                        if (attVal == null || attName == null) {
                            continue;
                        }

                        if (attName.equalsIgnoreCase("sslEnabled")) {
                            // sslEnabled must hold a Boolean; it selects the scheme.
                            if (((Boolean) attVal).booleanValue()) {
                                scheme = "https";
                            } else {
                                scheme = "http";
                            }
                        } else if (attName
                                .equalsIgnoreCase("address")) {
                            AttributeList addList = (AttributeList) attVal;

                            Iterator aiter = addList.iterator();

                            while (aiter.hasNext()) {
                                Attribute addAtt = (Attribute) aiter.next();
                                String addName = addAtt.getName();

                                if (addName == null) {
                                    continue;
                                }

                                if (addName.equalsIgnoreCase("host")) {
                                    String hostVal = (String) addAtt.getValue();

                                    if (hostVal != null) {
                                        host = hostVal;
                                    } else {
                                        // A null host value is replaced with the node name from
                                        // getAdminServerName.
                                        host = getAdminServerName();
                                    }
                                } else if (addName.equalsIgnoreCase("port")) {
                                    // If no port attribute is present, port stays 0.
                                    Integer portStr = (Integer) addAtt.getValue();

                                    if (portStr != null) {
                                        port = portStr.intValue();
                                    }
                                }
                            }
                        }
                    }

                    // An entry needs both a scheme and a host; one with a port of 0 is still kept.
                    if (host != null && scheme != null) {
                        TransportImpl trs = new TransportImpl(host, port,
                                scheme);
                        if (!set.contains(trs)) {
                            logMessage("Host: " + host + " Port: "
                                    + port + " Scheme: " + scheme);
                            set.add(trs);
                        }
                    }
                } else {
                    logMessage("No attributes returned for obj: "
                            + tranConfObjs[i]);
                }
            } //iter ends
        } catch (Exception exc) {
            logMessage("Exception in getTransports: " + exc.getMessage());
            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { exc });
        }

        // After an exception the transports collected so far are still stored. The list order
        // follows HashSet iteration, not configuration order.
        transports_.clear();
        transports_.addAll(set);

        return transports_;
    }

    /**
     * Stops the native probe only when levelChange is true; false returns at once.
     */
    public void stopServer(boolean levelChange) {
        if (!levelChange) {
            return;
        }

        logMessage(" Stopping Server.. ");
        ProbeSystem.stopNative();
    }

    /**
     * @return the PermfSummary
     */
    public PerfSummary getPerfSummary(boolean populate) {
        // Null when no monitoring adapter was obtained in initialize.
        if (pmiAdapter != null) {
            return pmiAdapter.getPerfSummary(populate);
        }
        return null;
    }

    /**
     * @return the PerfSnapshot
     */
    public PerfSnapshot getPerfSnapshot() {
        // Null when no monitoring adapter was obtained in initialize.
        if (pmiAdapter != null) {
            return pmiAdapter.getPerfSnapShot();
        }
        return null;
    }

    /**
     * @return the MonitoringFacade
     */
    public MonitoringFacade getMonitoringFacade() {
        // May be null if initialize did not run or failed.
        return pmiAdapter;
    }

    /**
     * Fills the result from the getters above, so cached values are reused, and logs the elapsed
     * milliseconds. The transport array may be null.
     */
    public synchronized AppServerInfo getAppServerInfo() {

        long stime = System.currentTimeMillis();

        AppServerInfoImpl result = new AppServerInfoImpl();
        result.setProductName(getProductName());
        result.setProductEdition(getProductEdition());
        result.setProductVersion(getProductVersion());
        result.setStartupDirectory(getStartupDirectory());
        result.setNumberOfEARs(getNumberOfEARs());
        result.setNumberOfServlets(getNumberOfServlets());
        result.setNumberOfEJBs(getNumberOfEJBs());
        result.setNumberOfConnectionPools(getNumberOfConnectionPools());
        result.setTransports(getTrasportArray());

        ProbeLogger.getInstance().writeLog(
                "Total time taken in getAppServerInfo: "
                        + (System.currentTimeMillis() - stime));
        return result;
    }

    /**
     * Maps each named thread pool MBean to its Integer maximumSize; pools without a name key or
     * size are skipped, and a repeated name overwrites the earlier one. The first map, even an
     * empty one, is cached and returned as is.
     */
    public HashMap getThreadPoolSizes() {
        if (threadPoolSizes_ != null) {
            return threadPoolSizes_;
        }

        HashMap result = new HashMap();

        ObjectName mbeanObjs[] = jmx.getMBeanObjects(JMXDelegate.THREAD_POOL);

        for (int i = 0; i < mbeanObjs.length; i++) {
            String prop = mbeanObjs[i].getKeyProperty("name");
            if (prop != null) {
                AttributeList attList = jmx.getAttributes(
                        mbeanObjs[i],
                        new String[] { "maximumSize" }, true);
                if (attList.size() > 0) {
                    Integer size = (Integer) ((Attribute) attList.get(0)).getValue();
                    if (size != null) {
                        result.put(prop, size);
                        logMessage("WAS ThreadPool Name: " + prop
                                + " Size: " + size);
                    }
                }
            }
        }

        threadPoolSizes_ = result;
        return threadPoolSizes_;
    }

    public void setProbeEnabled(boolean flag) {
        try {
            // Each optional hook has its own try, so a missing class or method for one hook does
            // not stop the next from being set.
            try {
                Class oraStmtCl = Class
                        .forName("oracle.jdbc.driver.OracleStatement");
                Method probeEnableMeth = oraStmtCl.getMethod(
                        "setProbeEnabled",
                        new Class[] { boolean.class });
                // setProbeEnabled is static, so Method.invoke ignores the receiver; passing the
                // Class object is harmless.
                probeEnableMeth.invoke(oraStmtCl, new Object[] { new Boolean(
                        flag) });
                ProbeLogger.getInstance().writeLog(
                        "### enabled Oracle SQL Driver Monitoring");
            } catch (Throwable exc) { // catch any throwable
                // ignore
            }

            // javamail monitoring support for WAS
            try {
                Class cls = Class.forName("javax.mail.Transport");
                Method probeEnableMeth = cls.getMethod(
                        "setProbeEnabled",
                        new Class[] { boolean.class });
                probeEnableMeth.invoke(cls, new Object[] { new Boolean(flag) });

                // The listener is registered only when enabling and only once; disabling does not
                // unregister it.
                if (flag && !mailListenerRegistered_) {
                    Class intCls = Class
                            .forName("javax.mail.InternalMailListener");
                    // The registration method is looked up on javax.mail.Transport with the
                    // listener interface as its parameter type.
                    Method regMeth = cls.getMethod(
                            "registerInternalMailListener",
                            new Class[] { intCls });
                    regMeth.invoke(cls, new Object[] { new CynMailListener() });
                    mailListenerRegistered_ = true;
                    ProbeLogger.getInstance().writeLog(
                            "### enabled JavaMail Monitoring");
                }
            } catch (Throwable exc) { // catch any throwable
                // ignore
            }

            //set portal pmi
            PortalPmi.getInstance().setEnabled(flag);

        } catch (Throwable ignore) {
            ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { ignore });
        }
    }

    public String getAppInstallRoot() {
        // Comes straight from the JMX delegate.
        return jmx.getAppInstallRoot();
    }

    /**
     * Writes msg with a fixed prefix when debug is set, then flushes System.out.
     */
    private void logMessage(String msg) {
        if (debug) {
            ProbeLogger.getInstance().writeLog(
                    "### welnomex.websphere.WASServer: " + msg);
            System.out.flush();
        }
    }

    /**
     * Calls most getters in turn so their values are logged, which also fills their caches.
     * stopServer(false) returns at once, so the server keeps running.
     */
    private void testMethod() {
        logMessage("Admin Server Name: " + getAdminServerName());
        logMessage("AppSever Name: " + getAppServerName());

        if (adminService == null) {
            logMessage("Admin Service null");
        }

        if (webContainer == null) {
            logMessage("webContainer Service null");
        }

        if (webContainer.getConfiguration() == null) {
            logMessage("webContainer.getConfiguration() Service null");
        } else {
            if (webContainer.getConfiguration().getServer() == null) {
                logMessage("Server is null");
            }
        }

        getStartupDirectory();
        getWebContainerPoolSize();

        getAdminServerName();
        getAppServerName();
        getNumberOfEARs();
        getNumberOfEJBs();
        getNumberOfServlets();
        getProductEdition();
        getProductName();
        getProductVersion();
        getDataSources();
        getNumberOfConnectionPools();
        getOrbPoolSize();
        stopServer(false);
        getAdminServerPort();
        getTransports();
        getRootBinaries(15);

    }

    /**
     * No user lookup is done; it always returns null for any request.
     */
    public String getUserId(HttpServletRequest req) {
        return null;
    }
}
