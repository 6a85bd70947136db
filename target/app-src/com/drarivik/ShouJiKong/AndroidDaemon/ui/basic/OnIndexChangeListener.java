package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Receives the previous and current index when the index changes.
 */
public interface OnIndexChangeListener {

    public void onIndexChanged(int pre, int cur);
}
