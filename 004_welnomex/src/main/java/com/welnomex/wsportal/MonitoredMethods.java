/*
 * Assigns each monitored method, identified by its fully qualified class-and-method name, a small
 * byte code, and keeps two lookup tables between the names and the codes. A static initializer
 * fills both tables when the class loads, so they are complete before any caller can use them.
 * getByteValue turns a method name into its code and gives -1 when the name is not registered.
 */
package com.welnomex.wsportal;

import java.util.HashMap;

/**
 * Utility class for PPE monitoring.
 *  
 */
public class MonitoredMethods
{
    public static final String COPYRIGHT =

    "Licensed Materials - Property of Examplesoft\n\n" + "\n(C) Copyright Examplesoft 2005 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n\n";

    /**
     * The codes are grouped in tens by area: 5 for authentication, 10s for authorization, 15s for
     * model building, 20s for actions, then 30, 40 and 50. All are positive and distinct, so they
     * stay clear of the -1 that getByteValue returns for unknown names.
     */
    public static final byte METHOD_AUTHENTICATION_DO_AUTHENTICATE = 5;
    public static final byte METHOD_AUTHORIZATION_HAS_PERMISSION = 10;
    public static final byte METHOD_AUTHORIZATION_GET = 11;
    public static final byte METHOD_MODEL_BUILDING_LOAD_SUBTREE = 15;
    public static final byte METHOD_MODEL_BUILDING_MAKE_VALID = 16;
    public static final byte METHOD_PORTAL_ACTION_STANDARD_PERFORM = 20;
    public static final byte METHOD_PORTAL_ACTION_LEGACY_PERFORM = 21;
    public static final byte METHOD_PAGE_LOADING_PREPARE = 30;
    public static final byte METHOD_PAGE_RENDERING_RENDER = 40;
    public static final byte METHOD_GATEWAY_SERVLET_DOGET = 50;

    // authentication methods  
    public static final String METHOD_NAME_AUTHENTICATION_DO_AUTHENTICATE = "com.ibm.wps.engine.commands.LoginUserAuth.doAuthenticate";
    
    // authorization methods
    public static final String METHOD_NAME_AUTHORIZATION_HAS_PERMISSION = "com.ibm.wps.ac.impl.AccessControlImpl.hasPermission";
    /**
     * Each name is matched exactly as a string, so a lookup must use the same package, class and
     * method spelling, joined by dots.
     */
    public static final String METHOD_NAME_AUTHORIZATION_GET = "com.ibm.wps.services.cache.DistributedMapCache.get";
    
    // model building methods
    public static final String METHOD_NAME_MODEL_BUILDING_LOAD_SUBTREE = "com.ibm.wps.model.content.impl.ContentModelImpl.loadSubTree";
    public static final String METHOD_NAME_MODEL_BUILDING_MAKE_VALID = "com.ibm.wps.model.content.impl.ContentModelImpl.makeValid";

    // portlet action methods
    public static final String METHOD_NAME_PORTAL_ACTION_STANDARD_PERFORM = "com.ibm.wps.pe.pc.std.PortletContainerImpl.performEventPhase";
    public static final String METHOD_NAME_PORTAL_ACTION_LEGACY_PERFORM   = "com.ibm.wps.pe.pc.legacy.PortletContainerImpl.performEventPhase";
    
    // page loading methods
    public static final String METHOD_NAME_PAGE_LOADING_PREPARE = "com.ibm.wps.composition.Composition.prepare";
    
    // page rendering methods
    public static final String METHOD_NAME_PAGE_RENDERING_RENDER = "com.ibm.wps.engine.templates.themes.Default.render";

    // gateway servlet get method
    public static final String METHOD_NAME_GATEWAY_SERVLET_DOGET = "com.ibm.wps.engine.Servlet.doGet";
 
    /**
     * Maps a method name string to its boxed Byte code; the reference is final but the map itself
     * is mutable and unsynchronized, and the shown code only writes to it during class
     * initialization.
     */
    public static final HashMap stringMap = new HashMap();
    /**
     * Reverse table from the boxed Byte code to the method name; Byte keys compare by value, so a
     * lookup with a newly boxed code finds the stored entry.
     */
    public static final HashMap byteMap = new HashMap();
    
    /**
     * Looks up a method name in stringMap; for example, the page loading prepare name gives 30,
     * and an unregistered or null name gives -1.
     */
    public static byte getByteValue(String key)
    {
        byte ret = -1;
        // A missing key makes HashMap return null, which leaves ret at its -1 default.
        Byte b = (Byte)stringMap.get(key);
        if(b != null)
            ret = b.byteValue();
        return ret;
    }
    
    /**
     * Adding a monitored method takes a new code, a new name and a put into both maps here. A
     * reused code would make the byteMap put overwrite the earlier name.
     */
    static
    {
        stringMap.put(METHOD_NAME_AUTHENTICATION_DO_AUTHENTICATE, new Byte(METHOD_AUTHENTICATION_DO_AUTHENTICATE));
        stringMap.put(METHOD_NAME_AUTHORIZATION_HAS_PERMISSION, new Byte(METHOD_AUTHORIZATION_HAS_PERMISSION));
        stringMap.put(METHOD_NAME_AUTHORIZATION_GET, new Byte(METHOD_AUTHORIZATION_GET));
        stringMap.put(METHOD_NAME_MODEL_BUILDING_LOAD_SUBTREE, new Byte(METHOD_MODEL_BUILDING_LOAD_SUBTREE));
        stringMap.put(METHOD_NAME_MODEL_BUILDING_MAKE_VALID, new Byte(METHOD_MODEL_BUILDING_MAKE_VALID));
        stringMap.put(METHOD_NAME_PORTAL_ACTION_STANDARD_PERFORM, new Byte(METHOD_PORTAL_ACTION_STANDARD_PERFORM));
        stringMap.put(METHOD_NAME_PORTAL_ACTION_LEGACY_PERFORM, new Byte(METHOD_PORTAL_ACTION_LEGACY_PERFORM));
        stringMap.put(METHOD_NAME_PAGE_LOADING_PREPARE, new Byte(METHOD_PAGE_LOADING_PREPARE));
        stringMap.put(METHOD_NAME_PAGE_RENDERING_RENDER, new Byte(METHOD_PAGE_RENDERING_RENDER));
        stringMap.put(METHOD_NAME_GATEWAY_SERVLET_DOGET, new Byte(METHOD_GATEWAY_SERVLET_DOGET));
        
        byteMap.put(new Byte(METHOD_AUTHENTICATION_DO_AUTHENTICATE), METHOD_NAME_AUTHENTICATION_DO_AUTHENTICATE);
        byteMap.put(new Byte(METHOD_AUTHORIZATION_HAS_PERMISSION), METHOD_NAME_AUTHORIZATION_HAS_PERMISSION);
        byteMap.put(new Byte(METHOD_AUTHORIZATION_GET), METHOD_NAME_AUTHORIZATION_GET);
        byteMap.put(new Byte(METHOD_MODEL_BUILDING_LOAD_SUBTREE), METHOD_NAME_MODEL_BUILDING_LOAD_SUBTREE);
        byteMap.put(new Byte(METHOD_MODEL_BUILDING_MAKE_VALID), METHOD_NAME_MODEL_BUILDING_MAKE_VALID);
        byteMap.put(new Byte(METHOD_PORTAL_ACTION_STANDARD_PERFORM), METHOD_NAME_PORTAL_ACTION_STANDARD_PERFORM);
        byteMap.put(new Byte(METHOD_PORTAL_ACTION_LEGACY_PERFORM), METHOD_NAME_PORTAL_ACTION_LEGACY_PERFORM);
        byteMap.put(new Byte(METHOD_PAGE_LOADING_PREPARE), METHOD_NAME_PAGE_LOADING_PREPARE);
        byteMap.put(new Byte(METHOD_PAGE_RENDERING_RENDER), METHOD_NAME_PAGE_RENDERING_RENDER);
        byteMap.put(new Byte(METHOD_GATEWAY_SERVLET_DOGET), METHOD_NAME_GATEWAY_SERVLET_DOGET);
    }

}
