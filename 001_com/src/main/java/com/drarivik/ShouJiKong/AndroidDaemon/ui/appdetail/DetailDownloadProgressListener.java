/*
 * Passes download progress for the detail activity's current app on to the activity's handler.
 * Updates for other ids are ignored. For a matching id, the progress is stored on currentListBean
 * and posted as a Message whose what field carries the progress value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

class DetailDownloadProgressListener implements DownloadProgressListener {
    
    DetailDownloadProgressListener(AppDetailActivity appdetailactivity) {
        super();
        this$0 = appdetailactivity;
    }

    @Override
    public void onProgress(int id, int state, int progress) {
        if (id == this$0.currentListBean.getId()) {
            this$0.currentListBean.setTempprogressdata(progress);
            Message message = new Message();
            message.what = progress;
            UiInstance.getInstance().postMessage(message, this$0.mHandler);
        }
    }

    final AppDetailActivity this$0;
}
