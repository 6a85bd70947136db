/*
 * Holds the child views of one app banner, found once by AppBannerItem.bindViews and reused on
 * later binds; owner links back to that item.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;

class ItemHolder {

	final AppBannerItem owner;

	ImageView tagView;
	View closeView;
	ProgressButton actionButton;
	TextView titleText;
	RatingBarView ratingBar;
	ImageView iconView;
	View contentView;

	ItemHolder(AppBannerItem owner) {

		this.owner = owner;
	}
}
