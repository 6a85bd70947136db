package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.widget.TextView;

/** The date title of one group of the history list. */
class DateGroupViewHolder {
	final HistoryExpandableAdapter2 adapter;
	TextView title;

	DateGroupViewHolder(HistoryExpandableAdapter2 adapter) {
		this.adapter = adapter;
	}
}
