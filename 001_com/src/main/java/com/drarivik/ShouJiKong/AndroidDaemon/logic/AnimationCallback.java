package com.drarivik.ShouJiKong.AndroidDaemon.logic;

/**
 * Told when a "fly to downloads" animation has finished.
 */
public interface AnimationCallback {
    void taskFinished();
}
