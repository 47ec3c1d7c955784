/*
 * Stand-in for WebSphere's configuration repository factory (IBM's, not to be had): the
 * repository is the folder config under ${user.install.root}; a document is a file there.
 */
package com.ibm.websphere.management.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ConfigRepositoryFactory {
    public static ConfigRepository getConfigRepository() {
        final File root = new File(System.getProperty("user.install.root", "."), "config");
        return new ConfigRepository() {
            public DocumentContentSource extract(String documentUri) throws FileNotFoundException {
                final File document = new File(root, documentUri);
                if (!document.isFile()) {
                    throw new FileNotFoundException(document.getPath());
                }
                return new DocumentContentSource() {
                    public InputStream getSource() throws FileNotFoundException {
                        return new FileInputStream(document);
                    }
                };
            }
        };
    }
}
