package com.welnomex.example.apps;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The compiled page of an application's index.jsp: writes its text and includes footer.jsp. */
public class IndexPage extends HttpServlet {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.getWriter().print("Index. ");
        req.getRequestDispatcher("/footer.jsp").include(req, resp);
    }
}
