/*
 * Stand-in for WebSphere's custom service interface (a host program, not rebuilt): the server
 * creates each configured custom service by class name, calls initialize at its start and
 * shutdown at its stop.
 */
package com.ibm.websphere.runtime;

import java.util.Properties;

public interface CustomService {
    void initialize(Properties properties) throws Exception;

    void shutdown() throws Exception;
}
