/*
 * Collects facts about the WebSphere application server it runs in and hands them to the data
 * collector. These facts include names, platform, product version and edition, deployment counts,
 * transports, data source and thread pool sizes, and file listings. Most values come from JMX
 * config objects and MBean attributes through JMXDelegate, from the AdminService, or from system
 * properties. Performance data is delegated to MonitoringAdapter. Many getters store their first
 * result in an instance field and return it on later calls, so later configuration changes are not
 * seen. initialize registers the optional WMQ runtime and does the portal setup, and
 * getAppServerInfo gathers the getters into one result.
 */
package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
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
import com.welnomex.kernel.common.KernelConfigUtil;
import com.welnomex.bcm.bootstrap.WMQRuntimeBootstrap;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws5.monitoring.MonitoringAdapter;
import com.welnomex.wsportal.MonitoredMethods;
import com.welnomex.wsportal.PortalPmi;
import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.itcam.dc.serviceprovider.IPortalEventAgentServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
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
 *  Implementation of the AppServer interface for WebSphere
 */
public class WASServer extends AppServerBaseImpl implements AppServer
{

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
			+ "\n@(#)73   1.18.2.4   itcam.dc/ppe.probe_ws/java/com/welnomex/ws5/WASServer.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 9/24/09 11:10:12\n";

	public static final String MAINT = "@(#) 201799";

	private Hashtable dataSources;
	private AdminService adminService;
	private WebContainer webContainer;
	private String workSpaceID = "welnomex";
	private Hashtable prefTbl = new Hashtable();
	private static boolean debug = true;
	/**
	 * Supplies JMX config objects, MBean attributes and install paths. It is set in the
	 * constructor and fetched again in initialize.
	 */
	private JMXDelegate jmx;
	/**
	 * When this is non-null, the EJB and servlet counts, the perf summary and the snapshot come
	 * from it. Otherwise the counting methods fall back to the deployedObjects JMX attribute and
	 * the perf getters return null.
	 */
	private MonitoringAdapter pmiAdapter;
	/**
	 * Cached list built by getTransports. Unlike the other caches, an empty list counts as not yet
	 * built, so it is rebuilt on the next call.
	 */
	private ArrayList transports_ = null;
	public static final String MSGS_COMPONENT = "CYN.msg.datacollector.WASServer";

	public static final String TRACE_COMPONENT = "CYN.trc.datacollector.WASServer";

	public static final String DATACOLLECTOR_MSGS =
		"com.ibm.tivoli.probe.resource.LogMessages";

	/**
	 * MSG_LOGGER carries message ids such as CYND4078E, while TRC_LOGGER below carries entry, exit
	 * and exception tracing.
	 */
	public static final IExtendedLogger MSG_LOGGER =
		LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);

	public static final IExtendedLogger TRC_LOGGER =
		LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * These fields are filled on first use by their matching getters. null, or -1 for
	 * connPoolSize_, means not yet computed.
	 */
	private String prodName_ = null;
	private String prodEdition_ = null;
	private String prodVersion_ = null;
	private String startupDir_ = null;
	private int connPoolSize_ = -1;
	private Transport[] transportsArr_ = null;
	private String[] dataSourceSizes_ = null;
	private HashMap threadPoolSizes_ = null;
	/**
	 * Ensures that getNumberOfEARs traces only its first failure for this instance.
	 */
	private boolean numOfEARSExcLogged_ = false;
	
	private boolean mailListenerRegistered_ = false;
    
    /**
     * Profile suffix that getAppServerName resolves once on version 6 servers. It becomes
     * "default" when the lookup fails.
     */
    private String profileName = null;
    /**
     * Holds the "cell.node" string cached by getAdminServerName.
     */
    private String _nodeName = null;
    private String _appServerName = null;
    
    /**
     * Looked up lazily by getEventAgent. failedGettingEventAgent stops further lookups after one
     * has thrown.
     */
    private IPortalEventAgentServiceProvider eventAgent;
    private boolean failedGettingEventAgent;

	/**
	 * Subdirectory name that getRootBinaries looks for under user.install.root or user.dir.
	 */
	private static final String INSTALLEDAPP_DIR = "installedApps";
	
	
	/**
	 * Pairs a data source pool size with the scope of the config entry it came from, so
	 * processDataSourceScope can keep the most specific one. A higher number is more specific:
	 * server 3 beats node 2, which beats cell 1.
	 */
	class DataSourceSize {
		public static final int SCOPE_SERVER = 3;
		public static final int SCOPE_NODE = 2;
		public static final int SCOPE_CELL = 1;
		public int _scope;
		public String _size;
	
		public DataSourceSize(int scope, String size) {
			_scope = scope;
			_size = size;
		}
		
		public int getScope() {
			return _scope;
		}
		
		public String getSize() {
			return _size;
		}
	
	}

	/**
	 * Binds the admin service, web container, JMX delegate and monitoring adapter singletons. The
	 * getters below use adminService and jmx without checking them for null.
	 */
	public WASServer()
	{
		super();
		adminService = AdminServiceFactory.getAdminService();
		webContainer = WebContainer.getWebContainer();
		jmx = JMXDelegate.getInstance();
		pmiAdapter = MonitoringAdapter.getInstance();
	}
	/**
	 * Turns on HTTP detail collection, registers the WMQ runtime processor when the bootstrap asks
	 * for it, fetches the JMX delegate again, fills pmiAdapter if it is still null, and then does
	 * the portal setup. Each of the first steps has its own catch, so a failure is traced and does
	 * not stop the later steps.
	 */
	public void initialize()	{
		super.initialize();
		final String METHOD = "initialize";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		CommandAgent.useHttpDetails(true);
		try {
	    	WMQRuntimeBootstrap wmqBootstrap = WMQRuntimeBootstrap.getWMQRuntimeBootstrap();
	        if ((wmqBootstrap != null) && wmqBootstrap.getShouldRegisterWMQProxy()) {
				// The returned runtime is not kept; the call is made for its effect, which the
				// following log line records.
				WAS5ProbeWMQRuntime.getProbeWMQRuntime();
				TRC_LOGGER.log(LogLevel.INFO,this,METHOD,"Registered WMQ runtime processor");
	        }
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,"initialize",e);
		}
		try {
            jmx = JMXDelegate.getInstance();
            // The adapter is fetched only when the constructor left it null, so an adapter that is
            // already set is kept.
            if(pmiAdapter == null) {
            	pmiAdapter = MonitoringAdapter.getInstance();
            }
		}
		catch(Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,"initialize",e);
		}
		
        initializeWPS();
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	 
	
	/**
	 * Portal setup runs only when the appserver.platform property contains "wps" in any letter
	 * case. For example, "WPS6" matches and "WAS" does not.
	 */
	private void initializeWPS() 
	{
        final String METHOD = "initializeWPS";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
        }
		
        String platform = System.getProperty("appserver.platform");
        boolean portalServer = false;
        if (platform != null && platform.toLowerCase().indexOf("wps") != -1) {
            portalServer = true;
            TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "Server type: " + platform);
        }

        if (portalServer) {
            // Each entry of MonitoredMethods.byteMap pairs a byte id with a method name, and each
            // pair is pushed to the native side through the event agent.
            Set keys = MonitoredMethods.byteMap.keySet();
            	
            for(Iterator it = keys.iterator(); it.hasNext(); ){
                Byte b = (Byte)it.next();
                String s = (String)MonitoredMethods.byteMap.get(b);        
                // getEventAgent is called for every entry but looks the provider up only until one
                // lookup throws. After that, eventAgent stays null and every push is skipped.
                getEventAgent();
                if (eventAgent != null)
                    eventAgent.pushMonitoredMethodToNative(b.byteValue(), s);
            }
              
                                    
            PortalPmi pmi = PortalPmi.getInstance();
            TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "PortalPmi BackGround Thread is being started.");
            // Starts the PortalPmi background thread once, after all the method pushes.
            pmi.start();                            
                
            // The class named by am.requestmapper needs a public no-argument constructor and must
            // implement RequestMapper. If loading, creating or casting it fails, the failure is
            // traced, message CYND4078E is logged, and no mapper is set.
            String mapperClassName = System.getProperty("am.requestmapper");
            if(mapperClassName != null){
            	try{
            	RequestMapper mapper = (RequestMapper)Class.forName(mapperClassName).newInstance();
            	PortalPmi.getInstance().setRequestMapper(mapper);
            	}catch(Exception e){
            		TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
            		MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4078E");
            		
            	}
            }
            
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD);
        }

	}
	

     /**
     * Gets the admin server name - admin server is hosting the specific server
     * @return  <admin server cell>.<admin server node>
     */
       public String getAdminServerName()
       {
           // Built once from the admin service and then cached. For example, cell "c1" and node
           // "n1" give "c1.n1".
           if (_nodeName == null)
               _nodeName = adminService.getCellName() + "." + adminService.getNodeName();
           return _nodeName;
       }

     /**
     * Gets the admin server port.
     *
     * @return The TCP/IP port for the administration server that
     *          is managing the application server
     */
       public int getAdminServerPort()
       {
    	   return jmx.getAdminServerPort();
       }

    /**
     * Is Portal Server or not
     */
    private boolean isPortal() {
		// Reads appserver.platform on every call and tests for "wps" ignoring case, the same test
		// initializeWPS uses. A missing property means the server is not a portal.
		final String METHOD = "isPortal";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		//if the server platform is wps, this is portal server
		boolean portal = false;
		String platform = System.getProperty("appserver.platform");
		if(platform != null){
			platform=platform.toLowerCase();
			
            if(platform.indexOf("wps")!=-1)
                portal = true;
		}  
        
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,portal);
		}
		return portal;
    }
    
    /**
     * Reads appserver.platform on every call and tests for "wcsmail" ignoring case. A missing
     * property gives false.
     */
    private boolean isWCSMailServer()
    {
		final String METHOD = "isWCSMailServer";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		//if the server platform is WCSMail, this is WCSMail server
		boolean isWCSMailServer = false;
		String platform = System.getProperty("appserver.platform");
		if(platform != null){
			platform=platform.toLowerCase();
			
            if(platform.indexOf("wcsmail")!=-1)
            	isWCSMailServer = true;
		}  
        
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,isWCSMailServer);
		}
		return isWCSMailServer;
    }

    /**
     * Gets the application server platform. This is a free format string
     * field the defines the platform on which the Application server is running
     * @return server platform
     */
       public String getAppServerPlatform()
       {
    	    // The portal test comes first, so a platform value containing both "wps" and "wcsmail"
    	    // yields "WS,P". Every server that is neither reports "WS".
    	    final String METHOD = "getAppServerPlatform()";
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD);
			}
			
    	    
			if(isPortal()){
				return "WS,P";
			}
			else if(isWCSMailServer()){
				// The WCSMail platform string is taken from the kernel constant SERVER_WS_WCSMAIL.
				// When that constant is missing or empty, the raw appserver.platform value is
				// returned instead.
				HashMap constants = KernelConfigUtil.getKernelConstants();
				String platform= null;
				if(constants!=null)
					platform = (String)constants.get("SERVER_WS_WCSMAIL");
				
				if (platform==null || platform.length()==0){
                    TRC_LOGGER.log(LogLevel.WARN, this, METHOD, 
                                    "Please check kernel.common.jar's msconstants.properties");
					platform = System.getProperty("appserver.platform");
				}
				TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "getAppServerPlatform returns: " + platform);
				if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD,platform);
				}
				return platform;
			}
			else
    	        return "WS";
       }


      /**
     * gets the cluster information for the server. This value should be null
     * if the server is not part of a cluster
     * @return cluster name specific to server
     */
       public String getClusterName()
       {
           // Always returns null here, whatever the server's cluster membership.
           return null;
       }

      /**
     * Gets the application server name.
     *
     * This functions should return the name of the specific application server.
     * In a Websphere cell this value should be unique.
     *
     * @return Application server name
     */

       
    public String getAppServerName() {
        // Loads the product version first, because the naming rule depends on it. For a version
        // starting with "6", process "server1" and profile "AppSrv01" give "server1(AppSrv01)".
        // Other versions cache and return the plain process name.
        if (prodVersion_ == null) {
            getProductVersion();
        }
        
        if (prodVersion_ != null && prodVersion_.startsWith("6")) {
            // version 6 appends the profile name: server(profile)
            if (profileName == null) {
                try {
                    // Loads the profile class by reflection and calls its static getProfileName
                    // with the user.install.root directory. Any Throwable leaves the value
                    // "default", including a missing class or a null property that makes the File
                    // constructor fail.
                    Class profCl = Class.forName("com.ibm.ws.profile.WSProfile");
                    Method getProfileNameMeth = profCl.getMethod("getProfileName",new Class[] {File.class});
                    profileName = (String)getProfileNameMeth.invoke(profCl,new Object[] {new File(System.getProperty("user.install.root"))});
                } catch (Throwable e) {
                    profileName = "default";
                }
            }
            // Only the profile part is cached on this path. The process name is read from the
            // admin service on each call.
            return adminService.getProcessName() +"(" + profileName + ")";
        }
        
        if (_appServerName == null)
            _appServerName = adminService.getProcessName();
        return _appServerName;	   
    }

     /**
     * The function should return the root binaries for the application server
     * @return  List of RemoteFile objects that have the application sever binaries
     */
       public ArrayList getRootBinaries(int depth)
       {
           // At depth 1, returns one archive-entry RemoteFileImpl per deployed application name
           // without touching the disk. At any other depth, it looks for each application's
           // directory under installedApps and then adds each distinct class path entry. Any
           // exception is traced, and the list gathered up to that point is returned.
           final String METHOD = "getRootBinaries(int depth)";
		   ArrayList result=new ArrayList();
		   String installedAppDir=null;
		   String name="name";
		   boolean dirExists=false;

		   String fullFileName=null;
           File instPath = null;
           // Keyed by canonical path, so each class path file is added only once.
           HashMap FilesProcessed = new HashMap();
           String FullFileName = null;
           
           if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
        		TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD,new Integer(depth));
           }
    
    	   try{
    		   Set appSet = jmx.getDeployedApplications();
    		   
    	       // An empty deployment set skips the application pass. For depths other than 1,
    	       // control still reaches the class path pass below.
    	       if (appSet.size()>0)
    	       {
    			 if(depth!=1){
	    			 String userInstalldir = System.getProperty("user.install.root");
    				 String userDir = System.getProperty("user.dir");
		                
	    			 
    				 if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
	    				TRC_LOGGER.log(LogLevel.DEBUG_MIN,this, METHOD,"userInstallDir: "+userInstalldir+"  userDir: "+userDir);
	                 }
							
	    			 
    				 // user.install.root/installedApps is tried first. user.dir/installedApps is
    				 // tried only when the first path is not an existing directory.
    				 if (userInstalldir != null && userInstalldir.length() != 0){
                         
    					 installedAppDir = userInstalldir.trim() 
    					 					+ File.separator
    					 					+ INSTALLEDAPP_DIR;
    					 instPath = new File(installedAppDir);
    					 if(instPath.isDirectory())
    						 dirExists=true;
    				 }
    				  
    				 if(dirExists==false && userDir != null && userDir.length() != 0)
    				 {
                         
    					 installedAppDir = userDir.trim() 
    							 					+ File.separator
    							 					+ INSTALLEDAPP_DIR;

    					 instPath = new File(installedAppDir);
    					 if(instPath.isDirectory()){
    						 dirExists=true;
    					 }
    				 }
    			 }
    			 Iterator appIter = appSet.iterator();
                 
    			 if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
    				TRC_LOGGER.log(LogLevel.DEBUG_MIN,this, METHOD,"Number of Application: "+appSet.size());
    			 }
	    		 	    		 
    			 while(appIter.hasNext()){
                    String appName = (String)appIter.next(); 
             		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
            				TRC_LOGGER.log(LogLevel.DEBUG_MIN,this, METHOD,"Application Name: "+appName);
                	}
    				if(depth==1){
    					RemoteFileImpl rmtFle=new RemoteFileImpl(appName);
    					rmtFle.setArchiveEntry(true);
    					result.add(rmtFle);
    				}
    				else{
    					// Probes each directory directly under installedApps for a child named
    					// after the application. The first match is added and the search for that
    					// application stops, and an application found nowhere is left out of the
    					// result.
    					if(dirExists==true){
						 String[]list= instPath.list();
							for (int i = 0; i < list.length; i++){
					        	
								String installDir = installedAppDir + 
					        						File.separator
                                                    + list[i];
					        	File fe = new File(installDir);
					        	
					        	if(fe.isDirectory()){
                                    
									fullFileName = installDir
    												+ File.separator
                                                    + appName;
									if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN))
										TRC_LOGGER.log(LogLevel.DEBUG_MIN, this,METHOD,"Full File Name: "+ fullFileName);         
					        	
									File tempFile = new File(fullFileName);
					        		if(tempFile.exists()){
					        			result.add(RemoteFileSystem.getRemoteFile(fullFileName,depth));
					        			break;
					        		}
					        	}
					        }
						}
    				}							
    			}
    	       }
    	       // Class path entries are split on the platform path separator. Each is compared by
    	       // canonical path, so "lib/a.jar" and "./lib/a.jar" are added once, and the
    	       // RemoteFile is built from the entry as written.
    	       if(depth!=1){
    	    	   String classPath = System.getProperty("java.class.path");				
    	    	   StringTokenizer tok =new StringTokenizer (classPath,File.pathSeparator);
    	    	   while(tok.hasMoreTokens()){
    	    		   String pathEntry=tok.nextToken();
    	    		   pathEntry.toLowerCase();
    	        	   
    	    		   // getCanonicalPath can throw IOException. That ends the whole class path
    	    		   // pass in the catch below, leaving the entries added so far.
    	    		   FullFileName =(new File(pathEntry)).getCanonicalPath();
    	        	   
    	    		   if (FilesProcessed.containsKey(FullFileName) == false){
    	    			   result.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
    	    			   FilesProcessed.put(FullFileName,FullFileName);
    	    		   }
    	    	   }
    	       }
    	   }
    	   catch(Exception exc)
    	   {
           TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
    	   }

           if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
        		TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);
           }
           return result;
       }

       private String getValue(String key,String desc){
    	   String result=null;
    	   if(desc!=null && desc.length()>0){
    		   StringTokenizer tok=new StringTokenizer(desc,",");
    		   String actKey=key+"=";
    		   while(tok.hasMoreTokens()){
    			   String nameVal=tok.nextToken();
    			   if(nameVal!=null){
    				   int ind=nameVal.indexOf(actKey);
    				   if(ind!=-1){
    					   
    					   int valInd=ind+actKey.length();
    					   if(nameVal.length()>valInd){
        					   result=nameVal.substring(valInd).trim();
        					   return result;
        				   }
    				   }
    			   }			   
    		   }
    	   }
    	   return result;
       }
       
       /*
        * The input is just the filename with extension (such as xxx.jar). 
        * We search the file in these directory trees, in order: 
        *   1. $(user.install.root)/installedApps/$(node.name)
        *   2. $(user.install.root)
        *   3. $(was.install.root)
        * The search starts from the root directory, and then recursively go into each sub-directory
        * Return the full file name (directory name + file name) or null for not found
        */
       private String getLibPath(String libName)
       {
           String nodeName = adminService.getNodeName();
           String result = null;
           if (libName == null || libName.equals("")) return null;
           String dir1, dir2;
           dir1 = System.getProperty("user.install.root");
           dir2 = System.getProperty("was.install.root");
           
           if (dir1 != null && !dir1.equals("") && dir1.length() > 0) {
               String appDir;
               if ( dir1.charAt(dir1.length()-1) == File.separatorChar) appDir = dir1;
               else appDir = dir1 + File.separatorChar;
               appDir += INSTALLEDAPP_DIR+File.separatorChar+nodeName;
               File actDir = new File(appDir);
               if (actDir.exists() && actDir.isDirectory()) {
                   result = searchFile(actDir,libName);
                   if (result != null) return result;
               }
               File userInstDir = new File(dir1);
               if (userInstDir.exists()) {
                   result = searchFile(userInstDir,libName);
                   if (result != null) return result;
               }
           }

           if (dir2 != null && !dir2.equals("")) {
               File wasInstDir = new File(dir2);
               if (wasInstDir.exists()) {
                   result = searchFile(wasInstDir,libName);
                   if (result != null) return result;
               }
           }
           
           return result;
       }

       /*
        * Input: root directory, and file name
        * Return the directory+name of the file, or null
        */
       private String searchFile(File dir, String libName) { 
           String result=null;
           if (dir == null || !dir.isDirectory()) return null;
           File[] childFiles = dir.listFiles();
           if (childFiles == null) return result;

		   
           ArrayList childDir = new ArrayList(30);
           for (int i = 0; i < childFiles.length; i++) {
               String tempName = childFiles[i].getName();
               if (tempName.endsWith(libName)) {
                   try {
                       String fullName = childFiles[i].getAbsolutePath();
                       
                       return fullName;
                   } catch (Exception ignore) {
							TRC_LOGGER.exception(LogLevel.ERROR,this,"searchFile",ignore);
                   }
               }
               if (childFiles[i].isDirectory()) childDir.add(childFiles[i]);
           }
            
           if (childDir.size() > 0) { 
               Iterator iter = childDir.iterator();
               while(iter.hasNext()) {
                  File locDir = (File)iter.next();
                  String temp = searchFile(locDir,libName);
                  if (temp != null) return temp;
               }
           }
           return result;
       }
       
	/**
	 * Method getRemoteFile.
	 * @param filename
   * @param depth recurse level for directory listing, 0 - file info returned, 1 - directory, 2 - 1 level, etc
	 * @return RemoteFile
	 */
	public RemoteFile getRemoteFile(String filename, int depth) {
		// Treats the name as a "|"-separated list. The first file becomes the result and receives
		// all the files, itself included, through setFiles. For example, "a|b|c" gives a
		// RemoteFile for a whose files are a, b and c. The inner loop uses up every token, so the
		// outer loop body runs at most once, and an empty name returns null.
		StringTokenizer st = new StringTokenizer(filename, "|");
		RemoteFile result = null;
		while (st.hasMoreTokens()) {
			result = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
			// countTokens counts only the tokens still unread, so adding 1 makes room for the
			// first file in slot 0.
			RemoteFileImpl[] rf = new RemoteFileImpl[st.countTokens()+1];
			int i=1;
			rf[0] = (RemoteFileImpl)result;
			while (st.hasMoreTokens()) {
				rf[i] = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
				i++;
			}
			((RemoteFileImpl)result).setFiles(rf);
		}
		return result;
	}

	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
		// Passes the request straight through, including the performMD5 flag.
		return RemoteFileSystem.getRemoteFile(file, depth, performMD5);
	}

       public void dumpInfo()
       {
       }

       public void dumpServerInfo()
       {
       }

    /**
     * WebSphere specific functions
     */
    private void processDataSourceScope(ObjectName dataSrcObj, Hashtable ht, String[] size) {
    	// Takes the config data id up to its last ':' and splits it on '/' to decide the scope.
    	// For example, "cells/C/nodes/N/servers/S:x" has 6 parts and gives server scope,
    	// "cells/C/nodes/N:x" has 4 parts and gives node scope, and any other part count gives
    	// cell scope.
    	String id = dataSrcObj.getKeyProperty("_Websphere_Config_Data_Id");
    	int loc = id.lastIndexOf(':');
    	String trimmedId = id.substring(0,loc);
    	StringTokenizer st = new StringTokenizer(trimmedId,"/");
    	String[] pathParts = new String[st.countTokens()];
    	for(int i=0;i<pathParts.length;i++) {
    		if(st.hasMoreTokens()) 
    			pathParts[i] = st.nextToken();
    	}
    	int scope = DataSourceSize.SCOPE_CELL;
    	if(pathParts.length==6) {
    		// We should have cells/CellName/nodes/NodeName/servers/ServerName
    		if(!pathParts[5].equals(adminService.getProcessName())) return;
    		if(!pathParts[3].equals(adminService.getNodeName())) return;
    		scope = DataSourceSize.SCOPE_SERVER;
    	}   
    	if(pathParts.length==4) {
    		// we should have cells/CellName/nodes/NodeName
    		if(!pathParts[3].equals(adminService.getNodeName())) return;
    		scope = DataSourceSize.SCOPE_NODE;
    	}
    	// Replacement needs a strictly higher scope, so among entries of the same scope the first
    	// one processed is kept. A cell entry of size 10 and a server entry of size 20 leave 20,
    	// whichever order they arrive in.
    	DataSourceSize dss = (DataSourceSize)ht.get(size[0]);
    	if(dss==null) {
    		ht.put(size[0],new DataSourceSize(scope,size[1]));
    	} else {
    		// if the current scope is higher than the scope in the hash overwrite
    		if(dss.getScope()<scope)
    			ht.put(size[0],new DataSourceSize(scope,size[1]));    		
    	}
    	
    }
    	 
       /**
        * Returns a flat array of alternating names and sizes, such as
        * {"jdbc/A","10","jdbc/B","30"}, and caches it after the first call. The order follows
        * Hashtable key enumeration, not config order, and a size may be null when no pool maximum
        * was found.
        */
       public Object[] getDataSources() {
           if (dataSourceSizes_ != null)
               return dataSourceSizes_;
           final String METHOD = "getDataSources";               		
       	   if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
       		TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
       	   }
		   String[] size;

		   // get config objects of type DataSource and processes each individually
		   ObjectName[] dataSrcObjs =  jmx.getMBeanServerConfigObjects("DataSource");
		   ObjectName[] was40DataSrcObjs = jmx.getMBeanServerConfigObjects("WAS40DataSource");
           
           ArrayList resultList = new ArrayList();

		   //loop through the arrays
		   Hashtable ht = new Hashtable();
		   for( int i=0; i<dataSrcObjs.length; i++ ) {
			if( dataSrcObjs[i] != null ) {
				size = getDBPoolSize(dataSrcObjs[i]);
				// For regular data sources, the name read from the attributes wins, and the
				// display name is only a fallback.
				if( size[0]==null ) {
					  size[0] = dataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
				}
				if( size[0]!=null ) {
					processDataSourceScope(dataSrcObjs[i],ht,size);
				}
			}
		   }

		   for( int i=0; i<was40DataSrcObjs.length; i++ ) {
			if( was40DataSrcObjs[i] != null ) {
				size = getDBPoolSize(was40DataSrcObjs[i]);
				// For WAS40 data sources the order is reversed: the display name overrides any
				// name read from the attributes.
				String nm = was40DataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
				if( nm != null ) {
					size[0] = nm;
				}
			 	if( size[0]!=null ) {
					processDataSourceScope(was40DataSrcObjs[i],ht,size);
				}

			}
		   }
		   
		   Enumeration e = ht.keys();
		   while(e.hasMoreElements()) {
		   	 String name2 = (String)e.nextElement();
		   	 String size2 = ((DataSourceSize)ht.get(name2)).getSize();
		   	 resultList.add(name2);
		   	 resultList.add(size2);
		   }

		   // The array is created as a String[] so it can be stored in the String[] cache while
		   // the method returns Object[].
		   Object[] result = new String[resultList.size()];
		   resultList.toArray((String[])result);
           dataSourceSizes_ = (String[]) result;
       	   if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
    		TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
       	   }           
           return dataSourceSizes_;
       }

       /**
        * Returns {name, maxSize}. The name comes from the "name" or "jndiName" attribute, and
        * whichever appears later in the list wins. The size comes from the first maxConnections or
        * maximumPoolSize entry in the connectionPool sub-list. It is "0" when that entry's value
        * is null and stays null when no such entry exists. Because exceptions are only traced, a
        * failed read can return the array partly filled.
        */
       private String[] getDBPoolSize(ObjectName dataSrcObjs) {
           String size[] = new String[2];
           size[0] = null; // The DataSource
           size[1] = null; // The size

           if( dataSrcObjs == null )
               return size;

           final String METHOD = "getDBPoolSize";               		
       	   if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
       		TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
       	   }
           
		   AttributeList attList = null;
		   try {
			    attList = jmx.getConfigObjAttributes(dataSrcObjs, null);

				if(attList!=null) {
					Iterator iter = attList.iterator();
					while( iter.hasNext() ) {
					   Attribute att = (Attribute) iter.next();
					   if( att==null )
						   continue;
					   String attName = att.getName();
					   if( attName==null )
						continue;
					   if( attName.equalsIgnoreCase("connectionPool") ) { 
							   AttributeList connList = (AttributeList)att.getValue();
							   Iterator connIter = connList.iterator();
							   while( connIter.hasNext() ) {
								Attribute connAtt = (Attribute) connIter.next();
								String connAttName = connAtt.getName();
								if( connAttName!=null ) {
									if( connAttName.equalsIgnoreCase("maxConnections") ||
									connAttName.equalsIgnoreCase("maximumPoolSize") ) {
										Integer maxConnVal = (Integer) connAtt.getValue();
										if( maxConnVal != null ) {
											size[1] = maxConnVal.toString();
										}
										else {
											size[1] = "0";
										}
										break;
									}
								}
							   }
						   	} 
						   else if( attName.equalsIgnoreCase("name") ) {
						   		size[0] = (String) att.getValue();
						   	} else if( attName.equalsIgnoreCase("jndiName") ) {
						   		size[0] = (String) att.getValue();
						   	}
					}
				}

		   } catch (Exception exc) { 
			TRC_LOGGER.exception(LogLevel.ERROR,this,"getDBPoolSize",exc);
		   }
        
       	   if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
        		TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
           }
  
           return size;
       }

       /**
        * Counts DataSource plus WAS40DataSource MBeans, which are runtime objects rather than the
        * config objects getDataSources reads. For example, 3 plus 1 gives 4. Because the cache
        * uses the -1 sentinel, a count of 0 is cached too.
        */
       public int getNumberOfConnectionPools()
       {
           if (connPoolSize_ != -1)
               return connPoolSize_;
           final String METHOD = "getNumberOfConnectionPools";               		
       	   if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
       		TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
       	   }           
           ObjectName[] dataSrcObjs = jmx.getMBeanObjects("DataSource");
           ObjectName[] was40DataSrcObjs = jmx.getMBeanObjects("WAS40DataSource");
           int result = dataSrcObjs.length + was40DataSrcObjs.length;
       	   connPoolSize_ = result;   
       	   if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
       		   TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,result);
       	   }           
           return result;
       }

       /**
        * Not cached: every call asks JMX for the deployed applications again, and a failure gives
        * 0.
        */
       public int getNumberOfEARs()
       {
           final String METHOD = "getNumberOfEARs";   
           if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
        	TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
           }
           int result = 0;
           
           JMXDelegate jmx = this.jmx;
           try {
        	   Set libSet = jmx.getDeployedApplications(); 
               result = libSet.size();
           }catch(Exception e) {
        	   
        	   if(!numOfEARSExcLogged_)  
              {
        		   TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e);
        		   numOfEARSExcLogged_ = true;
              }
           }
           if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
               TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
           }
           return result;
       }

	/**
	 * Method getNumberOfEJBs.
	 * @return int
	 */
	public int getNumberOfEJBs() {
		// Not cached. With an adapter, its EJB count is narrowed to int. Without one, the method
		// counts deployedObjects entries containing "TYPE=EJBMODULE" in any letter case.
		final String METHOD = "getNumberOfEJBs";   
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		int size = 0;
		
		if (pmiAdapter != null)
			size = (int)pmiAdapter.getEJBCount();
		else {
			AttributeList attList = jmx.getAttributes("Server", new String[]{ "deployedObjects" }, true);
			Iterator iter = attList.iterator();
			while(iter.hasNext()) {
				Attribute att = (Attribute)iter.next();
				String[] attVals = (String[])att.getValue();
				if(attVals!=null) {
					for(int k=0;k<attVals.length;k++) {
						if(attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE")!=-1) {
							size++;
						}
					}
				}
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}

		return size;
	}

	/**
	 * Method getOrbPoolSize.
	 * @return int
	 */
	public int getOrbPoolSize() {
		// Scans the ThreadPool MBeans for one named "ORB.thread.pool", ignoring case, and reads
		// its maximumSize. If several match, the last one read wins. A result of 0 means no match
		// or no value.
		final String METHOD = "getOrbPoolSize";   
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		int result = 0;
			// Get ORB threadpool size using JMX interface
			ObjectName[] mbeanObjs = jmx.getMBeanObjects("ThreadPool");
			for (int i = 0; i < mbeanObjs.length; i++) {
				String prop = mbeanObjs[i].getKeyProperty("name");
				if (prop != null && prop.equalsIgnoreCase("ORB.thread.pool")) {
					AttributeList attList = jmx.getAttributes(mbeanObjs[i], new String[]{"maximumSize"}, true);
					if (attList.size() > 0) { 
						Integer temp = (Integer)((Attribute)attList.get(0)).getValue();
						if (temp != null)
							result = temp.intValue();
					}
				} 
			}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return result;
	}

	/**
	 * Method getNumberOfServlets.
	 * @return int
	 */
	public int getNumberOfServlets() {
		// Not cached. The value is the adapter's web application count or, without an adapter, the
		// number of deployedObjects entries containing "TYPE=WEBMODULE" in any letter case.
		final String METHOD = "getNumberOfServlets";   
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		int size = 0;

		if (pmiAdapter != null) 
			size = (int)pmiAdapter.getWebAppCount();
		else {
			AttributeList attList = jmx.getAttributes("Server", new String[]{ "deployedObjects" }, true);
			Iterator iter = attList.iterator();
			int i = 0; 		
			while( iter.hasNext() ) {
			   Attribute att = (Attribute) iter.next();

			   String[] attVals = (String[])att.getValue();
			   if(attVals!=null) {
				for(int k=0;k<attVals.length;k++) 
					if(attVals[k].toUpperCase().indexOf("TYPE=WEBMODULE")!=-1) {
						size++;
				}
			   }
        
			   i++;
			}
		}
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, size);
		}

		return size;

	}

    /**
     * Gets the product edition on the application server
     * This is a free format field that allows the user to specify
     * the version of the product installed (e.g. WebSphere Express, Advanced etc)
     * 
     * 
     * @return Product edition string
     */
       public String getProductEdition()
       {
           // The edition is "AE" when the serverVersion text contains "Enterprise"
           // (case-sensitive) and "" otherwise. "" is also returned when the attribute is absent.
           // A null attribute value is returned as null and not cached, so the next call asks
           // again.
           if (prodEdition_ != null)
               return prodEdition_;
           String result = "";
           
           JMXDelegate jmx = this.jmx;

           AttributeList attList = jmx.getAttributes("Server",new String[]{"serverVersion"}, false);
           Iterator iter = attList.iterator();
           if( iter.hasNext() ) {
               Attribute att = (Attribute) iter.next();
               result = (String)att.getValue();
           }

           if (result != null) {
               if (result.indexOf("Enterprise")!=-1) 
            	   result = "AE";
               else 
            	   result = "";
           }
           
           prodEdition_ = result;
           return result;
       }

    /**
     * Gets the product name of the application server.
     *
     * The product name should the manufacturer's name of the product if applicable,
     * e.g. IBM, Oracle etc followed by the product name
     * @return The application servers product name
     */
       public String getProductName()
       {
           if (prodName_ != null)
               return prodName_;
           // Fixed product name, cached on first call.
           prodName_ = "IBM WebSphere Application Server";
           return prodName_;
       }

    /**
     * Gets the product version
     *
     * The version is read from the server's serverVersion attribute, or
     * else from the BASE.product or ND.product version file.
     *
     * @return product version string
     */
       public String getProductVersion()
       {
           if (prodVersion_ != null)
               return prodVersion_;
           String tresult = null;
          try {
           
           String result = null;
           JMXDelegate jmx = this.jmx;

           AttributeList attList = jmx.getAttributes("Server", new String[]{"serverVersion"}, false);
           Iterator iter = attList.iterator();
           if( iter.hasNext() ) {
               Attribute att = (Attribute) iter.next();

               result = (String)att.getValue();
           }
         
           if (result != null) {
               StringTokenizer tokenizer = new StringTokenizer(result, "\n");
               // On OS/400 the loops keep scanning after a match, so the last version found wins.
               // On other systems, the first match ends both loops.
               while(tokenizer.hasMoreTokens() && (tresult == null || System.getProperty("os.name").compareTo("OS/400")==0)) {
                   String str = tokenizer.nextToken().toString();
                   if (str.startsWith("Installed Product")) {
                       // Running out of lines inside a block throws here. The catch below absorbs
                       // the exception, leaving whatever was found so far.
                       tokenizer.nextToken();
                       if (tokenizer.nextToken().toString().toUpperCase().indexOf("IBM WEBSPHERE APPLICATION SERVER") > -1){
                        	   while(tokenizer.hasMoreTokens() && (tresult == null || System.getProperty("os.name").compareTo("OS/400")==0)) {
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
          	//ignore
          }
         
           // The fallback reads a version file from was.version.dir, or from
           // was.install.root/properties/version. BASE.product is preferred and ND.product is used
           // otherwise. A missing version becomes "5.0", and a build is appended, so version "6.1"
           // with build "b1" gives "6.1-build-b1".
           if(tresult==null || tresult.length()==0) {
           	//try getting the version info from a file
           	XMLWasUtil xmlver;
           	
    		String file = System.getProperty("was.version.dir");
    		if(file==null)
    			file = System.getProperty("was.install.root")+File.separator+"properties"+File.separator+"version";
    		 try {
				   File f = new File(file+File.separator+"BASE.product");
				   if(f.exists())
					file = file+File.separator+"BASE.product";
				   else
    					file = file+File.separator+"ND.product";
    		 } catch (Exception e) {
    		 	// An exception while choosing the file caches "5.0" and returns it at once.
    		 	prodVersion_ = "5.0";
    		 	return prodVersion_;
    		 }
    		
            xmlver = new  XMLWasUtil(file,"version");
            tresult = xmlver.getVersion();
            if(tresult==null)
            	tresult = "5.0";
            if(xmlver.getBuild()!=null)
            	tresult+="-build-"+xmlver.getBuild();
           }
		
           prodVersion_ = tresult;
           return tresult;
       }

    /**
     * Gets the startup directory (the working directory of the server process)
     * @return Startup directory
     */
       public String getStartupDirectory()
       {
           if (startupDir_ != null)
               return startupDir_;
           // The working directory of the server process, cached on first call.
           startupDir_ = System.getProperty("user.dir");
           return startupDir_;
       }

    /**
     * Gets the transports array
     */
    public synchronized Transport[] getTrasportArray() {
        // Copies getTransports into a cached array. An empty list returns null without caching
        // anything, so later calls build the array again.
        if (transportsArr_ != null)
            return transportsArr_;
		
		ArrayList transportList = getTransports();
		if( transportList != null ) {
			if( transportList.size()==0 ) {
				return null;
			}
			int size = transportList.size();
			Transport[] transports = new Transport[size];
			Iterator iter = transportList.iterator();
			int i = 0;
			while (iter.hasNext()) {
				transports[i] = (Transport)iter.next();
				i++;
			}
			transportsArr_ = transports;
		}
		return transportsArr_;
		
    }

     /**
     * Gets the list of transport objects for the various transports the application 
     * server supports
     *
     * @return List of Transport objects
     */
    public synchronized ArrayList getTransports(){
		// Builds the transport list from Transport config objects whose config data type is
		// HTTPTransport, and ignores all other types. Each of these becomes a TransportImpl: the
		// scheme comes from sslEnabled, and the host and port come from the address sub-list.
		// Duplicates are removed by the HashSet according to TransportImpl's equals and hashCode.
		final String METHOD = "getTransports";

	// Only a non-empty cached list short-circuits this method. An empty result is rebuilt on every
	// call.
	if ((transports_ != null) && (transports_.size()>0)) {
        return transports_;
		}
	transports_ = new ArrayList();
		
	HashSet set = new HashSet();
	
		try {
		
		// get config objects of type Transport and processes each individually
		ObjectName[] tranConfObjs =  jmx.getMBeanServerConfigObjects("Transport");

		// These early returns still pass through the finally block, which refills the list from
		// the empty set.
		if( tranConfObjs==null ) 
			return transports_;
		if( tranConfObjs.length<=0 ) 
			return transports_;

		for( int i=0; i<tranConfObjs.length; i++ ) {
			if( tranConfObjs[i] != null ) {

				// get the type: SOAPTransport, HTTPTransport, MailTransport
				String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
				if( transType != null ) {
					if( transType.equalsIgnoreCase("HTTPTransport") ) {

						AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i], null);
						if( attList != null ) {
							String host = null;
							String scheme = null;
							int port = 0;
							Iterator iter = attList.iterator();
							while (iter.hasNext()) {
								Attribute attr = (Attribute) iter.next();
								String attName = attr.getName();
								Object attVal = attr.getValue();
								if( attVal!=null && attName!=null ) {
									if( attName.equalsIgnoreCase("sslEnabled") ) {
										if((Boolean) attVal)
											scheme = "https";
										else
											scheme = "http";
									} else if( attName.equalsIgnoreCase("address") ) {
										AttributeList addList = (AttributeList)attVal;
										Iterator aiter = addList.iterator();
										while (aiter.hasNext()) {
											Attribute addAtt = (Attribute) aiter.next();
											String addName = addAtt.getName();
											if( addName != null ) {
												if( addName.equalsIgnoreCase("host") ) {
													String hostVal = (String) addAtt.getValue();
													if( hostVal != null ) {
														host = hostVal;
														// An empty host is reported as "*", and a null host
														// falls back to the node name. So "" becomes "*",
														// and a null host on node "n1" becomes "n1".
														if (host.length()==0) {
															host = "*";
                                                        }
                                                    } else {
														host = adminService.getNodeName();
                                                    }
												} else if( addName.equalsIgnoreCase("port") ) {
												    Integer portStr = (Integer) addAtt.getValue();
													if( portStr != null ) {
														port = portStr.intValue();
                                                    }
												}
											}
										}
								   }
								}
							}
							// A transport needs both sslEnabled and a host to be kept. Its port
							// stays 0 when no port attribute was found.
							if( host != null && scheme != null ) {
								TransportImpl trs = new TransportImpl(host,port,scheme);
								if (!set.contains(trs))
									set.add(trs);
							}
						}
					}
				}
			}
		}
		}
		catch(Exception exc) { 
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
		}
		finally {
			// The finally block publishes whatever was collected, even after an exception, so
			// transports found before a failure are still returned.
			transports_.clear();
			transports_.addAll(set);
		}
	return transports_;

    }

    /**
     * Stops the application server. 
     *
     * @param levelChange True indicates that the MOD-LEVEL has changed and false indicates
     * A stop server  command was submitted
     */

       public void stopServer(boolean levelChange)
       {
           // Only a MOD-LEVEL change stops the native side. A plain stop request does nothing
           // here.
           if (levelChange) 
        	   ProbeSystem.stopNative();
       }

    /**
     * This function gets a performance summary
     */
       public PerfSummary getPerfSummary(boolean populate)       
       {
           // Returns null when there is no monitoring adapter.
           if (pmiAdapter != null)
        	   return pmiAdapter.getPerfSummary(populate);
           return null;
       }

    public PerfSnapshot getPerfSnapshot() {
        // Returns null when there is no monitoring adapter.
        if (pmiAdapter != null)
            return pmiAdapter.getPerfSnapShot();
        return null;
    }

    /** 
     * This function retrieves the performance monitoring facade
     */      
       public MonitoringFacade getMonitoringFacade() 
       {
           // May be null, because the adapter is optional.
           return pmiAdapter;
       }  	
       
     /**
     * Gets information on the Application Server
     *
     * @return Application server specific information
     */
       public synchronized AppServerInfo getAppServerInfo()
       {
           // Synchronized, like the transport getters it calls on the same object. Product data,
           // startup directory, pool count and transports come from caches after the first call.
           // The EAR, servlet and EJB counts are queried fresh each time.
           long t = System.currentTimeMillis();
           AppServerInfoImpl result = new AppServerInfoImpl ();
           result.setProductName(this.getProductName());
           result.setProductEdition(this.getProductEdition());
           result.setProductVersion(this.getProductVersion());
           result.setStartupDirectory(this.getStartupDirectory());
           result.setNumberOfEARs(this.getNumberOfEARs());
           result.setNumberOfServlets(this.getNumberOfServlets());
           result.setNumberOfEJBs(this.getNumberOfEJBs());
           result.setNumberOfConnectionPools(this.getNumberOfConnectionPools());
           Transport[] arr = this.getTrasportArray();
           result.setTransports(arr);
           return result;
       }
	
	/**
	 * Returns the threadpool sizes of the AppServer
	 * @return HashMap of ThreadPool sizes of the AppServer: name, size
	 */ 
	public HashMap getThreadPoolSizes() {
		// Maps each named ThreadPool MBean to its maximumSize. When two MBeans share a name, the
		// first value seen is kept. Unnamed pools and null sizes are skipped, and the map is
		// cached after the first call even when it is empty.
		if (threadPoolSizes_ != null)
			return threadPoolSizes_;

		HashMap result = new HashMap();
			/* Get the thread pool objects */
			ObjectName[] mbeanObjs = jmx.getMBeanObjects("ThreadPool");
			for (int i = 0; i < mbeanObjs.length; i++) {
				String prop = mbeanObjs[i].getKeyProperty("name");
				if (prop == null)
					continue;
				AttributeList attList = jmx.getAttributes(mbeanObjs[i], new String[]{"maximumSize"}, true);
				if (attList.size() > 0) {
					Attribute att = (Attribute) attList.get(0);
					Integer size = (Integer) att.getValue();
					if (size != null && !result.containsKey(prop))  {
						result.put(prop, size);
					}
				}
			}


		threadPoolSizes_ = result;
		return result;
	} 
    
    /**
     * Switches probing in the Oracle JDBC driver, if present, by calling
     * OracleStatement.setProbeEnabled, and in the portal PMI.
     */
    public void setProbeEnabled(boolean flag) {
    	try {
	    	// The inner catch makes a missing JDBC statement class harmless, so PortalPmi is still
	    	// switched. The Class object passed as the invoke target is ignored for a static
	    	// method.
	    	try {
				Class oraStmtCl =  Class.forName("oracle.jdbc.driver.OracleStatement");
				Method probeEnableMeth = oraStmtCl.getMethod("setProbeEnabled",new Class[] {boolean.class});
				probeEnableMeth.invoke(oraStmtCl,new Object[]{new Boolean(flag)});	
	        } catch(Throwable exc) {
	        	// the Oracle driver is optional
	        }
	        // A failure here is traced rather than thrown, so the caller never sees an exception
	        // from this method.
	        PortalPmi.getInstance().setEnabled(flag);
    	} catch (Throwable ignore) {
				TRC_LOGGER.exception(LogLevel.ERROR,this,"setProbeEnabled",ignore);
    	}

	}	
    
    public String getAppInstallRoot() {
    	// Passed straight through to the JMX delegate.
    	return  jmx.getAppInstallRoot();
    }

	private void logMessage(String msg)	{
	}

	private void testMethod() {

		logMessage("Admin Server Name: " + adminService.getNodeName());
		logMessage("AppSever Name: " + this.getAppServerName());
 
		if(adminService == null)
			logMessage("Admin Service null");

		if(webContainer == null)
			logMessage("webContainer Service null");
		
		this.getStartupDirectory();
		this.getAdminServerName();
		this.getAppServerName();
		this.getNumberOfEARs();
		this.getNumberOfEJBs();
		this.getNumberOfServlets();
        this.getProductEdition();
        this.getProductName();
        this.getProductVersion();
        this.getDataSources();
        this.getNumberOfConnectionPools();
        getOrbPoolSize();
		stopServer(false);
		this.getAdminServerPort();
		this.getTransports();
		this.getRootBinaries(15);
	}
	
    /**
     * The user id is not taken from the request; always returns null.
     */
     public String getUserId(HttpServletRequest req) {
	 	return null;
     }
     
     /**
      * Lists the files of this server's config directory through the base class. For example,
      * server.root "/p1" with cell "c1", node "n1" and server "s1" gives
      * "/p1/config/cells/c1/nodes/n1/servers/s1". server.root must be set, because calling replace
      * on a null value throws NullPointerException.
      */
     public Set getServerConfigInfo() {
         //transfer the server configuration files in the remote server
         String serverRoot = System.getProperty("server.root");
         String cellName = adminService.getCellName();
         String nodeName = adminService.getNodeName();
         String serverName = adminService.getProcessName();
         
         //The server root may mix '/' with the platform separator
         serverRoot = serverRoot.replace('/', File.separatorChar);
         String serverCfgFileDir = serverRoot + File.separator + 
                                   "config" + File.separator +
                                   "cells" + File.separator +
                                   cellName + File.separator +
                                   "nodes" + File.separator +
                                   nodeName + File.separator +
                                   "servers" + File.separator +
                                   serverName;
         TRC_LOGGER.log(LogLevel.INFO, this, "getServerConfigInfo",
                                 "server config dir: " + serverCfgFileDir);
         
         return super.getFilesInfo(serverCfgFileDir);
     }

    /**
     * Only code 1001 is acted on, and all other codes are ignored. newVal[0] must be an Integer,
     * and a null newVal leaves the instrumentation level unchanged.
     */
    public void notify(int notification, Object[] newVal, Object[] oldVal) {
        switch(notification) {
            // module level change
            case 1001:
                if(newVal == null)
                    return;
                
                if (pmiAdapter != null){ 
                	pmiAdapter.setInstLevelBasedonMODLevel((Integer)newVal[0]);                     
                }
            
                break;
        }
    }
    
    /**
     * Asks the BCM bootstrap for the service provider registered under the
     * IEventAgentServiceProvider name and casts it to the portal subtype. Any Throwable, including
     * a failed cast, is traced and recorded, so later calls return null without trying again. A
     * lookup that returns null without throwing is tried again on the next call.
     */
    private IPortalEventAgentServiceProvider getEventAgent() {
        final String METHOD = "getEventAgent()";
        if (eventAgent == null && !failedGettingEventAgent) {
            try {
                eventAgent = (IPortalEventAgentServiceProvider) BcmBootstrap
                    .getBcmBootstrap()
                    .obtainServiceProvider(com.ibm.tivoli.itcam.dc.serviceprovider.IEventAgentServiceProvider.class.getName());

            } catch (Throwable t) {
                if (TRC_LOGGER.isLogging(LogLevel.ERROR)) {
                    TRC_LOGGER.exception(LogLevel.ERROR, this, "getEventAgent()", t);
                }
                failedGettingEventAgent = true;
            }
        }
        return eventAgent;
    }
}
