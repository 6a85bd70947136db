package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

/**
 * Told by HotSearchTableLayout when the user asks for the next batch of hot words.
 */
public interface HotSearchStateListener {
	void onManualRefresh();
}
