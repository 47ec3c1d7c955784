/*
 * Checks how CommandAgent builds a tree of timed requests from begin and end calls and prints it
 * to System.out, captured here, once the outermost request finishes. Requests begun while another
 * is open become its children, indented four more spaces per level, and a cancelled JSP request
 * leaves no line. A GPS token taken on the client side of a call is matched by the server side
 * that connects with it, each side logging the token.
 */
package com.welnomex.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnomex.probe.ProbeUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommandAgentTest {
    /**
     * Collects everything printed during a test; autoflush keeps it current each time it is read.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void captureLog() {
        // The real System.out is kept so restoreLog can put it back even when a test fails.
        out = System.out;
        System.setOut(new PrintStream(log, true));
    }

    @After
    public void restoreLog() {
        System.setOut(out);
    }

    @Test
    public void subRequestsNestInTheOpenRequestAndEndsCloseWhatIsLeftOpen() {
        CommandAgent.startHttpRequest("/cart", "/cart", "http://h/cart", null, null, null);
        // The EJB request opens under the HTTP request and the SQL request under the EJB one.
        ProbeUtils.beginEJBRequest("CartBean", "buy", "pk=1");
        ProbeUtils.beginSQLRequest("select 1", "jdbc/Shop");
        // Ending the EJB request also closes the SQL request still open inside it, so the CTG call
        // that follows is the EJB call's sibling, not a child.
        ProbeUtils.endEJBRequest(null, null, null);
        // The last argument becomes the CTG call's time: 7 is logged as 7.000 ms.
        ProbeUtils.ctgSRCall("tcp://ctg:2006", "CICSA", "PROG1", 7);
        // Nothing is printed until the outermost request finishes.
        assertEquals("", log.toString());
        CommandAgent.finishHttpRequest("request", "CartServlet", null);
        // (?s) lets the leading .* cross earlier log lines; the message argument shows the whole
        // log on failure.
        assertTrue(log.toString(), log.toString().matches("(?s).*REQUEST HTTP /cart \\[servlet=CartServlet\\] [0-9.]+ ms\n"
                + "    EJB CartBean.buy \\[key=pk=1\\] [0-9.]+ ms\n"
                + "        SQL select 1 \\[jdbc/Shop\\] [0-9.]+ ms\n"
                + "    CTG CICSA/PROG1 \\[tcp://ctg:2006\\] 7.000 ms\n"));
    }

    @Test
    public void aCancelledJspRequestLeavesNoTrace() {
        CommandAgent.startHttpRequest("/a.jsp", "/a.jsp", "u", null, null, null);
        // The same page is started twice; the cancel finish drops one, so the log keeps a single
        // REQUEST for Page with no child.
        CommandAgent.startHttpRequest("/a.jsp", "/a.jsp", "u", null, null, null);
        CommandAgent.finishHttpRequest("JSP_CANCEL_REQUEST", "JspServlet");
        CommandAgent.finishHttpRequest("request", "Page", null);
        // After the remaining finish no request is left open.
        assertFalse(CommandAgent.isRequestOpen());
        // Without (?s) the pattern must match the whole log as one line, so any line for the
        // cancelled request would fail it.
        assertTrue(log.toString(), log.toString().matches("[^\n]* REQUEST HTTP /a.jsp \\[servlet=Page[^]\n]*\\] [0-9.]+ ms\n"));
    }

    @Test
    public void theGpsTokenSentInFourBytesJoinsTheCalledRequest() {
        CommandAgent.beginSubRequest("IIOP-client", "order", "client");
        // The GPS request is started inside an IIOP-client sub-request, as the calling side of a
        // call.
        CommandAgent.startGpsRequest();
        byte[] token = CommandAgent.getGpsToken();
        CommandAgent.endGpsRequest();
        CommandAgent.endSubRequest("IIOP-client");
        // Once the client side has ended, no token remains to be read.
        assertEquals(null, CommandAgent.getGpsToken());

        // Rebuilds a big-endian int from the four token bytes, masking each with 0xff so a
        // negative byte's sign extension cannot spoil the higher bits; e.g. bytes 0x01 0x02 0x03
        // 0x04 give 0x01020304.
        int received = ((token[0] & 0xff) << 24) | ((token[1] & 0xff) << 16) | ((token[2] & 0xff) << 8) | (token[3] & 0xff);
        CommandAgent.beginSubRequest("IIOP-server", "order", "server");
        // The server side connects and completes with that int, as it would after receiving the
        // four bytes.
        CommandAgent.connectGpsRequest(received);
        CommandAgent.completeGpsRequest(received);
        CommandAgent.endSubRequest("IIOP-server");
        String[] records = log.toString().split("\n");
        // Takes the gps-out value from the client's record so the server's record can be compared
        // with it.
        String sent = records[0].replaceAll(".* gps-out=(\\w+).*", "$1");
        assertTrue(log.toString(), records[1].endsWith(" gps-in=" + sent + " complete"));
    }
}
