/*
 * Caches the child views of a topic banner so TopicBannerItem looks them up once; owner links back
 * to the item that built it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class BannerViewHolder2 {
	final TopicBannerItem owner;
	
	ImageView mainImage;
	ImageView iconImage;
	View closeButton;
	TextView dateView;

	View actionView;
	TextView titleView;
	TextView noticeView;
	
	BannerViewHolder2(TopicBannerItem owner) {
		this.owner = owner;
	}
}
