/*
 * Collects string helpers: blank checks, slash cleanup, app version lookup and formatting, MD5 and
 * hex conversion, and human-readable durations and byte sizes. The two MD5 helpers turn the text
 * into bytes differently before hashing, and both return lowercase hex. bytesToHex and hexToBytes
 * convert in opposite directions. Most failures are caught and turned into empty strings or zero,
 * but hexToBytes throws on malformed input.
 */
package com.drarivik.common.utils;

import android.content.Context;

import com.drarivik.common.utils.log.Logger;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class StringUtils {
    private static final String logTag = StringUtils.class.getSimpleName();

    public static boolean isBlank(String str) {
        // Whitespace-only strings count as blank, because trimming leaves length 0.
        return (str == null || str.trim().length() <= 0);
    }

    public static String removeDoubleSlashes(final String str) {
        String res = "";
        if (str == null) return res;

        StringBuffer sb = new StringBuffer(str);
        int index = sb.indexOf("//");
        int curr_index = sb.indexOf("//", index + 2);
        while (curr_index != -1) {
            sb.deleteCharAt(curr_index);
            // Searching again from the same index lets a run of three or more slashes collapse one
            // character at a time.
            curr_index = sb.indexOf("//", curr_index);
        }

        res = sb.toString();

        return res;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty versionName from the package manager becomes ""; any exception,
            // including one caused by a null context, also leaves "".
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Logger.error(logTag, "[getAppVersionName] ERROR=" + e.toString());
        }

        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;

        try {
            // Any failure, including a null context, leaves the version code at 0.
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.error(logTag, "[getAppVersionName] ERROR=" + e.toString());
        }

        return versionCode;
    }

    public static String appendBuildSuffix(String verName, int verCode) {
        String vcStr = "" + verCode;
        int len = vcStr.length();
        // Appends the last three digits of the version code, so "1.2" with 10203 gives "1.2.203".
        // A code of one or two digits, such as 42, leaves the name unchanged.
        if (len < 3) {
            return verName;
        } else {
            vcStr = vcStr.substring(len - 3, len);
            verName += ("." + vcStr);
            return verName;
        }
    }

    public static String getMd5Hex(String str) {
        String res = "";
        MessageDigest md5;

        try {
            // A null input returns "" after the MD5 instance is created, while an empty string is
            // hashed as zero bytes.
            md5 = MessageDigest.getInstance("MD5");
            if (str == null) {
                return res;
            }

            char[] charArray = str.toCharArray();

            byte[] byteArray = new byte[charArray.length];

            // Each char is cast to a byte, which keeps only its low 8 bits; for ASCII text this
            // matches hashing its byte encoding.
            for (int i = 0; i < charArray.length; i++) {
                byteArray[i] = (byte) charArray[i];
            }

            byte[] md5Bytes = md5.digest(byteArray);

            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = ((int) md5Bytes[i]) & 0xff;
                // Bytes below 16 get a leading zero so that each byte is exactly two hex digits;
                // 0x0a becomes "0a".
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }

            res = hexValue.toString();

        } catch (Exception e) {
            res = "";
            Logger.error(logTag, "[getMD5] ERROR=" + e.toString());
        }

        return res;
    }

    public static String md5(String content) {
        String retStr = "";

        if (content == null) return retStr;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // here than in getMd5Hex.
            md5.update(content.getBytes());
            byte[] dataByte = md5.digest();
            retStr = bytesToHex(dataByte);

        } catch (Exception ce) {
            retStr = "";
            ce.printStackTrace();
        }

        return retStr;
    }

    public static String bytesToHex(byte[] b) {
        String ret = null;

        // Null or empty input returns null rather than an empty string; otherwise {0x0a, 0xff}
        // becomes "0aff".
        if (b != null && b.length > 0) {
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (byte aB : b) {
                String s = Integer.toHexString(0xFF & aB);
                if (s.length() < 2) sb.append("0");
                sb.append(s);
            }

            ret = sb.toString();
        }

        return ret;
    }

    public static byte[] hexToBytes(String hexStr) {
        byte[] ret = null;

        // Reads two characters per byte, so "0aff" gives {0x0a, (byte) 0xff}. An odd length makes
        // the final substring throw, and non-hex characters make Integer.valueOf throw. Null or ""
        // returns null.
        if (hexStr != null && !hexStr.equals("")) {
            int len = hexStr.length();
            ByteBuffer bb = ByteBuffer.allocate(len / 2);

            for (int i = 0; i < len; i += 2) {
                String chr = hexStr.substring(i, i + 2);
                bb.put((byte) Integer.valueOf(chr, 16).intValue());
            }

            ret = bb.array();
        }

        return ret;
    }

    public static String formatDuration(long duration) {
        final long MILLION_SECOND_EVERY_SECOND = 1000;
        final long SECOND_EVERY_MINUTE = 60;
        final long SECOND_EVERY_HOUR = 3600;
        final long SECOND_EVERY_DAY = 86400;
        // Converts to whole seconds and adds one, so 0 ms shows as 1 second and 59,500 ms becomes
        // 60 s, which is reported as 1 minute.
        duration = duration / MILLION_SECOND_EVERY_SECOND;
        duration += 1;
        String s = "";
        // The units are Chinese: 秒 for seconds, 分钟 for minutes, 小时 for hours and 天 for days. Each
        // branch shows only the largest unit and the next one down, so 3,725,000 ms (3726 s) gives
        // "1小时2分钟" and the leftover seconds are dropped.
        if(duration < SECOND_EVERY_MINUTE) {
            s = duration + "秒";
        } else if(duration < SECOND_EVERY_HOUR) {
            long second = duration % SECOND_EVERY_MINUTE;
            s = (duration / SECOND_EVERY_MINUTE) + "分钟";
            s += (second > 0) ? second + "秒" : "";
        } else if(duration < SECOND_EVERY_DAY) {
            long minute = (duration % SECOND_EVERY_HOUR) / SECOND_EVERY_MINUTE;
            s = (duration / SECOND_EVERY_HOUR) + "小时";
            s += (minute > 0) ? minute + "分钟" : "";
        } else {
            long hour = (duration % SECOND_EVERY_DAY) / SECOND_EVERY_HOUR;
            s = (duration / SECOND_EVERY_DAY) + "天";
            s += (hour > 0) ? hour + "小时" : "";
        }
        return s;
    }

    //Get M, G Metric
    public static String formatFileSize(long fileSize) {
        // Zero and negative sizes return "0B".
        if(fileSize < 1) {
            return "0B";
        }
        String formattedString = null;
        long[] byteCounts = { 1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L,  1024L * 1024L, 1024L, 1L };
        String[] units = { "TB", "GB", "MB", "KB", "B" };

        // Picks the largest unit the size reaches, checking from TB downward: 1536 becomes 1.5 in
        // KB and is formatted as "1.5KB", while 500 stays in bytes as "500.0B".
        for (int i = 0; i < byteCounts.length; i++) {
            if (fileSize >= byteCounts[i]) {
                String unit = units[i];

                double deviceCount = fileSize;
                if (byteCounts[i] > 1) {
                    deviceCount /= byteCounts[i];
                }

                String strFormat = "%.1" + "f" + "%s";
                formattedString =
                        String.format(strFormat, deviceCount, unit);
                break;
            }
        }

        return formattedString;
    }

    public static String formatByteCount(long number) {
        double dNumber = number;
        return formatSize(dNumber);
    }

    public static String formatSize(double number) {
        String unit;
        // The unit thresholds use 1000 while the divisions use 1024, so a value switches unit
        // before reaching a full 1024; for example, 1,000,000 bytes becomes 976.5625 KB.
        if (number < 1000) {
            unit = "B";

        } else if (number < 1000 * 1024) {
            unit = "KB";
            number = number / 1024;

        } else if (number < 1000L * 1024L * 1024L) {
            unit = "MB";
            number = number / (1024 * 1024);

        } else {
            unit = "GB";
            number = number / (1024.0 * 1024.0 * 1024.0);

        }

        String formatted;
        // Whole numbers print without decimals, so 2048 gives "2KB".
        if (number == (long) number) {
            formatted = String.format("%d", (long) number) + unit;
        } else {
            formatted = String.format("%.3f", number);
            int index = formatted.indexOf(".");
            // Otherwise the number is formatted with three decimals and then trimmed. With three
            // or more integer digits the fraction is dropped (976.563 gives "976KB"); otherwise
            // the text is cut to four characters (1500 bytes is 1.465, which gives "1.46KB").
            if (index >= 3) {
                formatted = formatted.substring(0, index) + unit;

            } else {
                if (formatted.length() > 4) {
                    formatted = formatted.substring(0, 4) + unit;

                } else {
                    formatted = formatted + unit;
                }
            }
        }

        return formatted;
    }
}
