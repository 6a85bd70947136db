package com.drarivik.ShouJiKongService;

import android.os.Environment;

/**
 * Where the service keeps its files on external storage: the app's folder (with the recycle bin
 * under it) and the folder self-upgrade downloads go to.
 */
public final class Constants {
    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/ShouJiKong/";

    public static String getDownloadApkDir() {
        return storageRoot + "download";
    }
}
