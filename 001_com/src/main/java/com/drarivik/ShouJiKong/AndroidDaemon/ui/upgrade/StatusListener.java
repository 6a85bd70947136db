package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Told when the self-upgrade download changes state (old and new).
 */
public interface StatusListener {
    void onStatusChanged(AppUpgradeManager.DownLoadStatue statuePrev, AppUpgradeManager.DownLoadStatue statue);
}
