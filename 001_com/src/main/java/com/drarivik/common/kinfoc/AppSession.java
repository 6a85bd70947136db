package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics session: start() marks the first start of this process's session, and its time
 * (seconds) goes with the reports; getCmptVersion names the build the records come from.
 */
public class AppSession {
    private static AppSession instance;
    private final SharedPreferences prefs;
    private boolean started;

    private AppSession(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("kinfoc_session", Context.MODE_PRIVATE);
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession(context);
        }
        return instance;
    }

    /** Records the session's start once per process. */
    public synchronized void start() {
        if (!started) {
            started = true;
            prefs.edit().putLong("session_time", System.currentTimeMillis() / 1000).commit();
        }
    }

    /** The current session's start in seconds, 0 before any start. */
    public static long getSessionTime(Context context) {
        return getInstance(context).prefs.getLong("session_time", 0);
    }

    /** The version code of the running build. */
    public static String getCmptVersion() {
        return DeviceInfo2.getVersionCode(com.drarivik.common.CommonHolder.getInstance().getContext());
    }
}
