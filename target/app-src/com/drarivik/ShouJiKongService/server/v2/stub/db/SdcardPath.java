package com.drarivik.ShouJiKongService.server.v2.stub.db;

import android.os.Environment;

public final class SdcardPath {

    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String toEmulatedPath(String path) {
        String ret = path;
        if (ret != null) {
            if (externalRoot.contains("storage/emulated/0") && ret.contains("storage/sdcard0")) {
                ret = ret.replace("storage/sdcard0", "storage/emulated/0");
            }
            if (externalRoot.contains("storage/emulated/legacy") && ret.contains("storage/sdcard0")) {
                ret = ret.replace("storage/sdcard0", "storage/emulated/legacy");
            }
        }
        return ret;
    }

    public static String toSdcard0Path(String path) {
        String ret = path;
        if (ret != null) {
            if (externalRoot.contains("storage/emulated/0") && ret.contains("storage/emulated/0")) {
                ret = ret.replace("storage/emulated/0", "storage/sdcard0");
            }
            if (externalRoot.contains("storage/emulated/legacy") && ret.contains("storage/emulated/legacy")) {
                ret = ret.replace("storage/emulated/legacy", "storage/sdcard0");
            }
        }
        return ret;
    }
}
