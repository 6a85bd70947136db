/*
 * Stores the screen-unlock data time and app run-time counters in the "screenunlockpreferences"
 * file. The file is opened once in the static initializer, so DaemonApplication.mContext must be
 * set before the class is first used. After that, every read and write uses that one cached handle
 * rather than reopening the file as AppMarketPreferences' getters do.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

public class ScreenUnlockPreferences
{
    private static SharedPreferences prefs;
    
    static {
        ScreenUnlockPreferences.prefs = openPrefs();
    }
    
    public static SharedPreferences.Editor getEditor() {
        return ScreenUnlockPreferences.prefs.edit();
    }
    
    public static long getLong(final String key, final long defaultValue) {
        return ScreenUnlockPreferences.prefs.getLong(key, defaultValue);
    }
    
    public static void setLong(final String key, final long value) {
        getEditor().putLong(key, value).commit();
    }
    
    public static long getScreenUnlockDataTime() {
        return getLong("ScreenUnlockDataTime", 0L);
    }
    
    public static void setScreenUnlockDataTime(final long dataTime) {
        setLong("ScreenUnlockDataTime", dataTime);
    }
    
    public static long getAppRunBeginMillis() {
        return getLong("AppRunBeginMillis", 0L);
    }
    
    public static void recordAppRunBegin() {
        // uptimeMillis counts from boot and excludes deep sleep, so the stored start can only be
        // compared with uptime from the same boot.
        setLong("AppRunBeginMillis", SystemClock.uptimeMillis());
    }
    
    public static long getAppRunMillis() {
        return getLong("AppRunMillis", 0L);
    }
    
    public static void setAppRunMillis(final long millis) {
        // Holds whatever total the caller computes; nothing here adds it to earlier values.
        setLong("AppRunMillis", millis);
    }
    
    // Multi-process mode from API 11 on.
    private static SharedPreferences openPrefs() {
        final Context context = DaemonApplication.mContext;
        SharedPreferences prefs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences("screenunlockpreferences", Context.MODE_MULTI_PROCESS);
        }
        else {
            prefs = context.getSharedPreferences("screenunlockpreferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
