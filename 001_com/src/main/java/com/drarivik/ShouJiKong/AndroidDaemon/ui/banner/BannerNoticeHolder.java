/*
 * Holds the child views of one notice banner, looked up once by BannerNoticeView.bindViews and
 * tied to that owning banner.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class BannerNoticeHolder {
	/*控件树*/
	ImageView icon;
	View container;
	TextView titleText;
	ImageView badge;
	View closeButton;
	TextView dateText;
	TextView noticeText;
	final BannerNoticeView owner;
	
	BannerNoticeHolder (BannerNoticeView self) {
		owner = self;
	}
}
