package com.welnomex.ws6;

import static org.junit.Assert.assertTrue;

import com.ibm.ws.webcontainer.webapp.WebApp;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The ws6 listeners time each servlet request, with the pages it includes, and mark the failed ones. */
public class ProbeListenerTest {

    public static class Page extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            req.getRequestDispatcher("/part.jsp").include(req, resp);
        }
    }

    public static class Part extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    public static class Failing extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) {
            throw new IllegalStateException("no stock");
        }
    }

    @Test
    public void timesEachRequestWithItsPagesAndMarksTheFailedOne() throws Exception {
        WebApp app = new WebApp("shop", "/shop");
        app.addJspPage("/page.jsp", new Page());
        app.addJspPage("/part.jsp", new Part());
        app.addServlet("/buy", new Failing());
        Ws6Server.start(app);
        String log = Ws6Server.serve("http://h:9080/shop/page.jsp?x=1");
        assertTrue(log, log.matches("(?s).*REQUEST HTTP /shop/page.jsp \\[servlet=" + Pattern.quote(Page.class.getName())
                + " url=http://h:9080/shop/page.jsp query=x=1 user=ann\\] [0-9.]+ ms\n"
                + "    HTTP /shop/page.jsp \\[servlet=" + Pattern.quote(Part.class.getName()) + " .*\\] [0-9.]+ ms\n"));
        log = Ws6Server.serve("http://h:9080/shop/buy?item=3");
        assertTrue(log, log.matches("(?s).*REQUEST HTTP /shop/buy \\[servlet=" + Pattern.quote(Failing.class.getName())
                + " url=http://h:9080/shop/buy query=item=3 user=ann\\] [0-9.]+ ms FAILED: java.lang.IllegalStateException: no stock\n"));
    }
}
