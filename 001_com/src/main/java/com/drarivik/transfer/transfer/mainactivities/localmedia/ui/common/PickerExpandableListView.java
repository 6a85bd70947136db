/*
 * Creates its own PickerExpandableListAdapter in each constructor and installs it as its adapter,
 * passing itself so the adapter can expand groups and render pinned headers. Callers configure row
 * rendering through setViewAgency, which forwards to that adapter.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget.PinnedHeaderExpandableListView;

public class PickerExpandableListView extends PinnedHeaderExpandableListView {
	private Context mContext;
	public PickerExpandableListAdapter expandListAdapter;

	public PickerExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PickerExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PickerExpandableListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		expandListAdapter = new PickerExpandableListAdapter(this,
				mContext);
		this.setAdapter(expandListAdapter);
	}

	/**
	 * Must be called before child rows are drawn, because the adapter builds them only through the
	 * agency.
	 */
	public void setViewAgency(PickerExpandableListAdapter.ViewAgency mAgency) {
		expandListAdapter.setViewAgency(mAgency);
	}

	/**
	 * @return the expandListAdapter
	 */
	public PickerExpandableListAdapter getExpandListAdapter() {
		return expandListAdapter;
	}

}
