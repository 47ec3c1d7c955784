package com.welnomex.example.apps;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** An application's servlet: greets the name it is given. */
public class HelloServlet extends HttpServlet {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.getWriter().print("Hello " + req.getParameter("name"));
    }
}
