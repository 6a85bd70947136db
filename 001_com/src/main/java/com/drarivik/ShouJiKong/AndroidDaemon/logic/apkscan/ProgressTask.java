/*
 * Timer task that passes the scanner's current path to the listener; ScanThread schedules it every
 * 200 ms while it scans. A null or empty path is not reported.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan.ScanProgressListener;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
    final ApkScanner owner;
    private ScanProgressListener listener;

    public ProgressTask(ApkScanner owner, ScanProgressListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        String path = owner.getCurrentPath();
        if (!TextUtils.isEmpty(path))
            listener.onPathUpdate(path);
    }
};
