package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

/**
 * Receives setPaused(true) when the user taps a banner's close button.
 */
public interface BannerPauseListener {

	void setPaused(boolean isPause);
}
