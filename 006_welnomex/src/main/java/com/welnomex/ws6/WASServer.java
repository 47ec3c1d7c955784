/*
 * Gives the probe its view of a running WebSphere application server, reading configuration and
 * runtime MBeans through JMXDelegate, the AdminService and the web container. Most getters query
 * once and keep the answer in an instance field, so later calls return the first result even if
 * the server configuration changes. The cached values are product name, edition and version,
 * startup directory, data source sizes, pool count, transport array and thread pool sizes.
 * initialize must run before the monitoring calls, because only it sets pmiAdapter.
 * getAppServerInfo gathers product facts, module counts, pool count and web container transports
 * into one AppServerInfoImpl, and most failures are logged through ProbeLogger and become empty or
 * default results.
 */
package com.welnomex.ws6;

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
import com.welnomex.ws6.monitoring.MonitoringAdapter;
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
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

public class WASServer implements AppServer {
	public static final String COPYRIGHT
	= "Licensed Materials - Property of Acme\n\n"
	+ "\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\n"
	+ "US Government Users Restricted Rights - Use, duplication or\n"
	+ "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"
	+ "@(#)46   1.4   ppe.probe/src/java/com/welnomex/ws6/WASServer.java, am_ppe.probe, claret 12/14/04 16:01:09\n";

	private Hashtable dataSources;
	private AdminService adminService;
	private WebContainer webContainer;
	private String workSpaceID = "welnomex";
	private Hashtable prefTbl = new Hashtable();
	/**
	 * Gates logMessage; it starts true and nothing here changes it, so every logMessage call is
	 * written at level 0.
	 */
	private static boolean debug = true;
	/**
	 * Shared delegate for all MBean and configuration lookups; set in the constructor and set
	 * again by initialize.
	 */
	private JMXDelegate jmx;
	/**
	 * Set only by initialize; while it is null the perf getters return null.
	 */
	private MonitoringAdapter pmiAdapter;
	private ArrayList transports_ = null;
	/**
	 * The next four fields cache getters' answers; null means not yet computed, so a getter that
	 * caches null will query again on its next call.
	 */
	private String prodName_ = null;
	private String prodEdition_ = null;
	private String prodVersion_ = null;
	private String startupDir_ = null;
	/**
	 * -1 means not yet counted; any other value, including 0, is returned as it stands by
	 * getNumberOfConnectionPools.
	 */
	private int connPoolSize_ = -1;
    /**
     * Stays null while getTransports finds nothing, so getTrasportArray tries again on each call
     * until a non-empty list has been found once.
     */
    private Transport[] transportsArr_ = null;
    /**
     * Flat name and size pairs built by getDataSources; even an empty array is kept, so the lookup
     * then runs only once.
     */
    private String[] dataSourceSizes_ = null;
    /**
     * Pool name to Integer maximum size, built once by getThreadPoolSizes.
     */
    private HashMap threadPoolSizes_ = null;
    /**
     * Keeps the fallback message in getNumberOfEARs from being logged more than once.
     */
    private boolean numOfEARSExcLogged_ = false;
    /**
     * Keeps setProbeEnabled(true) from registering a second CynMailListener when it is called
     * again.
     */
    private boolean mailListenerRegistered_ = false;
    /**
     * Filled on first use in getAppServerName for version 6 servers; it becomes default if the
     * reflective lookup fails.
     */
    private String profileName = null; 
    /**
     * Fetched lazily from jmx in getTransports and compared against configuration ids and
     * serverName values there.
     */
    private String processName = null;

	/**
	 * Gets the admin service, web container and JMX delegate at construction, so the simple
	 * getters work before initialize; pmiAdapter is not set here.
	 */
	public WASServer() {
		adminService = AdminServiceFactory.getAdminService();
		webContainer = WebContainer.getWebContainer();
		jmx = JMXDelegate.getInstance();
	}

	/**
	 * Refreshes jmx, creates the monitoring adapter, asks it for the JDBC connection pools and
	 * fills the data source cache. The first exception is logged at level -2 and skips the
	 * remaining steps. For example, a failing getJDBCConnectionPools leaves pmiAdapter set but
	 * dataSourceSizes_ still null.
	 */
	public void initialize() {
		try {
			jmx = JMXDelegate.getInstance();
			pmiAdapter = MonitoringAdapter.getInstance();
			pmiAdapter.getJDBCConnectionPools();
			getDataSources(); // intializing the Data sources.
		} catch (Exception e) {
             String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
             ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { e });
		}
	}

	public String getAdminServerName() {
		return adminService.getNodeName();
	}

	public int getAdminServerPort() {
		return jmx.getAdminServerPort();
	}

	/**
	 * An isPortal probe property decides the answer whenever it is present; any value other than a
	 * case-insensitive true counts as false. Without that property, the server is a portal only
	 * when both system properties are set. For example, isPortal=false returns false even if both
	 * properties exist.
	 */
	private boolean isPortal() {
		String pzn_root = System.getProperty("pzn.root.dir");
		String transform_path = System.getProperty("com.ibm.transform.installpath");
		String isPortalStr = ProbeSystem.getProperties().getProperty("isPortal");
		boolean isPortal = false;
		
		if (isPortalStr != null) {
			isPortal = Boolean.valueOf(isPortalStr).booleanValue();
			return isPortal;
		}
		if (pzn_root != null && transform_path != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns WS,P for a portal and WS otherwise, and logs which one was chosen at level 0.
	 */
	public String getAppServerPlatform() {
		if (isPortal()) {
            String logKey = "PROBE_WS_WASSERVER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { "This is a WebSphere Portal Server" });
			return "WS,P";
		} else {
            String logKey = "PROBE_WS_WASSERVER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { "This is a WebSphere Server" });
			return "WS";
		}
	}

	/**
	 * Cluster membership is not looked up, so callers always get null.
	 */
	public String getClusterName() {
		return null;
	}
    /**
     * Holds the Class for java.io.File; classForName fills it the first time getAppServerName
     * needs it.
     */
    static Class fileClass;

	/**
	 * Loads prodVersion_ first, because getProductVersion stores its answer there and the prefix
	 * test needs it.
	 */
	public String getAppServerName() {
	    if(prodVersion_ == null)
		{
			getProductVersion();
		}
	
	
		// For a version starting with 6, WSProfile.getProfileName(File) is called by reflection on
		// the user.install.root directory. A missing class or any other Throwable gives default.
		// Example: process server1 with profile AppSrv01 gives server1(AppSrv01), while a version
		// starting with 5 gives just server1.
		if (prodVersion_.startsWith("6")) {
			if (profileName == null) {
				try {
					Class profCl = Class.forName("com.ibm.ws.profile.WSProfile");
					Method getProfileNameMeth = profCl.getMethod("getProfileName", (fileClass==null?(fileClass=classForName("java.io.File")):fileClass));
					// The method is static, so Method.invoke ignores the Class passed here as the
					// target.
					profileName = (String) getProfileNameMeth.invoke(profCl, new File(System.getProperty("user.install.root") ) );
					
				}catch(Throwable t) {
					profileName = "default";
				}
			}
			return adminService.getProcessName()+"("+profileName+")";
			
		} else
			return adminService.getProcessName();
	}

	/**
	 * Lists RemoteFile entries for the server's root binaries from jmx. Unless depth is 1, it also
	 * lists each java.class.path entry, and depth is passed through to RemoteFileSystem each time.
	 * Any exception, such as a failing getCanonicalPath, is logged and the entries gathered so far
	 * are returned.
	 */
	public ArrayList getRootBinaries( int depth) {
		ArrayList result = new ArrayList();
        String name = "name";
        // depth = 1 get root binaries only
        //       = other, full class path
        try {
      
            Set libSet = jmx.getRootBinaries();
            
            // Keyed by canonical path and shared by both passes. Two spellings of one jar, or a
            // class path entry that is already a root binary, yield a single entry, the one that
            // uses the first spelling seen.
            HashMap FilesProcessed = new HashMap();
            if(libSet.size() >0 ) {
                 Iterator libIter = libSet.iterator();
                 while(libIter.hasNext()) {
                     String libPath = (String) libIter.next();
                     String FullFileName = new File(libPath).getCanonicalPath();
                     if (!FilesProcessed.containsKey(FullFileName)) {
                         result.add(RemoteFileSystem.getRemoteFile(libPath, depth));
                         FilesProcessed.put(FullFileName, FullFileName);
                     }
                 }
            }
            
            // Every depth other than 1 also walks the JVM class path, split by the platform path
            // separator.
            if(depth != 1) {               
                String classPath = System.getProperty("java.class.path");
                StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
                
                while(tok.hasMoreTokens()) {
                    String pathEntry = tok.nextToken();
                    pathEntry.toLowerCase();
                    String FullFileName = new File(pathEntry).getCanonicalPath();
                    if(!FilesProcessed.containsKey(FullFileName)) {
                        result.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
                        FilesProcessed.put(FullFileName, FullFileName);
                    }
                }
                
                
                return result;
            }
            
            return result;
                   
        } catch( Exception exc) {
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { exc });
            return result;
        }
	}

	/**
	 * Looks for the first comma-separated token that contains key= followed by at least one
	 * character, and returns the rest of that token trimmed. Example: key port in host=a, port=
	 * 9080 gives 9080. Matching is by substring, so for key port the token export=1 also yields 1.
	 * A null or empty desc returns null.
	 */
	private String getValue(String key, String desc) {
		String result = null;
		if (desc != null && desc.length() > 0) {
			StringTokenizer tok = new StringTokenizer(desc, ",");
			String actKey = key + "=";
			while (tok.hasMoreTokens()) {
				String nameVal = tok.nextToken();
				if (nameVal != null) {
					int ind = nameVal.indexOf(actKey);
					if (ind != -1) {
						int valInd = ind + actKey.length();
						if (nameVal.length() > valInd) {
							result = nameVal.substring(valInd).trim();
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Looks for a file whose name ends with libName and returns the first absolute path found, or
	 * null. It searches user.install.root/installedApps/<node name> first, then the whole
	 * user.install.root tree, then was.install.root. A null or empty libName returns null before
	 * any search.
	 */
	private String getLibPath(String libName) {
		String nodeName = adminService.getNodeName();
		String result = null;
		if (libName == null || libName.equals(""))
			return null;

		String dir1 = System.getProperty("user.install.root");
		String dir2 = System.getProperty("was.install.root");

		if (dir1 != null && !dir1.equals("") && dir1.length() > 0) {
			// Adds a separator only when user.install.root does not already end in one, so the
			// path is never doubled.
			String appDir = ((dir1.charAt(dir1.length() - 1) == File.separatorChar) ? dir1
					: dir1 + File.separatorChar);
			appDir = appDir + "installedApps" + File.separatorChar + nodeName;
			File actDir = new File(appDir);
			if (actDir.exists() && actDir.isDirectory()) {
				result = searchFile(actDir, libName);
				if (result != null)
					return result;
			}

			File userInstDir = new File(dir1);
			if (userInstDir.exists()) {
				result = searchFile(userInstDir, libName);
				if (result != null)
					return result;
			}
		}

		if (dir2 != null && !dir2.equals("")) {
			File wasInstDir = new File(dir2);
			if (wasInstDir.exists()) {
				result = searchFile(wasInstDir, libName);
				if (result != null)
					return result;
			}
		}

		return result;
	}

	/**
	 * Checks every entry of dir by name before recursing into its subdirectories in listFiles
	 * order, so a match directly in dir beats a deeper one. Matching uses endsWith, so x.jar also
	 * matches foo-x.jar, and a directory with a matching name is returned too. A null dir, a
	 * non-directory or an unreadable directory (listFiles returns null) gives null.
	 */
	private String searchFile(File dir, String libName) {
		String result = null;
		if (dir == null || !dir.isDirectory()) {
			return null;
		}

		File[] childFiles = dir.listFiles();
		if (childFiles == null)
			return null;

		ArrayList childDir = new ArrayList(30);
		String tempName = null;

		for (int i = 0; i < childFiles.length; i++) {
			tempName = childFiles[i].getName();
			if (tempName.endsWith(libName)) {
				String fullName;
				try {
					fullName = childFiles[i].getAbsolutePath();
					return fullName;
				} catch (Exception ignore) {
                    String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
                    ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { ignore });
				}

			}
			if (childFiles[i].isDirectory())
				childDir.add(childFiles[i]);
		}

		if (childDir.size() > 0) {
			Iterator iter = childDir.iterator();
			while (iter.hasNext()) {
				File locDir = (File) iter.next();
				String temp = searchFile(locDir, libName);
				if (temp != null)
					return temp;
			}
		}

		return result;
	}

	/**
	 * filename may hold several paths joined by |. The first path becomes the returned RemoteFile,
	 * and an array of all of them, the first included, is attached to it with setFiles. Example:
	 * a.jar|b.jar returns the entry for a.jar with files [a.jar, b.jar], and a single path gets a
	 * one-element array. If result is still null afterwards, because of an early exception or
	 * because there were no tokens, the whole string is passed to RemoteFileSystem unchanged.
	 */
	public RemoteFile getRemoteFile(String filename, int depth) {
	    RemoteFile result = null;
		try{
		StringTokenizer st=new StringTokenizer(filename,"|");   
		while(st.hasMoreTokens()) {  //more than one library.
			String fn = st.nextToken();
			result = RemoteFileSystem.getRemoteFile(fn, depth);
			// countTokens counts only the tokens still left after fn, so one is added for fn
			// itself.
			RemoteFileImpl[] rf=new RemoteFileImpl[st.countTokens()+1];
			int i=1;
			rf[0]=(RemoteFileImpl)result;
			// This inner loop uses up the remaining tokens, so the outer loop runs only once.
			while(st.hasMoreTokens()) {
				String fn1=st.nextToken();
				rf[i]=(RemoteFileImpl) RemoteFileSystem.getRemoteFile(fn1, depth);
				i++;
			}
			((RemoteFileImpl) result).setFiles(rf);
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
		if (result==null) {
		return RemoteFileSystem.getRemoteFile(filename, depth);
		} else {
			return result;
		}
	}

    public RemoteFile getRemoteFile(RemoteFile file, int depth,boolean performMD5) {
		return RemoteFileSystem.getRemoteFile(file, depth, performMD5 );
	}

	public void dumpInfo() {
	}

	public void dumpServerInfo() {
	}

	/**
	 * Returns a flat array that alternates name and maximum pool size, such as [jdbc/A, 10,
	 * jdbc/B, 0]. It is built once from the DataSource and WAS40DataSource configuration objects
	 * and cached. Entries with no name are left out. A size can be null when no pool maximum
	 * attribute was found.
	 */
	public Object[] getDataSources() {
		if(dataSourceSizes_ != null)
            return dataSourceSizes_;
        
        ObjectName[] dataSrcObjs = jmx.getMBeanServerConfigObjects("DataSource");
		ObjectName[] was40DataSrcObjs = jmx.getMBeanServerConfigObjects("WAS40DataSource");
        ArrayList resultList = new ArrayList();
        for(int i = 0; i < dataSrcObjs.length; i++) {
            if(dataSrcObjs[i] == null)
                continue;
                
            String[] size = getDBPoolSize(dataSrcObjs[i]);
    		// For DataSource entries the display-name key property is used only when the
    		// attributes gave no name.
    		if(size[0] == null) {
    	        size[0] = dataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
    		}
    		if(size[0] != null) {  
    		    resultList.add(size[0]);
    		    resultList.add(size[1]);
    		}
    		
        }
        for(int i = 0; i < was40DataSrcObjs.length; i++) {
            if(was40DataSrcObjs[i] == null)
                continue;
                
            String[] size = getDBPoolSize(was40DataSrcObjs[i]);
    		if(size[0] != null) {  
    		    // For WAS40 entries it is the other way round: the display name is preferred, and
    		    // the attribute name is used only when the display name is absent.
    		    String nm = was40DataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
    		    if(nm != null)
    		        resultList.add(nm);
    		    else
    		        resultList.add(size[0]);
    		    resultList.add(size[1]);
    		}
            
        }
        String[] result = new String[resultList.size()];
        resultList.toArray(result);
        dataSourceSizes_ = result;
        return result;
	}
    
    /**
     * Returns {name, maxSize}, where either value may be null. The size comes from the first
     * maxConnections or maximumPoolSize entry inside the nested connectionPool list, and a null
     * value there gives 0. name and jndiName both set the name, so whichever comes later in the
     * attribute list wins. Exceptions are logged and whatever was gathered is returned.
     */
    private String[] getDBPoolSize(ObjectName dataSrcObjs) {

        String[] size = new String[2];
        if (dataSrcObjs == null)
            return size;
        AttributeList attList = null;
        try {
            attList = jmx.getConfigObjAttributes(dataSrcObjs, null);
            if (attList != null) {
                Iterator iter = attList.iterator();

                while (iter.hasNext()) {
                    Attribute att = (Attribute) iter.next();
                    if (att == null)
                        continue;
                    String attName = att.getName();
                    if (attName == null)
                        continue;

                    if (attName.equalsIgnoreCase("connectionPool")) {
                        AttributeList connList = (AttributeList) att
                                .getValue();
                        Iterator connIter = connList.iterator();
                        while (connIter.hasNext()) {
                            Attribute connAtt = (Attribute) connIter.next();
                            String connAttName = connAtt.getName();
                            if (connAttName == null)
                                continue;
                            // connection pool size is on 2 fields.
                            if (connAttName.equalsIgnoreCase("maxConnections") || 
                               connAttName.equalsIgnoreCase("maximumPoolSize")) {
                               Integer maxConnVal = (Integer) connAtt.getValue();
                                if(maxConnVal != null)
                                    size[1] = maxConnVal.toString();
                                else
                                    size[1] = "0";    
                                break;
                            }
                            
                        }
                    } else if (attName.equalsIgnoreCase("name")) {
                        size[0] = (String) att.getValue();
                    } else if (attName.equalsIgnoreCase("jndiName")) {
                        size[0] = (String) att.getValue();
                    }

                }
            }
        } catch (Exception exc) {
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { "Exception in getDataSource size "+ exc.getMessage()});                   
        }
        
        return size;
    }
    
    /**
     * Counts the two kinds of data source MBean once through jmx and caches the total. For
     * example, 3 and 1 give 4, and later calls keep returning 4.
     */
    public int getNumberOfConnectionPools() {
        if(connPoolSize_ != -1)
            return connPoolSize_;
        ObjectName[] dataSrcObjs = jmx.getMBeanObjects(JMXDelegate.DATASOURCE);
        ObjectName[] was40DataSrcObjs = jmx.getMBeanObjects(JMXDelegate.DATASOURCE_WAS40);
        int result = dataSrcObjs.length + was40DataSrcObjs.length;
        connPoolSize_ = result;
        return result;    
    }

	/**
	 * Counts ApplicationDeployment configuration objects whose binariesURL ends in ear, skipping
	 * objects that have no data type key. The count is recomputed on every call. If anything
	 * throws, the number of root binaries from jmx is returned instead, and the exception message
	 * is logged only the first time that fallback count is zero.
	 */
	public int getNumberOfEARs() {
		try {
			
			String	transType;
			ObjectName[] tranConfObjs = jmx.getMBeanServerConfigObjects("ApplicationDeployment");
			if (tranConfObjs == null || tranConfObjs.length <= 0) {
		        logMessage("No Application Deployment Object returned");
			    return 0;
		    }
		    int size=0;
		    for ( int i = 0; i < tranConfObjs.length; i++)
		    {
		        
		        if(tranConfObjs[i]!=null) {
		           transType = tranConfObjs[i].
							getKeyProperty("_Websphere_Config_Data_Type");
		        if (transType != null) {
		            AttributeList attList = jmx.getConfigObjAttributes(
		                    tranConfObjs[i], null);
		            if (attList != null) {
		                Iterator iter = attList.iterator();
		                while (iter.hasNext()) {
		                    Attribute attr = (Attribute) iter.next();
		                    String attName = attr.getName();
		                    Object attVal = attr.getValue();
		                    if (attVal == null || attName == null)
		                        continue;
		                    if (attName.equals("binariesURL")) {
		                        if (((String)attVal).endsWith("ear")){
		                            size++;
		                        }
		                    }
                    }
                } else {
                    logMessage("No attributes returned for obj: "+ tranConfObjs[i]);
                }
            }
		        }
		     }
           return size;
			
		} catch (Exception e) {
             
			Set libSet = jmx.getRootBinaries();
			int size = libSet.size();
            if (size == 0 && !numOfEARSExcLogged_) {
                logMessage(e.getMessage());
                numOfEARSExcLogged_ = true;
            }
			return size;
		}
	}

	/**
	 * Counts deployedObjects entries of the server MBean whose name contains type=EJBModule in any
	 * case; for example, two EJB modules and one web module give 2. Exceptions from jmx or from
	 * the casts reach the caller, including getAppServerInfo.
	 */
	public int getNumberOfEJBs() {
		AttributeList attList = jmx.getAttributes( JMXDelegate.SERVER,
				new String[] { "deployedObjects" }, true);
		Iterator iter = attList.iterator();
		int size = 0;
		Attribute att = null;
		String[] attVals = null;
		while (iter.hasNext()) {
			att = (Attribute) iter.next();
			attVals = (String[]) att.getValue();
			if (attVals == null)
				continue;
			for (int k = 0; k < attVals.length; k++) {
				if (attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE") != -1)
					size++;
				
			}
		}
		logMessage("s# of EJBs: " + size);
		
		return size;

	}
	
	/**
	 * Reads the maximum thread pool size from the web container configuration; any failure is
	 * logged and reported as 0.
	 */
	public int getWebContainerPoolSize() {
		int size=0;
		try {
		  size=webContainer.getConfiguration().getThreadPool().getValueMaximumSize();
		} catch (Exception ignore) {
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { "getWebContainerPoolSize did not succeed, exception: "+ignore.getMessage()+ ignore });
	      
		}
		return size;
	}


    /**
     * Returns the maximumSize of the thread pool MBean named ORB.thread.pool in any case, or 0 if
     * there is none or its value is null; if several match, the last one wins.
     */
    public int getOrbPoolSize() {           
        int result=0;
        ObjectName[] mbeanObjs = jmx.getMBeanObjects(JMXDelegate.THREAD_POOL);
        String prop;
        for(int i=0; i<mbeanObjs.length; i++) {
            prop=mbeanObjs[i].getKeyProperty("name");
            if(prop != null && prop.equalsIgnoreCase("ORB.thread.pool") ) {
      
                AttributeList attList = jmx.getAttributes(mbeanObjs[i],
                        new String[] { "maximumSize" }, true);
                if (attList.size() > 0) {
                    Integer temp = (Integer) ((Attribute) attList.get(0))
                            .getValue();
                    if (temp != null) {
                        result=temp.intValue();
                    }
                }
                
            } 
     
        }
        logMessage("OrbPoolSize: "+result);
        return result;
    }

	
	/**
	 * Counts the deployedObjects entries whose name contains TYPE=WEBMODULE, so the result is a
	 * number of web modules rather than of individual servlets. It is not cached.
	 */
	public int getNumberOfServlets() {
		AttributeList attList = jmx.getAttributes( JMXDelegate.SERVER,
				new String[] { "deployedObjects" }, true);
		Iterator iter = attList.iterator();
		int size = 0;
		Attribute att = null;
		String[] attVals = null;
		int i = 0;
		while (iter.hasNext()) {
			att = (Attribute) iter.next();
			attVals = (String[]) att.getValue();
			if (attVals == null)
				continue;
			for (int k = 0; k < attVals.length; k++) {
				if (attVals[k].toUpperCase().indexOf("TYPE=WEBMODULE") != -1) {
					size++;
				}
			}
			i++;
		}
		logMessage("s# of Servlets: " + size);
		return size;
	}

	/**
	 * Maps the serverVersion text to AE when it contains Enterprise, and to an empty string
	 * otherwise. A missing attribute leaves the empty string, which is cached. A null value stays
	 * null, so the lookup runs again on the next call.
	 */
	public String getProductEdition() {
		if(prodEdition_ != null)
            return prodEdition_;
        
        String result = "";
		AttributeList attList = jmx.getAttributes( JMXDelegate.SERVER,
				new String[] { "serverVersion" }, false);
		Iterator iter = attList.iterator();
		if (iter.hasNext()) {
			Attribute att = (Attribute) iter.next();
			result = (String) att.getValue();
		}

		if (result != null) {
			if (result.indexOf("Enterprise") != -1)
				result = "AE";
			else
				result = "";
		}
            prodEdition_ = result;
		logMessage("Product Edition : " + prodEdition_);
		return result;
	}

	/**
	 * Fixed text, cached on the first call and logged once.
	 */
	public String getProductName() {
        if(prodName_ != null)
            return prodName_;
            
        // hardcoded for WAS
		prodName_ = "IBM WebSphere Application Server";
        logMessage("Product Name: " + prodName_);
		return prodName_;
	}

	/**
	 * First parses the serverVersion text line by line. After a line starting with Installed
	 * Product, one line is skipped and the next is read as the product name. If that name names
	 * the application server, the second word of the next line containing VERSION is taken.
	 * Example: Installed Product, a separator line, a name line, then Version 6.0 gives 6.0. Any
	 * parse exception is swallowed.
	 */
	public String getProductVersion() {
		
	    if(prodVersion_ != null)
            return prodVersion_;
        String tresult=null;
        try {
	    	String result = null;
		AttributeList attList = jmx.getAttributes( JMXDelegate.SERVER,
				new String[] { "serverVersion" }, false);
		Iterator iter = attList.iterator();
		if (iter.hasNext()) {
			Attribute att = (Attribute) iter.next();
			result = (String) att.getValue();
		}
		if (result != null) {
			
			StringTokenizer tokenizer = new StringTokenizer(result,
					"\n");
			while (tokenizer.hasMoreTokens()
					&& tresult == null) {
				String str = tokenizer.nextToken().toString();
				if (str.startsWith("Installed Product"))
				{
					// None of these nextToken calls checks hasMoreTokens first; running out of
					// lines throws, and the handler below leaves tresult null so the version file
					// is read instead.
					tokenizer.nextToken(); // skip the next line
					// product name
					String gotname = tokenizer.nextToken().toString();
										
					if (gotname.toUpperCase().indexOf(
							"IBM WEBSPHERE APPLICATION SERVER") > -1) {
						while (tokenizer.hasMoreTokens()
								&& tresult == null) {
							String ver = tokenizer.nextToken().toString();
							
							if (ver
									.toUpperCase().indexOf(
											"VERSION") > -1) {
								
								StringTokenizer st = new StringTokenizer(
										ver, " ");
								st.nextToken(); //skip the word 'Version'
								String ver_str = st.nextToken()
										.toString();
								tresult = ver_str;
								break;
							}
						}
					}
				}
			}
		}
            } catch( Exception e) {
            }
            // Falls back to the version directory, taken from was.version.dir or else
            // was.install.root/properties/version. BASE.product is read when it exists, and
            // ND.product otherwise.
            if (tresult == null || tresult.length()==0) {
				String file = null;
            	file = System.getProperty("was.version.dir");
            	if (file == null) file = (System.getProperty("was.install.root") + File.separator + "properties" + File.separator + "version");
                        // use ND.product when BASE.product is missing
                try {
                    File f = new File (file + File.separator + "BASE.product");
                    if(!f.exists()) {
                        file = file + File.separator + "ND.product";
                    } else {
                        file = f.getPath();
                    }
                } catch( Exception e) {
                    
                    // A failure while checking the file, such as a SecurityException from exists,
                    // returns 6.0 at once without reading anything.
                    prodVersion_ = "6.0";
                    return prodVersion_;
                    
                }
                
                XMLWasUtil xmlver = new XMLWasUtil(file,"version");
                tresult=xmlver.getVersion();
                // A file with no version gives 6.0, and a build is appended when one is present;
                // for example, version 6.0 with build b1 gives 6.0-build-b1.
                if (tresult==null) tresult="6.0";
                if (xmlver.getBuild()!=null) tresult+="-build-"+ xmlver.getBuild(); 
                
}

		prodVersion_ = tresult;
		logMessage("Product Version : " + prodVersion_);
		return prodVersion_;
		
	}

	/**
	 * Uses the JVM working directory from user.dir; if that property is unset, null is returned
	 * and the lookup runs again next time.
	 */
	public String getStartupDirectory() {
		if(startupDir_ != null)
            return startupDir_;
        
        startupDir_ = System.getProperty("user.dir");
		logMessage(" startup.dir prop: " + startupDir_);
		return startupDir_;
	}
    
    /**
     * Synchronized on this object, like getTransports and getAppServerInfo. It converts the
     * transport list into an array once and caches it; a null or empty list returns null without
     * caching.
     */
    public synchronized Transport[] getTrasportArray() {
        if(transportsArr_ != null)
            return transportsArr_;
            
        ArrayList transportList = getTransports();
        if(transportList == null || transportList.size() == 0)
            return transportsArr_;
            
        int size = transportList.size();
        Transport[] transports = new Transport[size];
        Iterator iter = transportList.iterator();
        int i = 0;
        while(iter.hasNext()) {
            transports[i] = (Transport)iter.next();
            i++;
        }
        
        transportsArr_ = transports;
        
        return transportsArr_;
    }

	/**
	 * Builds the HTTP and HTTPS endpoints of this process's web container in two passes and
	 * recomputes them on every call. Pass one reads TCPInboundChannel configuration objects and
	 * records the endPointName of each channel of this server whose thread pool is shown as
	 * WebContainer. Pass two reads ServerEntry objects and turns matching special endpoints of
	 * this server into TransportImpl values. Any exception is swallowed and the set built so far
	 * is returned.
	 */
	public synchronized ArrayList getTransports() {
		String	transType;
		if (processName == null) {
			processName = jmx.getProcessName();
		}
		// Names of the endpoints bound to the WebContainer thread pool; filled in pass one and
		// checked in pass two.
		Vector ename = new Vector();
		ArrayList transports_ = new ArrayList();
		// A HashSet, so transports that are equal by TransportImpl's equals are returned only
		// once.
		HashSet set = new HashSet();
		
		try {
			ObjectName[] tranConfObjs = jmx.getMBeanServerConfigObjects("TCPInboundChannel");	
			
			if (tranConfObjs == null || tranConfObjs.length <= 0) 
				return transports_;
			boolean serverfound=false;
			
			
			
			for ( int i = 0; i < tranConfObjs.length; i++) {
				if(tranConfObjs[i]!=null) {
					transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
					String transId = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Id");
					// The part of the configuration id before | identifies the server. An id
					// without | makes substring throw, and the handler then returns an empty list.
					int index = transId.indexOf("|");
					String sxml = transId.substring(0,index);
					// This server's channels are taken to be next to each other in the list.
					// Entries for other servers before them are skipped, and the first
					// non-matching entry after a match ends pass one.
					if (!sxml.endsWith(processName) && serverfound)// past this server's entries
						break;
					else if (sxml.endsWith(processName)){
						serverfound=true;
					if (transType != null) {
				        AttributeList attList=jmx.getConfigObjAttributes(tranConfObjs[i], null);
				        
				    	if (attList != null) {
				    		boolean webcontainer = false;
				    		String en = null;
				    		Iterator iter = attList.iterator();
				    		
				    		while (iter.hasNext()) {
				    			Attribute attr = (Attribute) iter.next();
				    			String attName = attr.getName();
				    			Object attVal = attr.getValue();
				    			if (attVal == null || attName == null)
				    				continue;
				    			if(attName.equalsIgnoreCase("endPointName")){
	    							en = (String) attVal;
	    						}
				    			else if(attName.equalsIgnoreCase("threadPool")) {
	    							ObjectName on = (ObjectName) attVal; //threadpool information
	    							if (on.getKeyProperty("_Websphere_Config_Data_Display_Name").equals("WebContainer"))
	    								webcontainer = true;
	    						}
				    						// Checked after every attribute, so the name is
				    						// recorded once both the endpoint name and a
				    						// WebContainer thread pool have been seen on this
				    						// channel, in either order.
				    						if (webcontainer && en != null) {
				    							ename.add(en);
				    							webcontainer = false;
				    						}
				    					}
				    				}
				    			}	
				    		}
				    	}
				    }
				
			// port and scheme of the web container endpoints come from the server entries
				tranConfObjs = jmx.getMBeanServerConfigObjects("ServerEntry");
				
				// Pass two gets port and scheme from the server entries; with no ServerEntry
				// objects, the result is an empty list.
				if (tranConfObjs == null || tranConfObjs.length <= 0) 
					return transports_;
				
				// Set once this process's entry has been read; at the top of the next iteration,
				// if any transport was found, the set is returned without reading further entries.
				boolean serverflag=false;
			
				for ( int i = 0; i < tranConfObjs.length; i++) {
					if(serverflag && set.size()>0) {
						transports_.clear();
						transports_.addAll(set);
						set = null;
						return transports_;
					}
					if(tranConfObjs[i]!=null) {
						transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
						if (transType != null) {
					        AttributeList attList=jmx.getConfigObjAttributes(tranConfObjs[i], null);        
					    	if (attList != null) {
					    		Iterator iter = attList.iterator();
					    		
					    		
					    		
					    		while (iter.hasNext()) {
					    			Attribute attr = (Attribute) iter.next();
					    			String attName = attr.getName();
					    			Object attVal = attr.getValue();
					    			boolean wcflag = false;
					    			if (attVal == null || attName == null)
					    				continue;
					    			// For an entry whose serverName differs, reading stops at
					    			// once, so its later attributes, including its endpoints, are
					    			// ignored.
					    			if(attName.equalsIgnoreCase("serverName")) {
					    				if(attVal!=null && ((String)attVal).equals(processName)){
	    								serverflag = true;
					    				}
					    				else {
					    					// not this server
					    					wcflag = false;
					    					break;
					    				}
					    			}
					    			else if(attName.equalsIgnoreCase("specialEndpoints")) {
					    				
					    			// specialEndpoints is a list of AttributeLists, one per
					    			// endpoint, each with an endPointName and a nested endPoint
					    			// list of host and port.
					    			ArrayList subList = (ArrayList) attVal;
					    			Iterator subiter = subList.iterator();
					    			
					    				while (subiter.hasNext()) {
					    					 AttributeList subattrl =  (AttributeList)subiter.next();
					    					
					    					String host = null;
					    					String scheme = null;
					    					int port = 0;
					    					 Iterator siter = subattrl.iterator();
					    					 	while (siter.hasNext()) {
					    					 		Attribute subattr = (Attribute) siter.next();
					    					 		String subattName = subattr.getName();
					    					 		Object subattVal = subattr.getValue();
					    					 			if (subattName.equalsIgnoreCase("endPointName")) {
					    					 				if (ename.contains((String)subattVal))
					    					 					wcflag = true;
					    					 				// The scheme comes from the endpoint name: a name
					    					 				// ending in secure gives https, and any other name
					    					 				// gives http.
					    					 				if (((String)subattVal).endsWith("secure")) scheme = "https";
					    					 				else scheme = "http";
					    					 			} else if (subattName.equalsIgnoreCase("endPoint")) {
					    					 				   AttributeList addList = (AttributeList) subattVal;
					    					 				   Iterator aiter = addList.iterator();
					    					 				   	while (aiter.hasNext()) {
					    					 				   		Attribute addAtt = (Attribute) aiter.next();
							                                    String addName = addAtt.getName();
					    					 				   		if (addName!=null) {
					    					 				   			if (addName.equalsIgnoreCase("host")) {
					    					 				   				  	// A host attribute with a null value becomes
					    					 				   				  	// localhost, while a missing host attribute leaves
					    					 				   				  	// host null and the endpoint is skipped.
					    					 				   				  	String hostVal = (String) addAtt.getValue();
									                               				   	if (hostVal!=null)
									                               				   		host = hostVal;
									                               				   	else host = "localhost";
					    					 				   			}
					    					 				   			else if (addName.equalsIgnoreCase("port")) {
					    					 				   					 Integer portStr = (Integer) addAtt.getValue();
					                         								if (portStr != null) 
					                         									port = portStr.intValue();	
					    					 				   					}
					    					 				   		}
					    					 				   	}
					    					 			}
					    					 	// An endpoint becomes a transport only when it has a
					    					 	// host and a name, and the name is one of the
					    					 	// WebContainer endpoint names; the port stays 0 if
					    					 	// absent. Example: a name ending in secure, host *
					    					 	// and port 9443 gives an https transport on * port
					    					 	// 9443.
					    					 	if ((host != null) && (scheme != null) && wcflag) {
					    					 		TransportImpl trs = new TransportImpl(host,port,scheme);
					    					 		
					    					 		if(!set.contains(trs))
					    					 		 set.add(trs);
					    					 		host = null;
					    					 		scheme = null;
					    					 		port = 0;
					    					 		wcflag = false;
					    					 	}
					    				}
				    					}
					    				
					    			}
					    		}
					      }
				    	else {
				    		// This case is written to standard output rather than through
				    		// ProbeLogger.
				    		System.out.println("No attributes returned for obj: "+tranConfObjs[i]);
				    	}
					}
				
				}

				
			}
		
			}
		catch(Exception exc) {
	        }
		
		// Reached when the ServerEntry loop ends without the early return, or after an exception;
		// the list is rebuilt from the set either way.
		transports_.clear();
		transports_.addAll(set);
		ename=null;
		set = null;
		return transports_;
	}

	/**
	 * Only a true levelChange stops the native probe; false does nothing.
	 */
	public void stopServer(boolean levelChange) {
		if (levelChange) {
			logMessage(" Stopping Server.. ");
			ProbeSystem.stopNative();
		}
	}

	/**
	 * The three monitoring accessors below depend on pmiAdapter, so they give null until
	 * initialize has run.
	 */
	public PerfSummary getPerfSummary(boolean populate) {
		if (pmiAdapter != null)
			return pmiAdapter.getPerfSummary(populate);
		else
			return null;
	}

	public PerfSnapshot getPerfSnapshot() {

		if (pmiAdapter != null)
			return pmiAdapter.getPerfSnapShot();
		else {
			return null;
		}

	}

	public MonitoringFacade getMonitoringFacade() {
		return pmiAdapter;
	}

	/**
	 * Turns optional monitoring hooks on or off. Each hook is found by reflection, so a missing
	 * class or method just skips that hook. The first two hooks swallow their failures silently,
	 * while a failure from PortalPmi is logged at level -2.
	 */
	public void setProbeEnabled(boolean flag)
	{
		   	
		try {	
			try {
				
				// Calls the static setProbeEnabled of the Oracle JDBC statement class. The enabled
				// message is logged whenever the call succeeds, even when flag is false.
				Class oraStmtCl = Class.forName("oracle.jdbc.driver.OracleStatement");
				Method probeEnableMeth = oraStmtCl.getMethod("setProbeEnabled", new Class[] {boolean.class});
    			probeEnableMeth.invoke(oraStmtCl, new Boolean(flag));
    			String logKey = "PROBE_WS_WASSERVER_MESSAGE";
    			ProbeLogger.getInstance().writeLog(
    								0, logKey, 
    								new Object[] {"### enabled Oracle SQL Driver Monitoring"});
    		} catch(Throwable exc) {};
    	
    		try {
    						
    			// Calls the static setProbeEnabled of javax.mail.Transport. On the first enable it
    			// also registers a CynMailListener through registerInternalMailListener. Disabling
    			// does not unregister it, so enabling again reuses the same listener.
    			Class cls = Class.forName("javax.mail.Transport");
    			Method probeEnableMeth = cls.getMethod("setProbeEnabled", new Class[] {boolean.class});
    			probeEnableMeth.invoke(cls, new Boolean(flag));
    			if (flag && !mailListenerRegistered_) {
    				Class intCls = Class.forName("javax.mail.InternalMailListener");
    				Method regMeth = cls.getMethod("registerInternalMailListener", new Class[] {intCls});
    				regMeth.invoke(cls, new Object[] {new CynMailListener()});
    				mailListenerRegistered_ = true;
    				String logKey = "PROBE_WS_WASSERVER_MESSAGE";
    				ProbeLogger.getInstance().writeLog(
                    		0, logKey, 
                    		new Object[] {"### enabled JavaMail Monitoring"});
    			}
	    	} catch(Throwable exc) {};

                PortalPmi.getInstance().setEnabled(flag);
                   		
            } catch(Throwable ignore) {
				String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
				ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { ignore });
			}
	}

	/**
	 * Calls each getter in turn. Cached values cost nothing after the first call, but the EAR,
	 * servlet and EJB counts are queried every time. An exception from the servlet or EJB count
	 * escapes before the elapsed milliseconds are logged.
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
		
		String logKey = "PROBE_WS_WASSERVER_MESSAGE";
		ProbeLogger.getInstance().writeLog(
				0,
				logKey,
				new Object[] { "Total time taken in getAppServerInfo: " + (System.currentTimeMillis()-stime)});

		return result;
	}
    
    /**
     * Maps each named thread pool MBean to its Integer maximumSize, keeping the first size when
     * two pools share a name. Pools without a name or a size are left out. The map is cached on
     * the first call, even when it is empty.
     */
    public HashMap getThreadPoolSizes() {
        if(threadPoolSizes_ != null)
            return threadPoolSizes_;
        
        HashMap result = new HashMap();
        ObjectName[] mbeanObjs = jmx.getMBeanObjects(JMXDelegate.THREAD_POOL);
        String prop = null;
    	//get names
    	for(int i=0; i<mbeanObjs.length; i++) {
    	       prop=mbeanObjs[i].getKeyProperty("name");
    		   if(prop != null) {
    	            AttributeList attList = jmx.getAttributes(mbeanObjs[i],
    	                    new String[] { "maximumSize" }, true);
    	            if (attList.size() > 0) {
    	                Integer size = (Integer) ((Attribute) attList.get(0)).getValue();
    	                if (size != null) {
    	                    if(!result.containsKey(prop))
    		                      result.put(prop, size);	                      
    		            	logMessage("WAS ThreadPool Name: "+prop+ " Size: "+ size );
    	                }
    	            }
    		   }
    	}
    	
        threadPoolSizes_ = result;	
    
    	return result;
    }

	/**
	 * No user is taken from the request; the result is always null.
	 */
	public String getUserId(HttpServletRequest req) {
		return null;

	}

	public String getAppInstallRoot() {
		return jmx.getAppInstallRoot();
	}

	/**
	 * Writes msg at level 0 under the message key only while debug is set.
	 */
	private void logMessage(String msg) {
		if (debug) {
            String logKey = "PROBE_WS_WASSERVER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { msg });
		}
	}

	/**
	 * Calls most getters in a row and logs a few of them; as a side effect it fills their caches,
	 * and stopServer(false) does nothing.
	 */
	private void testMethod() {
		logMessage("Admin Server Name: " + getAdminServerName());
		logMessage("AppSever Name: " + getAppServerName());

		if (adminService == null)
			logMessage("Admin Service null");

		if (webContainer == null)
			logMessage("webContainer Service null");

		if (webContainer.getConfiguration() == null)
			logMessage("webContainer.getConfiguration() Service null");
		else if (webContainer.getConfiguration().getServer() == null)
			logMessage("Server is null");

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
		getRootBinaries( 15);
	}
    
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the lookup can sit
     * inside an expression; in getAppServerName the Throwable handler catches it.
     */
    static Class classForName(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
