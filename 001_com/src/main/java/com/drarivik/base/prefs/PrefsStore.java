package com.drarivik.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * Remembers when a download recommendation card was last shown, overall and per recommended apk,
 * so the cards keep their intervals across restarts.
 */
public class PrefsStore {
    private static final PrefsStore instance = new PrefsStore();

    public static PrefsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return DaemonApplication.mContext.getSharedPreferences("promo_show_times", Context.MODE_PRIVATE);
    }

    public long getLastShowTime(long defaultTime) {
        return prefs().getLong("last_show", defaultTime);
    }

    public void setLastShowTime(long time) {
        prefs().edit().putLong("last_show", time).commit();
    }

    public long getApkShowTime(long apkId, long defaultTime) {
        return prefs().getLong("apk_" + apkId, defaultTime);
    }

    public void setShowTime(long apkId, long time) {
        prefs().edit().putLong("apk_" + apkId, time).commit();
    }
}
