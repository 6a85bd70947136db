package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

/**
 * How banner items are shown: a close button (and clickable item views) only on small screens,
 * where the banners take the switching layout (see BannerManager.isSmallScreen).
 */
public class BannerConfig {

	public static boolean isCloseButtonShown() {
		return BannerManager.isSmallScreen();
	}
}
