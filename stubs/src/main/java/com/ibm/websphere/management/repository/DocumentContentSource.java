/*
 * Stand-in for WebSphere's config document (IBM's, not to be had): the content of a document
 * of the configuration repository.
 */
package com.ibm.websphere.management.repository;

import java.io.IOException;
import java.io.InputStream;

public interface DocumentContentSource {
    InputStream getSource() throws IOException;
}
