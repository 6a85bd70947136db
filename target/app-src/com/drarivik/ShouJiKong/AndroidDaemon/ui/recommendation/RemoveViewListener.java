package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

/**
 * Called when the tip handler processes message 13, about 900 ms after the check.
 */
public interface RemoveViewListener {
    void notifyRemoveView();
}
