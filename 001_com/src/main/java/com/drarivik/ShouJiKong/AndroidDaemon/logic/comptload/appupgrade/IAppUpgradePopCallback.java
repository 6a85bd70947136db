package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

/**
 * How the upgrade component tells the host the new number of upgrades, a push to keep and that
 * its app table changed.
 */
public interface IAppUpgradePopCallback {
    void updateNumFromGetUpgradeChange(int num);

    void savePushInfo(int pushType, String content, boolean needNotify);

    void notifyUpdateCurAppHashMap();
}
