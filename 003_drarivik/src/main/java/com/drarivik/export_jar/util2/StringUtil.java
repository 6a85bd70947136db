/*
 * Formats a byte count with a unit, turns bytes into lowercase hex, tests for blank strings, and
 * hashes a string to a lowercase MD5 hex digest. toHexString and md5 both pad each byte to two hex
 * digits.
 */
package com.drarivik.export_jar.util2;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.security.MessageDigest;

public final class StringUtil {
    public static String formatSize(long size) {
        String result = null;
        // Any size below 1, including negative values, gives "0B".
        if (size < 1) {
            result = "0B";
            return result;
        }
        // Levels run from largest to smallest, so the first match picks the unit. For example,
        // 1536 gives 1.5KB and 500 gives 500.0B. String.format uses the default locale, so the
        // decimal separator can differ.
        long[] levels = {1024*1024*1024*1024L, 1024*1024*1024, 1024*1024, 1024, 1};
        String[] units = {"TB", "GB", "MB", "KB", "B"};
        for (int i = 0; i < levels.length; ++i) {
            if (size >= levels[i]) {
                String unit = units[i];
                double value = levels[i] > 1 ? (double) size / levels[i] : size;
                String format = "%.1" + "f%s";
                result = String.format(format, value, unit);
                break;
            }
        }
        return result;
    }

    public static String toHexString(byte[] bytes) {
        String result = null;
        // Null or empty input returns null, not an empty string.
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 255);
                if (hex.length()<2) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            result = sb.toString();
        }
        return result;
    }

    public static boolean isBlank(String value) {
        // trim strips characters at or below space, so whitespace-only strings count as blank.
        return value == null || value.trim().length() <= 0;
    }

    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (input == null) {
                return "";
            }
            // char to byte
            char[] chars = input.toCharArray();
            // Each char keeps only its low 8 bits, so chars above 0xFF hash differently from a
            // UTF-8 encoding of the same text.
            byte[] bs = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bs[i] = (byte) chars[i];
            }
            byte[] digest = md.digest(bs);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int temp = 0xff & digest[i];
                if (temp < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(temp));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.debug("StringUtil", e.toString());
            return "";
        }
    }
}
