/*
 * Counterpart of the received-history processor for the "send_history_list" table. process() runs
 * a SendQueryTask that reports to the listener, and static helpers insert, delete and count rows
 * through the shared HistoryDbHelper.
 */
package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;

/**
 * Description: 发送历史记录操作
 * 
 */
public class SendHistoryProcessor extends HistoryProcessor {

    private final String TAG = "TransferSendHistoryProcessor";

    public SendHistoryProcessor(Context context) {
        super(context);
    }

    @Override
    public void process() {
        // A fresh task is needed each call, since an AsyncTask may execute only once.
        new SendQueryTask(this).execute();
    }

    /**
     * Unlike the received side, no num_of_other value is written; each remaining argument fills
     * one column, and insertRow's result is returned.
     */
    public static long insertRecord(Context context, long startTime, String devName,
                                    int numImage, int numVideo, int numAudio, int numApp, String thumbPath) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("dev_name", devName);
        values.put("num_of_image", numImage);
        values.put("num_of_video", numVideo);
        values.put("num_of_audio", numAudio);
        values.put("num_of_app", numApp);
        values.put("thumb_path", thumbPath);

        return helper.insertRow("send_history_list", values);
    }

    /**
     * Matches on id through a bound argument and returns deleteRows' result.
     */
    public static int deleteRecord(Context context, int id) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        String idStr = Integer.toString(id);
        String where = "id=?";
        String[] whereArgs = {
            idStr
        };
        return helper.deleteRows("send_history_list", where, whereArgs);
    }


    /**
     * Number of rows in "send_history_list" with this id (0 or 1).
     */
    public static int countRecords(Context context, int id) {
        // Only the id column is requested, since just the row count matters.
        Cursor cursor = HistoryDbHelper.getInstance(context).query3("send_history_list",
                new String[] { "id" }, "id=?", new String[] { Integer.toString(id) });
        // A null cursor is read as no matching rows.
        if (cursor == null) {
            return 0;
        }
        // getCount() is evaluated before finally closes the cursor, so the returned count is read
        // from an open cursor.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
