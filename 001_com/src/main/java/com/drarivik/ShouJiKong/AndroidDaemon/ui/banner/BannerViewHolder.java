/*
 * Holds the child views of one PromoBannerItem layout, so they are found by findViewById once and
 * reused on later refreshes; the owner is fixed at construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Banner视图持有者。
 */
class BannerViewHolder {
	// CHECKSTYLE:OFF

	final PromoBannerItem owner;

	ImageView icon;
	ImageView thumb;
	View container;
	TextView titleView;
	TextView noticeView;
	View actionView;
	TextView nameView;

	BannerViewHolder(PromoBannerItem owner) {
		this.owner = owner;
	}

	// CHECKSTYLE:ON
}
