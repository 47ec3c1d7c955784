/*
 * Stand-in for WebSphere's configuration repository (IBM's, not to be had).
 */
package com.ibm.websphere.management.repository;

import java.io.IOException;

public interface ConfigRepository {
    DocumentContentSource extract(String documentUri) throws IOException;
}
