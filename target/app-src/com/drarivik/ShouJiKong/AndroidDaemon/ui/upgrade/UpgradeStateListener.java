package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Receives the state passed to UpgradeListUtils.notifyListeners.
 */
public interface UpgradeStateListener {

	public void onStateChanged(int newState);
}
