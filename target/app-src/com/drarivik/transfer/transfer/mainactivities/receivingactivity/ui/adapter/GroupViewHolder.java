package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached subviews of the pinned header, taken from its tag by configureHeader.
 */
class GroupViewHolder {
	ImageView iconView;
	TextView titleView;
	TextView countView;
	ImageView arrowView;
}
