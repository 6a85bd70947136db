package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;

/**
 * Fills a created item view with its item and position. LinearLayoutListView holds one as its
 * listener.
 */
public interface ItemBinder {

	void bind(View view, Object item, int position);
	
}
