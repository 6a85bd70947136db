/*
 * Reads and writes the received-transfer history table "recv_history_list". process() starts an
 * asynchronous RecvQueryTask that reports to this instance's listener. The static insert and
 * delete helpers work on the shared HistoryDbHelper instance directly and need no processor
 * object.
 */
package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.content.ContentValues;
import android.content.Context;

import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;

/**
 * Description: 接收历史记录操作实现
 * 
 */
public class RecvHistoryProcessor extends HistoryProcessor {

    private final String TAG = "TransferRecvHistoryProcessor";

    public RecvHistoryProcessor(Context context) {
        super(context);
    }

    @Override
    public void process() {
        // A new task is built on every call because an AsyncTask instance can run only once; the
        // listener is looked up when results arrive, not here.
        new RecvQueryTask(this).execute();
    }

    /**
     * Builds one row with a column per argument and returns whatever insertRow returns; the keys
     * must match the table's column names.
     */
    public static long insertRecord(Context context,
                                    long startTime,
                                    String devName,
                                    int numImage,
                                    int numVideo,
                                    int numAudio,
                                    int numApp,
                                    int numOther,
                                    String thumbPath) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("dev_name", devName);
        values.put("num_of_image", numImage);
        values.put("num_of_video", numVideo);
        values.put("num_of_audio", numAudio);
        values.put("num_of_app", numApp);
        values.put("num_of_other", numOther);
        values.put("thumb_path", thumbPath);

        return helper.insertRow(
                "recv_history_list",
                values);
    }

    /**
     * Deletes by primary key, passing the id as a bound argument instead of splicing it into the
     * where clause, and returns deleteRows' result.
     */
    public static int deleteRecord(Context context, int id) {
        HistoryDbHelper helper = HistoryDbHelper.getInstance(context);
        String idStr = Integer.toString(id);
        String where = "id=?";
        String[] whereArgs = {
            idStr
        };

        return helper.deleteRows("recv_history_list", where, whereArgs);
    }

}
