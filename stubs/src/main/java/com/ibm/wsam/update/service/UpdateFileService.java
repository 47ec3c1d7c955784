/*
 * Stand-in for the update installer's file service (IBM's installer framework, not to be had):
 * hands out the product's files, named relative to the product folder, for the action to edit in
 * place.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.IOException;

public class UpdateFileService {
    private final String productDir;

    public UpdateFileService(String productDir) {
        this.productDir = productDir;
    }

    public String getProductDir() {
        return productDir;
    }

    public String prepareFileForUpdate(String relativePath) {
        return new File(productDir, relativePath).getPath();
    }

    public String getCanonicalPath(String path) throws UpdateException {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            throw new UpdateException("Bad path {0}: {1}", path, e);
        }
    }
}
