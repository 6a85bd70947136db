/*
 * Receives the progress Messages built by DownloadButtonHolder.onProgress, with what holding the
 * percentage and obj the app id, and redraws the owner's button only while that id still matches
 * the bound app.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class DownloadMessageHandler implements MessageHandler {

    final DownloadButtonHolder owner;

    DownloadMessageHandler(DownloadButtonHolder holder) {
        owner = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            if (msg.obj != null && ((Integer) msg.obj).intValue() == owner.appInfo.getId()) {
                owner.refreshProgress();
                // 进度到100时更新按钮状态
                if (msg.what == 100) {
                    owner.updateButtonState();
                }
            }
        }
    }
}
