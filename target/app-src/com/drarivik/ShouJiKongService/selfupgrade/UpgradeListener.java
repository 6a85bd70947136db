package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Notified on event 6 when the upgrade is forced.
 */
public interface UpgradeListener {
    void onUpgrade();
}
