package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Small key/value tables shared by the push code and the market pages (read in both processes):
 * the notification id of each shown push ("mid_type" -> id), the receive time of each push by
 * title and action, and the pushes the user already opened (by title and type).
 */
public class DbTextHelper
{
    private static final String IDS = "dbtext_ids";
    private static final String TEXTS = "dbtext_texts";
    private static final String OPENED = "dbtext_opened";
    private static final String NEXT_ID = "next_id";
    
    private static SharedPreferences open(final String name) {
        return DaemonApplication.mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
    
    /** Makes sure the tables can be opened before the first push is stored. */
    public static void init() {
        open(IDS);
    }
    
    public static String buildKey(final long mid, final int type) {
        return mid + "_" + type;
    }
    
    /** Gives the key a notification id (1, 2, ...), or the one it already has. */
    public static synchronized int insertKey(final String key) {
        final SharedPreferences ids = open(IDS);
        if (ids.contains(key)) {
            return ids.getInt(key, -1);
        }
        final SharedPreferences texts = open(TEXTS);
        final int id = texts.getInt(NEXT_ID, 0) + 1;
        texts.edit().putInt(NEXT_ID, id).commit();
        ids.edit().putInt(key, id).commit();
        return id;
    }
    
    /** The notification id of the key, -1 when it has none. */
    public static int queryId(final String key) {
        return open(IDS).getInt(key, -1);
    }
    
    /** Every stored key with its notification id as text. */
    public static HashMap<String, String> queryAll() {
        final HashMap<String, String> table = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : open(IDS).getAll().entrySet()) {
            table.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return table;
    }
    
    public static void deleteByKey(final String key) {
        if (key != null) {
            open(IDS).edit().remove(key).commit();
        }
    }
    
    /** Deletes every key stored under the mid. */
    public static void deleteByMid(final String mid) {
        final SharedPreferences ids = open(IDS);
        final SharedPreferences.Editor editor = ids.edit();
        for (String key : ids.getAll().keySet()) {
            if (key.startsWith(mid + "_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
    
    public static String buildTextKey(final String title, final int action) {
        return action + "_" + title;
    }
    
    public static void putText(final String key, final String value) {
        open(TEXTS).edit().putString(key, value).commit();
    }
    
    /** The receive time stored under the key; "0", a time no push has, for an unknown push. */
    public static String getValue(final String key) {
        return open(TEXTS).getString(key, "0");
    }
    
    public static void removeValue(final String key) {
        open(TEXTS).edit().remove(key).commit();
    }
    
    /** The entry marking the push with this title and action as opened. */
    public static String createEntry(final String title, final int action) {
        return buildTextKey(title, action);
    }
    
    public static void insert(final String entry) {
        open(OPENED).edit().putLong(entry, System.currentTimeMillis()).commit();
    }
    
    /** The stored entry for the title and type, null when there is none. */
    public static String queryByTitle(final String title, final int type) {
        final String entry = buildTextKey(title, type);
        return open(OPENED).contains(entry) ? entry : null;
    }
    
    public static void delete(final String entry) {
        if (entry != null) {
            open(OPENED).edit().remove(entry).commit();
        }
    }
    
    /** Where a file stored for the key (e.g. a push's image) lies. */
    public static String getFilePath(final String key) {
        return new File(DaemonApplication.mContext.getFilesDir(), "dbtext/" + key).getPath();
    }
}
