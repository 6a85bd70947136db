package com.drarivik.export_jar.util2;

import android.util.Base64;

/**
 * Turns Base64 text back into bytes; the reverse of StringDecoder.
 */
public final class ByteCipher {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
