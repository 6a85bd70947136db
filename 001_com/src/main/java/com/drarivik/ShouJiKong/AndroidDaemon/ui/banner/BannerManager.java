/*
 * Controls banner auto-scroll and the current item. start and stop set the running flag and toggle
 * the gallery's auto-scroll and short delay. updateCurrent shows the item at index and refreshes
 * every BannerTagItemView child of the tag container.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;

import java.util.List;

public class BannerManager {

	private LinearLayout tagContainer;
	private GalleryFlow gallery;
	private List<BannerItem2> items;
	private int index;
	private boolean running;

	public void start(boolean invokedByHeartBeat) {
		running = true;

		// Auto-scroll starts only with two or more items.
		if (gallery != null && items.size() > 1) {
			gallery.setAutoScroll(true);
			gallery.setShortDelay(invokedByHeartBeat);
			gallery.startAutoScroll();
		}

	}

	public void stop() {
		running = false;

		if (gallery != null) {
			gallery.setAutoScroll(false);
			gallery.setShortDelay(false);
			gallery.stopAutoScroll();
		}
	}

	public void updateCurrent() {

		if (!items.isEmpty() && index >= 0) {
			// Wraps the index, so index 5 with 3 items shows item 2.
			index = index % items.size();
			BannerItem2 currentItem = items.get(index);
			currentItem.onShow();
		}

		if (tagContainer != null) {
			int cnt = tagContainer.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View view = tagContainer.getChildAt(i);
				if (view != null && view instanceof BannerTagItemView) {
					BannerTagItemView tagView = (BannerTagItemView) view;
					tagView.refresh();
				}
			}
		}
	}

	public static boolean isSmallScreen() {
		// Width 320 counts as small; 360 does not.
		return UiUtil.getScreenWidth() <= 320;
	}
}
