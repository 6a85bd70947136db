/*
 * Encrypts or decrypts a byte array in one doFinal call with AES, using raw key bytes and a
 * transformation string the caller picks, such as "AES/ECB/PKCS5Padding".
 */
package com.drarivik.export_jar.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipherUtil {

    /**
     * The key bytes are used as given; AES accepts 16, 24 or 32 of them, and any other length
     * fails at cipher.init with InvalidKeyException.
     */
    private static Key toKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] encrypt(byte[] data, byte[] key, String transformation)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Key k = toKey(key);
        // A new Cipher is made per call, so no cipher state is shared between calls or threads.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String transformation)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Key k = toKey(key);

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, k);
        return cipher.doFinal(data);
    }
}
