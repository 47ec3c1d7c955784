package com.welnomex.ws5;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGatewayInterface;
import com.ibm.ctg.server.ServerECIRequest;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Callback methods injected into code that uses the CICS Transaction Gateway (CTG)
 * to connect to CICS.
 * 
 * Method beforeWriteObject() allows for ECIRequest to be modified by instrumentation
 * before the request is written. A GPS token is inserted at the beginning of the
 * commarea.
 * 
 * Method afterWriteObject() allows for the ECIRequest to be examined after
 * it has been written.
 * 
 * Method afterReadObject() allows for inspection of the data that came from the host
 * and removes the GPS token again.
 * 
 * The ServerECIRequest counterparts are beforeExecuteECI() and afterExecuteECI().
 */
public class CtgCallBack
{
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n\n"+
   "(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n"+
   "US Government Users Restricted Rights - Use, duplication or\n"+
   "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   public static final String ID     = "@(#) @(#)41   1.11   ppe.probe/src/java/com/welnomex/ws5/CtgCallBack.java, am_ppe.probe, itcam6, 20060408190100 12/19/05 11:12:27";
   public static final String MAINT  = "@(#) 137592[133916],PK15160";

   private static Hashtable gateways = new Hashtable();
   /**
    * Must equal the length of buildGpsToken output: 3 prefix bytes plus 2 hex digits for each of
    * the 4 token bytes, so 3 + 8 = 11.
    */
   private static final int GPS_TOKEN_LENGTH = 11;
   
   /** The prefix constant to use for message loggers */
   public static final String MSGS_COMPONENT = "CYN.msg.datacollector.ws5.CtgCallBack";
   
   /** The prefix constant to use for trace loggers */
   public static final String TRACE_COMPONENT = "CYN.trc.datacollector.ws5.CtgCallBack";
   
   public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
   
   /**
    * Instance of the message logger for this class
    */
   public static final IExtendedLogger MSG_LOGGER =
      LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
   
   /**
    * Instance of the trace logger for this class
    */
   public static final IExtendedLogger TRC_LOGGER =
      LogUtil.getTraceLogger(TRACE_COMPONENT);

   /**
    * beforeWriteObject() is called before the ECIRequest is written.
    * 
    * The GPS token is inserted at the beginning of the commarea. It is written as
    * printable ASCII hex bytes prefixed with "cYn".
    * 
    * The token is only inserted for call types 1, 2, 5, 6, 7, 8, 12 and 13, and
    * only if the commarea stays within the length limit.
    * 
    * @param classname - name of the instrumented class
    * @param methodname - name of the instrumented method
    * @param eci - The ECIRequest being sent to CICS
    */
   public static void beforeWriteObject(String classname, String methodname,
                                        ECIRequest eci)
   {
      String method="beforeWriteObject(String classname,String methodname, ECIRequest eci)";
      
      // When the probe is disabled, every callback returns without touching the request.
      if (ProbeSystem.isProbeEnabled())
      {
         try 
         {
       
            // A null request is turned into an exception, so it is logged through the catch below.
            if (eci == null)
               throw new Exception("No modification because ECIRequest is null.");
            else
            {
               debug(method,"Original ECIRequest.Call_Type = "+eci.Call_Type);
               debug(method,"Original ECIRequest.Transid   = "+eci.Transid);
               debug(method,"Original ECIRequest.Commarea_Length = "+eci.Commarea_Length);
               if (eci.Commarea != null)
                  debug(method,"Original ECIRequest.commarea[] length = "+eci.Commarea.length);
               else
                  debug(method,"Original ECIRequest.commarea[] is null ");
                
               if (eci.isCommareaInboundLength())
                  debug(method,"Commarea inbound length request = "+eci.getCommareaInboundLength());
               else
                  debug(method,"Commarea inbound length not requested");
                  
               if (eci.isCommareaOutboundLength())
                  debug(method,"Commarea outbound length request = "+eci.getCommareaOutboundLength());
               else
                  debug(method,"Commarea outbound length not requested");
               
               dumpCommarea(method,eci.Commarea);

			   // Extended mode requests without a program are not handled.
               if (eci.Extend_Mode != 2 || eci.Program != null)
               {
				  // reflection support	
                  Class aClass = eci.getClass();
                  // getField sees only public fields. A request class without these fields throws
                  // NoSuchFieldException, which the catch below logs, and the request goes out
                  // unchanged.
                  Field cdnStartTime = aClass.getField("cdnStartTime");
                  Field cdnEndGpsCalled= aClass.getField("cdnEndGpsCalled");
                  Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");
		  
                  // Start time 0 and end-called true mean "nothing started". They are reset on
                  // every write so that values from an earlier call on the same object cannot make
                  // afterGetRc end or report anything.
                  cdnStartTime.setLong(eci,(long)0);
                  cdnEndGpsCalled.setBoolean(eci,true);
                  // The caller's own array is saved before anything is replaced. afterReadObject
                  // puts this array back on the request and copies the reply into it, so this must
                  // run before the commarea is swapped below.
                  cdnOrigCommarea.set(eci,eci.Commarea);

			   
				  // Don't insert GPS token if call type is not one we can process.
				  if (eci.Call_Type != 1 && eci.Call_Type != 2 && eci.Call_Type != 5 &&
						  eci.Call_Type != 6&& eci.Call_Type != 7 && eci.Call_Type != 8&& 
						  eci.Call_Type != 12&& eci.Call_Type != 13)
				  {
					 // Information message 	
					 info(method,"CtgCallBack. Not inserting GPS token since call type is: "+eci.Call_Type);
                     // No GPS request was started, so the end flag stays true. The start time is
                     // still set, so afterGetRc reports the call duration.
                     cdnStartTime.setLong(eci,System.currentTimeMillis());
					 return;	
				  }

				  // If token will be inserted, check for CommArea length.
				  int checkedLength=eci.Commarea_Length;
				  // When an outbound length is set, it is the one checked, because it is the one
				  // that grows by the token as well. At the limit, a length of 32489 plus the
				  // 11-byte token gives 32500.
				  if (eci.isCommareaOutboundLength())
						   checkedLength = eci.getCommareaOutboundLength();

				  // Don't insert GPS token if data will be excessive length.
				  if (checkedLength<=32489)
				  {
					 ProbeUtils.startGpsRequest();
		  
					 // Request has started but has not finished.
					 cdnEndGpsCalled.setBoolean(eci,false);
	
					 debug(method,"CtgCallBack.beforeWriteObject(): startGpsInvokeRequest() called.");
	
					 byte[] gpsToken = ProbeUtils.getGpsToken();
					 byte[] tokenArray = null;
					 
					 if (gpsToken == null)
						throw new Exception("GPS Token is null.");
		   
					 if(gpsToken.length != 4)
						throw new Exception("GPS Token length != 4. Length = "+gpsToken.length);
	      
					 // A GPS Token has been created.  Build a byte[] string from the hex data.
					 tokenArray = buildGpsToken(gpsToken);
					 // The token is written first and the caller's data after it, so the prefix
					 // sits at offset 0, where hasGpsToken looks for it.
					 ByteArrayOutputStream  myBAStream = new ByteArrayOutputStream();	
					 if (tokenArray != null)
					 {
						myBAStream.write(tokenArray,0,tokenArray.length);
		            
						// All three lengths grow by tokenArray.length here, and afterReadObject
						// shrinks them by GPS_TOKEN_LENGTH. The two match only because the token
						// is always 4 bytes, which gives 11 token bytes.
						eci.Commarea_Length += tokenArray.length;  // assumes Commarea_Length set by caller
						if (eci.isCommareaOutboundLength())
						  eci.setCommareaOutboundLength(eci.getCommareaOutboundLength() + tokenArray.length);
					 
						if (eci.isCommareaInboundLength())
						  eci.setCommareaInboundLength(eci.getCommareaInboundLength() + tokenArray.length);
		            
						if (eci.Commarea != null)
						{
						  myBAStream.write(eci.Commarea,0,eci.Commarea.length);
						}

						// A new array replaces the reference. The caller's original array is not
						// changed and stays held in cdnOrigCommarea.
						eci.Commarea = myBAStream.toByteArray();
						
						// Information message of the token 
						info(method,"GPS token inserted: "+new String(tokenArray));
	 				  }
					  else
						 error(method,"Failed to obtain token, token is null.");
				  }
                 
				  else
				  {
					 // The Commarea is too large to hold the token.
					 info(method,"Commarea length exceeded limit. No GPS token added.");
				  }

                  // Set after the token is inserted, so the timed interval starts just before the
                  // write. It is also set when the commarea was too long and no GPS request
                  // started.
                  cdnStartTime.setLong(eci,System.currentTimeMillis());
               }
			   else
			   {
				   debug(method,"In beforeWriteObject: not handle eci extend commit mode");
			   }
             }
         }
         catch (Throwable ex)
         {
            // Every Throwable is logged and never rethrown, so the application's write goes ahead
            // even when the instrumentation fails partway through.
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                 "beforeWriteObject", ex);
            error(method,ex);
         }
      }
   }
   
   /** afterWriteObject() is called after the ECIRequest has been written.
    * It only traces the request.
     * 
    * @param classname - name of the instrumented class
    * @param methodname - name of the instrumented method
    * @param eci    - The ECIRequest being sent to CICS
    */
   public static void afterWriteObject(String classname, String methodname,
                                       ECIRequest eci)
   {
      String method = "afterWriteObject(String classname,String methodname,ECIRequest eci)";
      
      if (ProbeSystem.isProbeEnabled())
      {
         try
         {
            if (eci == null)
               throw new Exception("Input ECIRequest is null.");
            else
            {
               debug(method,"ECIRequest.Call_Type = "+eci.Call_Type);
               debug(method,"ECIRequest.Transid   = "+eci.Transid);
               debug(method,"ECIRequest.Commarea_Length = "+eci.Commarea_Length);
               if (eci.Commarea != null)
                  debug(method,"ECIRequest.commarea[] length = "+eci.Commarea.length);
               else
                  debug(method,"ECIRequest.commarea[] is null ");
                
               if (eci.isCommareaInboundLength())
                  debug(method,"Commarea inbound length request = "+eci.getCommareaInboundLength());
               else
                  debug(method,"Commarea inbound length not requested");
                  
               if (eci.isCommareaOutboundLength())
                  debug(method,"Commarea outbound length request = "+eci.getCommareaOutboundLength());
               else
                  debug(method,"Commarea outbound length not requested");

               dumpCommarea(method,eci.Commarea);
            }
         }
         catch (Throwable ex)
         {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                 "afterWriteObject", ex);
            error(method,ex);
         }
      }
   }
   
   /**
    * afterReadObject() is called after the reply has been read, to restore the
    * original commarea and remove the GPS token from the reply.
     * 
     * @param classname - name of the instrumented class
     * @param methodname - name of the instrumented method
     * @param eci - The ECIRequest read from CICS
     */
    public static void afterReadObject(String classname, String methodname,
     		ECIRequest eci)
     {
     	String method="afterReadObject(String classname,String methodname, ECIRequest eci)";

      if (ProbeSystem.isProbeEnabled())
      {
        try
        {
           if (eci == null)
             throw new Exception("No modification because input ECIRequest is null.");
           else
           {
              debug(method,"Inbound ECIRequest.Call_Type = "+eci.Call_Type);
              debug(method,"Inbound ECIRequest.Transid   = "+eci.Transid);
              debug(method,"Inbound ECIRequest.Commarea_Length = "+eci.Commarea_Length);
              if (eci.Commarea != null)
                 debug(method,"Inbound ECIRequest.commarea[] length = "+eci.Commarea.length);
              else
                 debug(method,"Inbound ECIRequest.commarea[] is null ");
                
              if (eci.isCommareaInboundLength())
                 debug(method,"Commarea inbound length request = "+eci.getCommareaInboundLength());
              else
                 debug(method,"Commarea inbound length not requested");
                  
              if (eci.isCommareaOutboundLength())
                 debug(method,"Commarea outbound length request = "+eci.getCommareaOutboundLength());
              else
                 debug(method,"Commarea outbound length not requested");
              
              if (eci.isInboundDataLength())
                 debug(method,"InboundDataLength set to = "+eci.getInboundDataLength());
              else
                 debug(method,"InboundDataLength not set ");
              
              dumpCommarea(method,eci.Commarea);
              
              // Extended mode requests without a program are not handled.
              if (eci.Extend_Mode != 2 || eci.Program != null)
              {
                 // get key field; the lookups fail if the fields are missing
                 Class aClass = eci.getClass();
                 aClass.getField("cdnStartTime");
                 aClass.getField("cdnEndGpsCalled");
                 Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");
                 byte[] newCommarea = null;
                  
                 // Restore the commarea saved before the request was written.
                 newCommarea = eci.Commarea;
                 // The saved array goes back on the request before the reply is copied. The caller
                 // then receives the reply in the array it passed in, not in the tokenised copy.
                 // This happens even for call types that return below.
                 eci.Commarea = (byte [])cdnOrigCommarea.get(eci);
           
                 dumpCommarea(method,newCommarea);   

                 // Must list the same call types as beforeWriteObject. For any other type, only
                 // the original array is restored.
                 if (eci.Call_Type != 1 && eci.Call_Type != 2 && eci.Call_Type != 5 &&
                     eci.Call_Type != 6&& eci.Call_Type != 7 && eci.Call_Type != 8&& 
                     eci.Call_Type != 12&& eci.Call_Type != 13)
                 {
                     return;
                 }
                   
                 // If the reply commarea has the token, remove it, otherwise do not change.
                 if (hasGpsToken(newCommarea) == true)
				 {
				    // Remove token from the reply.
				    debug(method,"Removing Token from Commarea.");
		  
				    // Go back to the original Commarea Length.
				    eci.Commarea_Length -= GPS_TOKEN_LENGTH;

				    debug(method,"Restored to original Commarea_Length of = "+eci.Commarea_Length);

				    if (eci.isCommareaOutboundLength())
				    {
					   int newCAOutbound = eci.getCommareaOutboundLength();
					   eci.setCommareaOutboundLength(newCAOutbound - GPS_TOKEN_LENGTH);
				       debug(method,"Restored to original Commarea Outbound Length of = "+eci.getCommareaOutboundLength());
				    }
			    
				    if (eci.isCommareaInboundLength())
				    {
					   int newCAInbound = eci.getCommareaInboundLength();
					   eci.setCommareaInboundLength(newCAInbound - GPS_TOKEN_LENGTH);
				       debug(method,"Restored to original Commarea Inbound Length of = "+eci.getCommareaInboundLength());
				    }

				    // The original array can hold the reply only if neither restored length
				    // exceeds its size. Otherwise a new array of length reply length minus 11
				    // replaces it.
				    if (eci.Commarea_Length > eci.Commarea.length ||	
					    eci.isCommareaInboundLength() && eci.getCommareaInboundLength() > eci.Commarea.length)
				    {
					   // The original array is too small; an array's length cannot change, so create a new one.
					   ByteArrayOutputStream  myBAStream = new ByteArrayOutputStream();
					   // This offset is 11, which skips the prefix and the hex digits at the start
					   // of the reply.
					   myBAStream.write(newCommarea,new Long(GPS_TOKEN_LENGTH).intValue(),newCommarea.length - GPS_TOKEN_LENGTH);
					   eci.Commarea = myBAStream.toByteArray();
				    }
				    else
				       System.arraycopy(newCommarea,GPS_TOKEN_LENGTH,eci.Commarea,0,newCommarea.length-GPS_TOKEN_LENGTH);
				 }
				 else
				 {
				   // Do nothing.
				   debug(method,"Commarea does not contain token.");
				 }
                 dumpCommarea(method,eci.Commarea);
              }
              else
              {
                debug(method,"In afterReadObject: not handle eci extend commit mode");
              }
           }
        }
        catch (Throwable ex)
        {
           TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                 "afterReadObject", ex);
           error(method,ex);
        }
      }
    }
     
    /** afterGetRc() is called after the getRc method.
    * It ends the GPS request and reports the call duration.
     * 
    * @param classname - name of the instrumented class
    * @param methodname - getRc
    * @param eci   - The ECIRequest being sent to CICS
    */
   public static void afterGetRc(String classname, String methodname,
                                 ECIRequest eci)
   {
       String method = "afterGetRc(String classname,String methodname, ECIRequest eci)";
      
       if (ProbeSystem.isProbeEnabled())
       {
           try
           {
	          if (eci != null)
	          {  
	              // set reflection support
	              Class aClass = eci.getClass();
	              Field cdnStartTime = aClass.getField("cdnStartTime");
                  Field cdnEndGpsCalled= aClass.getField("cdnEndGpsCalled");
                  boolean endGpsCalled =cdnEndGpsCalled.getBoolean(eci);
                  
                  // The end flag is false only after beforeWriteObject started a GPS request.
                  // Setting it to true below makes later getRc calls on the same request skip
                  // endGpsRequest.
                  if (!endGpsCalled)
            	  {
            	  	// Returns without ending the request or reporting a duration.
            	  	if(eci.Extend_Mode==2 && eci.Program== null)
            	  	{
            	  	  debug(method,"In beforeWriteObject: not handle eci extend commit mode");
            	  	  return;	
            	  	}
					  
					  ProbeUtils.endGpsRequest();
		  
					  // Request has ended.
					  cdnEndGpsCalled.setBoolean(eci,true);
					  debug(method,"CtgCallBack.afterGetRc(): endGpsInvokeRequest() called.");

					  debug(method,"Inbound ECIRequest.Call_Type = "+eci.Call_Type);
					  debug(method,"Inbound ECIRequest.Transid   = "+eci.Transid);
					  debug(method,"Inbound ECIRequest.Commarea_Length = "+eci.Commarea_Length);
					  if (eci.Commarea != null)
					  debug(method,"Inbound ECIRequest.commarea[] length = "+eci.Commarea.length);
					  else
					  debug(method,"Inbound ECIRequest.commarea[] is null");
                
					  if (eci.isCommareaInboundLength())
                         debug(method,"Commarea inbound length request = "+eci.getCommareaInboundLength());
                     else
                         debug(method,"Commarea inbound length not requested");
                  
					  if (eci.isCommareaOutboundLength())
                         debug(method,"Commarea outbound length request = "+eci.getCommareaOutboundLength());
                      else
                         debug(method,"Commarea outbound length not requested");
		  
				      dumpCommarea(method,eci.Commarea);	
            	  }
            	  	
                  
                  long startTime = cdnStartTime.getLong(eci);
                  // A start time of 0 means no timing was recorded for this request, or it has
                  // already been reported.
                  if (startTime != (long)0)
	              {
                     String url = null;

                     // This inner catch lets a reporting failure still reach the reset below, so a
                     // second getRc on the same request does not report again.
                     try
                     {
                         synchronized (gateways)
                         {
                            // The URL is null when beforeRealInstance did not run on this thread.
                            // The null is passed on to ctgSRCall as is.
                            url = (String)gateways.get(Thread.currentThread());
                         }
                         
                         // Wall-clock milliseconds between the write and this getRc call.
                         long duration = System.currentTimeMillis()-startTime;
                         
                         debug(method,"CtgCallBack.afterGetRc(): Before calling ProbeUtils.ctgSRCall");
                         debug(method,"  url    = "+url);
                         debug(method,"  Server = "+eci.Server);
                         debug(method,"  Program  = "+eci.Program);
                         debug(method,"  Duration = "+duration);
                         // A null Server or Program is reported as "UNKNOWN", never as null.
                         if(eci.Server != null && eci.Program != null)
                            ProbeUtils.ctgSRCall(url,eci.Server,eci.Program,duration);
                         else
                         if (eci.Server == null && eci.Program != null)
                            ProbeUtils.ctgSRCall(url,"UNKNOWN",eci.Program,duration);
                         else
                         if (eci.Server != null && eci.Program == null)
                            ProbeUtils.ctgSRCall(url,eci.Server,"UNKNOWN",duration);
                         else
                            ProbeUtils.ctgSRCall(url,"UNKNOWN","UNKNOWN",duration);
                     }
                     catch (Throwable ex)
                     {
                        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                             "afterGetRc", ex);
                        error(method,ex);
                     }
            
                     // Reset the timing info.
                     cdnStartTime.setLong(eci,(long)0);   

                     return;
             	   }
	          }
	          else
                 throw new Exception("No modification because input ECIRequest is null.");
       	  }
          catch (Throwable ex)
          {
                TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                     "afterGetRc", ex);
                error(method,ex);
          }
       }
     }
    
   /** beforeRealInstance() saves the gateway URL for the current thread.
    * The protocol is taken from the gateway's class name.
    * 
    * @param classname - name of the instrumented class
    * @param methodname - name of the instrumented method
    * @param jGateway - The gateway object
    * @param url - the gateway URL
    * @param port - the gateway port
    */
   public static void beforeRealInstance(String classname, String methodname,
                                         JavaGatewayInterface jGateway,
                                         String url, int port)
   {
      String method = "beforeRealInstance(String classname,String methodname, JavaGatewayInterface jGateway, String url, int port)";
      
      if (ProbeSystem.isProbeEnabled())
      {
         try
         {
            if (jGateway == null)
               throw new Exception("No modification because input hash table is "+
                                   "null.");
            else
            {
               debug(method,"CtgCallBack.beforeRealInstance(): url  = "+url);
               debug(method,"CtgCallBack.beforeRealInstance(): port = "+port);

               synchronized (gateways)
               {
                  // Get the protocol.
                  String fullclassname = jGateway.getClass().getName();
                  String protocol = 
                     fullclassname.substring(fullclassname.lastIndexOf('.')+1,
                                             fullclassname.indexOf("JavaGateway")).toLowerCase();

                  String value = protocol+"://"+url+":"+port;
                  
                  // A later gateway created on the same thread replaces the earlier entry.
                  gateways.put(Thread.currentThread(),value);

                  debug(method,"CtgCallBack.beforeRealInstance(): value = "+value);
               }
            }
         }
         catch (Throwable ex)
         {
            TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                 "beforeRealInstance", ex);
            error(method,ex);
         }
      }
   }
   
   /** beforeExecuteECI() is called before the ServerECIRequest is executed.
    * It inserts the GPS token at the beginning of the commarea.
    * 
    * @param classname - name of the instrumented class
	* @param methodname - name of the instrumented method
	* @param serverEci - The ServerECIRequest being sent to CICS
	*/
    public static void beforeExecuteECI(String classname, String methodname,
                                    ServerECIRequest serverEci)
    {
        String method = "beforeExecuteECI(String classname,String methodname, ServerECIRequest serverEci)";
        
        if (ProbeSystem.isProbeEnabled())
        {
           ECIRequest eci=null;
           try
           {
              if (serverEci == null)
                 throw new Exception("No modification because input ServerECIRequest is null.");
              else
              {
                 // Tracing only; nothing on the request is changed before the reflection lookups.
                 debug(method,"Original ECIRequest.Call_Type = "+serverEci.Call_Type);
                 debug(method,"Original ECIRequest.Transid   = "+serverEci.Transid);
                 debug(method,"Original ECIRequest.Commarea_Length = "+serverEci.Commarea_Length);
                 if (serverEci.Commarea != null)
                    debug(method,"Inbound ECIRequest.commarea[] length = "+serverEci.Commarea.length);
                 else
                    debug(method,"Inbound ECIRequest.commarea[] is null");
                
                 if (serverEci.isCommareaInboundLength())
                    debug(method,"Commarea inbound length request = "+serverEci.getCommareaInboundLength());
                 else
                    debug(method,"Commarea inbound length not requested");
                  
                 if (serverEci.isCommareaOutboundLength())
                    debug(method,"Commarea outbound length request = "+serverEci.getCommareaOutboundLength());
                 else
                    debug(method,"Commarea outbound length not requested");
              
                 if (serverEci.isInboundDataLength())
                    debug(method,"InboundDataLength set to = "+serverEci.getInboundDataLength());
                 else
                    debug(method,"InboundDataLength not set ");
              
                 // Reflection support.
                 Class aClass = serverEci.getClass();

                 Field cdnStartTime = aClass.getField("cdnStartTime");
                 Field cdnEndGpsCalled= aClass.getField("cdnEndGpsCalled");
                 
                 // Same "nothing started" reset as in beforeWriteObject, done before any early
                 // exit.
                 cdnStartTime.setLong(serverEci,(long)0);
                 cdnEndGpsCalled.setBoolean(serverEci,true);

                 Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");
                 // The caller's array is saved before the token is inserted; afterExecuteECI puts
                 // it back and copies the reply into it.
                 cdnOrigCommarea.set(serverEci,serverEci.Commarea);
				 
             // Don't insert GPS token if call type is not one we can process.
             if (serverEci.Call_Type != 1 && serverEci.Call_Type != 2 && serverEci.Call_Type != 3&&
                serverEci.Call_Type != 4 && serverEci.Call_Type != 5 &&serverEci.Call_Type != 6 &&
                serverEci.Call_Type != 7 && serverEci.Call_Type != 8 &&serverEci.Call_Type != 10 &&
                serverEci.Call_Type != 11 && serverEci.Call_Type != 12 &&serverEci.Call_Type != 13)
             {
                   // Information message of the token 
                   info(method,"CtgCallBack. Not inserting GPS token since call type is: "+serverEci.Call_Type);
                   // No GPS request is started and the end flag stays true, but the start time is
                   // set so a duration can still be measured.
                   cdnStartTime.setLong(serverEci, System.currentTimeMillis());
             }
             else
             {
                                       
                 // If token will be inserted, check for CommArea length.
                 int checkedLength=serverEci.Commarea_Length;
                 if (serverEci.isCommareaOutboundLength())
                    checkedLength = serverEci.getCommareaOutboundLength();

                 // Don't insert GPS token if data will be excessive length.
                 if (checkedLength<=32489)
                 {
                    // internal arm has started.
                    ProbeUtils.startGpsRequest();
                    
                    //request has started
                    cdnEndGpsCalled.setBoolean(serverEci,false);

		            debug(method,"CtgCallBack.beforeExecuteECI(): startGpsInvokeRequest() called.");
	                 
		            byte[] gpsToken = ProbeUtils.getGpsToken();
		            byte[] tokenArray = null;
		            
		            if (gpsToken == null)
		               throw new Exception("GPS Token is null.");
		               
		            if(gpsToken.length != 4)
		               throw new Exception("GPS Token length != 4. Length = "+gpsToken.length);
		      
		            // A GPS Token has been created.  Build a byte[] string from the hex data.
		            tokenArray = buildGpsToken(gpsToken);
		            info(method,"Local flow token string = "+new String(tokenArray));

					ByteArrayOutputStream  myBAStream = new ByteArrayOutputStream();	
		            if (tokenArray != null)
		            {
		               myBAStream.write(tokenArray,0,tokenArray.length);
		            
		               // The lengths grow by tokenArray.length here and shrink by GPS_TOKEN_LENGTH
		               // in afterExecuteECI. The two agree only while the token stays 4 bytes,
		               // which is checked above.
		               serverEci.Commarea_Length += tokenArray.length;  // assumes Commarea_Length set by caller
		               if (serverEci.isCommareaOutboundLength())
		                  serverEci.setCommareaOutboundLength(serverEci.getCommareaOutboundLength() + tokenArray.length);
		            
		               if (serverEci.isCommareaInboundLength())
		                  serverEci.setCommareaInboundLength(serverEci.getCommareaInboundLength() + tokenArray.length);
		            
		               if (serverEci.Commarea != null)
		               {
		                  myBAStream.write(serverEci.Commarea,0,serverEci.Commarea.length);
		               }
		             
		               serverEci.Commarea = myBAStream.toByteArray();
		            
		               // Information message of the token 
		               info(method,"GPS token inserted: "+new String(tokenArray));
		            }
	     		    else
	     		       error(method,"Failed to obtain token, token is null.");
		         }
                 else
                 {
                    // The Commarea is too large to hold the token.
                    info(method,"CommArea length exceeded limit. No GPS token added.");                
                 }
                 // Dumped here only for the supported call types, after the token is inserted.
                 dumpCommarea(method,serverEci.Commarea);   
                 cdnStartTime.setLong(serverEci, System.currentTimeMillis());
              }
           }
        }
        catch (Throwable ex)
        {
           TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                 "beforeExecuteECI", ex);
           error(method,ex);
		   
        }
      }
   }
   

    
   /** afterExecuteECI() is called after the ServerECIRequest has been executed.
    *  It restores the original commarea and removes the GPS token from the reply.
    * 
    * @param classname - name of the instrumented class
    * @param methodname - name of the instrumented method
    * @param serverEci - The ServerECIRequest returned from CICS
    */
   public static void afterExecuteECI(String classname, String methodname,
                                      ServerECIRequest serverEci)
   {
      String method="afterExecuteECI(String classname,String methodname, ServerECIRequest serverEci)";
      
      if(ProbeSystem.isProbeEnabled())
      {
         try
         {
            if (serverEci == null)
               throw new Exception("Input ServerECIRequest is null.");
            else
            {
               // Tracing only. The restore below does not depend on these values.
               debug(method,"Inbound ECIRequest.Commarea_Length = "+serverEci.Commarea_Length);
               if (serverEci.Commarea != null)
                  debug(method,"Inbound ECIRequest.commarea[] length = "+serverEci.Commarea.length);
               else
                  debug(method,"Inbound ECIRequest.commarea[] is null ");
                
               if (serverEci.isCommareaInboundLength())
                  debug(method,"Commarea inbound length request = "+serverEci.getCommareaInboundLength());
               else
                  debug(method,"Commarea inbound length not requested");
                  
               if (serverEci.isCommareaOutboundLength())
                  debug(method,"Commarea outbound length request = "+serverEci.getCommareaOutboundLength());
               else
                  debug(method,"Commarea outbound length not requested");
              
               if (serverEci.isInboundDataLength())
                  debug(method,"InboundDataLength set to = "+serverEci.getInboundDataLength());
               else
                  debug(method,"InboundDataLength not set ");
               
               dumpCommarea(method,serverEci.Commarea);   
              
               // Reflection support; the lookups fail if the fields are missing.
               Class aClass = serverEci.getClass();
              
               // These lookups are made only so that a request class without the fields fails
               // here, before anything is changed.
               aClass.getField("cdnStartTime");
               aClass.getField("cdnEndGpsCalled");
			 	 
			   // get key field
			   Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");

			   byte[] newCommarea=null;
  
			   // Restore the commarea saved before the request was executed.
			   newCommarea = serverEci.Commarea;
			   // The saved array is put back first, so the reply is delivered in the caller's own
			   // array where it fits.
			   serverEci.Commarea = (byte [])cdnOrigCommarea.get(serverEci);
           
			   dumpCommarea(method,newCommarea);   
           
               // If the reply commarea has the token, remove it, otherwise do not change.
			   if (hasGpsToken(newCommarea) == true )
			   {
			   	  // Remove token from the reply.
			   	  debug(method,"Removing Token from Commarea.");
		  
			   	  // Go back to the original Commarea Length.
			   	  serverEci.Commarea_Length -= GPS_TOKEN_LENGTH;

			   	  debug(method,"Restored to original Commarea_Length of = "+serverEci.Commarea_Length);

			   	  if (serverEci.isCommareaOutboundLength())
			   	  {
			         int newCAOutbound = serverEci.getCommareaOutboundLength();
					 serverEci.setCommareaOutboundLength(newCAOutbound - GPS_TOKEN_LENGTH);
				     debug(method,"Restored to original Commarea Outbound Length of = "+serverEci.getCommareaOutboundLength());
			   	  }
			    
			   	  if (serverEci.isCommareaInboundLength())
			   	  {
			         int newCAInbound = serverEci.getCommareaInboundLength();
			         serverEci.setCommareaInboundLength(newCAInbound - GPS_TOKEN_LENGTH);
				     debug(method,"Restored to original Commarea Inbound Length of = "+serverEci.getCommareaInboundLength());
			   	  }

			   	  // A new array is made only when a restored length exceeds the original array's
			   	  // size. Otherwise the reply is copied in place.
			   	  if (serverEci.Commarea_Length > serverEci.Commarea.length ||	
		       	  serverEci.isCommareaInboundLength() && serverEci.getCommareaInboundLength() > serverEci.Commarea.length)
			   	  {
			         // The original array is too small; an array's length cannot change, so create a new one.
			         ByteArrayOutputStream  myBAStream = new ByteArrayOutputStream();
			         myBAStream.write(newCommarea,new Long(GPS_TOKEN_LENGTH).intValue(),newCommarea.length - GPS_TOKEN_LENGTH);
			         serverEci.Commarea = myBAStream.toByteArray();
			   	  }
			   	  else
			         System.arraycopy(newCommarea,GPS_TOKEN_LENGTH,serverEci.Commarea,0,newCommarea.length-GPS_TOKEN_LENGTH);
			   }
			   else
			   {
			  	  // Do nothing.
			  	  debug(method,"Commarea does not contain token.");
			   }
	    	   // After the restore, this shows the data the caller will see, without the token.
	    	   dumpCommarea(method,serverEci.Commarea);
			}
        }
        catch (Throwable ex)
        {
           TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                                 "afterExecuteECI", ex);
           error(method,ex);
        }
      }
   }
   
   /** buildGpsToken converts a binary GPS token into ASCII hex text bytes
    * prefixed with "cYn".
     * 
    * @param token
    * @return - The ASCII string         
    * @throws UnsupportedEncodingException
    * @throws IOException
    */
   private static byte[] buildGpsToken(byte[] token)
      throws UnsupportedEncodingException,
            IOException
   {
      // The prefix must match the one checked in hasGpsToken.
      String pvString = "cYn";

      ByteArrayInputStream tmpArray = new ByteArrayInputStream(token);
      DataInputStream tmpIS = new DataInputStream(tmpArray);
   
      for (int i=0; i<token.length; i++)
      {
         // readUnsignedByte gives 0 to 255, so each hex string is one or two characters.
         int tmpInt = tmpIS.readUnsignedByte();
      
         // Set tmpString to hex value of tmpUnsignedByte.
         String tmpString = Integer.toHexString(tmpInt).toUpperCase();
      
         // Padding keeps every byte at exactly two digits. For example, {0x0A, 0xFF, 0x00, 0x7B}
         // gives "cYn0AFF007B", which is 11 bytes.
         if (tmpString.length()<2)
            tmpString = "0" + tmpString;
         
         pvString = pvString + tmpString;
      }
      // Every character is plain ASCII, so the result has one byte per character.
      return pvString.getBytes("ASCII");               
   }
   
   private static boolean hasGpsToken(byte[] commarea)
   {
      // Only these three prefix bytes are compared. The hex digits after them are not checked.
      String pvString = "cYn";

      // A null reply or one shorter than 3 bytes counts as having no token, and the commarea is
      // left as it is.
      if (commarea == null)
         return false;
         
      if (commarea.length < 3)
         return false;
         
      // The prefix characters are ASCII, so each char cast to byte is its single encoded byte.
      byte[] eyeCatcher = new byte[]{(byte)pvString.charAt(0),(byte)pvString.charAt(1),(byte)pvString.charAt(2)};
      byte[] chkCatcher = new byte[]{commarea[0],commarea[1],commarea[2]};
   
      for (int i=0; i<3; i++)
      {
         if (eyeCatcher[i] != chkCatcher[i])
         {
             return false;
         }
      }
      return true;
   }
   
   /**
    * Utility method to dump a byte[] to the trace log
    * @param caller
    * @param commarea
    */
   private static void dumpCommarea( String caller,byte[] commarea )
   {
      String method = "dumpCommarea(byte[] commarea)";
      try 
      {
         if (commarea == null)
         {
            debug(caller,"CtgCallBack.dumpCommarea: commarea is null.");
         }
         else 
         {
            // Reading stops after at most 512 bytes, however long the array is.
            ByteArrayInputStream tmpArray = new ByteArrayInputStream(commarea);
            DataInputStream tmpIS = new DataInputStream(tmpArray);
         
            String scString;     
            int i=0;
            int sc=0;
         
            StringBuffer strBuf = new StringBuffer(1100);
         
            for (i=0; i <= commarea.length-1; i++)
            {
               sc=tmpIS.readUnsignedByte();

               scString = Integer.toHexString(sc).toUpperCase();
               if (scString.length()<2)
                  scString="0" + scString;
            
               // A line break comes before bytes 0, 16, 32 and so on, which puts 16 bytes on each
               // line.
               if (i%16 != 0)  // 16 bytes per line
                  strBuf=strBuf.append(" "+scString);
               else
                  strBuf=strBuf.append("\n "+scString);
            
               // Dump at most 512 bytes.
               if (i >= 511)
                  break;
            }
         
            // After a complete loop, i equals the array length. When the dump is cut off at the
            // limit, i is 511.
            strBuf=strBuf.append("\n\n Dumped "+i+" of "+commarea.length);

            debug(caller,strBuf.toString());
            strBuf=null; 
         }
      }
      catch (Throwable t)
     {
        TRC_LOGGER.exception(LogLevel.ERROR, "com.welnomex.ws5.CtgCallBack", 
                              "dumpCommarea", t);
        error(method,t);
     }
   }
   
   /**
    * Logs a message to the trace log at the info trace level
    * 
    * @param method the method name of the code being run
    * 
    * @param logMessage the message to be written as info to
    * 			the trace log.
    */
   public static void log( String method, String logMessage )
   {
         // Unlike info(), this logs without first checking whether the level is enabled.
         TRC_LOGGER.log(LogLevel.INFO, CtgCallBack.class.getName(), method, 
                                                                    logMessage);
   }
   
   /**
    * Logs a message to the trace log at the high trace level
    *
    * @param method the method that called #debug(String, String)
    * 
    * @param logMessage the message to be written as debug to
    * 			the trace log.
 	*/
   public static void debug( String method, String logMessage )
   {

      // Nothing is written unless DEBUG_MAX tracing is on. The message string is still built by
      // the caller.
      if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
      {
  
         TRC_LOGGER.log(LogLevel.DEBUG_MAX, CtgCallBack.class.getName(),
                        method, logMessage);
      }
   }
   
   /**
    * Logs a message to the trace log at the warn trace level
    *  
    * @param method  the method that called #warn(String, String) 
	* @param logMessage the message to be written as warn to trace
	* 			log.
	*/
   public static void warn( String method, String logMessage )
   {

      if (TRC_LOGGER.isLogging(LogLevel.WARN))
      {
         TRC_LOGGER.log(LogLevel.WARN, CtgCallBack.class.getName(),
                        method, logMessage);
      }
   }
   
   /**
    * Logs a message to the trace log at the info trace level
    *
    * @param method the method that called #info(String, String)
    * 
    * @param logMessage the message to be written as info to 
	* 			the trace log.
 	*/ 
   public static void info( String method, String logMessage )
   {

      if (TRC_LOGGER.isLogging(LogLevel.INFO))
      {
         TRC_LOGGER.log(LogLevel.INFO, CtgCallBack.class.getName(),
                        method, logMessage);
      }
   }
   
   /**
    * Logs a message to the message log at the error level
    * 
    * @param method the method that called #error(String, String)
    * 
    * @param errorMessage the message to be written as error to 
	* 			the message log.
 	*/
   public static void error( String method, String errorMessage )
   {
       
      // Messages go to the message logger under the fixed id CYND5238E, whichever method reports
      // them.
      if (MSG_LOGGER.isLogging(LogLevel.ERROR))
      {
         MSG_LOGGER.message(LogLevel.ERROR, CtgCallBack.class.getName(), 
                              method, "CYND5238E", errorMessage);
      }
   }
   
   /**
    * Logs a message to the message log at the error level
    *
    * @param method the method that called #error(String, Throwable)
    * 
    * @param errorMessage the throwable whose message is written as an error to 
	* 			the message log.
	*/
   public static void error( String method, Throwable errorMessage )
   {

      // getMessage may return null, for example for a NullPointerException, and the logged text is
      // then null.
      if (MSG_LOGGER.isLogging(LogLevel.ERROR))
      {
         MSG_LOGGER.message(LogLevel.ERROR, CtgCallBack.class.getName(),
                              method, "CYND5238E", errorMessage.getMessage());
      }
   }
   
   private static boolean myGetReplyReturnedInvalidDataLength(ECIRequest eci)
   {
     // True only when Cics_Rc is -1 and Call_Type is 3, 4, 5 or 6.
     return ( (eci.Cics_Rc == -1) &&
              (eci.Call_Type == 3 ||
               eci.Call_Type == 4 ||
               eci.Call_Type == 5 ||
               eci.Call_Type == 6) );
   }

}
