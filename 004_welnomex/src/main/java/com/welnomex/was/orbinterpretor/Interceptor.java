/*
 * Traces CORBA calls through a portable interceptor that carries a 4-byte request token between
 * client and server in a service context keyed by IBM_TIVOLI_MGR_FOR_WEBSPHERE. On the client
 * side, send_request starts a ThreadManager client request and a CommandAgent request, attaches
 * the token, and keeps it in a per-thread slot; the three reply callbacks then end both. On the
 * server side, the incoming token is stored per thread, a server request is started, and
 * CommandAgent connects to the caller's request by the token's integer form; the three send
 * callbacks complete and clear it. Each hook that does work first checks that the probe system is
 * loadable and enabled.
 */
package com.welnomex.was.orbinterpretor;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ThreadManager;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.RequestInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * One instance serves as both client and server interceptor, so all per-request state lives in
 * ThreadLocals, which keeps concurrent requests on different threads apart.
 */
public class Interceptor
    implements ClientRequestInterceptor, ServerRequestInterceptor {
    public static final String MSGS_COMPONENT  = "CYN.msg.datacollector";
    public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
    public static final String DATACOLLECTOR_MSGS =
        "com.ibm.tivoli.probe.resource.LogMessages";

    /**
     * Message logger bound to the resource bundle named above; the trace logger below writes the
     * entry and exit records at DEBUG_MIN.
     */
    public static final IExtendedLogger MSG_LOGGER =
        LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
    public static final IExtendedLogger TRC_LOGGER =
        LogUtil.getTraceLogger(TRACE_COMPONENT);

    /**
     * Token this thread attached in send_request, or null when the target was local;
     * handleReceiveReply returns early when it is null.
     */
    private ThreadLocal token = new ThreadLocal();
    /**
     * Token received by handleReceiveRequest on this thread, kept until handleSendReply completes
     * the request and resets it to null.
     */
    private ThreadLocal serverToken = new ThreadLocal();
    private static byte[] BADTOKEN = { (byte)0xFF, (byte)0xFF, (byte)0xFF,
                                   (byte)0xFF };
    /**
     * Service context id used both to attach the token on the client and to look it up on the
     * server and reply paths.
     */
    public static final int IBM_TIVOLI_MGR_FOR_WEBSPHERE=0x49424D22;

    // lazily resolved class literal passed to the trace logger
    static Class interceptorClass;

    private void PrintDiagnoseInformation(RequestInfo ri){

    }

    /**
     * Prints 0 for a null token, then "80" and 128 for the bytes 00 00 00 80.
     */
    public static void main(String[] argv){

		System.out.println(getTokenInt(null));
		byte[] BADTOKEN = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x80};
		System.out.println(Integer.toHexString(getTokenInt(BADTOKEN)) );
		System.out.println( getTokenInt(BADTOKEN) );
    }


    /**
     * Packs exactly four bytes big-endian into an int, for example 01 02 03 04 gives 0x01020304;
     * null or any other length gives 0. A first byte of 0xFF makes the result negative.
     */
    private static  int getTokenInt(byte[] token ){
		int result=0;
		byte gpsToken[] = new byte[4];

		if( token ==null || token.length!=4 ){
			 return 0;
		} else  {

			for( int i=0;i<token.length;i++ ){
			    result<<=8;
			    // Masking with 0xff stops a negative byte from sign-extending and overwriting the
			    // bytes already shifted in.
			    result |= token[i]&0xff ;
			}
			return result;
	   }


    }

    /**
     * Loading ProbeSystem by name first means a missing probe library yields false instead of a
     * linkage error from the call below.
     */
    private boolean isProbeEnabled() {

		try{
		    Class.forName( "com.welnomex.probe.ProbeSystem" );
		}catch( ClassNotFoundException e ){
		    return false;
		}

		return ProbeSystem.isProbeEnabled();


    }

    /**
     * Wraps ThreadManager.startIIOPServerRequest in entry and exit trace records;
     * handleReceiveRequest calls it once the incoming token is known.
     */
    public static void beforeIIOP_ServerRequest( String className , String methodName ){

        final String METHOD = "beforeIIOP_ServerRequest(String className,String methodName)";

        if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
		    // The class is resolved on first trace use and cached in interceptorClass by the
		    // assignment inside the conditional.
		    TRC_LOGGER.entry( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass = classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	    }

	    ThreadManager.startIIOPServerRequest( className , methodName  );

	    if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
		    TRC_LOGGER.exit( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	    }
    }

    /**
     * Counterpart of beforeIIOP_ServerRequest, called from handleSendReply after the request is
     * completed.
     */
    public static void afterIIOP_ServerRequest( String className , String methodName ){

	final String METHOD = "afterIIOP_ServerRequest(String className,String methodName)";

	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
	    TRC_LOGGER.entry(  LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD
);
	}

	ThreadManager.finishIIOPServerRequest(  );

	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
	    TRC_LOGGER.exit(  LogLevel.DEBUG_MIN , interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	}

    }




    /**
     * Exception, other and normal replies all go through handleReceiveReply, so the client request
     * ends whichever way the call returns.
     */
    public void receive_exception(ClientRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {
        handleReceiveReply(ri);
    }

    public void receive_other(ClientRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {
        handleReceiveReply(ri);
    }

    public void receive_reply(ClientRequestInfo ri) {
        handleReceiveReply(ri);
    }

    public void send_poll(ClientRequestInfo ri) {

    }

    /**
     * Client entry point: starts tracking before the request leaves and attaches the token the
     * server side will read.
     */
    public void send_request(ClientRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {

	final String METHOD = "send_request(String className,String methodName)";
	String methodName =  getMethodName( ri , "send_request" );

	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
	    TRC_LOGGER.entry( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	}

        try {
            if (!isProbeEnabled()) {
                return;
            }

	    org.omg.CORBA.Object obj = ri.effective_target();

            ObjectImpl objImpl = (ObjectImpl) obj;

	    ServiceContext sc;
	    // For a local target an empty context is still attached and the token cleared, so neither
	    // side starts tracking and both reply paths return on the empty data.
	    if ( objImpl._is_local()==true) {
		    sc=new ServiceContext(IBM_TIVOLI_MGR_FOR_WEBSPHERE, new byte[0]);
		    ri.add_request_service_context(sc, true);
		    token.set(null);
		    return ;
	    }

	    // The ThreadManager request starts before the CommandAgent request; handleReceiveReply
	    // ends them in reverse order.
	    beforeIIOPClientRequest( "ClientRequestInterceptor" , methodName  );


	    CommandAgent.startGpsRequest();
            byte[] gpsToken = CommandAgent.getGpsToken();
            PrintDiagnoseInformation(ri);

            // With no token no context is attached, so the reply path cannot end this request; it
            // is finished here instead.
            if ( gpsToken == null) {
                afterIIOPClientRequest( "ClientRequestInterceptor" , methodName  );
                return;
            }
            sc=new ServiceContext(IBM_TIVOLI_MGR_FOR_WEBSPHERE, gpsToken);
            // The second argument true replaces any context already added under the same id.
            ri.add_request_service_context(sc, true);
            token.set(gpsToken);

        } catch (Exception e) {

        }

	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
	    TRC_LOGGER.exit( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	}

    }

    public void destroy() {
    }

    /**
     * The ORB identifies the interceptor by this name.
     */
    public String name() {
        return this.getClass().getName() ;
    }

    /**
     * The CORBA Object methods below return null, false or 0 and hold no state.
     */
    public Request _create_request(Context context, String operation,
                                   NVList arguments, NamedValue result,
                                   ExceptionList exceptions,
                                   ContextList contexts) {
        return null;
    }

    public Request _create_request(Context context, String operation,
                                   NVList arguments, NamedValue result) {
        return null;
    }

    /**
     * Returns a fresh Interceptor whose ThreadLocals start empty.
     */
    public org.omg.CORBA.Object _duplicate() {
        return new Interceptor();
    }

    public DomainManager[] _get_domain_managers() {
        return null;
    }

    public org.omg.CORBA.Object _get_interface_def() {
        return null;
    }

    public Policy _get_policy(int policyType) {
        return null;
    }

    public int _hash(int max) {
        return 0;
    }

    public boolean _is_a(String repositoryId) {
        return false;
    }

    public boolean _is_equivalent(org.omg.CORBA.Object other) {
        return false;
    }

    public boolean _non_existent() {
        return false;
    }

    public void _release() {
    }

    public Request _request(String operation) {
        return null;
    }

    public org.omg.CORBA.Object _set_policy_override(Policy[] policies,
                                                     SetOverrideType
                                                     setOverrideType) {
        return null;
    }


    /**
     * Server work is done here, the first server point at which request service contexts can be
     * read.
     */
    public void receive_request_service_contexts(ServerRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {
        handleReceiveRequest(ri);
    }

    public void receive_request(ServerRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {
    }

    /**
     * All three reply outcomes complete the server request through handleSendReply.
     */
    public void send_exception(ServerRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {
        handleSendReply(ri);
    }

    public void send_other(ServerRequestInfo ri)
        throws org.omg.PortableInterceptor.ForwardRequest {
        handleSendReply(ri);
    }

    public void send_reply(ServerRequestInfo ri) {
        handleSendReply(ri);
    }

    public static void beforeIIOPClientRequest( String classname , String methodname  ){
	ThreadManager.startIIOPClientRequest(  classname , methodname  );
    }

    /**
     * ThreadManager.finishIIOPClientRequest takes no arguments, so the names are not passed on.
     */
    public static void afterIIOPClientRequest( String classname , String methodname ){
	ThreadManager.finishIIOPClientRequest(  );
    }

    private void handleReceiveRequest(ServerRequestInfo ri) {

	final String METHOD = "handleReceiveRequest(ServerRequestInfo ri)";

	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
	    TRC_LOGGER.entry( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	}

        if (!isProbeEnabled()) {
            return;
        }

        try {

            // In CORBA, get_request_service_context raises BAD_PARAM when the id is absent; the
            // catch below then skips all tracking.
            ServiceContext sc= ri.get_request_service_context(IBM_TIVOLI_MGR_FOR_WEBSPHERE);

            // Empty data marks a local call from send_request, so no server request is started for
            // it.
            if (sc.context_data != null && sc.context_data.length > 0) {

                // Stored before tracking starts so handleSendReply on this thread finds the token.
                serverToken.set(sc.context_data);

	        String methodName =  getMethodName( ri , "receive_request_service_contexts" );

	        beforeIIOP_ServerRequest( "ServerRequestInterceptor" , methodName  );


                // Links this server request to the caller's request by the token's integer, for
                // example bytes 00 00 00 80 give 128.
                CommandAgent.connectGpsRequest(getTokenInt(sc.context_data));
            }


	    if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
		TRC_LOGGER.exit( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	    }


	} catch (Exception e) {

        }
    }

	private void handleSendReply(ServerRequestInfo ri) {

	    final String METHOD = "handleSendReply(ServerRequestInfo ri)";

	    if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
		TRC_LOGGER.entry( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	    }

	    if (!isProbeEnabled()) {
		return;
	    }

	    try {
		ServiceContext sc = ri
		.get_request_service_context(IBM_TIVOLI_MGR_FOR_WEBSPHERE);

		// Empty or null data means nothing was started for this request on receive.
		if ((sc.context_data == null)
		|| ((sc.context_data != null) && (sc.context_data.length == 0))) {
			return;
		}

		byte[] GPSToken = (byte[]) serverToken.get();

		// Completion needs the token saved on receive; resetting it afterwards stops a later reply
		// on the same thread from completing it twice.
		if ((GPSToken != null) && (GPSToken.length > 0)) {
		    if (!isProbeEnabled()) {
			return;
		    }

		    CommandAgent.completeGpsRequest(getTokenInt(GPSToken));
		    String methodName =  getMethodName( ri , "send_reply" );
		    afterIIOP_ServerRequest( "ServerRequestInterceptor" , methodName  );
		    serverToken.set(null);
		}

		if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
		    TRC_LOGGER.exit( LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
		}

	    } catch (Exception e) {

	    }


    }

    private void handleReceiveReply(ClientRequestInfo ri) {
	final String METHOD = "handleReceiveReply(ClientRequestInfo ri)";
	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
	    TRC_LOGGER.entry(  LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	}

        if (!isProbeEnabled()) {
            return;
        }

        try {
            ServiceContext sc= ri.get_request_service_context(IBM_TIVOLI_MGR_FOR_WEBSPHERE);
            if ((sc.context_data == null)
                || ((sc.context_data != null) && (sc.context_data.length == 0))) {
		return;
            }
            // A null token means send_request took the local-target path and started nothing.
            if (token.get()==null) {
		return;
            }


	    if( getTokenInt( CommandAgent.getGpsToken())!=getTokenInt(sc.context_data) ) {
	    }

	    // The CommandAgent request ends before the ThreadManager one, the reverse of the start
	    // order in send_request.
	    CommandAgent.endGpsRequest();

	    String methodName =  getMethodName( ri , "receive_reply" );

	    afterIIOPClientRequest( "ClientRequestInterceptor" , methodName  );

	    if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
		TRC_LOGGER.exit(  LogLevel.DEBUG_MIN, interceptorClass == null ? (interceptorClass =
classLiteral("com.welnomex.was.orbinterpretor.Interceptor")) : interceptorClass, METHOD );
	    }
        } catch (Exception e) {
        }
    }


    /**
     * Returns the ORB operation name unless it is null, empty or "invoke" in any case; then the
     * hook name passed in is used. For example, operation "getBalance" gives "getBalance", while
     * "INVOKE" in send_request gives "send_request".
     */
    private  String getMethodName( RequestInfo ri , String methodName ){

	if( ri !=null ){
		String op = ri.operation();
		if( op!=null &&  !op.equalsIgnoreCase("invoke") &&  !op.equalsIgnoreCase("") ){
		    methodName = op;
		}
	    }

		return methodName;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the conditional trace
     * expressions need no try block.
     */
    static Class classLiteral(final String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }


}
