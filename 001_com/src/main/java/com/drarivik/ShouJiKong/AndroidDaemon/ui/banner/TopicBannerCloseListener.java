/*
 * Handles the close button: pauses the item's pause listener when one is set and reports action 4.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;

//忽略掉的点击
class TopicBannerCloseListener implements View.OnClickListener {
	final TopicBannerItem topicBanner;

	TopicBannerCloseListener(TopicBannerItem topicBanner) {
		this.topicBanner = topicBanner;
	}

	@Override
	public void onClick(View v) {
		if(topicBanner.listener != null) {
			topicBanner.listener.setPaused(true);
		}
		topicBanner.reportAction(4);
	}
}
