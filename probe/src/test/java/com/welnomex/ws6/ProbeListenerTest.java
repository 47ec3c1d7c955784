/*
 * Serves a JSP that includes another page, and a servlet that throws, through a web application
 * the ws6 service was started on. It then checks the request records the listeners write for each.
 */
package com.welnomex.ws6;

import static com.welnomex.ws5.ProbeServiceTest.serve;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.ws5.ProbeServiceTest.Failing;
import com.welnomex.ws5.ProbeServiceTest.Page;
import com.welnomex.ws5.ProbeServiceTest.Part;

import java.util.regex.Pattern;

import org.junit.Test;

/** The ws6 listeners time each servlet request, with the pages it includes, and mark the failed ones. */
public class ProbeListenerTest {

    @Test
    public void timesEachRequestWithItsPagesAndMarksTheFailedOne() throws Exception {
        WebApp app = new WebApp("shop", "/shop");
        app.addJspPage("/page.jsp", new Page());
        app.addJspPage("/part.jsp", new Part());
        app.addServlet("/buy", new Failing());
        // Starting the ws6 service on the app is what puts its listeners on these pages.
        Ws6Server.start(app);
        String log = serve("http://h:9080/shop/page.jsp?x=1");
        // The record's details carry the servlet class, the full URL, the query and the user ann.
        // The included page appears as an indented HTTP line naming Part's class.
        assertTrue(log, log.matches("(?s).*REQUEST HTTP /shop/page.jsp \\[servlet=" + Pattern.quote(Page.class.getName())
                + " url=http://h:9080/shop/page.jsp query=x=1 user=ann\\] [0-9.]+ ms\n"
                + "    HTTP /shop/page.jsp \\[servlet=" + Pattern.quote(Part.class.getName()) + " .*\\] [0-9.]+ ms\n"));
        log = serve("http://h:9080/shop/buy?item=3");
        // A servlet that throws gets its record ended with FAILED, followed by the exception class
        // and message.
        assertTrue(log, log.matches("(?s).*REQUEST HTTP /shop/buy \\[servlet=" + Pattern.quote(Failing.class.getName())
                + " url=http://h:9080/shop/buy query=item=3 user=ann\\] [0-9.]+ ms FAILED: java.lang.IllegalStateException: no stock\n"));
    }
}
