package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;

/**
 * Tells the user, on the UI thread, that a downloaded APK holds another package than its download
 * record, so it was not installed.
 */
public class ConflictNoticeTask implements Runnable {
    private final DownloadInfo info;

    public ConflictNoticeTask(DownloadInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        Toast.makeText(DaemonApplication.mContext,
                DaemonApplication.mContext.getString(StringRes.apk_package_conflict, info.getMarketName()),
                Toast.LENGTH_LONG).show();
    }
}
