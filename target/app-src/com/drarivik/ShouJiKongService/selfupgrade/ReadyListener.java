package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Called by tryAutoInstall once its day limits are met.
 */
public interface ReadyListener {
    void onReady();
}
