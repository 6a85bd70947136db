/*
 * Handles messages on the given looper's thread. A message with what 1 carries an
 * AppDownloadManager whose onAfterReport is called; any exception it throws is logged rather than
 * propagated, and other codes are ignored.
 */
package com.drarivik.transfer.common.report.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ReportHandler extends Handler {
    public ReportHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            try {
                AppDownloadManager report = (AppDownloadManager) msg.obj;
                report.onAfterReport();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("report", "onAfterReport() 出现异常, 请检查 : " + e.getLocalizedMessage());
            }
            break;
        }

    }
}
