/*
 * Runs AES in CBC mode with PKCS5 padding through AesCipher, passing the first argument in two
 * positions and the second in one.
 */
package com.cmcm.support.jni;

import com.cmcm.support.collect.AesCipher;

public class CryptHandler {
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] content) {
        // Any exception is printed and turned into a null result, so callers must check for null.
        try {
            return AesCipher.encrypt(content, data, data, CIPHER_ALGORITHM);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, byte[] content) {
        try {
            return AesCipher.decrypt(content, data, data, CIPHER_ALGORITHM);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
