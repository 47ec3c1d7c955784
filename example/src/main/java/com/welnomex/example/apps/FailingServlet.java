/*
 * Throws a ServletException on every call, naming the request's order parameter, and writes no
 * response.
 */
package com.welnomex.example.apps;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** An application's servlet that fails. */
public class FailingServlet extends HttpServlet {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        // A missing order parameter gives 'order null not found'.
        throw new ServletException("order " + req.getParameter("order") + " not found");
    }
}
