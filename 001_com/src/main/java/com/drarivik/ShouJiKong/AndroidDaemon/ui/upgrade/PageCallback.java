package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Asked by the upgrade list's adapter to scroll the page's list to a position.
 */
public interface PageCallback {
    void scrollToPosition(int offset);
}
