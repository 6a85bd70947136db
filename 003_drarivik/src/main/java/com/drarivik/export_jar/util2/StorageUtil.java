package com.drarivik.export_jar.util2;

import android.content.Context;

import com.drarivik.common.utils.StorageUtils;
import com.drarivik.export_jar.util.FileChecksum;

import java.io.File;

/**
 * File and storage helpers: a file's checksum (FileChecksum's form), the device's storage roots
 * and the name part of a path.
 */
public final class StorageUtil {
    /** Null when the file is missing or cannot be read. */
    public static String getFileCrc(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return FileChecksum.fileChecksum(file.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] getStoragePaths(Context context) {
        return StorageUtils.getStoragePaths(context);
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }
}
