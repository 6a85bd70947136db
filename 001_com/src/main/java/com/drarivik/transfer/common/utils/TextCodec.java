/*
 * Converts between strings and bytes by delegating to ByteCodec: it decodes bytes before building
 * a String and encodes a String to bytes.
 */
package com.drarivik.transfer.common.utils;

/**
 * 用以 String 和 byte 间的转换
 */
public abstract class TextCodec {
    public static String bytesToString(final byte[] byteArray) {
        final byte[] decode = ByteCodec.decode(byteArray);
        // The String is built with the platform default charset.
        return new String(decode);
    }

    public static byte[] stringToBytes(final String str) {
        final byte[] encode = ByteCodec.encode(str);
        if (encode != null)
            return encode;
        return null;
    }
}
