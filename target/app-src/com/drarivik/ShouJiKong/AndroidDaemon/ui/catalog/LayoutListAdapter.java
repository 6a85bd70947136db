package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

import java.util.List;

public class LayoutListAdapter extends BaseListAdapter {

	public LayoutListAdapter(Context context, List<? extends Object> items) {
		super(context, items);
	}

	@Override
	View createItemView(int position) {
        return getInflater().inflate(R.layout.layout_list_item, null, false);
	}

}
