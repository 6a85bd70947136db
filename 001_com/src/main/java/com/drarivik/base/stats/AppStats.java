package com.drarivik.base.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

/**
 * The market's kept statistics state (user id, notification counts and times, guide and root
 * dialog marks, the last usage snapshot), stored in its own preferences file. The code that
 * imported it from other packages (common.pref, kinfoc.data, stat.usage, stat.store) uses this one.
 */
public class AppStats {
    private static AppStats instance;
    private final SharedPreferences prefs;

    private AppStats(Context context) {
        prefs = context.getSharedPreferences("app_stats", Context.MODE_PRIVATE);
    }

    public static synchronized AppStats getInstance() {
        if (instance == null) {
            instance = new AppStats(DaemonApplication.mContext);
        }
        return instance;
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public void setUserId(String userId) {
        prefs.edit().putString("user_id", userId).commit();
    }

    /** Marks the market as used; the time of the mark is read back by getLastTime. */
    public void setActive(boolean active) {
        prefs.edit().putLong("last_time", active ? System.currentTimeMillis() : 0L).commit();
    }

    public long getLastTime() {
        return prefs.getLong("last_time", 0L);
    }

    public int getNotifyCount() {
        return prefs.getInt("notify_count", 0);
    }

    public void setNotifyCount(int count) {
        prefs.edit().putInt("notify_count", count).commit();
    }

    public long getLastNotifyTime() {
        return prefs.getLong("last_notify_time", 0L);
    }

    public void setLastNotifyTime(long time) {
        prefs.edit().putLong("last_notify_time", time).commit();
    }

    /** How many times the guide reminder was turned off. */
    public int getGuideCounter() {
        return prefs.getInt("guide_counter", 0);
    }

    public void setGuideReminder(boolean remind) {
        prefs.edit().putInt("guide_counter", remind ? 0 : getGuideCounter() + 1).commit();
    }

    public void setRootDialogTime(long time) {
        prefs.edit().putLong("root_dialog_time", time).commit();
    }

    /** The last saved usage snapshot (time, CPU ms, samples); all "0" when none was saved. */
    public String[] getUsageSnapshot() {
        String value = prefs.getString("usage_snapshot", null);
        return TextUtils.isEmpty(value) ? new String[] {"0", "0", "0"} : value.split(",");
    }

    public void setUsageSnapshot(String[] values) {
        prefs.edit().putString("usage_snapshot", TextUtils.join(",", values)).commit();
    }
}
