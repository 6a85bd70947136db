/*
 * Runs a background query over "send_history_list" sorted by start_time descending, turns each row
 * into a TransferItem and delivers the list to the owning processor's listener on the main thread.
 * Rows with no stored thumb path but a positive app count get an icon from FileHistoryTable by
 * record id. Errors are logged, and the items built so far are still delivered.
 */
package com.drarivik.transfer.transfer.mainactivities.history.processor;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.history.FileHistoryTable;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.db.SendHistoryListTable;
import com.drarivik.transfer.transfer.mainactivities.history.model.TransferItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 发送历史异步查询类
 * 
 */
class SendQueryTask extends AsyncTask<Void, Void, List<TransferItem>> {

    /**
     * Gives the task its Context and, at completion, its listener.
     */
    final SendHistoryProcessor owner;

    SendQueryTask(SendHistoryProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected List<TransferItem> doInBackground(Void... params) {
        List<TransferItem> lists = new ArrayList<TransferItem>();
        HistoryDbHelper helper = HistoryDbHelper.getInstance(owner.context);
        Cursor cursor = null;
        try {
            cursor = helper.queryGrouped("send_history_list",
                    SendHistoryListTable.COLUMNS,
                    null, null, null, null, "start_time desc");
            if (cursor != null) {
                int id_idx = cursor.getColumnIndex("id");
                int startTime_idx = cursor.getColumnIndex("start_time");
                int devName_idx = cursor.getColumnIndex("dev_name");
                int num_of_image_idx =
                    cursor.getColumnIndex("num_of_image");
                int num_of_video_idx =
                    cursor.getColumnIndex("num_of_video");
                int num_of_audio_idx =
                    cursor.getColumnIndex("num_of_audio");
                int num_of_app_idx = cursor.getColumnIndex("num_of_app");
                int thumb_path_idx = cursor.getColumnIndex("thumb_path");

                // With no rows isAfterLast() is true straight away, so an empty list is returned.
                cursor.moveToFirst();
                TransferItem item;
                while (!cursor.isAfterLast()) {
                    item = new TransferItem();
                    // Uses the same column-to-field mapping as the receive task, except that this
                    // table has no num_of_other, so item type keeps whatever TransferItem defaults
                    // to.
                    item.setId(cursor.getInt(id_idx));
                    item.setPath(cursor.getString(devName_idx));
                    item.setSize(cursor.getLong(startTime_idx));
                    item.setCount(cursor.getInt(num_of_image_idx));
                    item.setSuccessCount(cursor.getInt(num_of_video_idx));
                    item.setFailCount(cursor.getInt(num_of_audio_idx));
                    item.setSkipCount(cursor.getInt(num_of_app_idx));
                    item.setTitle(cursor.getString(thumb_path_idx));
                    // Example: a null thumb_path with num_of_app 3 loads an icon, while a set
                    // thumb_path or num_of_app 0 skips the lookup; TextUtils.isEmpty treats null
                    // and "" alike.
                    if (TextUtils.isEmpty(item.getTitle()) && item.getSkipCount() > 0) {
                        // no stored thumbnail: load one by record id
                        item.setIcon(FileHistoryTable.loadThumbDrawable(owner.context, item.getId()));

                    }
                    lists.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.d("TransferSendHistoryProcessor", "[QueryAsyncTask] Error=" + e.getMessage());
        } finally {
            if (cursor != null) {
                // Closing in finally means a failing read still releases the cursor.
                cursor.close();
            }
        }
        return lists;
    }

    protected void onPostExecute(List<TransferItem> result) {
        deliver(result);
    }

    protected void deliver(List<TransferItem> result) {
        // If no listener is set when the task finishes, the result is discarded.
        if (owner.listener != null) {
            owner.listener.onHistoryLoaded(result);
        }
    }
}
