package com.drarivik.export_jar.util;

/**
 * Parses the numeric ids (message, thread and media ids) the PC sends as text; text that is no
 * number gives -1.
 */
public final class ThreadIdUtil {
    public static long parseId(String id) {
        return toLong(id);
    }

    public static long toLong(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
