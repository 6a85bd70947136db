package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;

/**
 * The adapter fills a row through bindItemView, using the type from getViewTypeForPosition.
 */
public interface ItemViewBinder {
	void bindItemView(View view, int position, int viewType);
	int getViewTypeForPosition(int position);
}
