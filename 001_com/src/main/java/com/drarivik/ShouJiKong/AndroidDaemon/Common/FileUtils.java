/*
 * Gathers small file-system helpers: checking and locating external storage, storing and loading
 * one Java-serialized object per path, creating parent directories, deleting, testing existence
 * and reading an extension. writeSerializable creates the parent directory before opening the
 * file. Both serialization methods close their streams through closeQuietly and log failures
 * instead of throwing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtils {

    public static boolean isExternalStorageMounted(){
        return android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState());
    }

    /**
     * Returns the deserialized object, or null after logging any failure such as a missing file or
     * an unknown class.
     */
    public static Serializable readSerializable(String path) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(new File(path)));
            return (Serializable ) ois.readObject();
        } catch (Exception e) {
            Logger.error("Read Serializable Failed", e);
        } finally {
            closeQuietly(ois);
        }
        return null;
    }

    /**
     * Overwrites any existing file at path; an IOException is logged and not rethrown, so the
     * caller cannot tell that a write failed.
     */
    public static void writeSerializable(Serializable object, String path){
        ObjectOutputStream oos = null;
        try {
            ensureParentDir(path);
            oos = new ObjectOutputStream(new FileOutputStream(new File(path)));
            oos.writeObject(object);
            oos.flush();
        } catch (IOException e) {
            Logger.error("Save HotSearch Failed", e);
        } finally {
            closeQuietly(oos);
        }
    }

    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Logger.error("Close Stream Failed", e);
        }
    }

    /**
     * Creates every missing directory above path and leaves the file itself untouched.
     */
    public static void ensureParentDir(String path){
        File destFile = new File(path);
        File parent = destFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
    }

    public static void deleteFile(String path){
        if(null==path)
            return;
        File destFile = new File(path);
        if(destFile.exists()){
            destFile.delete();
        }
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "file." gives an empty string, and
     * a name without a dot gives null.
     */
    public static  String getFileExtension(String filepath) {
        String result = null;
        if (!TextUtils.isEmpty(filepath)) {
            int pos = filepath.lastIndexOf(".");
            if (pos != -1) {
                result = filepath.substring(pos + 1, filepath.length());
            }
        }
        return result;
    }


    /**
     * Returns an empty string, not null, when storage is unmounted or its directory is missing.
     */
    public static String getExternalStoragePath(){
        String res = "";
        if(isExternalStorageMounted()){
            File file = Environment.getExternalStorageDirectory();
            if(file != null && file.exists()){
                res = file.getAbsolutePath();
            }
        }
        return res;
    }

    public static boolean fileExists(String filePath){
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

}
