package com.drarivik.export_jar.dsm.backup.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.drarivik.export_jar.dsm.backup.ui.ChangeDefaultMessagingAppActivity;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.prefs.DefaultSmsAppSettings;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Since Android 4.4 only the default SMS app may write SMS, so restoring them needs this app made
 * the default for a while and the user's app given back afterwards. startWatching asks the user
 * (ChangeDefaultMessagingAppActivity) and tells the callback ALLOW once the wanted app is the
 * default, NONE when a minute passes without it; the PC is told each step (push 12296).
 */
public final class KitKatRevertSmsHelper {
    /** NONE: not (yet) changed; ALLOW: the wanted app is the default SMS app. */
    public enum Result {
        NONE, ALLOW
    }

    private static volatile RevertResultListener callback;
    private static volatile Thread watcher;

    public static boolean needsRevert() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static void setCallback(RevertResultListener listener) {
        callback = listener;
    }

    public static void pushRevertResult(Result result) {
        push("defaultApp", result);
    }

    public static void pushRevertAck(Result result) {
        push("defaultAppBack", result);
    }

    private static void push(String trigger, Result result) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "sms");
            json.put("opType", 2);
            json.put("trigger", trigger);
            json.put("result", result.name());
            CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PERMISSION_GRANT_NOTIFY, json);
        } catch (JSONException e) {
            // not sent
        }
    }

    /** Asks the user to make packageName the default SMS app and watches for it. */
    public static synchronized void startWatching(final Context context, final String packageName) {
        if (watcher != null) {
            watcher.interrupt();
        }
        if (!TextUtils.equals(getDefaultSmsPackage(context), packageName)) {
            DLIntent intent = new DLIntent("com.drarivik.export_jar", ChangeDefaultMessagingAppActivity.class);
            intent.putExtra("package", packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DLPluginManager.getInstance(context).startPluginActivity(context, intent);
        }
        watcher = new Thread("DefaultSmsWatcher") {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 120; i++) {
                        if (TextUtils.equals(getDefaultSmsPackage(context), packageName)) {
                            report(Result.ALLOW);
                            return;
                        }
                        Thread.sleep(500);
                    }
                    report(Result.NONE);
                } catch (InterruptedException e) {
                    // replaced by a newer watch, or reset
                }
            }
        };
        watcher.start();
    }

    private static void report(Result result) {
        RevertResultListener listener = callback;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public static synchronized void reset() {
        callback = null;
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }

    /**
     * After a restore that was cut off, this app may still be the default SMS app: the user's app
     * saved before the restore is asked back.
     */
    public static void holdDefaultMessagingApp(Context context) {
        if (!needsRevert()) {
            return;
        }
        String saved = DefaultSmsAppSettings.getInstance(context).getString("reverting_default_messaging_app_name");
        if (!TextUtils.isEmpty(saved) && TextUtils.equals(getDefaultSmsPackage(context), context.getPackageName())) {
            startWatching(context, saved);
        }
    }
}
