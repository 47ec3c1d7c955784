/*
 * Writes the fixed text 'Footer.' to the response on every request, whatever the request holds.
 */
package com.welnomex.example.apps;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The compiled page of an application's footer.jsp. */
public class FooterPage extends HttpServlet {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // print adds no line break after the text.
        resp.getWriter().print("Footer.");
    }
}
