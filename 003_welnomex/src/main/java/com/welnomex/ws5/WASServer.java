package com.welnomex.ws5;

import com.welnomex.bcm.bootstrap.WMQRuntimeBootstrap;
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
import com.welnomex.ws5.monitoring.MonitoringAdapter;
import com.welnomex.wsportal.PortalPmi;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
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
 * AppServer for WebSphere. Most getters cache their first result in fields for the life of the
 * instance. Only getTransports, getTrasportArray and getAppServerInfo are synchronized.
 */
public class WASServer implements AppServer 
{
	static public final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)46   1.4   ppe.probe/src/java/com/welnomex/ws5/WASServer.java, am_ppe.probe, claret 12/14/04 16:01:09\n";

	private Hashtable dataSources;
	private AdminService adminService;
	private WebContainer webContainer;
	private String workSpaceID = "welnomex";
	private Hashtable prefTbl = new Hashtable();
	private static boolean debug = true;
	
	private JMXDelegate jmx;
	
	private MonitoringAdapter pmiAdapter;

	// Runtime info for WAS
	private ArrayList transports_=null;

	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
	public static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	
	private String prodName_=null;
	private String prodEdition_=null;
	private String prodVersion_=null;
	private String startupDir_=null;
	private int connPoolSize_=-1;
	private Transport[] transportsArr_=null;
	private String[] dataSourceSizes_=null;
	private HashMap threadPoolSizes_=null;
	private boolean numOfEARSExcLogged_=false;
	private boolean mailListenerRegistered_ = false;

	public WASServer()
	{
		this.adminService = AdminServiceFactory.getAdminService();
		this.webContainer = WebContainer.getWebContainer();
		this.jmx = JMXDelegate.getInstance();
	}
	
	public void initialize()
	{		
		final String METHOD = "initialize";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		try {
			// First register WMQ probe.
	    	WMQRuntimeBootstrap wmqBootstrap = WMQRuntimeBootstrap.getWMQRuntimeBootstrap();
	        // WMQ failures are caught separately so the PMI setup below still runs.
	        if ((wmqBootstrap != null) && wmqBootstrap.getShouldRegisterWMQProxy()) {
				WAS5ProbeWMQRuntime.getProbeWMQRuntime();
				TRC_LOGGER.log(LogLevel.INFO,this,METHOD,"Registered WMQ runtime processor");
	        }
		} catch (Exception e) {
			TRC_LOGGER.log(LogLevel.INFO,this,METHOD,"BCM code and Probe code may not at the same level");
			TRC_LOGGER.exception(LogLevel.ERROR,this,"initialize",e);
		} 
  
		// Initialize JMX Delegate and monitoring services for PMI related functions.
        try {
			jmx = JMXDelegate.getInstance();
			// If getInstance throws, pmiAdapter stays null. EJB and servlet counts then come from
			// JMX deployedObjects, and the perf getters return null.
			pmiAdapter = MonitoringAdapter.getInstance();
		} catch (Exception e) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,"initialize",e);
		}		
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	
	/**
	 * Get the node name of the admin server, cached after the first call.
	 * @return the node name.
	 */
	private String _nodeName = null;
	public String getAdminServerName()
	{
		if (_nodeName == null)
		{
			_nodeName = adminService.getNodeName();
		}

		return _nodeName;
	}
	
	public int getAdminServerPort()
	{
		return jmx.getAdminServerPort();
	}
	
	private boolean isPortal()
	{
		final String METHOD = "isPortal";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		String pzn_root = System.getProperty("pzn.root.dir");
		String transform_path = System.getProperty("com.ibm.transform.installpath");
		// The ProbeSystem property takes precedence over the system properties. Any value other
		// than "true", in any case, gives false even when both system properties are set. The
		// result is not cached.
		String isPortalStr = ProbeSystem.getProperties().getProperty("isPortal");
		boolean isPortal = false;
		if (isPortalStr != null) {
			isPortal = (isPortalStr.equalsIgnoreCase("true"));
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,isPortal);
			}
			return isPortal;
		}
		if (pzn_root != null && transform_path != null)
		{
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,true); }
			return true;
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,false);
		}
		return false;
	}
	
	public String getAppServerPlatform()
	{
		if (isPortal())
		{
			return "WS,P";
		}
		else
		{
			return "WS";
		}
	}
	
	/**
	 * Get the name of the cluster in which this server participates
	 * @return the name of the cluster in which this server participates
	 */
	public String getClusterName()
	{
		return null;
	}
		
	/**
	 * Get the AppServer Name.
	 * @return the AppServer name.
	 */

	private String profileName  = null;
  static Class fileClass;

	private String _appServerName = null;
	public String getAppServerName()
	{		
		// Example for version 6: process "server1" with a failed profile lookup gives
		// "server1(default)". The profile name is cached, including the "default" fallback. Any
		// Throwable, including a missing WSProfile class, falls back to "default". getProfileName
		// is invoked with the Class object as target, which works only because the method is
		// static.
		if (prodVersion_==null) getProductVersion();
		
		// For version 6, the profile name is appended to the server name.
		if (prodVersion_!=null && prodVersion_.startsWith("6")) {			
			if (profileName == null) {
				try {
					Class profCl = Class.forName("com.ibm.ws.profile.WSProfile");
					Method getProfileNameMeth = profCl.getMethod(
						"getProfileName", fileClass==null?(fileClass=loadClass("java.io.File")):fileClass);
					profileName = (String)getProfileNameMeth.invoke(profCl,
						new File(System.getProperty("user.install.root")));
				} catch (Throwable e) {
				profileName = "default";
				}
			}
			return new StringBuffer(). append(adminService.getProcessName()) .append("(")
			.append(profileName).append(")") .toString();
		}		
		else {
			// Only the pre-6 name is cached. The version 6 string is rebuilt on every call.
			if (_appServerName == null)
			{
				_appServerName = adminService.getProcessName();			
			}
	    	
			return _appServerName;
		}
	}
	
	/**
	 * Get information about the number of each class binary installed on this
	 * server.
	 * 
	 * @return an <code>List</code> of <code>RemoteFileImpl</code> elements
	 */
	public ArrayList getRootBinaries(int depth)
	{
		ArrayList result = new ArrayList();
		String name = "name";


		try
		{
			Set libSet =  jmx.getRootBinaries();
			HashMap FilesProcessed = new HashMap();
			// Entries are matched on canonical path, and the path spelling of the first occurrence
			// is kept. Root binaries come before classpath entries. A null set, or an IOException
			// from getCanonicalPath, ends the whole scan, and the list built so far is returned.
			if (libSet.size() > 0)
			{
				Iterator libIter = libSet.iterator();
				while (libIter.hasNext())
				{
					String libPath = (String) libIter.next();
					String FullFileName = (new File(libPath)).getCanonicalPath();

					if (!FilesProcessed.containsKey(FullFileName)) 
					{
						result.add(RemoteFileSystem.
								   getRemoteFile(libPath, depth));
						FilesProcessed.put(FullFileName,FullFileName);
					}					
				}
			}			 
			
			// The java.class.path entries are added unless depth is 1
			if (depth != 1)
			{								
				String classPath = System.getProperty("java.class.path");
				StringTokenizer tok = new StringTokenizer(classPath,
														  java.io.File.pathSeparator);
				while (tok.hasMoreTokens())
				{
					String pathEntry = tok.nextToken();
					String FullFileName = (new File(pathEntry)).getCanonicalPath();
					if (!FilesProcessed.containsKey(FullFileName)) 
					{
						result.add(RemoteFileSystem.
								   getRemoteFile(pathEntry, depth));
						FilesProcessed.put(FullFileName,FullFileName);
					}
				}			
			}							
		 
		}
		catch (Exception exc)
		{
			TRC_LOGGER.exception(LogLevel.ERROR,this,"getRootBinaries",exc);
		}
		return result;
	}

	/**
	 * Given a string of comma separated key-value pairs, returns the value
	 * associated with a given key.
	 * 
	 * @param key
	 *            the name of a given key
	 * @param desc
	 *            a string of "," separated key-value pairs whose format looks
	 *            like: key1=value1,key2=value2,...
	 * @return the value associated with the specified key. <code>null</code>
	 *         if the key is not found or has no value.
	 */

	private String getValue(String key, String desc)
	{

		String result = null;

		if ((desc == null) || (desc.length() <= 0))
			return null;

		StringTokenizer tok = new StringTokenizer(desc, ",");
		String actKey = key + "=";

		while (tok.hasMoreTokens())
		{
			String nameVal = tok.nextToken();
			if (nameVal != null)
			{
				int ind = nameVal.indexOf(actKey);
				if (ind != -1)
				{
					int valInd = ind + actKey.length();
					if (nameVal.length() > valInd)
					{
						result = nameVal.substring(valInd).trim();
						break;
					}
				}

			}
		}
		return result;

	}

	/**
	 * Return the absolute path of the given library file name.
	 * 
	 * @param libName
	 *            the name of a given lib file
	 * @return a string represents the absolute path of the given library file,
	 *         or <code>null</code> if not found.
	 */
	private String getLibPath(String libName)
	{
		String nodeName = adminService.getNodeName();
		String result = null;
		if ((libName == null) || (libName.equals("")))
		{
			return null;
		}

		// first, find app path from "user.install.root"
		// if no such app found, get "was.install.root"

		String dir1 = System.getProperty("user.install.root");
		String dir2 = System.getProperty("was.install.root");

		if ((dir1 != null) && (!dir1.equals("")) && (dir1.length() > 0))
		{

			// start with the multiple application path first:
			// (USER_INSTALL_ROOT)\installedApps\<nodeName>

			String appDir = null;
			if (dir1.charAt(dir1.length() - 1) == File.separatorChar)
				appDir = dir1;
			else
				appDir = dir1 + File.separatorChar;

			appDir += "installedApps" + File.separatorChar + nodeName;

			File actDir = new File(appDir);

			if ((actDir.exists()) && (actDir.isDirectory()))
			{
				result = this.searchFile(actDir, libName);
				if (result != null)
					return result;
			}

			// search the alternative root level
			File userInstDir = new File(dir1);
			if (userInstDir.exists())
			{
				result = this.searchFile(userInstDir, libName);
				if (result != null)
					return result;
			}
		}

		if ((dir2 != null) && (!dir2.equals("")))
		{
			File wasInstDir = new File(dir2);
			if (wasInstDir.exists())
			{
				result = this.searchFile(wasInstDir, libName);
				if (result != null)
					return result;
			}
		}

		return result;
	}

	/**
	 * Search the given file(extension) under the given directory
	 * 
	 * @param dir
	 *            the given directory
	 * @param libName
	 *            the extension of the given file name.
	 * @return a String for the absolute path of the given file if found.
	 *         <code>null</code> if not found.
	 */
	private String searchFile(File dir, String libName)
	{

		String result = null;
		if ((dir == null) || (!dir.isDirectory()))
		{
			return null;
		}

		String tempName = null;
		File[] childFiles = dir.listFiles();

		if (childFiles == null)
		{
			return result;
		}

		ArrayList childDir = new ArrayList(30);
		for (int i = 0; i < childFiles.length; i++)
		{
			tempName = childFiles[i].getName();
			if (tempName.endsWith(libName))
			{
				try
				{
					String fullName = childFiles[i].getAbsolutePath();
					result = fullName;
					return result;
				}
				catch (Exception ignore)
				{
					TRC_LOGGER.exception(LogLevel.ERROR,this,"searchFile",ignore);
				}
			}
			
			if (childFiles[i].isDirectory())
			{
				childDir.add(childFiles[i]);
			}
		}

		if (childDir.size() > 0)
		{
			Iterator iter = childDir.iterator();
			String temp = null;
			while (iter.hasNext())
			{
				File locDir = (File) iter.next();
				temp = searchFile(locDir, libName);
				if (temp != null)
				{
					result = temp;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns information about the specified <code>RemoteFile</code>
	 * 
	 * @param filename
	 *            the filename, or several filenames separated by "|".
	 * @param depth
	 *            specifies whether only the details for a <code>RemoteFile</code>,
	 *            or its contents should be also returned.
	 * @return a <code>RemoteFile</code> object.
	 */
	public RemoteFile getRemoteFile(String filename, int depth)
	{
		// Example: "a|b|c" returns the result for "a", with files {a, b, c}. The first element is
		// the result itself. The inner loop consumes every remaining token, so the outer loop runs
		// once. An empty string or one made only of "|" returns null. Both casts require
		// RemoteFileSystem to return RemoteFileImpl.
		StringTokenizer st = new StringTokenizer(filename, "|");
		RemoteFile result = null;
		while (st.hasMoreTokens())
		{
			result = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
			RemoteFileImpl[] rf = new RemoteFileImpl[st.countTokens() + 1];
			int i = 1;
			rf[0] = (RemoteFileImpl) result;
			while (st.hasMoreTokens())
			{
				rf[i] = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
				i++;
			}
			((RemoteFileImpl) result).setFiles(rf);
		}
		return result;
	}

	/**
	 * Returns information about the specified <code>RemoteFile</code>
	 * 
	 * @param file
	 *            the filename.
	 * @param depth
	 *            specifies whether only the details for a <code>RemoteFile</code>,
	 *            or its contents should be also returned.
	 * @param performMD5
	 *            specifies whether or not to perform a MD5 digest
	 * @return a <code>RemoteFile</code> object.
	 */
	public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5)
	{
		return RemoteFileSystem.getRemoteFile(file, depth, performMD5);
	}

	public void dumpInfo()
	{
	}

	public void dumpServerInfo()
	{
	}

	/**
	 * Records the pool size of a data source under its name, keeping the entry
	 * with the narrowest scope (cell, node, server) that matches this server.
	 */	
	private void processDataSourceScope(ObjectName dataSrcObj, Hashtable ht, String[] size) {						
		String id = dataSrcObj.getKeyProperty("_Websphere_Config_Data_Id" );	
		// lastIndexOf(int) takes a character code, and 58 is ':', so everything from the last
		// colon on is dropped before the id is split on "/". An id with no colon makes loc -1, and
		// substring then throws StringIndexOutOfBoundsException, which getDataSources does not
		// catch.
		int loc = id.lastIndexOf(58);
		
		String trimmedId = id.substring(0, loc);
		StringTokenizer st = new StringTokenizer(trimmedId,"/"); 
		String[] pathParts = new String[st.countTokens()];		
		for (int i = 0; i < pathParts.length; i++) {
			if (st.hasMoreTokens())
				pathParts[i] = st.nextToken();
		}
		
		// Scope comes from the segment count alone. Six segments p0/.../p5 mean server scope, and
		// the entry counts only when p3 equals the node name and p5 the process name. Four
		// segments mean node scope and need p3 to match the node name. Any other count is treated
		// as cell scope with no name check.
		int scope = DataSourceSize.SCOPE_CELL;
		if (pathParts.length == 6) {
			if (!pathParts[5].equals(adminService.getProcessName())) {
				return;
			}
			if (!pathParts[3].equals(getAdminServerName())) {
				return;
			}
			scope = DataSourceSize.SCOPE_SERVER;
		}
		
		if (pathParts.length == 4) {
			if (!pathParts[3].equals(getAdminServerName())) {
				return;
			}
			scope = DataSourceSize.SCOPE_NODE;			
		}
					
		// A higher scope number replaces the stored entry, and an equal scope keeps the first one
		// seen. For a duplicate name at the same scope, DataSource objects win over WAS40 ones
		// because they are processed first. Example: a cell entry "10" and then a server entry
		// "20" for the same name store "20", and a later node entry "15" is ignored.
		DataSourceSize dss = (DataSourceSize)ht.get(size[0]);			
		if (dss == null) {
			ht.put(size[0], new DataSourceSize(scope,size[1]));
		} else if (dss.getScope() < scope) {	
			ht.put(size[0], new DataSourceSize(scope,size[1]));
		}
	}
	
	/**
	 * The comparison in processDataSourceScope relies on SERVER > NODE > CELL. Renumbering these
	 * values changes which entry wins.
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
	 * Get the data sources of this app server and their maximum pool sizes.
	 * 
	 * @return an array of alternating data source names and pool sizes.
	 */
	public Object[] getDataSources()
	{						
		// The array is cached after the first call, even when it is empty, so data sources added
		// later are not seen by this instance. The method is not synchronized.
		if (dataSourceSizes_ != null) {
			return dataSourceSizes_;
		}
		
		final String METHOD = "getDataSources";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
						
		ObjectName[] dataSrcObjs = jmx.getMBeanConfigObjects("DataSource");
		ObjectName[] was40DataSrcObjs = jmx.getMBeanConfigObjects("WAS40DataSource");
		
		ArrayList resultList = new ArrayList();
		Hashtable ht = new Hashtable();
		
		for (int i = 0; i < dataSrcObjs.length; i++) {
			if (dataSrcObjs[i] != null) {
				// The name is "name" or "jndiName", whichever comes later in the attribute list.
				// The display name is used only when both are missing. size[1] stays null when
				// there is no connectionPool attribute.
				String[] size = getDBPoolSize(dataSrcObjs[i]);
				if (size[0] == null) {
					size[0] = dataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
				}
				
				if (size[0] != null) {
					processDataSourceScope(dataSrcObjs[i], ht, size);							    
				}			

			}
		}
		
		// Process WAS40 data sources
		for (int i = 0; i < was40DataSrcObjs.length; i++) {
			if (was40DataSrcObjs[i] != null) {
				String[] size = getDBPoolSize(was40DataSrcObjs[i]);
				
				// For WAS40 objects the display name takes priority over the attribute name, the
				// reverse of the loop above.
				String nm = was40DataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
				if (nm != null) {
					size[0] = nm;
				}
												
				if (size[0] != null) {
					processDataSourceScope(was40DataSrcObjs[i], ht, size);									
				}
			}
		}
		
		// The output alternates name and size, e.g. {"ds1","10","ds2",null}. Pair order follows
		// Hashtable enumeration, not discovery order.
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {			
			String name = (String)e.nextElement();
			String size = ((DataSourceSize)ht.get(name)).getSize();
			resultList.add( name );
			resultList.add( size );	
		}										
					
		String[] result = new String[resultList.size()];
		resultList.toArray((String[])result);
		dataSourceSizes_ = result;		
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
						
		return result;
	}
	
	/**
	 * Returns {name, maxPoolSize}, and either may be null. A null Integer gives "0". Any exception
	 * is logged and the partly filled array is returned. That includes a ClassCastException when
	 * connectionPool is not an AttributeList or the maximum is not an Integer.
	 */
	private String[] getDBPoolSize(ObjectName dataSrcObjs)
	{
		String[] size = new String[2];
		
		if (dataSrcObjs == null) {
			return size;
		}
				
		final String METHOD = "getDBPoolSize";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
										
		try {
			AttributeList attList = jmx.getConfigObjAttributes(dataSrcObjs, null);
			
			if (attList != null) {				
				Iterator iter = attList.iterator();
				
				while (iter.hasNext()) {					
					Attribute att = (Attribute) iter.next();
					
					if (att == null) {
						continue;
					}
					
					String attName = att.getName();
					if (attName != null) {																						
						if (attName.equalsIgnoreCase("connectionPool")) {
							AttributeList connList = (AttributeList) att.getValue();
																				
							Iterator connIter = connList.iterator();
							while (connIter.hasNext()) {
								Attribute connAtt = (Attribute) connIter.next();
								String connAttName = connAtt.getName();
								if (connAttName != null &&
									(connAttName.equalsIgnoreCase("maxConnections") ||
								    connAttName.equalsIgnoreCase("maximumPoolSize"))) {
									Integer maxConnVal = (Integer)connAtt.getValue();	
									if (maxConnVal!=null) size[1] = maxConnVal.toString();
									else size[1] = "0";									 
									break;
								}
							}
							
							continue;
						}
						
						if (attName.equalsIgnoreCase("name")) {
							size[0] = (String)att.getValue();
							continue;
						}
						
						if (attName.equalsIgnoreCase("jndiName")) {
							size[0] = (String)att.getValue();							
							continue;
						}											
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
	 * Get the number of connection pools (data sources, including WAS40 data
	 * sources) used by this app server.
	 * 
	 * @return the number of connection pools.
	 */
	public int getNumberOfConnectionPools()
	{		
		// -1 marks "not computed", so a count of 0 is cached too. This counts MBeans, not config
		// objects, so it can differ from the number of pairs in getDataSources.
		if (connPoolSize_ != -1) {
			return connPoolSize_;
		}
		
		final String METHOD = "getNumberOfConnectionPools";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		ObjectName[] dataSrcObjs = jmx.getMBeanObjects(
			JMXDelegate.DATASOURCE);
		ObjectName[] was40DataSrcObjs = jmx.getMBeanObjects(
			JMXDelegate.DATASOURCE_WAS40);
		int result = dataSrcObjs.length + was40DataSrcObjs.length;
		
		connPoolSize_ = result;		
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,result);
		}
		
		return result;
	}

	/**
	 * Get the number of EAR files (or appropriate structure for the app server)
	 * deployed on this App Server.
	 * 
	 * @return the number of EAR files.
	 */
	public int getNumberOfEARs()
	{	
		final String METHOD = "getNumberOfEARs";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
        int size = 0;

        try {
			Set libSet =  jmx.getRootBinaries();
			size = libSet.size();
		} catch (Exception e) {
			// Only the first failure per instance is logged, and the method returns 0. The count
			// is the raw set size without canonical path matching, so it can exceed the length of
			// getRootBinaries.
			if (!numOfEARSExcLogged_) {
					TRC_LOGGER.exception(LogLevel.ERROR,this,METHOD,e);
			    	numOfEARSExcLogged_ = true;
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
		return size;		
	}

	/**
	 * Get the number of EJBs or the appropriate structure for the app server
	 * deployed on this App Server.
	 * 
	 * @return the number of EJBs or the appropriate structure for the app
	 *         server.
	 */
	public int getNumberOfEJBs()
	{
		final String METHOD = "getNumberOfEJBs";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		int size = 0;

		if (pmiAdapter == null)
		{
			AttributeList attList = jmx.getAttributes(
				JMXDelegate.SERVER, new String[] {"deployedObjects"}, true);
			Iterator iter = attList.iterator();
	
			while (iter.hasNext())
			{
				Attribute att = (Attribute) iter.next();
				String[] attVals = (String[]) att.getValue();
				if (attVals != null)
					for (int k = 0; k < attVals.length; k++)
					{
						// Counts entries that contain TYPE=EJBMODULE in any letter case.
						if ((attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE")) != -1)
						{
							size++;
						}
					}
			}
		}
		else
		{
			// The PMI count is cast to int.
			size = (int)pmiAdapter.getEJBCount();
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}

		return size;
	}

	/**
	 * Get the size of the pool used by the web container to handle HTTP/HTTPS
	 * requests on this App server.
	 * 
	 * @return the size of the pool used by the web container.
	 */
	public int getWebContainerPoolSize()
	{
		final String METHOD = "getWebContainerPoolSize";		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		try {
			int size = webContainer.getConfiguration().getThreadPool()
					.getValueMaximumSize();
			
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,size);
			}
						
			return size;
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,"getWebContainerPoolSize",ignore);
		}		
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,0);
		}
		
		// Returns 0 whenever the web container configuration cannot be read.
		return 0;
	}

	/**
	 * Get the size of the pool used by the ORB to handle requests for this
	 * App Server.
	 * 
	 * @return the size of the pool used by the ORB.
	 */
	public int getOrbPoolSize()
	{
		final String METHOD = "getOrbPoolSize";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		int result = 0;

		// If several ORB.thread.pool MBeans exist, the last one read wins. The result is 0 when
		// none is found or its value is null.
		ObjectName[] mbeanObjs = jmx.getMBeanObjects(
				JMXDelegate.THREAD_POOL);
		for (int i = 0; i < mbeanObjs.length; i++)
		{
			String prop = mbeanObjs[i].getKeyProperty("name");
			if (prop != null)
			{
				if (prop.equalsIgnoreCase("ORB.thread.pool"))
				{
					AttributeList attList = jmx.getAttributes(mbeanObjs[i],
							new String[] { "maximumSize" }, true);
					if (attList.size() > 0)
					{
						Integer temp = (Integer) ( (Attribute)attList.get(0)).getValue();
						if (temp != null)
							result = temp.intValue();
					}
				}
			}
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}

		return result;
	}

	/**
	 * Get the number of servlets on this App server.
	 * 
	 * @return the number of servlets on this App server.
	 */
	public int getNumberOfServlets()
	{
		final String METHOD = "getNumberOfServlets";
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}
		
		int size = 0;
		
		if (pmiAdapter == null) {						
			AttributeList attList = jmx.getAttributes(
				JMXDelegate.SERVER, new String[] { "deployedObjects" }, true);
			Iterator iter = attList.iterator();
			int i = 0;
			while (iter.hasNext())
			{
				Attribute att = (Attribute) iter.next();
				String[] attVals = (String[]) att.getValue();
				if (attVals != null)
					for (int k = 0; k < attVals.length; k++)
					{						
						// This counts web modules, not individual servlets.
						if ( (attVals[k].toUpperCase()).indexOf("TYPE=WEBMODULE") != -1)
						{
							size++;
						}
					}
				i++;
			}
		} else {			
			size = (int)pmiAdapter.getWebAppCount();
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,size);
		}
		
		return size;
	}

	/**
	 * Get the edition of this product.
	 * 
	 * @return the edition of this product. For example, the Websphere Edition
	 *         might be "AE"
	 */
	public String getProductEdition()
	{
		if (prodEdition_ != null) {
			return prodEdition_;
		}
		
		String result = "";
		AttributeList attList = jmx.getAttributes(JMXDelegate.SERVER,
				new String[] { "serverVersion" }, false);

		Iterator iter = attList.iterator();
		if (iter.hasNext())
		{
			Attribute att = (Attribute) iter.next();
			result = (String)att.getValue();
		}

		// Gives "AE" only when the version text contains "Enterprise". A null attribute value
		// leaves prodEdition_ null, so the query is repeated on the next call.
		if (result != null)
		{
			if (result.indexOf("Enterprise") != -1)
			{
				result = "AE";
			}
			else
			{
				result = "";
			}
		}
	
		
		prodEdition_ = result;
		return result;
	}

	/**
	 * Get the name of this product.
	 * 
	 * @return the name of this product. For example, the Websphere product name
	 *         might be "IBM Websphere Application Server"
	 */
    public String  getProductName()
	{    	   	
    	if (prodName_ != null) {
    		return prodName_;
    	}
    	
    	prodName_ = "IBM WebSphere Application Server";
    	
    	return prodName_;
    }

	/**
	 * Get the version of this product, including any fixpacks that may be
	 * applied. For Example, for WebSphere, the version might be 4.01 if WAS 4
	 * is at fixpack 1.
	 * 
	 * @return the version of this product.
	 */
    public String  getProductVersion()
	{
    	if (prodVersion_!=null) {
    		return prodVersion_;
    	}
    	
    	String tresult=null;
    	try{
        	String result=null;
        	AttributeList attList = jmx.getAttributes(JMXDelegate.SERVER,
        			new String[] { "serverVersion" }, false);

        	Iterator iter = attList.iterator();
        	if (iter.hasNext())
        	{
        		Attribute att = (Attribute) iter.next();
        		result = (String)att.getValue();
        	}
        	
            if (result!=null) {
            	StringTokenizer tokenizer=
            		new StringTokenizer(result,"\n");
            	
            	// On OS/400 the loop keeps scanning after a version is found, so the last matching
            	// line wins. Elsewhere the first match ends the scan.
            	while ((tokenizer.hasMoreTokens())&&
            			((tresult==null)||(System.getProperty("os.name").compareTo("OS/400")==0))) {
            		String str=tokenizer.nextToken().toString();
            	
            		if (str.startsWith("Installed Product")){
            		
            			// The line right after "Installed Product" is skipped, and the one after
            			// it is read as the product name. Missing lines throw
            			// NoSuchElementException, which the empty catch swallows, so the file
            			// lookup below runs instead.
            			tokenizer.nextToken();
            			String prodname=tokenizer.nextToken().toString();
            			if ((prodname.toUpperCase()).indexOf("IBM WEBSPHERE APPLICATION SERVER") > -1){
            			
            				while ((tokenizer.hasMoreTokens())&&
            						((tresult==null)||(System.getProperty("os.name").compareTo("OS/400")==0))) {
            					String ver=tokenizer.nextToken().toString();
            					if ((ver.toUpperCase()).indexOf("VERSION") > -1){
            						// Takes the second space-separated token, e.g. "Version 5.1.1"
            						// gives "5.1.1".
            						StringTokenizer st=new StringTokenizer(ver," ");
            						st.nextToken();  
            						String ver_str=st.nextToken().toString();

                                    tresult=ver_str;
            						break;
            					}
            				}
            			} 				
            		}/// end of installed product if
            	}  // while tokenizer
            }   // if 
            
            
    	}
    	catch(Exception e){            	
    	} 
    	
    	// in case the above method fails, try the older method:
    	if (tresult==null || tresult.length()==0 ){
    		
			// If neither property is set, the concatenation produces a path that begins with
			// "null".
			String file=System.getProperty("was.version.dir");
    	
			if (file==null) {
				file=System.getProperty("was.install.root")+
						java.io.File.separator+"properties"+
						java.io.File.separator+"version";
			}
    	
    	
			try{
				// BASE.product is preferred. ND.product is used without checking that it exists.
				File f=new File(file+java.io.File.separator+"BASE.product");
				if (!f.exists()){
					file=file+java.io.File.separator+"ND.product";
				} else {
					file=f.getPath();
				}			
			}
			catch(Exception e){				
				prodVersion_= "5.0";
				return prodVersion_;
			}
  		
			XMLWasUtil xmlver=new XMLWasUtil(file,"version");
			tresult=xmlver.getVersion();
    	
			// Example: version "5.1" with build "a1" gives "5.1-build-a1". With no version found
			// the result starts from "5.0", and any build is still appended.
			if (tresult==null)
				tresult="5.0";
    	
    	
			if (xmlver.getBuild()!=null)
				tresult+="-build-"+xmlver.getBuild();
    	}
    		
    	// This value is cached for the life of the instance. getAppServerName switches format on
    	// whether it starts with "6".
    	prodVersion_ = tresult;
		return tresult;
	}

	/**
	 * Get the directory or path from which the JVM was started for this server.
	 * Note: This may not be the JVM being used by the application server.
	 * 
	 * @return the directory or path from which the JVM was started for this
	 *         server.
	 */
	public String getStartupDirectory()
	{	  			
		if (startupDir_ != null) {
			return startupDir_;
		}
		
		startupDir_ = System.getProperty("user.dir");
		return startupDir_;
	}

	public synchronized Transport[] getTrasportArray()
	{
		// The array is cached only when non-empty. With no transports this returns null rather
		// than an empty array, and the lookup is retried on the next call. It takes the same lock
		// as getTransports, since both synchronize on this.
		if (transportsArr_ != null) return transportsArr_;
		
		ArrayList      transportList = this.getTransports();
		int           size;
		Transport[]    transports;
		
		if ((transportList==null)||(transportList.size()==0)) return transportsArr_;

		if (transportList != null && transportList.size() != 0)
		{
			size = transportList.size();
			transports = new Transport[size];

			Iterator iter = transportList.iterator();
			
			int i = 0;
			while (iter.hasNext())
			{
				transports[i] = (Transport) iter.next();
				i++;
			}
			
			transportsArr_ = transports;			
		}

		return transportsArr_;
	}


	public synchronized ArrayList getTransports() {
		
		// The cached list is reused only when it is non-empty, so an empty result is recomputed on
		// every call.
		if (transports_ != null && transports_.size()>0) return transports_;
		
		transports_ = new ArrayList(); 	
		HashSet set = new HashSet();
		
		final String METHOD = "getTransports";					
		
		try {
			ObjectName[] tranConfObjs = 
				jmx.getMBeanServerConfigObjects("Transport");			
						
			if (tranConfObjs != null && tranConfObjs.length > 0) {							
				for (int i = 0; i < tranConfObjs.length; i++) {
					if (tranConfObjs[i] == null) {
						continue;
					}
					
					// Only config objects of type HTTPTransport become transports.
					String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
					if (transType != null && 
						transType.equalsIgnoreCase("HTTPTransport")) {						
						
						
						AttributeList attList = jmx.getConfigObjAttributes(
							tranConfObjs[i], null);    
																
						if (attList != null) {								
							String host = null;
							String scheme = null;
							int port=0;
							Iterator iter = attList.iterator();						
								
							while (iter.hasNext()) {		
								
								Attribute attr = (Attribute) iter.next();						
								String attName = attr.getName();
								Object attVal = attr.getValue();
																
								if (attVal == null) {
									continue;
								}
								
								if (attName == null) {
									continue;
								}
								
								// A transport with no sslEnabled attribute never gets a scheme and
								// is dropped below.
								if (attName.equalsIgnoreCase("sslEnabled")) {
									if ((Boolean)attVal!=null && ((Boolean)attVal).booleanValue() == true) {
										scheme = "https";
									} else {
										scheme = "http";
									}
									
									continue;
								}
																								
								if (attName.equalsIgnoreCase("address")) {									
										AttributeList addList = (AttributeList) attVal;
										Iterator aiter = addList.iterator();
																				
										while (aiter.hasNext()) {		
											
											Attribute addAtt = (Attribute) aiter.next();											
											String addName = addAtt.getName();
											
											if (addName != null) {
												if (addName.equalsIgnoreCase("host")) {
													String hostVal = (String)addAtt.getValue();
													if (hostVal != null) {
														host = hostVal;														
														// An empty host becomes "*", and a null host becomes
														// the node name. Port stays 0 when no port attribute
														// is present.
														if (host.length()==0) host="*";														
													} else host=getAdminServerName();
													continue;
												} else if (addName.equalsIgnoreCase("port")) {
													Integer portStr = (Integer)addAtt.getValue();
													if (portStr != null) {
														port = portStr.intValue();														
													}																										
												} 
											}
										}
								}								
							}							
														
							// Both host and scheme are required. Removing duplicates depends on
							// TransportImpl's equals and hashCode.
							if (host != null && scheme != null) {							
								TransportImpl trs = new TransportImpl(host,port,scheme);
								if (!set.contains(trs)) 
									set.add(trs);
							}							
						}												
					}
				}				
			}								
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,METHOD,exc);		
		}
		
		// Transports collected before an exception are kept, so a partial list is returned after
		// the failure is logged. List order follows HashSet iteration.
		transports_.clear();
		transports_.addAll(set);
		
		return transports_;		
	}

	public void stopServer(boolean levelChange)
	{
		// Native code is stopped only when levelChange is true.
		if (levelChange)
			ProbeSystem.stopNative();
	
	}

	/**
	 * Get application server's PerfSummary object
	 * 
	 * @return PerfSummary object
	 */
	public PerfSummary getPerfSummary(boolean populate)
	{
		// Returns null when initialize was not called or the adapter could not be created.
		if (pmiAdapter != null)
			return pmiAdapter.getPerfSummary(populate);
		else
			return null;
	}

	/**
	 * Get application server's PerfSnapshot object.
	 * 
	 * @return PerfSnapshot object
	 */
	public PerfSnapshot getPerfSnapshot()
	{
		if (pmiAdapter != null)
			return pmiAdapter.getPerfSnapShot();
		else
			return null;
	}

	/**
	 * Get MonitoringFacade object
	 * 
	 * @return MonitoringFacade
	 */
	public MonitoringFacade getMonitoringFacade()
	{
		return pmiAdapter;
	}

	/**
	 * Gets information about this App server.
	 * 
	 * @return an <code>AppServerInfo</code> object.
	 */
	public synchronized AppServerInfo getAppServerInfo()
	{
		final long t1 = System.currentTimeMillis();
				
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
				
		return result;
	}
	
	public HashMap getThreadPoolSizes()
	{
		// The map is cached even when empty. The cached map itself is returned, so changes made by
		// a caller persist. When several MBeans share a name, the first one wins.
		if (threadPoolSizes_ != null) {
			return threadPoolSizes_;
		}
		
		HashMap result = new HashMap();
		
		ObjectName[] mbeanObjs = jmx.getMBeanObjects(
				JMXDelegate.THREAD_POOL);
		for (int i = 0; i < mbeanObjs.length; i++)
		{
			String prop = mbeanObjs[i].getKeyProperty("name");
			if (prop != null)
			{				
				AttributeList attList = jmx.getAttributes(mbeanObjs[i],
						new String[] { "maximumSize" }, true);
				if (attList.size() > 0)
				{
					Integer size = (Integer) ( (Attribute)attList.get(0)).getValue();
					if (size != null && !result.containsKey(prop))
					{
						result.put(prop,size);
					}
				}				
			}
		}
		
		threadPoolSizes_ = result;
		return result;	
	}
	
	public void setProbeEnabled(boolean flag) {
		try {
			// Each reflective call has its own try, so a missing Oracle or mail class does not
			// stop the steps after it. Those failures are silent.
			try {
                                Class oraStmtCl = Class.forName("oracle.jdbc.driver.OracleStatement");
                                Method probeEnableMeth = oraStmtCl.getMethod("setProbeEnabled", new Class[] {boolean.class});
                                probeEnableMeth.invoke(oraStmtCl, new Object[]{new Boolean(flag)});
                        } catch (Throwable exc) {
                        }

                        try {
                                Class cls = Class.forName("javax.mail.Transport");
                                Method probeEnableMeth = cls.getMethod("setProbeEnabled", new Class[] {boolean.class});
                                probeEnableMeth.invoke(cls, new Object[]{new Boolean(flag)});
				// The listener is registered once per instance, and only when enabling. The flag
				// is set only after the invoke succeeds, so a failed registration is retried on
				// the next enable. Disabling does not unregister it.
				if (flag && !mailListenerRegistered_) {
					Class intCls = Class.forName("javax.mail.InternalMailListener");
                                	Method regMeth = cls.getMethod("registerInternalMailListener", new Class[] {intCls});
                    			regMeth.invoke(cls, new Object[]{new CynMailListener()});
					mailListenerRegistered_ = true;
				}
                        } catch (Throwable exc) {
                        }
			PortalPmi ppmi = PortalPmi.getInstance();
			ppmi.setEnabled(flag);
		} catch (Throwable ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR,this,"setProbeEnabled",ignore);
		}
	}
	
	public String getAppInstallRoot()
	{
		return jmx.getAppInstallRoot();
	}
	
	// TEST ONLY
	private void logMessage(String msg)
	{
	}

	private void testMethod()
	{		
		logMessage("Admin Server Name: " + this.getAdminServerName());
		logMessage("AppSever Name: " + this.getAppServerName());
		
		if (this.adminService == null)
		{
			this.logMessage("Admin Service null");
		}
		if (this.webContainer == null)
		{
			this.logMessage("webContainer Service null");
		}
		else
		{

			if (this.webContainer.getConfiguration() == null)
			{
				this.logMessage("webContainer.getConfiguration() Service null");
			}
			else
			{
				if (this.webContainer.getConfiguration().getServer() == null)
					this.logMessage("Server is null");
			}
		}

		this.getStartupDirectory();
		this.getWebContainerPoolSize();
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
		this.getOrbPoolSize();
		this.stopServer(false);
		this.getAdminServerPort();
		this.getTransports();
		this.getRootBinaries(15);
	}
	
	public String getUserId(HttpServletRequest req) {
	    return null;
	}

	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error. getAppServerName catches Throwable, so a
            // failure there ends in the "default" profile.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
}
