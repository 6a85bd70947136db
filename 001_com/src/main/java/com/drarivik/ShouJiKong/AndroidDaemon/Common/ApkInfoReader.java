package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.pm.PackageInfo;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * Reads an APK file's package name (TaggedValue.name) and version code (TaggedValue.status).
 */
public class ApkInfoReader {

    /** Null when the file can't be parsed as an APK. */
    public TaggedValue read(String apkPath) {
        PackageInfo info = DaemonApplication.mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        TaggedValue value = new TaggedValue(info.packageName);
        value.status = info.versionCode;
        return value;
    }
}
