/*
 * Starts a file transfer through the service binder on a background thread, then refreshes the
 * activity's list on the main thread. The execute() arguments are positional (server token, online
 * name, activity), and the thumbnail path comes from the intent's "thumbFile" extra.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.transdata.service.TransferServiceBinder;

/**
 * DESC 发送文件任务
 */
public class SendFileAsyncTask extends AsyncTask<Object, Void, Boolean> {
    private TransferServiceBinder transferService;
    private Intent intent;
    private KSendFileActivity activity;

    public SendFileAsyncTask(TransferServiceBinder transferService, Intent intent) {
        super();
        this.transferService = transferService;
        this.intent = intent;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return sendFile(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    protected Boolean sendFile(Object... params) {
        boolean state = false;

        try {
            // Too few arguments or wrong types throw here; the catch below turns that into a false
            // result.
            String serverToken = (String) params[0];
            String onlineName = (String) params[1];
            // Stored in a field because handleResult runs later, on the main thread, and needs the
            // same activity.
            activity = (KSendFileActivity) params[2];
            String thumbFile = intent.getStringExtra("thumbFile");

            if (null != transferService) {
                // Without transfer data the send is skipped and reported as unsuccessful.
                if (null == KApplication.getTransferData()) {
                    return state;
                }
                transferService.startTransfer(serverToken, onlineName, thumbFile);
                state = true;
            }
        } catch (Exception e) {
            // any failure is reported as an unsuccessful send
            Log.e("SendFileAsyncTask", "sendFile failed", e);
        }
        return state;
    }

    /**
     * The result is ignored; the list is refreshed whether or not the transfer started.
     */
    protected void handleResult(Boolean is) {
        activity.initListView();
    }
}
