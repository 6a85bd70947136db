package com.drarivik.transfer.transfer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;

/**
 * The files of each send-history record (table send_history_file, linked by pid): adds them in
 * one transaction, counts them, and gives the app icon stored for a record.
 */
public class FileHistoryTable {

    public static void beginTransaction(Context context) {
        HistoryDbHelper.getInstance(context).beginTransaction2();
    }

    public static void setTransactionSuccessful(Context context) {
        HistoryDbHelper.getInstance(context).setTransactionSuccessful2();
    }

    public static void endTransaction(Context context) {
        HistoryDbHelper.getInstance(context).endTransaction2();
    }

    /** The new row id, or a negative value when the insert failed. */
    public static long insertFile(Context context, int pid, String name, int type, long size,
            String src, String thumb, String prop1, String prop2, byte[] rawData, boolean finished) {
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("name", name);
        cv.put("type", type);
        cv.put("size", size);
        cv.put("src", src);
        cv.put("thumb", thumb);
        cv.put("is_finished", finished ? 1 : 0);
        if (prop1 != null)
            cv.put("prop1", prop1);
        if (prop2 != null)
            cv.put("prop2", prop2);
        if (rawData != null)
            cv.put("raw_data", rawData);
        return HistoryDbHelper.getInstance(context).insertRow("send_history_file", cv);
    }

    public static int countFiles(Context context, int pid) {
        Cursor cursor = HistoryDbHelper.getInstance(context).query3("send_history_file",
                new String[] { "id" }, "pid=?", new String[] { Integer.toString(pid) });
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The first icon stored with the record's files (an app's), or null. */
    public static Drawable loadThumbDrawable(Context context, int pid) {
        Cursor cursor = HistoryDbHelper.getInstance(context).queryGrouped("send_history_file",
                new String[] { "raw_data" }, "pid=? AND raw_data IS NOT NULL",
                new String[] { Integer.toString(pid) }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(0);
                return new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
