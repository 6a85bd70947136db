/*
 * Reads and writes received-history file rows in the recv_history_file table through the
 * HistoryDbHelper singleton. Static methods insert rows, delete them by record id or row id, and
 * wrap inserts in a batch. Another static method loads a record's stored icon bytes as a Drawable.
 * The instance side holds a context and a QueryCallback and hands a record id to a
 * ThumbnailLoadTask.
 */
package com.drarivik.transfer.transfer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;

public class RecvHistoryDb {
    /**
     * Both fields are package-visible and are set through the constructor and setListener.
     */
    Context context = null;
    QueryCallback listener = null;
    
    public RecvHistoryDb(Context c) {
        context = c;
    }
    
    public void setListener(QueryCallback l) {
        listener = l;
    }
    
    public void queryAsync(int recordId) {
        // A new task is created for every call and given this helper, then executed with the
        // record id.
        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(this);
        loadTask.execute(recordId);
    }
    
    /**
     * Returns a Drawable decoded from the first row of the record whose raw_data is not null.
     * Returns null when no row matches, the blob cannot be decoded or the query throws. The cursor
     * is closed whenever one was opened.
     */
    public static Drawable loadRawThumb(Context c, int recordId) {
        Drawable result = null;
        Cursor cursor = null;
        
        try {
            HistoryDbHelper db = HistoryDbHelper.getInstance(c);
            String id = Integer.toString(recordId);
            String selection = "pid" + "=" + "?" 
                + " AND " + "raw_data IS NOT NULL";
            String selectionArgs[] = { id };
            cursor = db.queryGrouped("recv_history_file"
                , new String[] { "raw_data" }
                , selection
                , selectionArgs
                , null, null, String.valueOf(1));
            final int index = cursor.getColumnIndex("raw_data");
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                try {
                    byte[] data = cursor.getBlob(index);
                    if (data != null) {
                        result = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * beginBatch, endBatch and commitBatch are called in that order around a group of inserts:
     * begin, mark successful, then end.
     */
    public static void beginBatch(Context c) {
        HistoryDbHelper.getInstance(c).beginTransaction2();
    }
    
    public static void endBatch(Context c) {
        HistoryDbHelper.getInstance(c).setTransactionSuccessful2();
    }

    public static void commitBatch(Context c) {
        HistoryDbHelper.getInstance(c).endTransaction2();
    }
    
    public static long insertFile(Context c, 
        int pid, String name, int type, long size
        , String src, String thumb, String prop1
        , String prop2, byte[] rawData, boolean finished) {
        long result = -1;
        
        HistoryDbHelper db = HistoryDbHelper.getInstance(c);
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("name", name);
        values.put("type", type);
        values.put("size", size);
        values.put("src", src);
        values.put("thumb", thumb);
        // The finished flag is stored as 1 or 0. prop1, prop2 and raw_data are left out of the row
        // when null, so those columns take the table defaults.
        values.put("is_finished", finished ? 1 : 0);
        if (prop1 != null) {
            values.put("prop1", prop1);
        }
        if (prop2 != null) {
            values.put("prop2", prop2);
        }
        if (rawData != null) {
            values.put("raw_data", rawData);
        }
        // Returns the helper's insert result. addHistory treats a negative value as a failed row.
        result = db.insertRow("recv_history_file", values);
        return result;
    }

    /**
     * Returns the number of rows removed for the record id, which is 0 when it had none.
     */
    public static int deleteFilesByPid(Context c, int pid) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(c);
        String id = Integer.toString(pid);
        String whereClause = "pid" + "=" + "?";
        String[] whereArgs = { id };
        return db.deleteRows("recv_history_file", whereClause, whereArgs);
    }
    
    public static int deleteFileById(Context c, int id) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(c);
        String fid = Integer.toString(id);
        String whereClause = "id" + "=" + "?";
        String[] whereArgs = { fid };
        return db.deleteRows("recv_history_file", whereClause, whereArgs);
    }
    
}
