/*
 * Drives the download-management tab: it builds a three-page ViewPager through
 * DownloadPagerAdapter and inflates a tab bar whose three entries carry page indices 0 to 2 as
 * view tags. Swipes and tab clicks both end in selectTab, which notifies every page, moves the
 * check mark, reports a page-view statistic and records currentTab. The static setTabType chooses
 * pendingTab, and bindView consumes it once and then resets it to -1. The constructor must run
 * before bindView, because bindView relies on the adapter and pager listener installed there.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.AnimatedPopup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.TabController;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.TabBadgeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAppList;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.loader.ImageRequestQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.image.ImageCacheHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.TaskManager;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.List;

public class DownloadTabController extends TabController implements
		TabBadgeListener {
	/**
	 * Measured on the first layout after bindView; tabOffsetY is MainTabActivity.tabTop minus the
	 * bar's bottom edge.
	 */
	public static int tabOffsetY, tabBottom;
	public static Boolean hasNewMedia = false;
	// sub page to switch to when the tab bar is bound; -1 for none
	public static int pendingTab = 0;
	/**
	 * Index of the last page selectTab accepted; static, so it is shared by every instance.
	 */
	public static int currentTab = 0;
	/**
	 * Last code given to setTabType; getTabType returns it unless StatReporter is enabled.
	 */
	private static int defaultTab = 2;

	protected DownloadPagerAdapter pagerAdapter = null;
	private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();
	private TextView countView = null;
	/**
	 * Kept so bindView can reapply it to a freshly inflated count label.
	 */
	private int count = 0;
	private ImageView newBadgeView = null;
	private AnimatedPopup popupController = null;

	/**
	 * The clicked view's tag is its page index; moving the pager fires onPageSelected, which calls
	 * selectTab, and clicking the current page does nothing.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int currentIndex = (Integer) v.getTag();
			if (viewPager != null) {
				if (viewPager.getCurrentItem() != currentIndex) {
					viewPager.setCurrentItem(currentIndex);
				}
			}

		}
	};

	public DownloadTabController(ViewPager viewPager, FragmentActivity activity) {
		super(activity, viewPager);
		this.currentIndex = 35;

		// The adapter has to exist before bindView, which calls selectTab and so uses
		// pagerAdapter.
		initAdapter();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			selectTab(arg0);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	public void initAdapter() {
		if (pagerAdapter == null) {
			pagerAdapter = new DownloadPagerAdapter(
					activity.getSupportFragmentManager(),
					viewPager.getId(),
					this.getCurrentIndex());
			viewPager.setAdapter(pagerAdapter);
			// A limit equal to the page count keeps all three pages alive, so onPageToShow always
			// reaches created fragments.
			viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
			viewPager.setOnPageChangeListener(pageChangeListener);
		}

		UpgradeAppList.addListener(this);
	}

	@Override
	public void bindView(final LinearLayout view) {
		// Clearing first lets bindView run again on the same container without stacking a second
		// tab bar.
		if (view.getChildCount() > 0) {
			view.removeAllViews();
		}
		LayoutInflater factory = LayoutInflater.from(activity);
		factory.inflate(LayoutIds.download_tab_bar, view, true);

		View tabView = view
				.findViewById(IdRes.tab_upgrade);
		// Tags 0, 1 and 2 follow the adapter's page order.
		tabView.setTag(0);
		tabView.setOnClickListener(tabClickListener);

		View tabView2 = view
				.findViewById(IdRes.tab_download);
		tabView2.setTag(1);
		tabView2.setOnClickListener(tabClickListener);

		View tabView3 = view
				.findViewById(IdRes.tab_uninstall);
		tabView3.setTag(2);
		tabView3.setOnClickListener(tabClickListener);

		// The order here must match the page indices, because selectTab indexes this list
		// directly.
		tabViews.clear();
		tabViews.add((CheckedTextView) view.findViewById(IdRes.tab_upgrade_text));
		tabViews.add((CheckedTextView) view.findViewById(IdRes.tab_download_text));
		tabViews
				.add((CheckedTextView) view.findViewById(IdRes.tab_uninstall_text));

		countView = (TextView) view.findViewById(IdRes.tab_count);
		// Reapplies a count that was set before the label existed.
		setCount(count);

		newBadgeView = (ImageView) view.findViewById(IdRes.tab_new_badge);
		updateNewBadge();

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A zero tabBottom means not yet measured; once it is set, later layouts
						// leave both values unchanged.
						if (tabBottom == 0) {
							Rect rect = new Rect();
							view.getGlobalVisibleRect(rect);
							tabBottom = rect.bottom;
							tabOffsetY = MainTabActivity.tabTop - tabBottom;
						}
					}
				});

		// Syncs the check marks with the page already shown, since setting the adapter does not
		// fire onPageSelected for it.
		selectTab(viewPager.getCurrentItem());
		viewPager.setVisibility(View.VISIBLE);

		// pendingTab 0 or 1 forces that page, 2 leaves the pager as it is, and the reset to -1
		// makes later binds keep the current page.
		if (pendingTab == 0) {
			switchToPage(0);
		} else if (pendingTab == 1) {
			switchToPage(1);
		}
		pendingTab = -1;
	}

	@Override
	public void onShow() {
		TaskManager.getInstance().refresh();
		// The pager stays hidden until bindView makes it visible again.
		viewPager.setVisibility(View.GONE);
	}

	@Override
	public void onHide() {
		UpgradeAppList.removeListener(this);
		refreshCounts();
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}

	/**
	 * Cancels pending app and image requests and clears cached images keyed by this tab's index;
	 * the count label is not touched.
	 */
	public void refreshCounts() {
		AppRequestManager.getInstance().cancelRequests(getCurrentIndex());
		ImageRequestQueue.getInstance().cancelRequests(getCurrentIndex());
		ImageCacheHelper.clearCache(getCurrentIndex());
	}

	final void selectTab(int index) {
		// Out-of-range indices are ignored; before bindView tabViews is empty, so any call does
		// nothing.
		if (index < tabViews.size()) {
			pagerAdapter.notifyPageToShow(index);

			for (CheckedTextView checkedTextView : tabViews) {
				checkedTextView.setChecked(false);
			}
			tabViews.get(index).setChecked(true);

			reportTabClick(index);

			// Opening the downloading page clears the stored new-media flag and hides the badge.
			if (index == 1) {
				AppSettings.setBoolean(
						"newMediaTransferDoneSub",
						Boolean.valueOf(false));
				updateNewBadge();
			}
			currentTab = index;
		}
	}

	@Override
	public void setCount(int count) {
		this.count = count;
		if (countView != null) {
			// Zero or negative counts hide the label but keep its space; before bindView only the
			// value is stored.
			if (count <= 0) {
				countView.setVisibility(View.INVISIBLE);
			} else {
				countView.setText(String.valueOf(count));
				countView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateNewBadge() {
		// Reached only after bindView has set newBadgeView: directly from bindView, or from
		// selectTab, which acts only once tabViews is filled.
		if (AppSettings.getBoolean("newMediaTransferDoneSub")) {
			newBadgeView.setVisibility(View.VISIBLE);
		} else {
			newBadgeView.setVisibility(View.GONE);
		}
	}

	public void dismissPopup() {
		if (popupController != null && popupController.isShowing()) {
			popupController.hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissPopup();
	}

	/**
	 * Maps a type code to the page opened at the next bind: 1, 10, 26 and 27 give page 0; 4, 5,
	 * 11, 21, 22 and 23 give page 1; any other code gives 2. For example, setTabType(21) sets
	 * pendingTab to 1.
	 */
	public static void setTabType(int tabType) {
		defaultTab = tabType;

		if (defaultTab == 1
				|| defaultTab == 10
				|| defaultTab == 26
				|| defaultTab == 27) {
			pendingTab = 0;
		} else if (defaultTab == 4
				|| defaultTab == 5
				|| defaultTab == 11
				|| defaultTab == 21
				|| defaultTab == 22
				|| defaultTab == 23) {
			pendingTab = 1;
		} else {
			pendingTab = 2;
		}
	}

	public static int getTabType() {
		// While StatReporter is enabled this returns 3, whatever setTabType stored.
		return StatReporter.isEnabled() ? 3
				: defaultTab;
	}

	/**
	 * Each page reports its own area (4000, 4100, 4200) under a name built as "2_", the manager
	 * title, "_" and the tab title; other indices report nothing.
	 */
	private void reportTabClick(int index) {
		if (index == 0) {
			reportPageView(
					"2_" + getStringById(StringRes.manager_title) + "_"
							+ getStringById(StringRes.tab_upgrade),
					4000);
		} else if (index == 1) {
			reportPageView(
					"2_" + getStringById(StringRes.manager_title) + "_"
							+ getStringById(StringRes.tab_download),
					4100);
		} else if (index == 2) {
			reportPageView(
					"2_" + getStringById(StringRes.manager_title) + "_"
							+ getStringById(StringRes.tab_uninstall),
					4200);
		}
	}

	/**
	 * Only the name and area change; every other field is the same for each tab report.
	 */
	private void reportPageView(String name, int area) {
		Bundle data = new Bundle();
		data.putString("tabname", name);
		data.putInt("softid", 0);
		data.putInt("area", area);
		data.putString("apppage", "n");
		data.putString("content1", "n");
		data.putString("content2", "n");
		data.putInt("site", 0);
		data.putInt("action", 1);
		StatReporter.report(data);
	}
}
