/*
 * Deletes a set of received media in the background while a non-cancelable progress dialog is
 * shown, then updates the receive-history file screen that started it. For each item it removes
 * the file from disk if it exists, and removes its history-file row through HistoryDataHelper.
 * When a record pid was given, it also deletes that whole record. On success with a pid it returns
 * the pid as the activity result and finishes the screen; otherwise it leaves edit mode and
 * reloads the files. On failure it shows a toast.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.history.HistoryDataHelper;

import java.io.File;
import java.util.List;

/** 删除手机媒体任务 */
class DeleteMediaTask extends AsyncTask<Void, Void, Boolean> {
    final KRecvHistoryFileActivity activity;

    private Context context = null;
    private ProgressDialog progressDialog = null;
    /**
     * -1 means only the listed files are removed and the screen stays open; any other value also
     * deletes the whole record and closes the screen.
     */
    private int pid = -1;
    private List<MediaBean> mediaList = null;

    public DeleteMediaTask(KRecvHistoryFileActivity activity, Context context, int pid, List<MediaBean> mediaList) {
        this.activity = activity;
        this.context = context;
        this.pid = pid;
        this.mediaList = mediaList;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在删除接收的文件...");
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            long timeStart = System.currentTimeMillis();
            for (int i = 0; i < mediaList.size(); i++) {
                MediaBean item = mediaList.get(i);
                File f = new File(item.getPath());
                if (f.exists()) {
                    f.delete();
                }
                HistoryDataHelper.deleteHistoryFile(context, (int) item.getId());
            }
            if (pid != -1) {
                HistoryDataHelper.deleteHistory(context, pid);
            }

            // Pads the run to at least 800 ms: if deleting took 150 ms, the loop sleeps in 20 ms
            // steps for about 650 ms more.
            while (System.currentTimeMillis() - timeStart < 800) {// 最短800毫秒
                Thread.sleep(20);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDeleteFinished(result);
    }

    protected void onDeleteFinished(Boolean success) {
        progressDialog.cancel();
        if (success) {
            if (pid != -1) {
                Intent data = new Intent();
                data.putExtra(TransferHistoryActivity.BACK_PARAM_PID, pid);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                activity.setEditMode(false);
                activity.mProcessor.loadFiles(activity.mPid);
            }
        } else {
            Toast.makeText(context, ResourceIds.deleteFailed, Toast.LENGTH_SHORT).show();
        }
    }
}
