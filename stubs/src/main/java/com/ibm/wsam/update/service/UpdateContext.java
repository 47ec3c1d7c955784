/*
 * Stand-in for the update installer's update context (IBM's installer framework, not to be had):
 * the product being updated, the input properties the user gave and the product's environment
 * (e.g. WAS_HOME).
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

import java.util.Map;
import java.util.Properties;

public class UpdateContext {
    private final Properties inputProperties;
    private final UpdateFileService fileService;
    private final ProductEnvironment productEnvironment;

    public UpdateContext(String productDir, Properties inputProperties, Map<String, String> environment) {
        this.inputProperties = inputProperties;
        this.fileService = new UpdateFileService(productDir);
        this.productEnvironment = new ProductEnvironment(environment);
    }

    public UpdateFileService getFileService() {
        return fileService;
    }

    public String getProductDir() {
        return fileService.getProductDir();
    }

    public Properties getInputProperties() {
        return inputProperties;
    }

    public String getInputProperty(String name, String defaultValue) {
        return inputProperties.getProperty(name, defaultValue);
    }

    public String getRequiredInputProperty(String name) throws UpdateException {
        return required(inputProperties.getProperty(name), "input property", name);
    }

    public ProductEnvironment getProductEnvironment() {
        return productEnvironment;
    }

    static String required(String value, String what, String name) throws UpdateException {
        if (value == null) {
            throw new UpdateException("Required " + what + " " + name + " is not set");
        }
        return value;
    }

    /** The installed product's environment. */
    public static class ProductEnvironment {
        private final Map<String, String> environment;

        ProductEnvironment(Map<String, String> environment) {
            this.environment = environment;
        }

        public String getRequiredProperty(String name) throws UpdateException {
            return required(environment.get(name), "product environment property", name);
        }
    }
}
