/*
 * Turns scan callbacks into messages on the fragment's handler: completion as what 3, a text
 * message as what 5 with the string in obj. The receiving code runs on whatever thread owns that
 * handler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.os.Message;

class ScanListenerHandler implements ScanListener {
    final ApkScanFragment fragment;

    ScanListenerHandler(ApkScanFragment apkscanfragment) {
        fragment = apkscanfragment;
    }

    @Override
    public void onComplete() {

        Message message = new Message();
        message.what = 3;
        fragment.handler.sendMessage(message);
    }

    @Override
    public void onMessage(String message) {
        Message msg = new Message();
        msg.what = 5;
        msg.obj = message;
        fragment.handler.sendMessage(msg);
    }
}
