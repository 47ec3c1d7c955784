/*
 * Stand-in for ITCAM's crypto manager (the maker's framework, not to be had): decrypts the
 * passwords the toolkit keeps. The stand-in's passwords are kept Base64-encoded.
 */
package com.ibm.tivoli.itcam.toolkit.util.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AMCryptoManager {
    private static final AMCryptoManager instance = new AMCryptoManager();

    public static AMCryptoManager getInstance() {
        return instance;
    }

    public String decrypt(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
