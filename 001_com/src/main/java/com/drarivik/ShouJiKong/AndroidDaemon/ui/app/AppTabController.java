/*
 * Drives a three-tab bottom bar that stays in step with a ViewPager of app pages. The constructor
 * sets the index and builds the pager adapter once, and bindView inflates the bar, wires each
 * button to a page index and syncs the check marks. Button clicks move the pager, and every page
 * selection comes back through the page listener into selectTab, which notifies the adapter,
 * checks one tab and sends a stat. init hides the pager until the next bindView shows it again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cache.ImageCacheHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.TabController;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.List;

public class AppTabController extends TabController {
	/**
	 * Built once by initAdapter; selectTab calls it, so it must exist before any tab is selected.
	 */
	protected TopTenPagerAdapter adapter = null;

	/**
	 * Ordered so that list position equals page index 0 to 2; cleared and refilled on every
	 * bindView.
	 */
	private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();

	public AppTabController(ViewPager pager, FragmentActivity activity) {
		super(activity, pager);
		// Set before initAdapter, which passes getCurrentIndex() into the adapter.
		currentIndex = 33;
		initAdapter();
	}

	public void initAdapter() {
		if (adapter == null) {
			adapter = new TopTenPagerAdapter(activity.getSupportFragmentManager(), viewPager.getId(), this.getCurrentIndex());
			viewPager.setAdapter(adapter);
			// A limit equal to the page count keeps every page alive rather than recreating it on
			// swipes.
			viewPager.setOffscreenPageLimit(adapter.getCount());
			viewPager.setOnPageChangeListener(pageListener);
		}
	}

	@Override
	public void bindView(LinearLayout bottomBar) {
		// Clearing old children keeps a repeated bind from stacking a second bar.
		if (bottomBar.getChildCount() > 0) {
			bottomBar.removeAllViews();
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		inflater.inflate(LayoutIds.appTabBar, bottomBar, true);

		View view = bottomBar.findViewById(IdRes.firstTabButton);
		// The tag is the page index that tabClickListener reads back.
		view.setTag(0);
		view.setOnClickListener(tabClickListener);
		view = bottomBar.findViewById(IdRes.secondTabButton);
		view.setTag(1);
		view.setOnClickListener(tabClickListener);
		view = bottomBar.findViewById(IdRes.thirdTabButton);
		view.setTag(2);
		view.setOnClickListener(tabClickListener);

		tabViews.clear();
		tabViews.add((CheckedTextView) bottomBar.findViewById(IdRes.firstTabText));
		tabViews.add((CheckedTextView) bottomBar.findViewById(IdRes.secondTabText));
		tabViews.add((CheckedTextView) bottomBar.findViewById(IdRes.thirdTabText));
		// Binding fires no page-change event, so the check mark is synced to the pager's current
		// page here.
		selectTab(viewPager.getCurrentItem());
		viewPager.setVisibility(View.VISIBLE);
	}

	@Override
	public void init() {
		FaceImageManager.getInstance().cancelPendingRequests();
		// Hidden until bindView makes the pager visible again.
		viewPager.setVisibility(View.GONE);
	}

	@Override
	public void onShow() {
		reportStats();
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}

	/**
	 * Cancels pending app and image requests and releases cached images for getCurrentIndex();
	 * onShow reaches it on every show.
	 */
	public void reportStats() {
		AppRequestManager.getInstance().cancelByView(getCurrentIndex());
		ImageLoader.getInstance().cancelRequests(getCurrentIndex());
		ImageCacheHelper.releaseByView(getCurrentIndex());
	}

	// Listeners
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int curIndex = (Integer) v.getTag();
			// Clicking the current tab does nothing; otherwise setCurrentItem leads to
			// onPageSelected and so to selectTab.
			if (viewPager != null && viewPager.getCurrentItem() != curIndex) {
				viewPager.setCurrentItem(curIndex);
			}
		}
	};

	final void selectTab(int curIndex) {
		// Indexes past the list are ignored, e.g. any call before bindView fills tabViews, while
		// its size is 0.
		if (curIndex < tabViews.size()) {
			adapter.notifyFragment(curIndex);
			for (CheckedTextView view : tabViews) {
				view.setChecked(false);
			}
			tabViews.get(curIndex).setChecked(true);
			reportTab(curIndex);
		}
	}

        private void reportTab(int curIndex) {
            // For page 1 the name is "2_", the app tab title, "_", then the second tab title, with
            // area 3100; pages 0 and 2 use 3000 and 3200.
            if (curIndex == 0) {
                    sendStat("2_"+getStringById(StringRes.appTabTitle)+"_"+getStringById(StringRes.firstTabTitle),3000);
            }else if(curIndex == 1) {
                    sendStat("2_"+getStringById(StringRes.appTabTitle)+"_"+getStringById(StringRes.secondTabTitle),3100);
            }else if(curIndex == 2) {
                    sendStat("2_"+getStringById(StringRes.appTabTitle)+"_"+getStringById(StringRes.thirdTabTitle),3200);
            }
        }

        // Reports a tab click with the given tab name and area code
        private void sendStat(String tabname, int area){
                // Only tabname and area change between reports; the other fields are fixed.
                Bundle statInfo = new Bundle();
                statInfo.putString("tabname", tabname);
                statInfo.putInt("softid", 0);
                statInfo.putInt("area", area);
                statInfo.putString("apppage", "n");
                statInfo.putString("content1", "n");
                statInfo.putString("content2", "n");
                statInfo.putInt("site" ,0);
                statInfo.putInt("action", 1);
                StatReporter.report(statInfo);
        }

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Swipes and tab clicks both arrive here, so selection and stats have this one path.
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
