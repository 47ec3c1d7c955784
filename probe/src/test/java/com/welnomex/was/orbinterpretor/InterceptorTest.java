/*
 * Checks that the Interceptor added to each ORB turns a call from one ORB to another into a client
 * sub-request on the caller and a separate server request on the callee, both carrying the same
 * eight-character GPS token. A call an ORB makes to itself must leave nothing in the log. A second
 * case makes the served request call a third ORB and checks the served request still completes
 * with its incoming token.
 */
package com.welnomex.was.orbinterpretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.CORBA.iiop.ORB;
import com.welnomex.command.CommandAgent;
import com.welnomex.probe.RecordedRun;

import org.junit.Rule;
import org.junit.Test;

/** The ORBs of two servers call the interceptor as a request goes from one to the other and back. */
public class InterceptorTest {
    @Rule
    public RecordedRun run = new RecordedRun();

    @Test
    public void theClientAndServerRequestsOfARemoteCallShareOneGpsTokenAndALocalCallHasNone() throws Exception {
        ORB here = new ORB();
        ORB there = new ORB();
        here.addInterceptor(new Interceptor());
        there.addInterceptor(new Interceptor());

        CommandAgent.startHttpRequest("/pay", "/pay", "http://h/pay", null, null, null);
        // here calls there, so both interceptors see the call; the lambda supplies the remote
        // method's result.
        assertEquals("100", here.invoke("getBalance", there, () -> "100"));
        // here calls itself, which the interceptors must not record.
        assertEquals("5", here.invoke("getLimit", here, () -> "5"));
        CommandAgent.finishHttpRequest("request", "PayServlet", null);

        String[] records = run.log().split("\n");
        // The server request is printed as its own REQUEST when it ends, before the HTTP request's
        // lines, so it is third from the end and the client sub-request under the HTTP request is
        // the last line.
        String served = records[records.length - 3];
        String sent = records[records.length - 1];
        assertTrue(served, served.matches(".*REQUEST IIOP-server getBalance \\[ServerRequestInterceptor\\] [0-9.]+ ms gps-in=\\w{8} complete"));
        assertTrue(sent, sent.matches("    IIOP-client getBalance \\[ClientRequestInterceptor\\] [0-9.]+ ms gps-out=\\w{8}"));
        // The token the server received must equal the one the client sent.
        assertEquals(served.replaceAll(".*gps-in=(\\w+).*", "$1"), sent.replaceAll(".*gps-out=", ""));
        // getLimit appears nowhere, so the local call was skipped.
        assertFalse(run.log(), run.log().contains("getLimit"));
    }

    @Test
    public void aServedRequestThatCallsAThirdServerIsCompletedWithItsOwnToken() throws Exception {
        ORB here = new ORB();
        ORB there = new ORB();
        ORB third = new ORB();
        here.addInterceptor(new Interceptor());
        there.addInterceptor(new Interceptor());
        third.addInterceptor(new Interceptor());

        CommandAgent.startHttpRequest("/pay", "/pay", "http://h/pay", null, null, null);
        // While serving getBalance, there calls third, making a client sub-request inside the
        // served request.
        assertEquals("100", here.invoke("getBalance", there, () -> there.invoke("getRate", third, () -> "100")));
        CommandAgent.finishHttpRequest("request", "PayServlet", null);

        // The served getBalance request must still complete with a gps-in token, followed by
        // further log lines.
        assertTrue(run.log(), run.log().matches("(?s).*REQUEST IIOP-server getBalance \\[ServerRequestInterceptor\\] [0-9.]+ ms gps-in=\\w{8} complete\n.*"));
    }
}
