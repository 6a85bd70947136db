/*
 * Finds app and storage directories: the app files directory, with short retries, and the list of
 * storage roots, with the primary external storage first and secondary SD card paths after it.
 * Secondary paths come from StorageManager's volume list on API 14 and later, or from the first
 * fstab file found on older releases. Both sources drop the primary path and keep only paths
 * containing "sdcard". getFileName extracts the last path segment.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.drarivik.common.utils.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public final class StorageUtils {
    private static final String TAG = "CFileUtil";
    /**
     * Candidate fstab files, tried in this order; only the first one that exists is read.
     */
    private final static String [] fstabPaths = {
            "/etc/vold.fstab",
            "/etc/internal_sd.fstab",
            "/etc/external_sd.fstab",
    };

    //Returns the files directory, retrying a few times since it may briefly be null
    public static File getFilesDir(Context context) {
        File dir = null;
        if (context != null) {
            final int MAX_TRY = 3;
            // Waits 166 ms (500 / 3 in integer division) between tries, about half a second in
            // total. The sleep also runs after the last failed try, and an interrupt only ends
            // that wait early.
            final int SLEEP_TIME = 500 / MAX_TRY;
            for (int i = 0; i < MAX_TRY; i++) {
                dir = context.getFilesDir();
                if (dir != null) {
                    break;
                }
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                }
            }
        }
        return dir;
    }

    public static String[] getStoragePaths(Context context) {
        if (context == null) {
            return null;
        }

        // The primary external storage path always takes index 0 of the result.
        String primaryPath = Environment.getExternalStorageDirectory().toString();
        ArrayList<String> secondaryStoragePathsList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            secondaryStoragePathsList = getVolumeStoragePaths(context);
        } else {
            secondaryStoragePathsList = readFstabStoragePaths();
        }

        // A null secondary list gives a one-element array that holds only the primary path; with
        // two secondary paths the array has three entries.
        int storageCount = 1;
        if (secondaryStoragePathsList != null) {
            storageCount += secondaryStoragePathsList.size();
        }

        String[] result = new String[storageCount];
        result[0] = primaryPath;
        if (secondaryStoragePathsList != null) {
            for (int i = 1; i < storageCount; i++) {
                result[i] = secondaryStoragePathsList.get(i - 1);
            }
        }

        return result;
    }

    //Returns the sdcard volume paths other than the primary external storage
    private static ArrayList<String> getVolumeStoragePaths(Context context) {
        if (context == null ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }
        ArrayList<String> fstabStoragePathsList = null;
        try {
            StorageManager mStorageManager =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is looked up by reflection because StorageManager does not expose it
            // publicly.
            String[] volumes = (String[]) mStorageManager.getClass().getMethod("getVolumePaths")
                    .invoke(mStorageManager);
            if (volumes != null) {
                fstabStoragePathsList = new ArrayList<String>();
                // Keeps non-null volumes whose lowercased path contains "sdcard", such as
                // "/storage/sdcard1", so the match ignores case.
                for (int i = 0; i < volumes.length; i++) {
                    //exclude primary storage
                    if (volumes[i] != null
                            && !volumes[i].equals(
                            Environment.getExternalStorageDirectory().getAbsolutePath())
                            && volumes[i].toLowerCase().contains("sdcard")) {
                        fstabStoragePathsList.add(volumes[i]);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged. The list is returned as far as it was built, or null if the
            // volume call itself failed.
            Logger.logException(TAG, e);
        }
        return fstabStoragePathsList;
    }

    private static ArrayList<String> readFstabStoragePaths() {
        BufferedReader reader = null;
        ArrayList<String> fstabStoragePathsList = null;
        try {
            String filePath = null;
            for (String fstabPath : fstabPaths) {
                // Picks the first fstab file that exists; if none exists, the method returns null.
                if (fstabPath != null && new File(fstabPath).exists()) {
                    filePath = fstabPath;
                    break;
                }
            }
            if (filePath == null) {
                return null;
            }

            // The list is created only after the file opens, so a failure to open returns null,
            // while a later read error returns the paths collected so far.
            reader = new BufferedReader(new FileReader(filePath));
            String currentLine;

            fstabStoragePathsList = new ArrayList<String>();
            while ((currentLine = reader.readLine()) != null) {
                // Only lines that are not comments, declare a dev_mount entry and mention "sdcard"
                // are considered.
                if (!currentLine.startsWith("#") && currentLine.contains("dev_mount") &&
                        currentLine.contains("sdcard")) {
                    // Tokens are split on runs of spaces or tabs. The mount point is the
                    // third token, as in "dev_mount sdcard /mnt/sdcard auto ...".
                    String[] tokens = currentLine.trim().split("[\t ]+");
                    String path = tokens[2];
                    //exclude primary storage
                    if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
                        fstabStoragePathsList.add(tokens[2]);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Once opened, the reader is closed on every exit path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fstabStoragePathsList;
    }

    //Get FileName from absolute file path
    public static String getFileName(String filePath) {
        String filename = "";
        if (StringUtils.isBlank(filePath)) return filename;
        // The name starts after the last '/', so "/a/b.txt" gives "b.txt". A path without '/'
        // gives index 0 and a path ending in '/' gives its length, and both return the empty
        // string.
        int fileNameIndex = filePath.lastIndexOf('/') + 1;
        if (fileNameIndex <= 0 || fileNameIndex >= filePath.length()) {
            return filename;
        }
        return filePath.substring(fileNameIndex);
    }
}
