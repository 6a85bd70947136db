/*
 * Turns scan progress callbacks into handler messages: what 1 carries the path, 6 the found item,
 * 4 the size boxed as a Long. Each method first checks that the fragment is added and drops the
 * event otherwise, so nothing is posted to a detached fragment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean2;

class ScanProgressSender implements ScanProgressListener {
    final ApkScanFragment fragment;

    ScanProgressSender(ApkScanFragment apkscanfragment) {
        fragment = apkscanfragment;
    }

    @Override
    public void onPathUpdate(String s) {
        if (fragment.isAdded()) {
            Message message = new Message();
            message.what = 1;
            message.obj = s;
            fragment.handler.sendMessage(message);
        }
    }

    @Override
    public void onItemFound(DetailBean2 detailbean2) {
        if (fragment.isAdded()) {
            Message message = new Message();
            message.what = 6;
            message.obj = detailbean2;
            fragment.handler.sendMessage(message);
        }
    }

    @Override
    public void onSizeUpdate(long l) {
        if (fragment.isAdded()) {
            Message message = new Message();
            message.what = 4;
            message.obj = Long.valueOf(l);
            fragment.handler.sendMessage(message);
        }
    }
}
