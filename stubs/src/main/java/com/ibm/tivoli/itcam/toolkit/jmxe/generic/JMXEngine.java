/*
 * Stand-in for ITCAM's JMX engine (the maker's framework, not to be had): the credentials it
 * connects to the server with.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

public class JMXEngine {
    private final String userId;
    private final String password;

    /** @param password encrypted as AMCryptoManager encrypts it */
    public JMXEngine(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
