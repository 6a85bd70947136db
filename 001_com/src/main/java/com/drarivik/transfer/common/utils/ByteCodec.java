package com.drarivik.transfer.common.utils;

import android.util.Base64;

/**
 * Base64 for the transfer module's texts: decode(byte[]) gives the Base64 text of raw bytes (no
 * line breaks) as TextCodec.bytesToString needs, encode(String) and decodeBytes(byte[]) give the
 * raw bytes of a Base64 text. Null stays null.
 */
public abstract class ByteCodec {
    public static byte[] decode(final byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] encode(final String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decodeBytes(final byte[] data) {
        return data == null ? null : Base64.decode(data, Base64.DEFAULT);
    }
}
