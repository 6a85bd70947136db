/*
 * Reads rows from the read-only app database file "shoujikongmarket.db" into in-memory objects.
 * Both public readers open the database through openDatabase, run one unfiltered query over a
 * single table, and copy each row. They close the cursor and the database in a finally block, so
 * every call opens and closes its own connection. Failures are logged, not thrown; a null return
 * means the context was missing or the database could not be opened.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class MarketDbUtil {

    private static final String TAG = "MarketDbUtil";

    /**
     * Returns null only when the context is null or the database cannot be opened. Otherwise it
     * returns a list: empty when the table has no rows, and partly filled if the query throws
     * mid-loop, because the exception is logged and rows already copied stay in the list.
     */
    public static ArrayList<VideoInfo> getTransferVideos(Context context) {
        ArrayList<VideoInfo> ret = null;
        if (context == null) {
            return ret;
        }

        SQLiteDatabase db = openDatabase(context, "shoujikongmarket.db");
        if (null == db) {
            return ret;
        }
        ret = new ArrayList<VideoInfo>();
        Cursor cursor = null;
        try {
            cursor = db.query("media_transfer_info",
                    new String[] { "media_path", "media_name",
                            "media_size", "media_create_time",
                            "media_duration", "media_thumbnail" }, null, null,
                    null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        VideoInfo pkgInfo = new VideoInfo();

                        // Column indexes 0 to 5 follow the order of the projection array in the
                        // query, so reordering that array means changing these getters too.
                        pkgInfo.setPath(cursor.getString(0));
                        pkgInfo.setDisplay_name(cursor.getString(1));
                        pkgInfo.setSize(cursor.getLong(2));
                        pkgInfo.setDate_added(cursor.getLong(3));
                        pkgInfo.setDuration(cursor.getLong(4));
                        pkgInfo.setThumb_path(cursor.getString(5));

                        ret.add(pkgInfo);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtils.Logger.logException(TAG, e);
        } finally {
            // Errors from closing the cursor are swallowed so they cannot stop the database from
            // being closed or replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * Resolves the file inside the app's database directory and opens it read-only, so callers can
     * query but not write. If opening throws, for example because the file does not exist yet, the
     * exception is logged and null is returned.
     */
    private static SQLiteDatabase openDatabase(Context context, String fileName) {
        SQLiteDatabase ret = null;
        if (context == null || fileName == null) {
            return ret;
        }
        try {
            String file = context.getDatabasePath(fileName).getAbsolutePath();
            ret = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            LogUtils.Logger.logException(TAG, e);
        }
        return ret;
    }

    /**
     * Maps each non-null package_name in app_run_table to its update_time, and resendTime must be
     * positive. Returns null when the context is null, resendTime is zero or negative, the
     * database cannot be opened, or the table is empty. With duplicate package names, the later
     * row's time replaces the earlier one.
     */
    public static HashMap<String, Long> getUsePkNames(Context context, int resendTime) {
        HashMap<String, Long> ret = null;
        if (context == null || resendTime <= 0) {
            return ret;
        }

        SQLiteDatabase db = openDatabase(context, "shoujikongmarket.db");
        if (null == db) {
            return ret;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("app_run_table", new String[] { "package_name",
                    "update_time" }, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The map is created only once a first row exists, so an empty table yields null
                // rather than an empty map.
                ret = new HashMap<String, Long>(cursor.getCount());
                do {
                    String pkName = cursor.getString(0);
                    long updateTime = cursor.getLong(1);
                    if (null != pkName) {
                        ret.put(pkName, updateTime);
                        LogUtils.Logger.debug(TAG, "getUsePkName() add pkName = " + pkName);
                    }
                } while (cursor.moveToNext());
            } else {
                LogUtils.Logger.debug(TAG, "getUsePkName() cursor == null");
            }
        } catch (Exception e) {
            LogUtils.Logger.logException(TAG, e);
        } finally {
            // Close failures are swallowed here so they never turn a successful read into an
            // exception.
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

}
