package com.drarivik.stat.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * Statistics counters kept in the app's preferences, e.g. how often the auto-install tip was
 * shown.
 */
public class StatPreferences {

    private static final StatPreferences INSTANCE = new StatPreferences();
    private static final String KEY_INSTALL_TIP_COUNT = "install_tip_show_count";

    public static StatPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return DaemonApplication.mContext.getSharedPreferences("stat_prefs", Context.MODE_PRIVATE);
    }

    public int getInstallTipShowCount() {
        return prefs().getInt(KEY_INSTALL_TIP_COUNT, 0);
    }

    public void setInstallTipShowCount(int count) {
        prefs().edit().putInt(KEY_INSTALL_TIP_COUNT, count).apply();
    }
}
