package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Minimal adapter for LinearLayoutListView, not an Android Adapter. Subclasses only supply
 * createItemView.
 */
public abstract class BaseListAdapter {

	private List<?> items;
	private Context context;
	
	public BaseListAdapter(Context context, List<? extends Object> items) {
		this.context = context;
		this.items = items;
	}
	
	public LayoutInflater getInflater() {
		// A null context gives a null inflater.
		return (context != null ? LayoutInflater.from(context) : null);
	}
	
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}
	
	public Object getItemAt(int position) {
		// A null list gives null, but an out-of-range position still throws from List.get.
		return items != null ? items.get(position) : null;
	}
	
	abstract View createItemView(int position);
	
}
