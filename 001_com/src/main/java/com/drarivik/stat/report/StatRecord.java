package com.drarivik.stat.report;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;

/**
 * One diagnostic entry of a download's connection statistics (ConnectionStats): a code, what
 * happened and where; hashPath gives a download path's short report key.
 */
public class StatRecord extends AppBean2 {
    private static final long serialVersionUID = 1L;

    public final long code;
    public final String message;
    public final String tag;

    public StatRecord(long code, String message, String tag) {
        this.code = code;
        this.message = message;
        this.tag = tag;
    }

    /** The path's hash, 0 for no path. */
    public static int hashPath(String path) {
        return path == null ? 0 : path.hashCode();
    }
}
