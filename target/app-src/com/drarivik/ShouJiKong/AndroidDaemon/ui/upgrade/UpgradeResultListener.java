package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Callback that delivers a single boolean result.
 */
public interface UpgradeResultListener {
	void onResult(boolean value);
}
