package com.drarivik.transfer;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StoragePaths {

    /**
     * A public mutable map; every current key maps to 1 or 2.
     */
    public static Map<String, Integer> mediaTypeCodes = new HashMap<String, Integer>(){{
       put("clean", 1);
       put("security", 1);
       put("transfer", 2);
       put("crypt", 2);
       put("install", 1);
    }};

    /**
     * Built once at class load, so later storage changes are not reflected.
     */
    public static final String videoThumbDir = Environment.getExternalStorageDirectory() + "/ShouJiKong/video_thumb/";
    public static final String appThumbDir = Environment.getExternalStorageDirectory() + "/ShouJiKong/app_thumb/";

    /**
     * When external storage is removed, this falls back to /data/local/tmp/. It is evaluated once
     * at class load.
     */
    public static final String storageRoot = "removed".equals(Environment.getExternalStorageState()) ?
            "/data/local/tmp/" : Environment.getExternalStorageDirectory().getPath() +"/ShouJiKong/";

    public static File getStorageRoot(int clientId) {
        return com.drarivik.transfer.transfer.utils.StorageUtils.getStorageDirectory(clientId);
    }

    public static String getDownloadApkDir(int clientId){
        // The returned path nests ShouJiKong inside the storage directory for clientId.
        return getStorageRoot(clientId)+"/ShouJiKong/Downloadapk";
    }

    public static String getIconTempDir(int clientId){
        return getStorageRoot(clientId)+"/ShouJiKong/icontemp";
    }

    /**
     * Path prefix of files kept on the given storage (100 main, 101 SD card), ending in "/".
     */
    public static String generateTokenPrefix(int clientId) {
        return getStorageRoot(clientId).getPath() + "/";
    }
}
