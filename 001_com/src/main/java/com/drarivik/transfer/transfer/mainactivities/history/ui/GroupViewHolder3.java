package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.widget.TextView;

/** The date title of one group of the history list. */
class GroupViewHolder3 {
	final HistoryExpandableAdapter2 adapter;
	TextView title;

	GroupViewHolder3(HistoryExpandableAdapter2 adapter) {
		this.adapter = adapter;
	}
}
