package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

/**
 * How the upgrade component pauses and resumes the host's upgrade downloads.
 */
public interface IAppUpgradeCallback {
    void pause();

    void resume();
}
