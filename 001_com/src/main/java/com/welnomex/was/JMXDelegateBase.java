/*
 * Logs in to WebSphere security and runs JMX work under a chosen security identity.
 * initAdminParams() checks whether global security is on, reads the user id and encrypted password
 * from the JMX engine, decrypts the password and calls login(). login() stores the resulting
 * LoginContext, Subject and login time in shared fields. Work is wrapped in a CynAction subclass
 * whose act() is run by perform(): with security off it runs directly, and with security on it
 * runs first as the system identity, then falls back to the login Subject and logs in again if
 * that fails. getDeployedApplications() and discardConfigSession() log exceptions instead of
 * passing them to the caller.
 */
package com.welnomex.was;

import com.welnomex.probe.ProbeSystem;
import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.tivoli.itcam.toolkit.util.crypto.AMCryptoManager;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityContext;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.ObjectName;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * Base for WebSphere JMX delegates; handles the WebSphere login and runs
 * actions under the appropriate security context.
 **/
public abstract class JMXDelegateBase
   implements IJMXDelegate, JMXIdentifiers
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

   public static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(JMXDelegateBase.TRACE_COMPONENT);
      
   /**
    * loginContext_ is replaced by each login() that has credentials, after the old one is logged
    * out; subject_ is the Subject that perform() hands to WSSubject.doAs, and stays null until a
    * login succeeds.
    */
   protected LoginContext         loginContext_;
   protected Subject              subject_;

   /**
    * Filled from the JMX engine by initAdminParams(), after which pswd_ holds the decrypted
    * password; transient keeps both out of Java serialization.
    */
   protected transient String user_ = null;
   protected transient String pswd_ = null;
   protected boolean isZOS = false;
   /**
    * Milliseconds timestamp set at the start of each login attempt that has credentials; perform()
    * compares it with keepalive in whole minutes.
    */
   protected long loginTime = 0;
   protected final String AM_JMXDELEGATE_KEEPALIVE_PROP = "am.jmxdelegate.keepalive";
   protected int DEFAULT_KEEPALIVE = 60;
   /**
    * Maximum login age, in minutes, before perform() calls reinitialize(); starts at 60.
    */
   protected int keepalive = DEFAULT_KEEPALIVE;
   
   /**
    * Set to true by initAdminParams() when global security is on and never set back to false here;
    * perform() uses it to choose its path.
    */
   protected boolean securityEnabled = false;
   
   /**
    * perform() calls this when the login is older than keepalive minutes; this version only prints
    * a message to standard output and changes no state.
    */
   protected void reinitialize() {
	   System.out.println("JMXDelegateBase:reinitialize default implementation.  Do Not Use");
   }
    
   /**
    Initialize the admin parameters (i.e., use.security and login contexts).
    The credentials are obtained from the JMXEngine.
  */
   protected synchronized void initAdminParams()
   {
      String method = "initAdminParams()";

      // A failure inside SecurityHelper itself reaches the outer catch and is logged at ERROR, and
      // securityEnabled keeps its earlier value.
      try {
         //if global security is enabled
    	  if (SecurityHelper.getHelper().isSecurityEnabled()) {
    		  securityEnabled = true;
    		  
              if(traceLogger.isLogging(LogLevel.INFO)){
            	  traceLogger.log(LogLevel.INFO, this, method,"Security is Enabled");
              }

    	             try {
    	        	     //get a reference to the JMXEngine
    	        	     JMXEngine jmxEngine = ((AppServerBaseImpl) ProbeSystem.getAppServer()).getJMXEngineRef();

    	                 //get authentication information to use for connecting to the jmxadapter.  
    	        		 user_ = jmxEngine.getUserId();
    	        		 // Both values come straight from the engine; a login is attempted only
    	        		 // when both are non-empty, otherwise subject_ keeps its previous value
    	        		 // and perform() may have no subject to fall back on.
    	        		 pswd_ = jmxEngine.getPassword();
    	        		 
    	        		 //User id and password not empty then decrypt the password
    	                 if (user_ != null && user_.length()>0 && pswd_ != null && pswd_.length()>0) {
    	                    AMCryptoManager crypt = AMCryptoManager.getInstance();
    	                 	// decrypt replaces the stored value, so login() and its callback
    	                 	// handler see the plain password.
    	                 	pswd_ = crypt.decrypt(pswd_);
    	               		//login to websphere
    	               		if(traceLogger.isLogging(LogLevel.INFO)) {       	      				               			
    	               			traceLogger.log(LogLevel.INFO, this, method, 
    	               							"Login Context is present using ITCAM properties");
    	            		}	    	            		
    	                 	login();
    	                 }
    	              }
    	             catch (Throwable e){
    	               	// Any Throwable from the engine lookup, the decryption or the login is
    	               	// logged at INFO only, so initialization finishes even when the login
    	               	// fails.
    	               	traceLogger.log(LogLevel.INFO, this, method, 
						   							"Error while login to WebSphere - " + e);
    	             }
      }
   } catch (Exception e) {
         traceLogger.exception(LogLevel.ERROR, this, "initAdminParms() - ", e);
      }

   }

      
   //-------------------------------------------------------------------------
   // Convenience methods -- public interface
   //-------------------------------------------------------------------------

   /**
    Get a list of names of deployed applications.

    Each application name ends with '.ear'.

    @return Set the set of application names; empty if none are found or on error
  */
   public Set getDeployedApplications()
   {
      final String METHOD             = "getDeployedApplications";

      //-------------------------------------------------------------------------
      // Perform work
      //-------------------------------------------------------------------------

      Set result             = null;
      Set qResult            = null;

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
      }

      //-------------------------------------------------------------------------
      // Get deployed applications
      //-------------------------------------------------------------------------

      result = new HashSet();

      try
      {
         // The trailing wildcard matches every MBean in the WebSphere domain whose type key equals
         // APPLICATION, whatever other keys it carries.
         String query                = "WebSphere:type=" + APPLICATION + "," + "*";
         
         qResult                     = queryNames(new ObjectName(query), null);

         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         {
            traceLogger.log(LogLevel.DEBUG_MID, this, METHOD,
               "Application query: " + qResult);
         }

         // A null query result is only traced; the method still returns the empty set created
         // above.
         if (qResult != null)
         {
            Iterator it = qResult.iterator();

            while (it.hasNext())
            {
               ObjectName  obj       = (ObjectName)it.next();
               String      name      = null;

               if (traceLogger.isLogging(LogLevel.DEBUG_MID))
               {
                  traceLogger.log(LogLevel.DEBUG_MID, this, METHOD,
                     "Application ObjectName: " + obj);
               }

               // Example: an ObjectName with name=DefaultApp adds "DefaultApp.ear"; because the
               // result is a HashSet, two MBeans with the same name give one entry.
               name = obj.getKeyProperty("name");

               if (traceLogger.isLogging(LogLevel.DEBUG_MID))
               {
                  traceLogger.log(LogLevel.DEBUG_MID, this, METHOD,
                     "Application Name: " + name);
               }

               if (name != null)
               {
                  name     = name + ".ear";
                  result.add(name);
               }
               else if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
               {
                  traceLogger.log(LogLevel.DEBUG_MIN, this, METHOD,
                     "There is no name property in the object name - " + obj);
               }
            }
         }
         else if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
         {
            traceLogger.log(LogLevel.DEBUG_MIN, this, METHOD,
               "No type=Application mbean.");
         }
      }
      catch (Throwable t0)
      {
         // Any Throwable is logged here; names added before the failure stay in the returned set,
         // so the result can be partial but is never null.
         traceLogger.exception(LogLevel.ERROR, this, METHOD, t0);

      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, result);
      }

      return result;
   }


   /**
    Discard the config session.
  */
   public void discardConfigSession(final Session session)
   {
      final String METHOD = "discardConfigSession";

      // Runs through CynAction.perform(), so the discard uses the security path chosen by
      // securityEnabled, and any exception is logged rather than reaching the caller.
      new CynAction() {
         public Object act() throws Exception {
            getConfigService().discard(session);
            return null;
         }
      }.perform();
   }


   /**
    Make a WebSphere Java login context
  */
   protected void login()
   {
      final String METHOD = "login()";

	  
      // The class is loaded by name before any login state changes, so its prerequisite checks run
      // before the login context is set.
      String rttClassToInit = "com.ibm.tivoli.transperf.instr.tm.ApplicationDataFactory";
      Class rttClass = null;
      try {
    	  // For coexistence with ITCAMfRTT, preload the ApplicationDataFactory class
              // so that its prerequisite checks run before the login context is set.
        	  traceLogger.log(LogLevel.INFO, this, 
        	  			 METHOD, 
        	  			 "For coexistence environment with ITCAMfRTT. Try to initialize ApplicationDataFactory so RTT prereq checking gets done before we set LoginContext.");
        	  
         // The true flag makes the class initialize now, running its static initialization, and
         // the thread's context class loader is tried first.
         rttClass = Class.forName(rttClassToInit, true, 
                                  Thread.currentThread().getContextClassLoader());
         
         traceLogger.log(LogLevel.INFO, this, METHOD, rttClassToInit + " is loaded.");  
	      }
	      catch (Throwable e)
	      {		
	         try
	         {
	            // Falls back to the class loader of this class; if both attempts fail, only INFO
	            // messages are written and the login still goes ahead.
	            rttClass = Class.forName(rttClassToInit);
	            traceLogger.log(LogLevel.INFO, this, METHOD, rttClassToInit + " is loaded.");  
	         }
	         catch (Throwable ex){
	            traceLogger.log(LogLevel.INFO, this, METHOD, ex.toString()); 
	            traceLogger.log(LogLevel.INFO, this, METHOD, 
	                           "The above message can be ignored if ITCAMfRTT J2EE Management Component is not installed.");
	         }
	       
	      }

      
     // Without both a user id and a password nothing changes: loginTime, loginContext_ and
     // subject_ keep their old values.
     if(user_!=null && user_.length()!=0 && pswd_ != null && pswd_.length()!= 0) {
        // Stamped before the attempt, so the keepalive clock restarts even when the login below
        // fails.
        loginTime = System.currentTimeMillis();
        
        // if already logged in, logout first
        if (loginContext_ != null)
        {
           try
           {
              // A logout failure is logged and does not stop the new login.
              loginContext_.logout();
           }
           catch (Exception x)
           {
              if (traceLogger.isLogging(LogLevel.ERROR)) {
                 traceLogger.exception(LogLevel.ERROR, this, METHOD, x);
              }
           }
        }
        
        try {
           // Login to WebSphere
           loginContext_ = new LoginContext("WSLogin", new WSCallbackHandlerImpl(user_, pswd_));
           loginContext_.login();
           subject_ = loginContext_.getSubject();
        }
        catch (Exception e) {
           traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
        }

     }
     else {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
           traceLogger.log(LogLevel.DEBUG_MIN, this, METHOD, "user or password is null");
        }
     }
   }

   /**
    * Unit of work run under the current security settings: a subclass overrides act() and callers
    * invoke perform(). As an inner class it reads the outer instance's securityEnabled, subject_,
    * loginTime and keepalive, and may call its login(). This base act() only logs a warning and
    * returns null.
    */
   public class CynAction
   {
      public Object result = null;
      
      /**
       * Cleared when the attempt under the login Subject throws; that makes perform() log in again
       * and retry.
       */
      private boolean fSuccess = true;
      
      public Object act() throws Exception
      {
         traceLogger.log(LogLevel.WARN, this, "act()", "base act called");
         return null;
      }

      /**
       * Returns the value of act() from the path that succeeds, or null when every attempt throws
       * an exception, since those exceptions are logged and not rethrown.
       */
      public Object perform()
      {
         final String METHOD = "perform()";

         Object  returnValue = null;
         boolean securityContextFailed = false;

         if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
         {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);
         }


         if(securityEnabled)
         {
            //try the system security context first; fall back to the login subject if it fails
            CynPrivilegedException act = new CynPrivilegedException(this);
            try {
               if(traceLogger.isLogging(LogLevel.DEBUG_MID))
               {
                  traceLogger.log(LogLevel.DEBUG_MID, this, METHOD, "Security Context is used");
               }
               // Runs act() as the server's system identity; CynPrivilegedException wraps act()
               // failures in UndeclaredThrowableException, which the catch below handles like any
               // other exception.
               SecurityContext.runAsSystem(act);
               
               // runAsSystem's own return value is not used; the action keeps act()'s value in its
               // result field.
               returnValue = act.result;
            } catch (Exception e) {
               securityContextFailed = true;
               if (traceLogger.isLogging(LogLevel.ERROR)) {
                  traceLogger.exception(LogLevel.ERROR, this, "WebsphereGlobalSecurityJMXExceptionInvocationRun", e);
               }
            }
            // Reached only when the system-identity attempt threw; if subject_ is null, nothing
            // else runs and null is returned.
            if (securityContextFailed) 
            {
	        	if (subject_ != null) {
	               if(traceLogger.isLogging(LogLevel.DEBUG_MID))
	               {
	                  traceLogger.log(LogLevel.DEBUG_MID, this, METHOD, "Subject Context is used");
	               }
	               
	               //try the subject context
	               long now = System.currentTimeMillis();
	               // Both times are cut to whole minutes before comparing. Example with keepalive
	               // 60: a loginTime in minute 100 and a current time in minute 161 give 161 >
	               // 160, so reinitialize() runs; in minute 160 it does not.
	               now = now/60000;
	               long then = loginTime/60000;
	               if (now > (then + keepalive))
	               {
	               	reinitialize();
	               }
	               
	               // CynPrivileged rethrows act() failures as UndeclaredThrowableException, caught
	               // by the first catch; other exceptions from doAs land in the second.
	               CynPrivileged act1 = new CynPrivileged(this);
	               try
	               {
	                  WSSubject.doAs(subject_, act1);
	               
	                  returnValue = act1.result;
	               }
	               catch (UndeclaredThrowableException x) 
	               {
	                  fSuccess = false;
	                  traceLogger.log(LogLevel.WARN, this, METHOD, "Caught " + x.toString() + " UndeclaredThrowableException");
	               }
	               catch (Exception e)
	               {
	                  fSuccess = false;
	                  traceLogger.log(LogLevel.WARN, this, METHOD, "Caught " + e.toString() + " exception");
	               }
	
	               //login again and retry the action
	               if (fSuccess == false)
	               {
	                  traceLogger.log(LogLevel.WARN, this, METHOD, "trying to re-login");
	                  try {
	                  	// A successful re-login replaces subject_ with the new Subject, and the
	                  	// same act1 runs again, overwriting its result field; if the login fails,
	                  	// the retry runs with the old subject_, and a second failure is logged
	                  	// with returnValue left null.
	                  	JMXDelegateBase.this.login();
	               
	                  	//re-execute the action with the new subject
	                  	WSSubject.doAs(subject_, act1);
	                   
	                  	returnValue = act1.result;
	               	  } catch (Exception e) {
	                  	traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
	               	  }
	               
	               }
	            }
            }
         }
         else
         {
           // With security off, act() runs on the calling thread with no identity change; an
           // exception is logged at ERROR and INFO and null is returned.
           try {
              returnValue = act();
            } catch (Exception e) {
               traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
               traceLogger.log(LogLevel.INFO, this, METHOD, "Error while executing act() in a non-security environment" + e);
            }
         }

         if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
         {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, returnValue);
         }

         return returnValue;
      }
   }

   /**
    * Lets WSSubject.doAs run a CynAction's act(). PrivilegedAction.run cannot throw checked
    * exceptions, so failures are logged and wrapped in UndeclaredThrowableException. result holds
    * act()'s value so perform() can read it after doAs returns.
    */
   public class CynPrivileged implements PrivilegedAction
   {
      public Object  result  = null;

      private boolean fSuccess = true;
      
      private CynAction cynAction;

      public CynPrivileged(CynAction cynaction)
      {
         cynAction = cynaction;
      }

      public Object run()
      {
         final String METHOD = "run()";

         try
         {
            result = cynAction.act();
         }
         catch(Exception e)
         {
            traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
            traceLogger.log(LogLevel.WARN, this, METHOD, "Caught " + e.toString() + " exception");
            throw new UndeclaredThrowableException(e);
         }
         return result;
      }
   }

   /**
    * Does the same wrapping for SecurityContext.runAsSystem, which takes a
    * PrivilegedExceptionAction; it logs only when ERROR is enabled, but always rethrows the
    * failure wrapped in UndeclaredThrowableException.
    */
   public class CynPrivilegedException implements PrivilegedExceptionAction
   {
      public Object result = null;

      private CynAction cynAction;

      public CynPrivilegedException(CynAction cynaction)
      {
         cynAction = cynaction;
      }

      public Object run()
      {
         final String METHOD = "run()";

         try
         {
            result = cynAction.act();
         }
         catch (Exception e)
         {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
               traceLogger.exception(LogLevel.ERROR, this, METHOD, e);
               traceLogger.log(LogLevel.WARN, this, METHOD, " Error while executing run in CynPrivilegedException - " + e);
            }
            throw new UndeclaredThrowableException(e);
         }
         return result;
      }
   }
   

   /** Java logging compatible constants. */
   public static final String TRACE_COMPONENT =
      "CYN.trc.datacollector.JMXDelegateBase";

   public static final String ID                             =
      "@(#) 16 1.20.1.3 itcam.dc/ppe.probe_ws/java/com/welnomex/was/JMXDelegateBase.java, am_ppe.probe_ws, itcam_wr_7102, 201102241319 9/24/09 10:56:33";

   public static final String MAINT                          =
      "@(#) "
      + "172286,PK23162,177178,PK44762,PK48702,178721,PK52919,PK57044,1800883"
      + ",183638,197121,201393,201799";

}
