package com.drarivik.ShouJiKongService.selfupgrade.util;

import java.security.MessageDigest;

public class FormatUtils {
    public static String md5(String data) {
        String rlt = "";
        // A null input gives an empty string, not null. getBytes uses the platform default
        // charset, so non-ASCII input hashes differently across charsets.
        if (data == null) {
            return rlt;
        }

        try {
            MessageDigest md5 = MessageDigest
                    .getInstance("MD5");
            md5.update(data.getBytes());
            byte[] result = md5.digest();
            rlt = toHexString(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rlt;
    }

    public static String toHexString(byte[] b) {
        // Returns null, not "", for null or empty input.
        if (null == b || b.length < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask stops sign extension, so byte -1 becomes "ff" instead of "ffffffff".
            int before = b[i] & 0xFF;
            String a = Integer.toHexString(before);
            // Pads a single digit, so 0x0A gives "0a" and the output is always two characters per
            // byte.
            if (a.length() < 2) {
                sb.append("0");
            }
            sb.append(a);
        }
        return sb.toString();
    }

    /**
     * 把 value 的最后三位数字作为小数部分追加到 s 后面，value 不足三位时原样返回 s
     * 
     * @param s
     * @param value
     * @return
     */
    public static String appendDecimalPart(String s, int value) {
        String result = s;
        String v = value + "";
        int len = v.length();
        // For example, ("12", 34567) gives "12.567", while ("12", 42) returns "12" unchanged.
        if (len >= 3) {
            result += "." + v.substring(len - 3, len);
        }

        return result;
    }

    public static String formatFileSize(long fileSize) {
        if (fileSize < 1) {
            return "0B";
        }
        // 长度单位和单位大小撑数组
        long[] sizes = new long[] { 1024 * 1024 * 1024 * 1024L,
                1024 * 1024 * 1024, 1024 * 1024, 1024L, 1L };

        String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        int decimalLength = 1;

        // Units are checked from largest to smallest, so the first match picks the biggest fitting
        // unit. For example, 1536 gives "1.5KB". The last size, 1, matches any fileSize of 1 or
        // more.
        for (int i = 0; i < sizes.length; i++) {
            long size = sizes[i];
            if (fileSize >= size) {
                return formatScaled(fileSize, size, decimalLength, units[i]);
            }
        }

        return null;
    }

    private static String formatScaled(long n, long d, int format,
            String postFix) {
        double result = d > 1 ? ((double) n) / d : ((double) n);

        // format is the number of decimal places. String.format uses the default locale, so the
        // decimal separator can vary.
        return String.format("%." + (format) + "f%s", result, postFix);
    }
}
