package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadFileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.SelfAppEventEngine;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the system's package broadcasts and hands them to SelfAppEventEngine (reason 0: an
 * upgrade, 1: a new install, 2: a removal), which passes on those it did not announce itself;
 * dueToAppEvent completes the install of a downloaded app and tells every registered
 * AppEventListener.
 */
public class CAppEventReceiver extends BroadcastReceiver {

    private static final CopyOnWriteArrayList<AppEventListener> listeners = new CopyOnWriteArrayList<AppEventListener>();

    public static void registerAppEventLisener(AppEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterAppEventLisener(AppEventListener listener) {
        listeners.remove(listener);
    }

    public static void dueToAppEvent(Context context, String action, String pkgName) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            checkDownloadData(pkgName);
        }
        for (AppEventListener listener : listeners) {
            listener.onAppEvent(action, pkgName);
        }
    }

    /**
     * An installed app that the market downloaded (its row in the download table is in state 2
     * or later): the row is marked installed and the pages are told (state 3); with the setting
     * "delete APK after install" on, its downloaded files are deleted.
     */
    static void checkDownloadData(String pkgName) {
        Object row = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME",
                pkgName, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (row instanceof DownloadInfo) {
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME",
                    pkgName, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            DownloadManager.broadcastProgressByPkname(pkgName, 3, 100);
            if (AppConfig.isDeleteApkAfterSetup()) {
                DownloadFileUtils.deleteRecordFiles((DownloadInfo) row);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String action = intent.getAction();
        if (data == null || action == null) {
            return;
        }
        String pkgName = data.getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int reason = 0;
        if (!replacing && Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            reason = 1;
        } else if (!replacing && Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            reason = 2;
        }
        SelfAppEventEngine.getInstance().onPackageEvent(context, action, pkgName, reason);
    }
}
