/*
 * Receives the outcome of a root request for one install. Result 0 records that root was granted
 * and result 1 records that it was denied, and in both cases the install is restarted through the
 * dispatcher. Any other result value changes nothing and restarts no install.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.root.core.RootListener;

/**
 * Handles the root request outcome. It stores the root flag, reopens the install through
 * DownloadManager with the same refresh flag, and shows a toast.
 */
public class InstallResultListener implements RootListener {
    /**
     * Passed unchanged to startInstallTask on whichever path restarts the install.
     */
    boolean refresh = false;
    Context context;
    IInstallInfo installInfo;

    public InstallResultListener(Context c, IInstallInfo I, boolean R) {
        this.context = c;
        this.installInfo = I;
        this.refresh = R;
    }

    @Override
    public void onRootListener(int result) {
        if (result == 0) {
            AppSettings.setGetRoot(true);
            CConstant.rootGranted = true;
            Logger.info("SSuExec", "SSuExec-->installcallback succeed!!");
            // The success path waits 1200 ms before restarting the install, while the failure path
            // below posts the restart at once.
            ActionDispatcher.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    DownloadManager.getInstance().startInstallTask(context,
                            installInfo, refresh);
                    Toast.makeText(context, StringRes.rootSucceeded,
                            Toast.LENGTH_SHORT).show();
                }
            }, 1200L);
        } else if (result == 1) {
            AppSettings.setGetRoot(false);
            CConstant.rootGranted = false;
            Logger.info("SSuExec", "SSuExec-->installcallback failed!!");
            ActionDispatcher.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    DownloadManager.getInstance().startInstallTask(context,
                            installInfo, refresh);
                    Toast.makeText(context, StringRes.rootFailed,
                            Toast.LENGTH_SHORT).show();
                }
            });
            // Runs immediately on the calling thread and only on failure, so it comes before the
            // posted restart; it broadcasts the app id with the arguments 2 and 100.
            DownloadManager.broadcastProgressById(installInfo.getAppId(),
                    2, 100);
        }
    }

}
