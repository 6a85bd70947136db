package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of one history record row: thumbnail, title and per-type file counts; id is the record's. */
class HistoryRecordViewHolder {
	final HistoryRecordAdapter adapter;
	int id;
	ImageView thumb;
	TextView title;
	TextView numOfImage;
	TextView numOfVideo;
	TextView numOfAudio;
	TextView numOfOther;
	TextView numOfApp;
	View divider;

	HistoryRecordViewHolder(HistoryRecordAdapter adapter) {
		this.adapter = adapter;
	}
}
