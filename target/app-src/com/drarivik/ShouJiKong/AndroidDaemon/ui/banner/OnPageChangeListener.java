package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

public interface OnPageChangeListener {
	/**
	 * Receives the current position when the page changes.
	 */
	void onPageChanged(int currentPosition);
}
