package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one group header row of a sent record's file list. */
class GroupViewHolder2 {
	final FileHistoryAdapter adapter;
	ImageView icon;
	TextView title;
	TextView count;
	ImageView arrow;
	View divider;

	GroupViewHolder2(FileHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
