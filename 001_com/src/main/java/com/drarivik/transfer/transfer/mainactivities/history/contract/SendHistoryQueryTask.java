/*
 * Counterpart of the received-history loader for sent transfers: it reads send_history_list on a
 * background thread and reports the result to the owning HistoryListTable's listener.
 * doInBackground calls querySendHistory, which turns each row into a HistoryRecord, newest
 * start_time first. onPostExecute runs on the main thread and forwards that list through
 * deliverResult. Context and listener both come from the owner passed to the constructor.
 */
package com.drarivik.transfer.transfer.mainactivities.history.contract;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.history.FileHistoryTable;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.db.SendHistoryListTable;
import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

class SendHistoryQueryTask extends AsyncTask<Void, Void, List<HistoryRecord>> {
    final HistoryListTable owner;

    SendHistoryQueryTask(HistoryListTable table) {
        owner = table;
    }

    /**
     * The returned list is never null; if any step throws, the error is logged and the rows
     * already mapped are returned, so callers can get a partial list.
     */
    protected List<HistoryRecord> querySendHistory(Void... params) {
        List<HistoryRecord> list = new ArrayList<HistoryRecord>();
        HistoryDbHelper helper = HistoryDbHelper.getInstance(owner.context);
        Cursor cursor = null;
        try {
            String[] columns = SendHistoryListTable.COLUMNS;
            String groupBy = null;
            String having = null;
            String orderBy = "start_time desc";
            cursor = helper.queryGrouped("send_history_list", columns, null,
                    null, groupBy, having, orderBy);

            if (cursor != null) {
                // Column num_of_other is not looked up here, so each sent record keeps numOfOther
                // at 0.
                int idIndex = cursor.getColumnIndex("id");
                int startTimeIndex = cursor.getColumnIndex("start_time");
                int devNameIndex = cursor.getColumnIndex("dev_name");
                int numOfImageIndex = cursor.getColumnIndex("num_of_image");
                int numOfVideoIndex = cursor.getColumnIndex("num_of_video");
                int numOfAudioIndex = cursor.getColumnIndex("num_of_audio");
                int numOfAppIndex = cursor.getColumnIndex("num_of_app");
                int thumbPathIndex = cursor.getColumnIndex("thumb_path");
                // The loop walks from the first row until past the last; an empty result skips it
                // entirely and yields an empty list.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    HistoryRecord record = new HistoryRecord();
                    record.setId(cursor.getInt(idIndex));
                    record.setDevName(cursor.getString(devNameIndex));
                    record.setStartTime(cursor.getLong(startTimeIndex));
                    record.setNumOfImage(cursor.getInt(numOfImageIndex));
                    record.setNumOfVideo(cursor.getInt(numOfVideoIndex));
                    record.setNumOfAudio(cursor.getInt(numOfAudioIndex));
                    record.setNumOfApp(cursor.getInt(numOfAppIndex));
                    record.setThumbPath(cursor.getString(thumbPathIndex));

                    // Without a stored thumbnail, records with apps load one by record id
                    if (TextUtils.isEmpty(record.getThumbPath()) && record.getNumOfApp() > 0) {
                        // The app thumbnail comes from FileHistoryTable keyed by the record id,
                        // while the received loader uses RecvHistoryFileStore.
                        record.setThumb(FileHistoryTable.loadThumbDrawable(owner.context, record.getId()));
                    }

                    list.add(record);
                }
            }
        } catch (Exception e) {
            AppLog.error("TransferSendHistoryProcessor",
                    "[QueryAsyncTask] Error=" + e.getMessage());
        } finally {
            // Closing in finally releases the cursor whether mapping succeeded or failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    protected void deliverResult(List<HistoryRecord> data) {

        // A null listener means the result is discarded without notice.
        if (owner.listener != null) {
            owner.listener.onRecordsLoaded(data);
        }
    }

    @Override
    protected List<HistoryRecord> doInBackground(Void[] params) {
        return querySendHistory(params);
    }

    @Override
    protected void onPostExecute(List<HistoryRecord> result) {
        deliverResult(result);
    }
}
