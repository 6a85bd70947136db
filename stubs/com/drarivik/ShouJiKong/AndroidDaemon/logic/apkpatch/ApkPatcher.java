package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch;

import com.drarivik.stat.InstallReporter;

/**
 * Stand-in for the native incremental-patch library (applies a downloaded diff to the installed
 * APK), which is not available: it applies no patch and says so, so the callers fall back to
 * downloading the full package.
 */
public class ApkPatcher {

    /** Always false: no patch is applied. */
    public static boolean applyPatch(InstallReporter reporter, String sourceApk, String targetApk) {
        return false;
    }

    /** No patch runs, so no file is being patched. */
    public static boolean isPatching(String path) {
        return false;
    }
}
