/*
 * Runs the bytes through Base64Decoder.decode and builds a String from the result using the
 * platform default charset.
 */
package com.drarivik.common.utils;

public abstract class ByteArrayConverter {
    public static String bytesToString(byte[] bytes) {
        byte[] decodeData = Base64Decoder.decode(bytes);
        return new String(decodeData);
    }
}
