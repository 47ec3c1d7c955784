package com.welnomex.example.apps;

import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;

import javax.servlet.http.HttpServletRequest;

/**
 * An application's request mapper (named by the server JVM's welnomex.requestmapper): reports
 * each request under its URI with its query, and counts like requests together under the
 * servlet's name.
 */
public class ShopRequestMapper implements RequestMapper {
    public MappedRequest mapRequest(final String servletClassName, final HttpServletRequest request) {
        return new MappedRequest() {
            public String getDRS() {
                return request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
            }

            public String getCRS() {
                return "shop:" + servletClassName.substring(servletClassName.lastIndexOf('.') + 1);
            }
        };
    }
}
