package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

/**
 * Single callback that receives an int index.
 */
public interface OnBannerPageListener {
	void onPageChanged(int index);
}
