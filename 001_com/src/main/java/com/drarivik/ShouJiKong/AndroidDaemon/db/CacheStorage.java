/*
 * Builds the folders and file paths the app caches under, and opens files there. getCacheDir maps
 * a numeric cache type to a subfolder of the icon cache root, and ensureDir creates that folder on
 * first use: on external storage when it is mounted, otherwise under the app's files directory.
 * getJsonCachePath derives a per-URL data file from the URL's last path segment and an MD5 of the
 * whole URL. The stream helpers create parent folders and files on write, and return null instead
 * of throwing when a path is null or a file is absent on read. The singleton holds no state, so
 * its instance methods act like statics.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheStorage
{
    /**
     * Relative root appended to the storage base; it is public and mutable, so changing it moves
     * every cache folder built afterwards.
     */
    public static String cacheRoot;
    private static CacheStorage instance;
    
    static {
        CacheStorage.cacheRoot = "/ShoujiKong/iconcache";
        CacheStorage.instance = null;
    }
    
    // Creates the directory (with a marker file) on external storage, or in app files when unmounted.
    private static String ensureDir(final String tail, final String nomediaName) {
        String dirPath = null;
        String state = Environment.getExternalStorageState();
        // "mounted" is the Environment.MEDIA_MOUNTED state; read-only or removed storage falls
        // back to internal files.
        if ("mounted".equals(state)) {
            dirPath = Environment.getExternalStorageDirectory() + tail;
        }
        else {
            dirPath = DaemonApplication.mContext.getFilesDir() + tail;
        }
        File file;
        // An existing folder is returned as is, without checking for the marker file. Returns null
        // when mkdirs fails or when creating the marker throws IOException.
        try {
            file = new File(dirPath);
            if (!file.exists()) {
                Logger.info("FileUtils", "fileDir is no exists!");
                final boolean bRet = file.mkdirs();
                if(bRet){
                	// Each getCacheDir call passes ".nomedia", the Android marker that keeps media
                	// scanners out of the folder.
                	final File nomedia = new File(dirPath, nomediaName);
                    if (!nomedia.exists()) {
                        nomedia.createNewFile();
                    }
                	Logger.info("FileUtils", "fileDir is exists!");
                }else{
               	 return null;
                }
                
            }	
        }
        catch (IOException ex) {
            return null;
        }
        return dirPath;
    }
    
    public static String getCacheDir(final int type) {
        String path = null;
        // Types 6, 18, 19 and 23, and any value outside the listed cases, return null without
        // touching storage; types 16 and 17 share the banner folder. Example: type 1 with storage
        // mounted gives <external root>/ShoujiKong/iconcache/appicon.
        switch (type) {
            default: {
                return path;
            }
            case 0: {
                path = ensureDir(CacheStorage.cacheRoot + "/detail", ".nomedia");
                return path;
            }
            case 1: {
                path = ensureDir(CacheStorage.cacheRoot + "/appicon", ".nomedia");
                return path;
            }
            case 2: {
                path = ensureDir(CacheStorage.cacheRoot + "/recommendation", ".nomedia");
                return path;
            }
            case 3: {
                path = ensureDir(CacheStorage.cacheRoot + "/catalog", ".nomedia");
                return path;
            }
            case 4: {
                path = ensureDir(CacheStorage.cacheRoot + "/tag", ".nomedia");
                return path;
            }
            case 5: {
                path = ensureDir(CacheStorage.cacheRoot + "/catalog_tag", ".nomedia");
                return path;
            }
            case 7: {
                path = ensureDir(CacheStorage.cacheRoot + "/original", ".nomedia");
                return path;
            }
            case 8: {
                path = ensureDir(CacheStorage.cacheRoot + "/pushrecordicon", ".nomedia");
                return path;
            }
            case 9: {
                path = ensureDir(CacheStorage.cacheRoot + "/toptenicon", ".nomedia");
                return path;
            }
            case 10: {
                path = ensureDir(CacheStorage.cacheRoot + "/novelicon", ".nomedia");
                return path;
            }
            case 11: {
                path = ensureDir(CacheStorage.cacheRoot + "/spoilicon", ".nomedia");
                return path;
            }
            case 12: {
                path = ensureDir(CacheStorage.cacheRoot + "/pushbigicon", ".nomedia");
                return path;
            }
            case 13: {
                path = ensureDir(CacheStorage.cacheRoot + "/pushbigimage", ".nomedia");
                return path;
            }
            case 14: {
                path = ensureDir(CacheStorage.cacheRoot + "/mediatransfer", ".nomedia");
                return path;
            }
            case 15: {
                path = ensureDir(CacheStorage.cacheRoot + "/appcard", ".nomedia");
                return path;
            }
            case 16:
            case 17: {
                path = ensureDir(CacheStorage.cacheRoot + "/banner", ".nomedia");
                return path;
            }
            case 20: {
                path = ensureDir(CacheStorage.cacheRoot + "/gamedailybig", ".nomedia");
                return path;
            }
            case 21: {
                path = ensureDir(CacheStorage.cacheRoot + "/gamedailysmall", ".nomedia");
                return path;
            }
            case 22: {
                path = ensureDir(CacheStorage.cacheRoot + "/hotsearchrecommend", ".nomedia");
                return path;
            }
            case 24: {
                path = ensureDir(CacheStorage.cacheRoot + "/jingpin_catalog", ".nomedia");
                return path;
            }
        }
    }
    
    public static String getCacheRoot() {
        return CacheStorage.cacheRoot;
    }
    
    private CacheStorage() {
    }
    
    public static synchronized CacheStorage getInstance() {
        if (CacheStorage.instance == null) {
            CacheStorage.instance = new CacheStorage();
        }
        return CacheStorage.instance;
    }
    
    public String getJsonCachePath(final String url) {
        if (url == null || url.length() <= 0) {
            return null;
        }
        String name = DaemonApplication.mContext.getFilesDir() + "/ShoujiKong";
        String tmp = null;
        // The cut is at the last ".json" anywhere in the URL, so any query text after it is
        // dropped as well.
        int suffixPos = url.lastIndexOf(".json");
        if (suffixPos < 0) {
            tmp = url;
        }
        else {
            tmp = url.substring(0, suffixPos);
        }
        suffixPos = tmp.lastIndexOf("/");
        if (suffixPos >= 0) {
            tmp = tmp.substring(suffixPos + 1);
        }
        final String dataDir = name + "/data/";
        // A URL ending in "/" leaves an empty segment, so the file goes straight into data/
        // without a subfolder.
        if (tmp.length() <= 0) {
            tmp = dataDir + StringUtil.md5OfChars(url) + ".dat";
        }
        else {
            tmp = dataDir + tmp + "/" + StringUtil.md5OfChars(url) + ".dat";
        }
        return tmp;
    }
    
    /**
     * Returns null when external storage is not mounted, so callers must handle a null path.
     */
    public String getPushIdPath() {
        String path = null;
        final String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            path = Environment.getExternalStorageDirectory() + "/ShoujiKong";
            path += "/pushID/pushserviceId";
        }
        return path;
    }
    
    /**
     * Same rule as getPushIdPath, under the PushMessageID folder.
     */
    public String getPushMessageIdPath() {
        String path = null;
        String state = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(state) && "mounted".equals(state)) {
            path = Environment.getExternalStorageDirectory() + "/ShoujiKong";
            path += "/PushMessageID/pushmessageId";
        }
        return path;
    }
    
    /**
     * A null path gives null rather than an exception. Creates missing parent folders, deletes a
     * file it cannot write (a missing file also fails canWrite, so that delete then does nothing),
     * creates the file, and stamps its modified time with now. It then opens the file in append or
     * truncate mode.
     */
    public static FileOutputStream openOutputStream(final String path, final boolean isAppend) throws IOException {
        if (path != null) {
            final File file = new File(path);
            final File dir = new File(file.getParent());
            dir.mkdirs();
            if (!file.canWrite()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            final long date = System.currentTimeMillis();
            if (date > 0L) {
                file.setLastModified(date);
            }
            return new FileOutputStream(file, isAppend);
        }
        return null;
    }
    
    public InputStream openInputStream(final String path) throws FileNotFoundException {
        if (path != null && path.length() > 0) {
            final File file = new File(path);
            if (file.exists()) {
                return new FileInputStream(file);
            }
        }
        return null;
    }
    
    public InputStream openRawResource(final Resources resources, final int id) {
        return resources.openRawResource(id);
    }
    
    public byte[] readFileBytes(final String filePath) {
        byte[] result = null;
        try {
            // Sizes the buffer from available() and reads once. Returns null for a missing, empty
            // or unreadable file, because the IOException is swallowed.
            final InputStream is = this.openInputStream(filePath);
            if (is != null) {
                final int available = is.available();
                if (available <= 0) {
                    is.close();
                }
                else {
                    final byte[] buffer = new byte[available];
                    is.read(buffer);
                    is.close();
                    result = buffer;
                }
            }
        }
        catch (IOException e) {}
        return result;
    }
}
