package com.drarivik.ShouJiKongService.checksum;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

public final class StorageUtil {
    private static int bufferSize = 1048576;
    private static double sizeFactor = 1.5d;
    private static final String[] fstabPaths = new String[]{"/etc/vold.fstab", "/etc/internal_sd.fstab", "/etc/external_sd.fstab"};
    private static Object reflectTarget = null;
    private static Method volumeMethod = null;
    private static Method volumeStateMethod = null;
    private static String lastPath = "";

    public static File getExternalDir(int type) {
        Environment.getExternalStorageDirectory();
        return Environment.getExternalStorageDirectory();
    }
}
