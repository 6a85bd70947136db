/*
 * Handles the progress messages that DetailDownloadProgressListener posts to the detail activity.
 * It updates the activity's progress, animates TV_installed toward current size over total size,
 * and then refreshes the shown download rate.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class DetailProgressMessageHandler implements MessageHandler {
    
    DetailProgressMessageHandler(AppDetailActivity appdetailactivity) {
        super();
        this$0 = appdetailactivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Signature type 4 uses setCurrentProgress and the patch sizes. Any other type multiplies
        // message.what by 10 (progress 37 gives 370) and animates with the full current and total
        // sizes.
        if (this$0.currentListBean != null && this$0.currentListBean.getSignatureType() == 4)
        {
            this$0.setCurrentProgress();
            this$0.TV_installed.animateTo((float) this$0.currentListBean.getPatchCurSize(), (float) this$0.currentListBean.getPatchSize2());
        } else
        {
            this$0.setCurProgressSize(message.what * 10);
            this$0.TV_installed.animateTo((float) this$0.currentListBean.getCurSize(), (float) this$0.currentListBean.getSize());
        }
        this$0.showAppDownloadRate();
    }

    final AppDetailActivity this$0;
}
