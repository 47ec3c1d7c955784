package com.welnomex.mapper;

import javax.servlet.http.HttpServletRequest;

/**
 * A plug-in, named by the system property "welnomex.requestmapper" (or "am.requestmapper" on a
 * portal), that maps a servlet request to the names under which the probe reports it.
 */
public interface RequestMapper {

    /** @param servletClassName the servlet that serves the request; null for a portal page */
    MappedRequest mapRequest(String servletClassName, HttpServletRequest request);
}
