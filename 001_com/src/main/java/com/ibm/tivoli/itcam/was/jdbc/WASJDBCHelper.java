/*
 * Finds the real JDBC connection underneath a connection object from a WebSphere data source, and
 * shortens accounting strings that name a managed connection. One shared instance is created
 * lazily by getInstance(). getJDBCImplObject reads the inner connection in one of two ways. If the
 * object implements IPseudoSQLConnection, it calls the interface method, or calls it through a
 * Proxy handler when that call fails. Otherwise it reads the private connImpl field by reflection.
 * Every failure is traced and yields null instead of an exception.
 */
package com.ibm.tivoli.itcam.was.jdbc;

import com.ibm.tivoli.itcam.dc.ttapi.IJDBCHelper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IPseudoSQLConnection;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class WASJDBCHelper implements IJDBCHelper{
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2009 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
        "@(#)34 1.4 itcam.dc/ppe.probe_ws/java/com/ibm/tivoli/itcam/was/jdbc/WASJDBCHelper.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 6/11/10 19:27:45\n\n";
    
    public static final String ID = "@(#)34 1.4 itcam.dc/ppe.probe_ws/java/com/ibm/tivoli/itcam/was/jdbc/WASJDBCHelper.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 6/11/10 19:27:45";
    public static final String MAINT = "@(#) 201379, 203001, 207135,207736.1";

    /**
     * The single instance, set only inside the synchronized block in getInstance().
     */
    private static IJDBCHelper theOneAndOnly = null;

    public static final String TRACE_COMPONENT="CYN.trc.was.jdbc.WASJDBCHelper";
    public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
    /**
     * Read once when the class loads, so a trace level changed later does not affect the exception
     * trace in getJDBCImplObject.
     */
    private static boolean isTraceLoggingEnabled_ = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);


    /**
     * Uses double-checked locking: the outer null test skips the lock once the instance exists,
     * and the inner test stops two threads that waited on the lock from each creating one.
     */
    public static IJDBCHelper getInstance(){
        final String METHOD="getInstance()";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, "com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper", METHOD);
        }
        if (theOneAndOnly == null){
            synchronized(WASJDBCHelper.class){
                if (theOneAndOnly == null){
                    try {
                        theOneAndOnly = new WASJDBCHelper();
                    } catch (Exception e) {
                        // When construction fails, the error is logged and null is returned, and
                        // the next call tries again because the field is still null.
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper", METHOD, e);
                    }
                }
            }
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, "com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper", METHOD);
        }
        return theOneAndOnly;
    }

    private WASJDBCHelper() {
    }

    /**
     * Returns the inner java.sql.Connection, or null when connObj is null, the lookup fails, or
     * the value found is not a Connection.
     */
    public java.sql.Connection getJDBCImplObject(final Object connObj){
        final String METHOD="getJDBCImplObject(final Object connObj)";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD, connObj);
        }
        if (connObj == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
                TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, "nullObj");
            }
            return null;
        }
        Object connImpl = null;
        try {
            if (connObj instanceof IPseudoSQLConnection) {
                try {
                    connImpl = ((IPseudoSQLConnection) connObj)._cyn_getActualConnection();
                } catch (AbstractMethodError e) {
                    TRC_LOGGER.log(LogLevel.DEBUG_MAX, com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper.class, METHOD,
                        "AbstractMethodError invoking "+
                        " _cyn_getActualConnection\n"+
                        "Trying to use Connection as Proxy");
                    // AbstractMethodError means the object's class does not implement the
                    // interface method, so the object is treated as a java.lang.reflect.Proxy and
                    // the call goes through its handler.
                    try {
                        java.lang.reflect.InvocationHandler invh = 
                            java.lang.reflect.Proxy.getInvocationHandler(connObj);
                        java.lang.reflect.Method groMeth = 
                            com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IPseudoSQLConnection.class.
                                getMethod("_cyn_getActualConnection", new Class[] {});
                        // Arguments are null because the method takes none. If connObj is not a
                        // Proxy, getInvocationHandler throws, the catch below logs it, and
                        // connImpl stays null.
                        connImpl = invh.invoke(connObj, groMeth, (Object[]) null);
                        TRC_LOGGER.log(LogLevel.DEBUG_MAX, com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper.class, METHOD,
                                "Proxy invocation of _cyn_getActualConnection succeeded\n");
                    } catch (Throwable t) {
                        TRC_LOGGER.log(LogLevel.WARN, com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper.class, METHOD,
                                "Proxy invocation of _cyn_getActualConnection failed\n");
                        TRC_LOGGER.exception(LogLevel.WARN, com.ibm.tivoli.itcam.was.jdbc.WASJDBCHelper.class, METHOD, t);
                    }
                }
            } else {
                // Runs in a privileged block so that setAccessible on a private field is permitted
                // when a security manager is active.
                final Object returnObject =
                    AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            // Walk up the class hierarchy looking for the connImpl field.
                            Object returnObject = null;
                            Class currentClass = null;
                            do {
                                try {
                                    // The search always begins at WSJdbcConnection, not at
                                    // connObj's own class.
                                    if (currentClass == null) {
                                        currentClass = Class.forName("com.ibm.ws.rsadapter.jdbc.WSJdbcConnection");
                                    }
                                    Field theField = currentClass.getDeclaredField("connImpl");
                                    theField.setAccessible(true);
                                    // If connObj is not an instance of currentClass, get throws.
                                    // That Throwable is kept as the result, and the loop ends.
                                    returnObject = theField.get(connObj);
                                    break;
                                } catch(NoSuchFieldException nsfe) {
                                    // When the field is missing, the search moves to the
                                    // superclass and loops again.
                                    currentClass = currentClass.getSuperclass();
                                    if (currentClass == null) {
                                        // Once the top of the hierarchy is passed, the exception
                                        // becomes the result, which is non-null, so the loop ends.
                                        returnObject = nsfe;
                                    }
                                } catch (Throwable t) {
                                    returnObject = t;
                                    break;
                                }
                            } while (returnObject == null && currentClass != null);

                            return returnObject;
                        }
                    });
                // This can be a Throwable rather than a connection. The instanceof test below
                // turns it into null.
                connImpl = returnObject;
            }

        } catch (Throwable t) {
          if (isTraceLoggingEnabled_) {
            TRC_LOGGER.exception(LogLevel.DEBUG_MAX, this, METHOD, t);
          }
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
            TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD, connImpl);
        }

        if (connImpl instanceof java.sql.Connection) {
            return (java.sql.Connection)connImpl;
        } else {
            return null;
        }
    }


    /**
     * Returns null for null input. For example, "conn_WSRdbManagedConnectionImpl@abc_user" splits
     * into "conn", "WSRdbManagedConnectionImpl@abc" and "user", and "user" is returned.
     */
    public String postProcessAccountingString(String accountingString) {
        if ( accountingString == null )
            return accountingString;

        if ( accountingString.indexOf("_WSRdbManagedConnectionImpl@") != -1 ) {
            // Keep only the part after the second underscore.
            String s[] = accountingString.split("_",3);
            if ( s != null && s.length == 3 && s[2] != null && s[2].length()>0) {
                return s[2];
            }
        }
        // Any non-null string without the marker, or whose third part is missing or empty, gets
        // this fixed text.
        return "WSRdbManagedConnectionImpl <truncated>";
    }


}
