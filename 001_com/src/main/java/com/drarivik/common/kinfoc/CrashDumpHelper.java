package com.drarivik.common.kinfoc;

/**
 * Gives a crash a key that is the same for the same fault: the MD5 of the exception's class and
 * the places of its stack frames (line numbers included, messages left out).
 */
public class CrashDumpHelper {

    public static String computeDumpKey(Throwable ex, StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder(ex.getClass().getName());
        if (stack != null) {
            for (StackTraceElement element : stack) {
                sb.append('\n').append(element.getClassName()).append('.').append(element.getMethodName())
                        .append(':').append(element.getLineNumber());
            }
        }
        return com.drarivik.common.utils.StringUtils.md5(sb.toString());
    }
}
