package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Told when the upgrade list's "all" state changes.
 */
public interface CheckAllListener {
    void onCheckAllChanged(boolean checked);
}
