package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base for a LinearLayout that lays out a BaseListAdapter's items itself; subclasses build the
 * children in rebuild().
 */
public abstract class LinearLayoutListView extends LinearLayout {

	protected BaseListAdapter adapter;
	protected ItemBinder listener;

	public LinearLayoutListView(Context context) {
		super(context);
	}

	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Setting an adapter triggers rebuild() at once, even when the same adapter is passed again.
	 */
	public void setAdapter(BaseListAdapter adapter) {
		this.adapter = adapter;

		rebuild();
	}

	abstract void rebuild();
}
