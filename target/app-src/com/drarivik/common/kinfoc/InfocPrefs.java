package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.CommonHolder;

public class InfocPrefs {
    private static SharedPreferences prefs = null;

    /**
     * Created lazily on first use; the application context must already be available from
     * CommonHolder.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (InfocPrefs.class) {
                if (prefs == null) {
                    prefs = CommonHolder.getInstance().getContext()
                            .getSharedPreferences("kinfoc_pref", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void setInt(String key, Integer value) {
        // The value is unboxed, so a null value throws; commit() writes synchronously.
        getPrefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        // Returns 0 for keys never stored.
        return getPrefs().getInt(key, 0);
    }

    public static void recordSubmitTime() {
        // Wall-clock milliseconds.
        getPrefs().edit().putLong("lastSubmitCacheTime", System.currentTimeMillis()).commit();
    }
}
