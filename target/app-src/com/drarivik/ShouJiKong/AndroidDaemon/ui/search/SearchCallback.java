package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

public interface SearchCallback {
    /**
     * A single no-argument hook; the shown code gives no caller.
     */
    void onAction();
}
