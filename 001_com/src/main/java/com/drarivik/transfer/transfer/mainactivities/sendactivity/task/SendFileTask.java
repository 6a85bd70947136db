/*
 * Starts a transfer through TransferBinder off the UI thread, then refreshes the send activity's
 * list. The execute arguments must be the local MAC, the remote MAC and the KSendFileActivity, in
 * that order. The thumbnail path is read from the intent's "thumbFile" extra. Any exception is
 * logged and reported as false.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.transdata.service.TransferBinder;

public class SendFileTask extends AsyncTask<Object, Integer, Boolean>{
    private TransferBinder mBinder;
    private KSendFileActivity activity;
    private Intent intent;
    public SendFileTask(TransferBinder tBinder, Intent intent){
        mBinder = tBinder;
        this.intent = intent;
    }
    @Override
    protected Boolean doInBackground(Object... params) {
        return sendFile(params);
    }

    @Override
    protected void onPostExecute(Boolean isSucc) {
        onSendFinished(isSucc);
    }

    protected Boolean sendFile(Object... os){
        boolean isOK = false;
        try{
        final String localMac = (String) os[0];
        final String remoteMac = (String) os[1];
        // activity is set in the background and read in onPostExecute, which AsyncTask runs after
        // doInBackground completes.
        activity = (KSendFileActivity) os[2];
        String thumbFile = intent.getStringExtra("thumbFile");
        // Starts the transfer only when both the binder and transfer data exist; otherwise the
        // result stays false.
        if (mBinder != null && KApplication.getTransferData() != null) {
            mBinder.startTransfer(localMac, remoteMac, thumbFile);
            // true only means startTransfer returned without throwing; it says nothing about the
            // transfer finishing.
            isOK = true;
        }
        }catch(Exception e){
            Log.e("SendFileTask", "connect failed", e);
        }

        return isOK;
    }
    protected void onSendFinished(Boolean isSucc){
        // The list is refreshed whether or not the transfer started.
        if (!isSucc) {
            Log.w("SendFileTask", "send did not start");
        }
        activity.initListView();
    }
}
