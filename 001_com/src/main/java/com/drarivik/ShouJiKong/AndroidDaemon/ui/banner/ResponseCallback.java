package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;

/**
 * The child views of one BannerItem, looked up once and kept for later refreshes.
 */
class ResponseCallback {
	final BannerItem owner;

	ImageView mainImage;
	View closeButton;
	ProgressButton downloadButton;
	ImageView iconImage;
	View detailView;
	TextView titleView;
	RatingBarView ratingBar;

	ResponseCallback(BannerItem owner) {
		this.owner = owner;
	}
}
