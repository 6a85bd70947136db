/*
 * Handles the auto-install broadcast: a matching intent with a non-empty packName extra marks that
 * package pending in EventHub and gives NotifyManager the context.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.EventHub;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.notify.NotifyManager;

public class AutoInstallReceiver extends BroadcastReceiver {
    /**
     * Intents must carry exactly this action string to be acted on.
     */
    public static String AutoInstallReceiver_action = "com.drarivik.action.apk.autoinstall";

    @Override
    public void onReceive(Context context, Intent intent) {
        String tmpAction = intent.getAction();
        String packName = intent.getStringExtra("packName");

        // Empty-check first so equals is never called on a null action.
        if (!TextUtils.isEmpty(tmpAction)) {
            if (tmpAction.equals(AutoInstallReceiver_action)) {
                if (!TextUtils.isEmpty(packName)) {
                    EventHub.getInstance().setPending(packName);
                    NotifyManager.getInstance().setContext(context);
                }
            }
        }
    }
}
