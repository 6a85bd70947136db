/*
 * Adapts a list of banner items for an endless carousel. It reports a huge count and maps every
 * position back onto the real list by modulo.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BannerAdapter extends BaseAdapter {

	private List<BannerItem2> items;
	private int realCount;

	@Override
	public int getCount() {
		// Returns Integer.MAX_VALUE so the carousel scrolls without end. Returns 0 when the
		// list is missing or empty.
		return (items == null || items.size() == 0) ? 0
				: Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int index) {
		// Wraps the position into the list. With 3 items, position 7 gives 7 % 3 = 1, the second
		// item.
		return getRealCount() > 0 ? items
				.get(index % getRealCount()) : null;
	}

	@Override
	public long getItemId(int idx) {
		return getRealCount() > 0 ? idx % getRealCount() : idx;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final BannerItem2 item = (BannerItem2) getItem(index);

		// The view comes prebuilt from the item, and convertView is not reused.
		return item.getView();
	}
	
	public int getRealCount() {
		return items == null ? 0 : items.size();
	}
}
