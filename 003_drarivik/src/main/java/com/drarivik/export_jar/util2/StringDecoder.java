package com.drarivik.export_jar.util2;

import android.util.Base64;

/**
 * Turns bytes into their Base64 text (the form ciphertext and signatures travel in).
 */
public final class StringDecoder {
    public static String decodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
