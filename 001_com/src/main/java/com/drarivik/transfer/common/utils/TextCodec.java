package com.drarivik.transfer.common.utils;

/**
 * 用以 String 和 byte 间的转换
 */
public abstract class TextCodec {
    public static String bytesToString(final byte[] byteArray) {
        final byte[] decode = android.util.Base64.encode(byteArray, android.util.Base64.NO_WRAP);
        return new String(decode);
    }

    public static byte[] stringToBytes(final String str) {
        final byte[] encode = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        if (encode != null)
            return encode;
        return null;
    }
}
