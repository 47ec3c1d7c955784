/*
 * Adds a hex-encoded GPS token to the end of an ECI request's commarea, takes it off the reply
 * again, and reports each call's server, program and elapsed time through ProbeUtils. The state
 * for each request lives on the request object in six public cdn* fields, found by reflection.
 * beforeWriteObject or beforeExecuteECI sets those fields and saves the original lengths.
 * afterReadObject or afterExecuteECI restores the lengths and trims the buffer, and afterGetRc
 * ends the GPS request and reports the duration. beforeRealInstance stores a gateway URL for each
 * thread in the shared gateways table, which afterGetRc reads back; every hook only logs when
 * ProbeSystem.isProbeEnabled() is false and catches every Throwable.
 */
package com.welnomex.ws5;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.GatewayRequest;
import com.ibm.ctg.client.JavaGatewayInterface;
import com.ibm.ctg.server.ServerECIRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Holds only static hooks, helpers and the shared gateways table; nothing is kept per instance.
 */
public class CtgCallBack {

	
	private static Hashtable gateways = new Hashtable();
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n" + "\n" + "\n" + "(C) Copyright IBM Corp. 2005 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
			+ "\n"
			+ "@(#)41   1.3   ppe.probe/src/java/com/welnomex/ws5/CtgCallBack.java, am_ppe.probe, claret, 20050427010014 2/16/05 23:29:36\n";

	/**
	 * Client-side hook for an outgoing ECIRequest. It resets the cdn* bookkeeping fields. For the
	 * listed call types with Commarea_Length of at most 32489, it starts a GPS request, rebuilds
	 * Commarea as the outbound bytes plus the token, and widens the requested lengths.
	 * afterReadObject later undoes these changes from the saved values, so the two must run on the
	 * same request object in this order.
	 */
	public static void beforeWriteObject(String classname, String methodname, ECIRequest eci)  {
		
		debug(
			"Entering CtgCallBack.beforeWriteObject() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);

		if (ProbeSystem.isProbeEnabled()){
			try {
			
				// A null request is turned into an exception so the catch below logs it and
				// nothing on the request is touched.
				if (eci == null)
					throw new Exception("No modification because input hash table is null.");

				debug("Original ECIRequest.Call_Type = " + eci.Call_Type);
				debug("Original ECIRequest.Transid   = " + eci.Transid);
				debug("Original ECIRequest.Commarea_Length = " + eci.Commarea_Length);

				if (eci.Commarea != null)
					debug("Original ECIRequest.commarea[] length = " + eci.Commarea.length);
				else
					debug("Original ECIRequest.commarea[] is null ");
				
				if (eci.isCommareaInboundLength())
					debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
				else
					debug("Commarea inbound length not requested");

				if (eci.isCommareaOutboundLength())
					debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
				else
					debug("Commarea outbound length not requested");

				dumpCommarea(eci.Commarea);
				
				// getField finds only public fields of the runtime class. If any cdn* field is
				// missing, NoSuchFieldException lands in the catch before the request has been
				// changed.
				Class aClass = eci.getClass();
			
				
				//
				// Get new ECIRequest fields dynamically.
				//
				Field cdnOrigCommAreaLength = aClass.getField("cdnOrigCommAreaLength");					
				Field cdnOrigCommAreaOutboundLength = aClass.getField("cdnOrigCommAreaOutboundLength");					
				Field cdnOrigCommAreaInboundLength = aClass.getField("cdnOrigCommAreaInboundLength");					
				Field cdnOrigCommAreaBufferLength = aClass.getField("cdnOrigCommAreaBufferLength");					
				Field cdnStartTime = aClass.getField("cdnStartTime");	
				Field cdnEndGpsCalled = aClass.getField("cdnEndGpsCalled");	
				
				//  
				//  Default original commarea length to -1 so the read callbacks know when to trim the 
				//  response and remove the GPS token  
				//  
				cdnOrigCommAreaLength.setInt(eci, -1); 			
				cdnOrigCommAreaInboundLength.setInt(eci, -1); 			
				cdnOrigCommAreaOutboundLength.setInt(eci, -1); 			
				cdnOrigCommAreaBufferLength.setInt(eci, -1); 			
				cdnStartTime.setLong(eci, 0); 				
				// cdnEndGpsCalled starts true so afterGetRc calls endGpsRequest only when a start
				// is made below. cdnStartTime 0 means no duration will be reported unless a later
				// step sets it.
				cdnEndGpsCalled.setBoolean(eci, true); 
			
			
				// Only these Call_Type values get a token. For any other type only the start time
				// is set, so afterGetRc still reports a duration and nothing is trimmed.
				if (eci.Call_Type == 1 || 
					    eci.Call_Type == 2 || 
					    eci.Call_Type == 5 || 
					    eci.Call_Type == 6 || 
					    eci.Call_Type == 7 || 
					    eci.Call_Type == 8 || 
					    eci.Call_Type == 12 || 
					    eci.Call_Type == 13) {
					
					
					// A commarea longer than 32489 bytes goes out unchanged but is still timed.
					// The saved length stays -1, so afterReadObject leaves the reply alone.
					if (eci.Commarea_Length <= 32489) {
					
						ProbeUtils.startGpsRequest();
						// The flag is cleared right after startGpsRequest and before the token
						// checks. If the token is null or not 4 bytes, the exception skips the
						// rest, but afterGetRc still sees false and ends the GPS request.
						// cdnStartTime stays 0 on that path, so no duration is reported.
						cdnEndGpsCalled.setBoolean(eci, false); 
						debug("CtgCallBack.beforeWriteObject(): startGpsInvokeRequest() called." );
							
						byte[] pv = ProbeUtils.getGpsToken();
						
						if (pv == null)
							throw new Exception("GPS Token is null.");
						
						if (pv.length != 4)
							throw new Exception("GPS Token length != 4. Length = " + pv.length);

						// buildGpsToken turns the 4 raw bytes into 11 ASCII bytes: the
						// three-character prefix followed by eight hex digits.
						byte[] tokenArray = buildGpsToken(pv);			

						//  Save original Commarea length.
						cdnOrigCommAreaLength.setInt(eci, eci.Commarea_Length); 	

						//  Save original length of eci.commarea buffer.
						if (eci.Commarea != null)
							cdnOrigCommAreaBufferLength.setInt(eci, eci.Commarea.length); 	
						else
							cdnOrigCommAreaBufferLength.setInt(eci, 0); 	
						
						// Only the bytes meant to be sent are copied, not the whole buffer. With
						// outbound length off and Commarea_Length 100 on a 200-byte array, the new
						// Commarea is those 100 bytes plus 11 token bytes, so the array and
						// Commarea_Length both become 111.
						ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();
						
						if (eci.Commarea != null) {
							int outLen = 0;
							// A requested outbound length is clamped to between 0 and the buffer
							// length before the write. For example, 300 requested on a 200-byte
							// array copies 200 bytes.
							if (eci.isCommareaOutboundLength()) 
								outLen = myValidateCommareaOutboundLength(eci, eci.getCommareaOutboundLength());
							else
								outLen = eci.Commarea_Length;
					
							myBAStream.write(eci.Commarea, 0, outLen);
						}

						if (tokenArray != null)
							myBAStream.write(tokenArray, 0, tokenArray.length); 

						eci.Commarea = myBAStream.toByteArray();
						eci.Commarea_Length = eci.Commarea.length;
							
						// The inbound length is only ever raised. A requested 80 becomes 111 so
						// the reply has room for the token, while a requested 150 stays 150. The
						// original value is saved either way for afterReadObject.
						if (eci.isCommareaInboundLength()) {
							int oldCAInbound = eci.getCommareaInboundLength();
							cdnOrigCommAreaInboundLength.setInt(eci, oldCAInbound);

							if (oldCAInbound <= eci.Commarea.length)
								eci.setCommareaInboundLength(eci.Commarea.length);
						}

						// The outbound length is set to the full new array length with no
						// comparison, so the token at the end is included in what is sent.
						if (eci.isCommareaOutboundLength()) {
							int oldCAOutbound = eci.getCommareaOutboundLength();
							cdnOrigCommAreaOutboundLength.setInt(eci, oldCAOutbound);
							eci.setCommareaOutboundLength(eci.Commarea.length);
						}
						
					}
					
					// The timer starts only after the commarea has been rebuilt. The duration
					// afterGetRc reports therefore excludes this hook's copying.
					cdnStartTime.setLong(eci, System.currentTimeMillis()); 	
				}
				else {
					cdnStartTime.setLong(eci, System.currentTimeMillis()); 	
				}

				
			} // end try
			catch (Throwable ex) {
				// Any failure ends here, such as a missing field, a bad token or an out-of-range
				// write. Fields already changed before the failure stay changed.
				warn("CtgCallBack.beforeWriteObject(): " + ex.toString());
				error(ex);
			}
		
		}

		debug(
			"Exiting CtgCallBack.beforeWriteObject() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
		
	} // end of beforeWriteObject() method	

	/**
	 * Logging-only hook run after the request has been written. It dumps the request with the
	 * token still in place and changes nothing.
	 */
	public static void afterWriteObject(String classname, String methodname, ECIRequest eci ) { 
		
		
		debug(
			"Entering CtgCallBack.afterWriteObject() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);

		if (ProbeSystem.isProbeEnabled()){
			try {
				if (eci == null)
					throw new Exception("Input hash table is null.");

				debug("ECIRequest.Call_Type = " + eci.Call_Type);
				debug("ECIRequest.Transid   = " + eci.Transid);
				debug("ECIRequest.Commarea_Length = " + eci.Commarea_Length);
				
				if (eci.Commarea != null)
					debug("ECIRequest.commarea[] length = " + eci.Commarea.length);
				else
					debug("ECIRequest.commarea[] is null ");
				
				if (eci.isCommareaInboundLength())
					debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
				else
					debug("Commarea inbound length not requested");

				if (eci.isCommareaOutboundLength())
					debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
				else
					debug("Commarea outbound length not requested");

				dumpCommarea(eci.Commarea);
				
			} // end try
			catch (Throwable ex) {
				info("CtgCallBack.afterWriteObject(): " + ex.toString());
				error(ex);
			}
		}

		debug(
			"Exiting CtgCallBack.afterWriteObject() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
		
	} // end of afterWriteObject() method	

	/**
	 * Client-side hook for the reply, which acts only when cdnOrigCommAreaLength is not -1. It
	 * restores Commarea_Length and the requested inbound and outbound lengths from the values
	 * beforeWriteObject saved, and resets those saved values to -1. It then rebuilds Commarea as
	 * the reply cut to the original length and zero-padded to the original buffer size, which
	 * drops the token.
	 */
	public static void afterReadObject(String classname, String methodname, ECIRequest eci) {
		
		debug(
			"Entering CtgCallBack.afterReadObject() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);

		if (ProbeSystem.isProbeEnabled()){
			try {

				if (eci == null)
					throw new Exception("No modification because input hash table is null.");

				debug("Inbound ECIRequest.Call_Type = " + eci.Call_Type);
				debug("Inbound ECIRequest.Transid   = " + eci.Transid);
				debug("Inbound ECIRequest.Commarea_Length = " + eci.Commarea_Length);

				if (eci.Commarea != null)
					debug("Inbound ECIRequest.commarea[] length = " + eci.Commarea.length);
				else
					debug("Inbound ECIRequest.commarea[] is null ");
				
				if (eci.isCommareaInboundLength())
					debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
				else
					debug("Commarea inbound length not requested");

				if (eci.isCommareaOutboundLength())
					debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
				else
					debug("Commarea outbound length not requested");
				
				if (eci.isInboundDataLength())
					debug("InboundDataLength set to = " + eci.getInboundDataLength());
				else
					debug("InboundDataLength not set ");
				
				
				Class aClass = eci.getClass();
				
				
				//
				// Get new ECIRequest fields dynamically; the lookups fail if any field is missing.
				//
				Field cdnorigCommAreaLength = aClass.getField("cdnOrigCommAreaLength");					
				Field cdnOrigCommAreaOutboundLength = aClass.getField("cdnOrigCommAreaOutboundLength");					
				Field cdnOrigCommAreaInboundLength = aClass.getField("cdnOrigCommAreaInboundLength");					
				Field cdnOrigCommAreaBufferLength = aClass.getField("cdnOrigCommAreaBufferLength");					
				// These two lookups are not used here. A missing field still sends the method into
				// the catch before anything is restored.
				aClass.getField("cdnStartTime");				
				aClass.getField("cdnEndGpsCalled");				

				// Get old commarea length.
				int origCommAreaLength = cdnorigCommAreaLength.getInt(eci);	
				// All four saved values are read before any reset below writes -1 over them.
				int origCommAreaInboundLength = cdnOrigCommAreaInboundLength.getInt(eci);	
				int origCommAreaOutboundLength = cdnOrigCommAreaOutboundLength.getInt(eci);	
				int origCommAreaBufferLength = cdnOrigCommAreaBufferLength.getInt(eci);	

				
				
				// The same call types as in beforeWriteObject; a reply of any other type is left
				// exactly as it arrived.
				if (eci.Call_Type == 1 || 
					    eci.Call_Type == 2 || 
					    eci.Call_Type == 5 || 
					    eci.Call_Type == 6 || 
					    eci.Call_Type == 7 || 
					    eci.Call_Type == 8 || 
					    eci.Call_Type == 12 || 
					    eci.Call_Type == 13) {

					//
					// Restore original commarea info in eci object.
					//
					if (origCommAreaLength != -1) {
						// The length is restored first, so the trim point computed below is the
						// original length, not the enlarged one.
						eci.Commarea_Length = origCommAreaLength;
						debug("Restored to original Commarea_Length of = " + eci.Commarea_Length);
						
						//  Restore commarea inbound length.
						if (eci.isCommareaInboundLength()) {
							eci.setCommareaInboundLength(origCommAreaInboundLength);
							debug("Restored to original Commarea Inbound Length of = " + origCommAreaInboundLength);
							
							// Each saved value is cleared once it has been applied, so a second
							// pass over the same object cannot apply it again.
							cdnOrigCommAreaInboundLength.setInt(eci, -1);
						}

						//  Restore commarea outbound length.
						if (eci.isCommareaOutboundLength()) {
							eci.setCommareaOutboundLength(origCommAreaOutboundLength);
							debug("Restored to original Commarea Outbound Length of = " + origCommAreaOutboundLength);
							
							cdnOrigCommAreaOutboundLength.setInt(eci, -1);
						}
						
						// Reset saved length to -1.
						cdnorigCommAreaLength.setInt(eci, -1);					

						//  Restore returned Commarea and strip off GPS token.
						if (eci.Commarea_Length != 0) {

							// inLen is how much of the reply to keep: the requested inbound length
							// if that option is on, otherwise the restored Commarea_Length. The
							// validator maps a negative value to 0 and returns any other value
							// unchanged.
							int inLen = -1;
							if (eci.isCommareaInboundLength())  {
								inLen = eci.getCommareaInboundLength();
								inLen = myValidateCommareaInboundLength(eci,  inLen);
							}
							else 
								inLen = myValidateCommareaInboundLength(eci, eci.Commarea_Length);

							debug("  inLen = " + inLen);
							// Trace with original length 100, original buffer 200 and a 111-byte
							// reply with no inbound length: inLen is 100 and the first 100 bytes
							// are copied. The loop below then adds 100 zeros, so Commarea ends as
							// a 200-byte array without the token.
							ByteArrayOutputStream myBAO = new ByteArrayOutputStream();

							if (eci.Commarea == null)  {
								byte[] commarea = new byte[inLen];
								eci.Commarea = commarea;
								
								myBAO.write(eci.Commarea, 0, inLen); 							
								debug("  eci.Commarea is null, enlarged eci.Commarea to size " + inLen);						
							}
							else if (inLen > eci.Commarea.length) {
								myBAO.write(eci.Commarea, 0, eci.Commarea.length); 							
								
								byte[] commarea = null;
								commarea = new byte[inLen];
								eci.Commarea = commarea;
								
								debug("  Enlarged eci.Commarea to size " + inLen);
							}
							else {
								myBAO.write(eci.Commarea, 0, inLen); 							
							}
							
							if (eci.Commarea != null) {
								// Zero padding brings the result back to the size the caller's
								// buffer had before beforeWriteObject replaced it. When inLen is
								// already at or above that size, nothing is added.
								if (inLen < origCommAreaBufferLength) {
									for (int j=inLen; j<origCommAreaBufferLength; j++)
										myBAO.write(0);		
								}
							}
							eci.Commarea = myBAO.toByteArray();
						}
						else {
							// A restored length of 0 means there is no commarea to return, so
							// Commarea becomes null rather than an empty array.
							eci.Commarea = null;
						}
						
						//
						//  Dump contents of eci.Commarea
						//
						dumpCommarea(eci.Commarea);
						
					}
					else {
						// The saved length is still -1 here because beforeWriteObject added no
						// token, for example because the commarea was too long or the token checks
						// failed.
						debug("CtgCallBack.afterReadObject(): return commArea not trimmed since original commArea was not modified.");
					}
								
					
				}					
				
				
			} // end try
			
			catch (Throwable ex) {
				warn("CtgCallBack.afterReadObject(): " + ex.toString());
				error(ex);
			}

		}

		debug(
			"Exiting CtgCallBack.afterReadObject() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
			
		
	} // end of afterReadObject() method	
	
	/**
	 * Last hook of a client call. It ends the GPS request at most once per start, then reports the
	 * call's duration and server/program through ctgSRCall. Afterwards it clears cdnStartTime, so
	 * running it again on the same object reports nothing more.
	 */
	public static void afterGetRc(String classname, String methodname, ECIRequest eci )  {
		
		debug(
			"Entering CtgCallBack.afterGetRc() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
		
		if (ProbeSystem.isProbeEnabled()){
			try {

				if (eci == null)
					throw new Exception("No modification because input hash table is null.");

				Class aClass = eci.getClass();
			
				//
				// Get new ECIRequest fields dynamically; the lookups fail if any field is missing.
				//
				aClass.getField("cdnOrigCommAreaLength");					
				aClass.getField("cdnOrigCommAreaOutboundLength");					
				aClass.getField("cdnOrigCommAreaInboundLength");					
				aClass.getField("cdnOrigCommAreaBufferLength");					
				Field cdnStartTime = aClass.getField("cdnStartTime");
				Field cdnEndGpsCalled = aClass.getField("cdnEndGpsCalled");
				
				// endGpsCalled is false only after a before hook called startGpsRequest, or after
				// afterSetContentsFromPartner copied false from the server request. Setting it
				// true right after endGpsRequest prevents a second end.
				boolean endGpsCalled = cdnEndGpsCalled.getBoolean(eci);
				
				if (!endGpsCalled) {
					ProbeUtils.endGpsRequest(); 
					cdnEndGpsCalled.setBoolean(eci, true); 
					debug("CtgCallBack.afterGetRc(): endGpsInvokeRequest() called." );
					
					debug("Inbound ECIRequest.Call_Type = " + eci.Call_Type);
					debug("Inbound ECIRequest.Transid   = " + eci.Transid);
					debug("Inbound ECIRequest.Commarea_Length = " + eci.Commarea_Length);

					if (eci.Commarea != null)
						debug("Inbound ECIRequest.commarea[] length = " + eci.Commarea.length);
					else
						debug("Inbound ECIRequest.commarea[] is null");
					
					if (eci.isCommareaInboundLength())
						debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
					else
						debug("Commarea inbound length not requested");

					if (eci.isCommareaOutboundLength())
						debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
					else
						debug("Commarea outbound length not requested");
					
					dumpCommarea(eci.Commarea);
				}
				// A start time of zero means this request was never timed or was already reported,
				// so nothing is sent.
				long startTime = cdnStartTime.getLong(eci);	
				

				if (startTime != 0) {
				
					String url = null;
					
					try {
						
						synchronized (gateways) {
							url = (String) gateways.get(Thread.currentThread());
						}
						
						// Wall-clock milliseconds; for example, a start of 1000 and a current time
						// of 1250 reports 250.
						long duration = System.currentTimeMillis() - startTime;
						
						debug("CtgCallBack.afterGetRc(): Before calling ProbeUtils.ctgSRCall");
						debug("  url    = " + url);
						debug("  Server = " + eci.Server);
						debug("  Program  = " + eci.Program);
						debug("  Duration = " + duration);
					
						
						// A null server or program name is replaced by "UNKNOWN" in each branch.
						// url is passed as found and is null if this thread never went through
						// beforeRealInstance.
						if (eci.Server != null && eci.Program != null )
							ProbeUtils.ctgSRCall(url, eci.Server, eci.Program, duration); 
						else if (eci.Server == null && eci.Program != null )
							ProbeUtils.ctgSRCall(url, "UNKNOWN", eci.Program, duration); 
						else if (eci.Server != null && eci.Program == null )
							ProbeUtils.ctgSRCall(url, eci.Server, "UNKNOWN", duration); 
						else
							ProbeUtils.ctgSRCall(url, "UNKNOWN", "UNKNOWN", duration); 
					
						// Cleared after a successful report so the same call is not reported
						// twice.
						cdnStartTime.setLong(eci, 0); 
						
					}					
					catch (Throwable ex) {
						warn("CtgCallBack.afterGetRc(): " + ex.toString());
						error(ex);
						// Cleared on failure too, so a failed report is not retried on a later
						// call.
						cdnStartTime.setLong(eci, 0); 
					}
				}
			
			} // end try
			
			catch (Throwable ex) {
				warn("CtgCallBack.afterGetRc(): " + ex.toString());
				error(ex);
			}
		
		}

		debug(
			"Exiting CtgCallBack.afterGetRc() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
			
		
	} // end of afterGetRc() method
	
	
	public static void beforeRealInstance(String classname, String methodname, JavaGatewayInterface jGateway, String url, int port)  {
		
		debug("Entering CtgCallBack.beforeRealInstance() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
		
		if (ProbeSystem.isProbeEnabled()){
			try {
				
				if (jGateway == null)
					throw new Exception("No modification because input hash table is null.");

				debug("CtgCallBack.beforeRealInstance(): url  = " + url);
				debug("CtgCallBack.beforeRealInstance(): port = " + port);
				
				synchronized (gateways) {
					String fullclassname = jGateway.getClass().getName();
					String protocol = fullclassname.substring(fullclassname.lastIndexOf('.') + 1, fullclassname.indexOf("JavaGateway")).toLowerCase();
					
					String value = protocol + "://" + url + ":" + port;
					gateways.put(Thread.currentThread(), value);
					debug("CtgCallBack.beforeRealInstance(): value = " + value);
				}
	
			} // end try
			catch (Throwable ex) {
				warn("CtgCallBack.beforeRealInstance(): " + ex.toString());
				error(ex);
			}
			
		}

		debug("Exiting CtgCallBack.beforeRealInstance() ClassName = "
					+ classname
					+ "\nMethodName = "
					+ methodname);
	
		
	} // end of beforeRealInstance() method

	/**
	 * <p>beforeExecuteECI</p>
	 * <p>
	 * Inserts GPS token at end of commarea prior to CICS program
	 * execution.
	 * Saves the original commarea length, inbound length and outbound
	 * length, and enlarges the requested inbound and outbound lengths
	 * to the new commarea length, if they were requested.
	 * </p>
	 * @param		String classname 
	 * 					Name of the class that contains the Probe method
	 * @param		String methodname 
	 * 					Name of the Probe method that is being called
	 * @param		ServerECIRequest serverEci 
	 * 					ServerECIRequest object about to be executed.
	 */	
	public static void beforeExecuteECI(String classname, String methodname, ServerECIRequest serverEci)  {
	
		debug(
				"Entering CtgCallBack.beforeExecuteECI() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
		
		if (ProbeSystem.isProbeEnabled()){
			
			ECIRequest eci = null;
			try {
			
				if (serverEci == null)
					throw new Exception("No modification because input hash table is null.");
				else
				{
					debug("Original ECIRequest.Call_Type = " + serverEci.Call_Type);
					debug("Original ECIRequest.Transid   = " + serverEci.Transid);
					debug("Original ECIRequest.Commarea_Length = " + serverEci.Commarea_Length);

					if (serverEci.Commarea != null)
						debug("Inbound ECIRequest.commarea[] length = " + serverEci.Commarea.length);
					else
						debug("Inbound ECIRequest.commarea[] is null");
					
					if (serverEci.isCommareaInboundLength())
						debug("Commarea inbound length request = " + serverEci.getCommareaInboundLength());
					else
						debug("Commarea inbound length not requested");

					if (serverEci.isCommareaOutboundLength())
						debug("Commarea outbound length request = " + serverEci.getCommareaOutboundLength());
					else
						debug("Commarea outbound length not requested");
					
					if (serverEci.isInboundDataLength())
						debug("InboundDataLength set to = " + serverEci.getInboundDataLength());
					else
						debug("InboundDataLength not set ");
					
				}
				
				
				// As on the client side, every cdn* field must be a public field of the runtime
				// class. A missing one sends the method to the catch before any field is written.
				Class aClass = serverEci.getClass();
			
				//
				// Get new ECIRequest fields dynamically.
				//
				Field cdnOrigCommAreaLength = aClass.getField("cdnOrigCommAreaLength");					
				Field cdnOrigCommAreaOutboundLength = aClass.getField("cdnOrigCommAreaOutboundLength");					
				Field cdnOrigCommAreaInboundLength = aClass.getField("cdnOrigCommAreaInboundLength");					
				Field cdnOrigCommAreaBufferLength = aClass.getField("cdnOrigCommAreaBufferLength");					
				Field cdnStartTime = aClass.getField("cdnStartTime");	
				Field cdnEndGpsCalled = aClass.getField("cdnEndGpsCalled");	

				
				//  
				//  Default original commarea length to -1 so afterExecuteECI() knows when to trim the 
				//  response and remove the GPS token  
				//  
				cdnOrigCommAreaLength.setInt(serverEci, -1); 			
				cdnOrigCommAreaInboundLength.setInt(serverEci, -1); 			
				cdnOrigCommAreaOutboundLength.setInt(serverEci, -1); 			
				cdnOrigCommAreaBufferLength.setInt(serverEci, -1); 			
				cdnStartTime.setLong(serverEci, 0); 				
				cdnEndGpsCalled.setBoolean(serverEci, true); 

			
				//
				// Only add GPS token to ECI SRs.
				//  
				if (serverEci.Call_Type == 1 || 
						serverEci.Call_Type == 2 || 
						serverEci.Call_Type == 3 || 
						serverEci.Call_Type == 4 || 
						serverEci.Call_Type == 5 || 
						serverEci.Call_Type == 6 || 
						serverEci.Call_Type == 7 || 
						serverEci.Call_Type == 8 || 
						serverEci.Call_Type == 10 || 
						serverEci.Call_Type == 11 || 
						serverEci.Call_Type == 12 || 
						serverEci.Call_Type == 13)
				{
		
					//  
					//  Add GPS token to end of commarea if the commarea length is 32489 
					//  bytes or less; else don't add token.
					//  
					if (serverEci.Commarea_Length <= 32489) {
						// The GPS request is started and the flag cleared before the token is
						// checked. A bad token therefore still leaves the end of the GPS request
						// to afterGetRc on the partner ECIRequest, once
						// afterSetContentsFromPartner has copied the flag.
						ProbeUtils.startGpsRequest();
						cdnEndGpsCalled.setBoolean(serverEci, false); 
						debug("CtgCallBack.beforeExecuteECI(): startGpsInvokeRequest() called." );
					
						byte[] pv = ProbeUtils.getGpsToken();
						
						if (pv == null)
							throw new Exception("GPS Token is null.");
						
						if (pv.length != 4)
							throw new Exception("GPS Token length != 4. Length = " + pv.length);
		
						byte[] tokenArray = buildGpsToken(pv);			
						info("Local flow token string = " + new String(tokenArray));
						
						//  Save original commarea length.
						cdnOrigCommAreaLength.setInt(serverEci, serverEci.Commarea_Length); 			
						
						//  Save original length of eci.commarea buffer.
						if (serverEci.Commarea != null)
							cdnOrigCommAreaBufferLength.setInt(serverEci, serverEci.Commarea.length); 			
						else
							cdnOrigCommAreaBufferLength.setInt(serverEci, 0); 			
									
						// Unlike beforeWriteObject, this copies the whole Commarea array rather
						// than Commarea_Length bytes. A 200-byte array with Commarea_Length 100
						// becomes 211 bytes, with the token at offsets 200 to 210 and
						// Commarea_Length 211.
						ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();
						
						if (serverEci.Commarea != null) 
							myBAStream.write(serverEci.Commarea, 0, serverEci.Commarea.length); 
			
						if (tokenArray != null)
							myBAStream.write(tokenArray, 0, tokenArray.length); 
				
						serverEci.Commarea = myBAStream.toByteArray();
						serverEci.Commarea_Length = serverEci.Commarea.length;
						
						debug("Modified commarea_Length = " + serverEci.Commarea_Length);
						
						//  
						//  Enlarge requested inbound and outbound commarea lengths
						//  to the new commarea length if these options were specified.
						//  
						if (serverEci.isCommareaInboundLength()) {
							// The inbound length is saved and then set to the new length even when
							// the requested value was larger. The client hook, by contrast, only
							// ever raises it.
							cdnOrigCommAreaInboundLength.setInt(serverEci, serverEci.getCommareaInboundLength());
							serverEci.setCommareaInboundLength(serverEci.Commarea_Length);
						}
						
						if (serverEci.isCommareaOutboundLength()) {
							cdnOrigCommAreaOutboundLength.setInt(serverEci, serverEci.getCommareaOutboundLength());
							serverEci.setCommareaOutboundLength(serverEci.Commarea_Length);
						}
						
					}
					else {
						info("CommArea length exceeded limit. No GPS token added.");
					}
					
					//  
					//  Dump commarea passed to CICS program
					//  
					dumpCommarea(serverEci.Commarea);
					
					// Timing starts after the token has been inserted and the commarea dumped.
					cdnStartTime.setLong(serverEci, System.currentTimeMillis()); 			
					
				}
				else {
					// Requests of other call types get no token but are still timed, so a duration
					// can still be reported for them.
					info("CtgCallBack. Not inserting GPS token since call type is: " + serverEci.Call_Type);
					cdnStartTime.setLong(serverEci, System.currentTimeMillis()); 			
				}
						
			} // end try
			catch (Throwable ex) {
				warn("CtgCallBack.beforeExecuteECI(): " + ex.toString());
				error(ex);
			}
			
		}

		debug(
				"Exiting CtgCallBack.beforeExecuteECI() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
			
	
	} // end of beforeExecuteECI() method
		
	/**
	 * <p>afterExecuteECI</p>
	 * <p>
	 * Trims GPS token off of the returned commarea, and adjusts the 
	 * Commarea length.
	 * </p>
	 * @param		String classname 
	 * 					Name of the class that contains the Probe method
	 * @param		String methodname 
	 * 					Name of the Probe method that is being called
	 * @param		ServerECIRequest serverEci 
	 * 					ServerECIRequest object that was executed.
	 */	
	public static void afterExecuteECI(String classname, String methodname, ServerECIRequest serverEci) {

		debug(
				"Entering CtgCallBack.afterExecuteECI() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
		
		if (ProbeSystem.isProbeEnabled()){
			ECIRequest eci = null;
			try {
	
				if (serverEci == null)
					throw new Exception("Input hash table is null.");
				else
				{
					debug("Inbound ECIRequest.Commarea_Length = " + serverEci.Commarea_Length);
					
					if (serverEci.Commarea != null)
						debug("Inbound ECIRequest.commarea[] length = " + serverEci.Commarea.length);
					else
						debug("Inbound ECIRequest.commarea[] is null ");
					
					if (serverEci.isCommareaInboundLength())
						debug("Commarea inbound length request = " + serverEci.getCommareaInboundLength());
					else
						debug("Commarea inbound length not requested");
	
					if (serverEci.isCommareaOutboundLength())
						debug("Commarea outbound length request = " + serverEci.getCommareaOutboundLength());
					else
						debug("Commarea outbound length not requested");
					
					if (serverEci.isInboundDataLength())
						debug("InboundDataLength set to = " + serverEci.getInboundDataLength());
					else
						debug("InboundDataLength not set ");
					
					dumpCommarea(serverEci.Commarea);
				}
				
				Class aClass = serverEci.getClass();
				
				
				//
				// Get new ECIRequest fields dynamically; the lookups fail if any field is missing.
				//
				Field cdnOrigCommAreaLength = aClass.getField("cdnOrigCommAreaLength");					
				Field cdnOrigCommAreaOutboundLength = aClass.getField("cdnOrigCommAreaOutboundLength");					
				Field cdnOrigCommAreaInboundLength = aClass.getField("cdnOrigCommAreaInboundLength");					
				Field cdnOrigCommAreaBufferLength = aClass.getField("cdnOrigCommAreaBufferLength");					
				aClass.getField("cdnStartTime");				
				aClass.getField("cdnEndGpsCalled");				
				
				// Get old commarea length.
				int origCommAreaLength = cdnOrigCommAreaLength.getInt(serverEci);	
				int origCommAreaInboundLength = cdnOrigCommAreaInboundLength.getInt(serverEci);	
				int origCommAreaOutboundLength = cdnOrigCommAreaOutboundLength.getInt(serverEci);	
				int origCommAreaBufferLength = cdnOrigCommAreaBufferLength.getInt(serverEci);	
			
		
				//
				// Restore original commarea info in eci object.
				//
				if (origCommAreaLength != -1) {
					serverEci.Commarea_Length = origCommAreaLength;
					debug("Restored to original Commarea_Length of = " + serverEci.Commarea_Length);
				
					//  Restore commarea inbound length.
					if (serverEci.isCommareaInboundLength()) {
						serverEci.setCommareaInboundLength(origCommAreaInboundLength);
						debug("Restored to original Commarea Inbound Length of = " + origCommAreaInboundLength);
						
						cdnOrigCommAreaLength.setInt(serverEci, -1);
					}

					//  Restore commarea outbound length.
					if (serverEci.isCommareaOutboundLength()) {
						serverEci.setCommareaOutboundLength(origCommAreaOutboundLength);
						debug("Restored to original Commarea Outbound Length of = " + origCommAreaOutboundLength);
						
						cdnOrigCommAreaOutboundLength.setInt(serverEci, -1);
					}
					
					// Reset saved length to -1.
					cdnOrigCommAreaLength.setInt(serverEci, -1);					
							
					//  Restore returned Commarea and strip off GPS token.
					if (serverEci.Commarea_Length != 0) {

						// Same trim rule as afterReadObject. Here the reply is copied straight
						// from serverEci.Commarea with no enlarging step, so an inLen past the end
						// of that array throws and ends in the catch at the bottom.
						int inLen = -1;
						if (serverEci.isCommareaInboundLength())  {
							inLen = serverEci.getCommareaInboundLength();
							inLen = myValidateCommareaInboundLength(serverEci,  inLen);
						}
						else 
							inLen = myValidateCommareaInboundLength(serverEci, serverEci.Commarea_Length);

						debug("  inLen = " + inLen);
						ByteArrayOutputStream myBAO = new ByteArrayOutputStream();
	
						myBAO.write(serverEci.Commarea, 0, inLen); 							
						
						if (serverEci.Commarea != null) {
							if (inLen < origCommAreaBufferLength) {
								for (int j=inLen; j<origCommAreaBufferLength; j++)
									myBAO.write(0);		
							}
						}
						// With original length 100, original buffer 200 and inLen 100, the result
						// is the first 100 reply bytes plus 100 zeros, so the 11 token bytes are
						// gone.
						serverEci.Commarea = myBAO.toByteArray();
					}
					else {
						// A restored length of 0 leaves the caller with a null commarea.
						serverEci.Commarea = null;
					}
				
				}
				
				else {
					debug("CtgCallBack.afterExecuteECI(): return commArea not trimmed since original commArea was not modified.");
				}
				
				//
				//  Dump contents of eci.Commarea
				//
				dumpCommarea(serverEci.Commarea);
				
					
			} // end try
			catch (Throwable ex) {
				info("CtgCallBack.afterExecuteECI(): " + ex.toString());
				error(ex);
			}
			
		}
		
		debug(
				"Exiting CtgCallBack.afterExecuteECI() ClassName = "
				+ classname
				+ "\nMethodName = "
				+ methodname);
			

	} // end of afterExecuteECI() method
	
	/**
	 * When the partner request is a ServerECIRequest, copies its start
	 * time and end-GPS flag to the given ECIRequest object.
	 */ 
	public static void afterSetContentsFromPartner(String classname, String methodname, ECIRequest eci, GatewayRequest gatewayReq) {

			debug(
					"Entering CtgCallBack.afterSetContentsFromPartner() ClassName = "
					+ classname
					+ "\nMethodName = "
					+ methodname);
			
			if (ProbeSystem.isProbeEnabled()) {
				try {
					if (gatewayReq == null)
						throw new Exception("Input hash table is null.");
					
					// The check compares the exact class name, so a subclass of ServerECIRequest
					// does not match. The cast below relies on this check.
					String partnerType = gatewayReq.getClass().getName();
					debug("GatewayRequest of type: " + partnerType);

					if (partnerType.equals("com.ibm.ctg.server.ServerECIRequest")) {

						ServerECIRequest request = (ServerECIRequest) gatewayReq;
						
						Class aServerEciClass = request.getClass();
						Field cdnServerEciStartTime = aServerEciClass.getField("cdnStartTime");				
						long serverEciStartTime = cdnServerEciStartTime.getLong(request);
						
						Field cdnEndGpsCalled = aServerEciClass.getField("cdnEndGpsCalled");				
						boolean serverEciEndGpsCalled = cdnEndGpsCalled.getBoolean(request);					   
						
						//
						// Get fields on EciRequest object dynamically.
						//
						Class aEciClass = eci.getClass();
						// Copying the start time and end flag onto the client ECIRequest lets
						// afterGetRc, run on that object, end the GPS request the server-side hook
						// started and report its duration. If eci is null, the call here throws
						// and the catch logs it.
						Field cdnEciStartTime = aEciClass.getField("cdnStartTime");				
						cdnEciStartTime.setLong(eci, serverEciStartTime);
						
						Field cdnEciEndGpsCalled = aEciClass.getField("cdnEndGpsCalled");				
						cdnEciEndGpsCalled.setBoolean(eci, serverEciEndGpsCalled);					   
						
						debug("EciRequest object startTime set to " + cdnEciStartTime.getLong(eci));
					}
				} // end try
				catch (Throwable ex) {
					info("CtgCallBack.afterSetContentsFromPartner(): " + ex.toString());
					error(ex);
				}
			}

			debug(
					"Exiting CtgCallBack.afterSetContentsFromPartner() ClassName = "
					+ classname
					+ "\nMethodName = "
					+ methodname);
				
		} // end of afterSetContentsFromPartner() method
	
	/**
	 * Builds GPS token array for insertion into commarea.
	 * @param token
	 *   raw GPS token bytes
	 * @return byte[]
	 *   GPS token
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */	
	private static byte[] buildGpsToken(byte[] token) throws UnsupportedEncodingException, IOException {

		// Example: raw bytes 0x0A, 0xFF, 0x00, 0x12 give the string prefix followed by "0AFF0012",
		// returned as ASCII bytes.
		String pvString = "cYn";
	
		ByteArrayInputStream tmpArray = new ByteArrayInputStream(token);
		DataInputStream tmpIS = new DataInputStream(tmpArray);
	
		for (int i = 0; i < token.length; i++) {
			// Each byte is read unsigned so that values of 0x80 and above print as two hex digits
			// instead of a negative number.
			int tmpInt = tmpIS.readUnsignedByte();
			String tmpString = Integer.toHexString(tmpInt).toUpperCase();
	
			if (tmpString.length() < 2)
				tmpString = "0" + tmpString;    // pad single digit with leading zero
	
			pvString += tmpString;
		}
	
		// Only the prefix and hex digits are encoded, so ASCII holds every character. The checked
		// exceptions declared above propagate to the caller's catch.
		return pvString.getBytes("ASCII");
	
	} // end of private static byte[] buildGpsToken(byte[] token)
	
	/**
	 * Writes a hex dump to the debug log, 16 bytes per line, for at most the first 512 bytes; a
	 * null array logs a single line. Any exception is caught and logged at debug level, so a dump
	 * can never break the hook that called it.
	 */
	private static void dumpCommarea(byte[] commarea) {
		try {
			
			if (commarea == null) {
				debug("CtgCallBack.dumpCommarea: commarea is null.");
				return;
			}
			
			ByteArrayInputStream tmpArray = new ByteArrayInputStream(commarea);
			DataInputStream tmpIS = new DataInputStream(tmpArray);

			int i=0;			
			StringBuffer strBuf = new StringBuffer(1100);
			
			// A 20-byte commarea gives one line of 16 values and one of 4, followed by "Dumped 20
			// of 20".
			for (i=0; i<=commarea.length-1; i++) {
				int sc = tmpIS.readUnsignedByte();
				String scString = Integer.toHexString(sc).toUpperCase();
				
				if (scString.length() < 2)
					scString = "0" + scString;

				if ((i % 16) != 0)
					strBuf = strBuf.append(" " + scString);
				else 
					strBuf = strBuf.append("\n " + scString);
				
				// The loop stops after index 511 has been appended, which caps the message near
				// 512 values however large the commarea is.
				if (i >= 511) break;
			}
			strBuf = strBuf.append("\n\n Dumped " + i + " of " + commarea.length);
			debug(strBuf.toString());
			strBuf = null;
		} // end try
		catch (Throwable t) {
			debug("CtgCallBack.dumpCommarea: " + t.toString());
		}

	} // end private static void dumpCommarea(byte[] commarea)

	/**
	 * Returns len unchanged unless it is negative, in which case it returns 0. For example, -3
	 * gives 0, 0 gives 0, and 150 gives 150 even when the buffer is shorter.
	 */
	private static int myValidateCommareaInboundLength(ECIRequest eci, int len) {
		int answer = len;		
		switch (len) {
			case 0 : 
				break;
			default : 
				if (len < 0) 
					answer = 0;					
				else if (!myGetReplyReturnedInvalidDataLength(eci) && eci.Commarea != null && len > eci.Commarea.length) {
					// Longer than the buffer: the requested length is kept.
				}
		}

		return answer;
	} 

	/**
	 * Clamps len to between 0 and the buffer length: a negative value or a null Commarea gives 0,
	 * 50 gives 50, and 300 on a 200-byte array gives 200.
	 */
	private static int myValidateCommareaOutboundLength(ECIRequest eci, int len) {
		int answer = -1;		
		switch (len) {
			case 0 : 
				answer = len;
				break;
			default : 
				if (len < 0) 
					answer = 0;					
				else { 
					if (eci.Commarea == null) 
						answer = 0;					
					else { 
						if (len <= eci.Commarea.length) 
							answer = len;
						else
							answer = eci.Commarea.length;
					}  	
				}
		}

		return answer;
	} 
			
	/***
	 * 
	 * LOGGING
	 */
	
	public static void log(String logMessage) {
		// Every logging wrapper passes one message to ProbeLogger's singleton writeLog with a
		// fixed key and a level code. log and info pass the same level and key, debug and warn use
		// the same key at other levels, and both error overloads use the exception key.
		String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
		ProbeLogger.getInstance().writeLog(
				0, logKey,
				new Object[] { logMessage });
	}
	public static void debug(String logMessage) {
		String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
		ProbeLogger.getInstance().writeLog(
				1, logKey,
				new Object[] { logMessage });
	}
	public static void warn(String logMessage) {
		String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
		ProbeLogger.getInstance().writeLog(
				-1, logKey,
				new Object[] { logMessage });
	}
	public static void info(String logMessage) {
		String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
		ProbeLogger.getInstance().writeLog(
				0, logKey,
				new Object[] { logMessage });
	}
	public static void error(String errorMessage) {
		String logKey = "PROBE_WS_CTGCALLBACK_EXCEPTION";
		ProbeLogger.getInstance().writeLog(
				-2, logKey,
				new Object[] { errorMessage });
	}
	/**
	 * This overload passes the Throwable object itself as the message argument, not its text, so
	 * the logger receives the exception.
	 */
	public static void error(Throwable errorMessage) {
		String logKey = "PROBE_WS_CTGCALLBACK_EXCEPTION";
		ProbeLogger.getInstance().writeLog(
				-2, logKey,
				new Object[] { errorMessage });
	}


	/**
	 * True only when Cics_Rc is -1 and Call_Type is 3, 4, 5 or 6. Its only caller in this class is
	 * myValidateCommareaInboundLength.
	 */
	private static boolean myGetReplyReturnedInvalidDataLength(ECIRequest eci) {
		return((eci.Cics_Rc == -1) && 
		((eci.Call_Type == 3) || 
			(eci.Call_Type == 4) || 
			(eci.Call_Type == 5) || 
			(eci.Call_Type == 6))); 

	}

	
} // end class CtgCallBack
