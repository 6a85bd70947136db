package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.SelfAppEventEngine;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the system's package broadcasts and hands them to SelfAppEventEngine (reason 0: an
 * upgrade, 1: a new install, 2: a removal), which passes on those it did not announce itself;
 * dueToAppEvent tells every registered AppEventListener.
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
        for (AppEventListener listener : listeners) {
            listener.onAppEvent(action, pkgName);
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
