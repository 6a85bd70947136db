/*
 * Reads and writes rows of the recv_history_file table, where each row is one received file tied
 * to a history record by its pid. The instance side keeps a context, a listener and a table name
 * for RecvHistoryFileLoader, which loadFiles starts on a background thread. The static methods
 * work on the table directly through HistoryDbHelper. The transaction methods wrap the file
 * inserts and are called in the order begin, successful, end, as RecvHistoryHelper.addHistory
 * does.
 */
package com.drarivik.transfer.transfer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;

public class RecvHistoryFileStore {
    Context context = null;
    /**
     * Receives the loaded TransferData on the main thread. Leaving it null means the results are
     * dropped.
     */
    QueryCallback listener = null;
    /** The table holding the files: received ones here, sent ones for HistoryProcessor. */
    String table = "recv_history_file";

    public RecvHistoryFileStore(Context context) {
        this.context = context;
    }

    public void setListener(QueryCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns at once, and the result arrives later through listener.onQueryFinished.
     */
    public void loadFiles(int pid) {
        new RecvHistoryFileLoader(this).execute(pid);
    }

    /**
     * Returns the icon decoded from the first row of this pid that has raw_data. It returns null
     * when there is no such row or when reading fails.
     */
    public static Drawable loadThumbDrawable(Context context, int pid) {
        Drawable drawable = null;

        Cursor cursor = null;
        try {
            HistoryDbHelper db = HistoryDbHelper.getInstance(context);
            // Only raw_data is selected, and rows without it are filtered out by the query itself,
            // so the first row reached always carries data.
            cursor = db.queryGrouped("recv_history_file", new String[] { "raw_data" },
                    "pid=? AND raw_data IS NOT NULL",
                    new String[] { Integer.toString(pid) },
                    null, null, "1");

            int index_COLUMN_RAW_DATA = cursor.getColumnIndex("raw_data");

            // Only the first row carrying icon data is used
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                try {
                    byte[] bytes = cursor.getBlob(index_COLUMN_RAW_DATA);
                    // A null blob gives a null drawable instead of an exception. Decode failures
                    // are swallowed by the inner catch, also leaving null.
                    drawable = bytes != null ? new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)) : null;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return drawable;
    }

    public static void beginTransaction(Context context) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(context);
        db.beginTransaction2();
    }

    public static void setTransactionSuccessful(Context context) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(context);
        db.setTransactionSuccessful2();
    }

    public static void endTransaction(Context context) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(context);
        db.endTransaction2();
    }

    /**
     * Returns the id from insertRow. RecvHistoryHelper treats a negative value as a failed insert.
     */
    public static long insertHistoryFile(Context context,
                                         int pid,
                                         String fileName,
                                         int fileType,
                                         long fileSize,
                                         String srcPath,
                                         String thumbPath,
                                         String prop1,
                                         String prop2,
                                         byte[] rawData,
                                         boolean finished) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(context);
        ContentValues cv = new ContentValues();

        cv.put("pid", pid);
        cv.put("name", fileName);
        cv.put("type", fileType);
        cv.put("size", fileSize);
        cv.put("src", srcPath);
        cv.put("thumb", thumbPath);
        // Stored as 1 or 0, and the loader maps 1 back to DONE.
        cv.put("is_finished", (finished ? 1 : 0));

        // Null optional values are left out of the ContentValues, so this insert does not set
        // those columns.
        if (prop1 != null)
            cv.put("prop1", prop1);

        if (prop2 != null)
            cv.put("prop2", prop2);

        if (rawData != null)
            cv.put("raw_data", rawData);

        return db.insertRow("recv_history_file", cv);
    }

    /**
     * Returns the number of rows removed, which is 0 when the pid has no files.
     */
    public static int deleteFilesByPid(Context context, int pid) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(context);

        int deleted = db.deleteRows("recv_history_file",
                "pid=?",
                new String[] { Integer.toString(pid) });

        return deleted;
    }

    /**
     * Returns how many rows with this id were removed, or 0 when none matched.
     */
    public static int deleteFileById(Context context, int fileId) {
        HistoryDbHelper db = HistoryDbHelper.getInstance(context);

        int deleted = db.deleteRows("recv_history_file",
                "id=?",
                new String[] { Integer.toString(fileId) });

        return deleted;
    }
}
