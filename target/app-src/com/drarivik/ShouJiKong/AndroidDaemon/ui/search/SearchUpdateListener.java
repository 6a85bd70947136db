package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

/**
 * Called through the dispatcher after each preset refresh attempt, whether or not data was loaded.
 */
public interface SearchUpdateListener {
    public void onPresetUpdated();
}
