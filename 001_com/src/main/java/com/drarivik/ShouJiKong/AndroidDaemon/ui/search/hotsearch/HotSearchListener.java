package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

/**
 * Told by HotSearchManager (on the UI thread) when the hot search words have been loaded.
 */
public interface HotSearchListener {
	void onLoadDataFinish();
}
