/*
 * Moves the activity's ViewPager to the tab index given at construction when the tab view is
 * clicked.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;

public class TabClickListener implements View.OnClickListener {
	
	final SubcatalogActivity activity;
	private int tabIndex = 0;

	public TabClickListener(SubcatalogActivity activity, int tabIndex) {
		super();
		this.activity = activity;
		this.tabIndex = tabIndex;		
	}
	
	public void onClick(final View v) {
		activity.viewPager.setCurrentItem(tabIndex);
	}

}
