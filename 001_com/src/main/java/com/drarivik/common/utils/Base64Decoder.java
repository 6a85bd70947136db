package com.drarivik.common.utils;

import android.util.Base64;

/**
 * Base64 text to bytes and back (standard alphabet, no line breaks); null stays null.
 */
public final class Base64Decoder {

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return data == null ? null : Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
