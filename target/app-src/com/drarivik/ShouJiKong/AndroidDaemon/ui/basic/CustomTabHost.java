package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class CustomTabHost extends TabHost {
	private int tabCount;
	private boolean initialized = false;

	public CustomTabHost(Context context) {
		super(context);
		initialized = false;
	}

	@SuppressWarnings("deprecation")
	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialized = false;
		
	}

	@Override
	public void addTab(android.widget.TabHost.TabSpec tabSpec) {
		// Counts tabs added through this method. Nothing shown here ever decreases the count.
		tabCount++;
		super.addTab(tabSpec);
	}

	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
	}

}
