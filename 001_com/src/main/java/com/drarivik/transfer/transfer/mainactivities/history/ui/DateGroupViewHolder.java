package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.widget.TextView;

/** The date title of one group of the history list. */
class DateGroupViewHolder {
	final HistoryRecordAdapter adapter;
	TextView title;

	DateGroupViewHolder(HistoryRecordAdapter adapter) {
		this.adapter = adapter;
	}
}
