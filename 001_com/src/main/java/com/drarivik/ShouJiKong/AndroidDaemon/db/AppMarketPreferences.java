/*
 * Opens the "appmarketpreferences" file through DaemonApplication.mContext and gives AppConfig an
 * editor and typed getters with caller-supplied defaults. Constructing an instance caches the file
 * handle in a static field that getEditor uses. Each getter opens the file again instead, which in
 * multi-process mode reloads values written by other processes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

public class AppMarketPreferences
{
    private static SharedPreferences prefs;
    
    static {
        AppMarketPreferences.prefs = null;
    }
    
    public AppMarketPreferences() {
        // Must run before getEditor, which otherwise dereferences null; each new instance replaces
        // the shared handle.
        AppMarketPreferences.prefs = this.openPrefs();
    }
    
    public SharedPreferences.Editor getEditor() {
        return AppMarketPreferences.prefs.edit();
    }
    
    public int getInt2(final String key, final int defaultValue) {
        return this.openPrefs().getInt(key, defaultValue);
    }
    
    public String getString2(final String key, final String defaultValue) {
        return this.openPrefs().getString(key, defaultValue);
    }
    
    public long getLong2(final String key, final long defaultValue) {
        return this.openPrefs().getLong(key, defaultValue);
    }
    
    public boolean getBoolean2(final String key, final boolean defaultValue) {
        return this.openPrefs().getBoolean(key, defaultValue);
    }
    
    // Multi-process mode from API 11 on.
    private SharedPreferences openPrefs() {
        final Context context = DaemonApplication.mContext;
        SharedPreferences prefs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences("appmarketpreferences", Context.MODE_MULTI_PROCESS);
        }
        else {
            prefs = context.getSharedPreferences("appmarketpreferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
