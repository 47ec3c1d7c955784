/*
 * Checks the CtgCallBack hooks around a CICS program call made through a TCP gateway opened inside
 * an HTTP request. Before the ECI request is written, an 11-byte marker holding the GPS token is
 * put in front of the commarea and both lengths grow by 11; after the reply is read, the request
 * gets the application's own array back, holding the reply without the marker, and the old
 * lengths. The call is logged as a CTG child of the HTTP request naming the gateway's host and
 * port.
 */
package com.welnomex.ws5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.TcpJavaGateway;
import com.welnomex.command.CommandAgent;
import com.welnomex.probe.RecordedRun;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

/** The CICS Transaction Gateway's instrumented classes call the CTG callbacks around a program call. */
public class CtgCallBackTest {
    @Rule
    public RecordedRun run = new RecordedRun();

    /**
     * Class name passed to each callback, as the instrumented ECIRequest would pass it.
     */
    static final String ECI = "com.ibm.ctg.client.ECIRequest";

    @Test
    public void theTokenGoesInFrontOfTheCommareaAndTheApplicationGetsTheReplyWithoutIt() {
        CommandAgent.startHttpRequest("/ctg", "/ctg", "http://h/ctg", null, null, null);
        CtgCallBack.beforeRealInstance("com.ibm.ctg.client.JavaGateway", "open", new TcpJavaGateway(), "ctghost", 2006);
        // A 16-byte commarea holding HELLO padded with zero bytes, of which only 5 bytes go out.
        byte[] commarea = Arrays.copyOf("HELLO".getBytes(), 16);
        ECIRequest eci = new ECIRequest(1, "CICSA", "PROG1", commarea);
        eci.setCommareaOutboundLength(5);

        CtgCallBack.beforeWriteObject(ECI, "writeObject", eci);
        byte[] token = CommandAgent.getGpsToken();
        byte[] sent = eci.Commarea.clone();
        // The first 16 bytes sent are a 3-character marker, the four token bytes as 8 hex digits,
        // then HELLO.
        assertEquals(String.format("cYn%02X%02X%02X%02XHELLO", token[0], token[1], token[2], token[3]), new String(sent, 0, 16));
        // Commarea_Length grows by the 11 marker bytes: 16 + 11 = 27.
        assertEquals(27, eci.Commarea_Length);
        // The outbound length grows the same way: 5 + 11 = 16.
        assertEquals(16, eci.getCommareaOutboundLength());
        CtgCallBack.afterWriteObject(ECI, "writeObject", eci);

        // CICS answers WORLD, its agent keeping the token in front; the gateway reads that into the commarea it sent
        System.arraycopy("WORLD".getBytes(), 0, sent, 11, 5);
        // The reply goes into the array the request holds after the write, not into the
        // application's original.
        System.arraycopy(sent, 0, eci.Commarea, 0, sent.length);
        CtgCallBack.afterReadObject(ECI, "readObject", eci);
        CtgCallBack.afterGetRc(ECI, "getRc", eci);
        CommandAgent.finishHttpRequest("request", "CtgServlet", null);

        // After the reply is read the request holds the application's original array again.
        assertSame(commarea, eci.Commarea);
        assertEquals("WORLD", new String(commarea).trim());
        // Both lengths return to their values before the write: 16 and 5.
        assertEquals(16, eci.Commarea_Length);
        assertEquals(5, eci.getCommareaOutboundLength());
        // The CTG call is the HTTP request's only child and the last log line.
        assertTrue(run.log(), run.log().matches("(?s).*REQUEST HTTP /ctg .*\n    CTG CICSA/PROG1 \\[tcp://ctghost:2006\\] [0-9.]+ ms\n"));
    }
}
