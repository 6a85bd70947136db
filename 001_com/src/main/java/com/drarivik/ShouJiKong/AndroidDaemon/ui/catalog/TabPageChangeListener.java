/*
 * Reacts to the catalog ViewPager landing on a page. It cancels pending face image requests. When
 * the page differs from the activity's currentTab, it asks every page fragment to show itself,
 * checks only the matching tab button and reports the tab name. currentTab is then updated, so
 * reselecting the same page only cancels requests, and pages outside 0 to 2 change nothing beyond
 * that cancel.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.support.v4.view.ViewPager;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final SubcatalogActivity activity;

	public TabPageChangeListener(SubcatalogActivity activity) {
		this.activity = activity;
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int arg0) {
		FaceImageManager.getInstance().cancelPendingRequests();
		switch (arg0) {
		case 0:
			if (activity.currentTab != 0) {
				selectFirstTab();
			}
			activity.currentTab = arg0;
			break;
		case 1:
			if (activity.currentTab != 1) {
				selectSecondTab();
			}
			activity.currentTab = arg0;
			break;
		case 2:
			if (activity.currentTab != 2) {
				selectThirdTab();
			}
			activity.currentTab = arg0;
			break;
		}
	}

	public void selectFirstTab() {
		// refreshAll calls onShow on all three fragments, not only the selected one, so each runs
		// its load check and schedules a redraw.
		activity.pagerAdapter.refreshAll(0);
		activity.tabFirst.setChecked(true);
		activity.tabSecond.setChecked(false);
		activity.tabThird.setChecked(false);
		activity.reportAction(activity.getString(StringRes.tab_default_rank),
				1);
	}

	private void selectSecondTab() {
		activity.pagerAdapter.refreshAll(1);
		activity.tabFirst.setChecked(false);
		activity.tabSecond.setChecked(true);
		activity.tabThird.setChecked(false);
		activity.reportAction(activity.getString(StringRes.tab_download_rank),
				1);
	}

	private void selectThirdTab() {
		activity.pagerAdapter.refreshAll(2);
		activity.tabFirst.setChecked(false);
		activity.tabSecond.setChecked(false);
		activity.tabThird.setChecked(true);
		activity.reportAction(activity.getString(StringRes.tab_hot),
				1);

	}

}
