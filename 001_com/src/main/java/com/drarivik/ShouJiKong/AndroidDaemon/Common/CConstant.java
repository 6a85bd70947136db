package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.StorageUtils;
import com.drarivik.stat.ConnectionStats;

import java.io.File;

/**
 * Market-wide switches and the download file layout: downloads of storage mode 100/101/102 live in
 * "&lt;storage&gt;/ShoujiKong/download", each as "&lt;package with _&gt;_&lt;id&gt;_&lt;version&gt;" with ".tem" while
 * loading and ".apk" once finished.
 */
public class CConstant {

    /** Which suffix a path gets: ".apk", ".tem", or by the download state (2 = finished). */
    public enum EnumSuffixType {
        GET_APK_SUFFIX, GET_TEM_SUFFIX, GET_SUFFIX_BY_DOWNLOAD_PROGRESS
    }

    public static final String downloadDirectory = "/ShoujiKong/download";

    public static boolean autoInstall = false;
    public static boolean showInstalledToast = false;
    public static boolean debugFlag = false;
    public static boolean featureEnabled = false;
    public static boolean rootGranted = false;

    /** The download folder of a storage mode. */
    public static String getDownloadPath(int mode) {
        return getDownloadPath(mode, null);
    }

    private static String getDownloadPath(int mode, ConnectionStats stats) {
        File dir = StorageUtils.getStorageDir(mode, stats);
        return dir == null ? null : dir.getPath() + downloadDirectory;
    }

    public static String getApkPath(DownloadInfo info, EnumSuffixType type) {
        return getApkPath(info, type, null);
    }

    public static String getApkPath(DownloadInfo info, EnumSuffixType type, ConnectionStats stats) {
        if (info == null || info.getPkname() == null) {
            return null;
        }
        String dir = getDownloadPath(info.getApkPathMode(), stats);
        if (dir == null) {
            return null;
        }
        boolean finished = info.getDownloadstate() == 2;
        return dir + "/" + info.getPkname().replace('.', '_') + "_" + info.getAppid() + "_"
                + info.getVersionCode() + suffix(type, finished);
    }

    public static String getFilePath(DownloadInfo info, EnumSuffixType type, Object taskInfo) {
        return getApkPath(info, type);
    }

    /** The path of an app's download in the internal storage mode, by its new version code. */
    public static String getApkPathForBean(AppInfo app, EnumSuffixType type) {
        if (app == null || app.getPkname() == null) {
            return null;
        }
        String dir = getDownloadPath(100);
        if (dir == null) {
            return null;
        }
        long version = app.getNewversioncode() > 0 ? app.getNewversioncode() : app.getVersioncode();
        boolean finished = new File(dir + "/" + app.getPkname().replace('.', '_') + "_" + app.getId()
                + "_" + version + ".apk").exists();
        return dir + "/" + app.getPkname().replace('.', '_') + "_" + app.getId() + "_" + version
                + suffix(type, finished);
    }

    private static String suffix(EnumSuffixType type, boolean finished) {
        if (type == EnumSuffixType.GET_TEM_SUFFIX) {
            return ".tem";
        }
        if (type == EnumSuffixType.GET_SUFFIX_BY_DOWNLOAD_PROGRESS && !finished) {
            return ".tem";
        }
        return ".apk";
    }

    /** Folder a test build reads its replacement plug-ins from. */
    public static String getTestDir() {
        File dir = StorageUtils.getStorageDir(100, null);
        return dir == null ? null : dir.getPath() + "/ShoujiKong/test";
    }

    public static String getTestConfigPath() {
        String dir = getTestDir();
        return dir == null ? null : dir + "/test.ini";
    }
}
