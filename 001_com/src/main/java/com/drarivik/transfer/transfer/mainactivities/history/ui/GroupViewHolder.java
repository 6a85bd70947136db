package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one group header row of a received record's file list. */
class GroupViewHolder {
	ImageView icon;
	TextView name;
	TextView count;
	ImageView arrow;
	View divider;
}
