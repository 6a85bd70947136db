/*
 * Runs the daily report screen: a header with a week bar view, a run-count title, its own app list
 * and a rank banner, above a two-page pager holding AppTimeSummaryFragment at index 0 and
 * AppListFragment at index 1. Taps on the week view reach onIndexChanged, which stores currentPage
 * and calls onTabChanged. onTabChanged shows list mode (page 1) or rank mode (page 0), sets
 * whether the host activity's pager may scroll, moves the inner pager and reports a stat. refresh
 * chooses the mode from currentPage, and both modes end by refreshing the child at that index.
 * goToNextPage2 is public so the child list can ask the activity for the next page.
 */
package com.drarivik.ShouJiKong.AppTime.ui.summary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AppTime.adapter.AppUseTimesAdapter;
import com.drarivik.ShouJiKong.AppTime.adapter.FragmentTabAdapter;
import com.drarivik.ShouJiKong.AppTime.data.cache.AppStatCache;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean.AppTimeCloudData;
import com.drarivik.ShouJiKong.AppTime.prefs.MainTabPrefs;
import com.drarivik.ShouJiKong.AppTime.report.DailyUsageSummary;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.ui.AppTimeBaseActivity;
import com.drarivik.ShouJiKong.AppTime.ui.BaseTimeFragment;
import com.drarivik.ShouJiKong.AppTime.ui.share.AppTimeSummaryFragment;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeListView;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeWeekView;
import com.drarivik.ShouJiKong.AppTime.view.NoScrollViewPager;
import com.drarivik.ShouJiKong.AppTime.view.OnIndexChangedListener;

import java.util.ArrayList;

/**
 * 天天报告主界面
 */
public class AppTimePagerFragment extends BaseTimeFragment implements
		View.OnClickListener, OnIndexChangedListener {
	/**
	 * 周柱状图
	 */
	private AppTimeWeekView weekView;
	/**
	 * Shows the run count from the cache summary, formatted with title_run_count.
	 */
	private TextView titleText;
	/**
	 * 顶部涂色部分，包含横幅+周柱状图
	 */
	private RelativeLayout chartContainer;

	/**
	 * The index order is set in setupPager (0 summary, 1 app list), and currentPage indexes this
	 * list directly.
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * The header's own list, separate from the child AppListFragment; each showAppList that has
	 * data gives it a new adapter.
	 */
	private AppTimeListView listView;
	/**
	 * Replaced by the cache result on every showAppList, so it can be null.
	 */
	private ArrayList<AppStat> appStats;
	private NoScrollViewPager pager;
	/**
	 * Visible only in list mode when the cache has data.
	 */
	private LinearLayout contentLayout;
	/**
	 * Visible only in rank mode when hasRank is true.
	 */
	private LinearLayout bannerLayout;
	/**
	 * 当前页面类型
	 */
	private int currentPage = 1;
	/**
	 * 是否存在排名信息
	 */
	private boolean hasRank;
	/**
	 * 排名位置文字
	 */
	private TextView rankTextTop, rankTextBottom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.app_time_pager_fragment,
				container, false);
		bindViews(view);
		return view;
	}

	/**
	 * setupPager must run before refresh, because refresh reaches refreshCurrentFragment, which
	 * reads the fragments list.
	 */
	private void bindViews(View view) {
		titleText = (TextView) view.findViewById(IdRes.title_text);
		chartContainer = (RelativeLayout) view.findViewById(IdRes.chart_container);
		listView = (AppTimeListView) view.findViewById(IdRes.app_list);
		weekView = (AppTimeWeekView) view.findViewById(IdRes.week_view);
		contentLayout = (LinearLayout) view.findViewById(IdRes.content_layout);
		bannerLayout = (LinearLayout) view.findViewById(IdRes.banner_layout);
		// Sends index changes to onIndexChanged, the only place currentPage changes.
		weekView.setListener(this);
		pager = (NoScrollViewPager) view.findViewById(IdRes.pager);
		rankTextTop = (TextView) view.findViewById(IdRes.rank_text_top);
		rankTextBottom = (TextView) view
				.findViewById(IdRes.rank_text_bottom);
		setWeekViewHeight();
		setupPager();
		refresh();
	}

	/**
	 * 更新主界面展示
	 */
	@Override
	public void refresh() {
		// currentPage starts at 1, so the first display is list mode over the AppListFragment
		// page.
		if (currentPage == 1) {// 初始显示的列表
			showAppList();
		} else {// 汇总信息界面
			showRankMode();
		}
	}

	private void showAppList() {
		// When the cache returns null, only the empty style is applied; the title and list keep
		// their previous content.
		appStats = AppStatCache.getRunCountStats();
		if (appStats == null) {
			showEmptyStyle();
		} else {
			showListStyle();
			DailyUsageSummary summary = AppStatCache.getSummary();
			titleText.setText(getResources().getString(StringRes.title_run_count,
					summary.getRunCount()));
			// A new adapter is built on every call, unlike AppListFragment, which reuses one
			// adapter and notifies it.
			listView.setAdapter(new AppUseTimesAdapter(getActivity(), appStats,
					0));
		}
		// The rank banner is hidden in list mode whatever hasRank is.
		bannerLayout.setVisibility(View.INVISIBLE);
		refreshCurrentFragment();
		refreshWeekView();
	}

	private void refreshWeekView() {
		if (weekView != null) {
			weekView.refreshDate();
		}
	}

	/**
	 * updateRankInfo must run before updateHeaderStyle, which reads hasRank.
	 */
	private void showRankMode() {
		updateRankInfo();
		updateHeaderStyle();
		refreshCurrentFragment();
	}

	@Override
	public int getPageType() {
		return currentPage;
	}

	private void setWeekViewHeight() {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Same ratio as the week header elsewhere: a 720 px wide screen gives 720 * 390 / 720 =
		// 390 px.
		int weekViewHeight = screenWidth * 390 / 720;
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				weekViewHeight);
		chartContainer.setLayoutParams(params);
	}

	/**
	 * The pager opens on index 1, AppListFragment, whose button calls back into goToNextPage2.
	 */
	private void setupPager() {
		fragments = new ArrayList<Fragment>();
		AppListFragment appListFragment = new AppListFragment();
		AppTimeSummaryFragment summaryFragment = new AppTimeSummaryFragment();
		fragments.add(summaryFragment);
		fragments.add(appListFragment);
		pager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(fragments),
				fragments));
		pager.setCurrentItem(currentPage);
	}

	@Override
	public void onIndexChanged(int index) {
		// currentPage is set before onTabChanged, because that method and refreshCurrentFragment
		// read it.
		this.currentPage = index;
		onTabChanged(index);
		if (index == 0) {// 滑动到最新报告
			boolean isNew = YesterdayReportLoader.isSameUnlockSession();
			if (isNew) {
				// The dialog flag is only ever set to true, once; the time is stored on every
				// visit to page 0 while the session check holds.
				if (!MainTabPrefs.hasShownYestReportDialog()) {
					MainTabPrefs.setShownYestReportDialog(true);
				}
				MainTabPrefs.setShowYestReportTime(System.currentTimeMillis());
			}
		}
	}

	private void onTabChanged(int tabType) {
		// For page 0, showRankMode already locks scrolling through updateHeaderStyle, and the next
		// line locks it again.
		if (tabType == 0) {// 滑动到最新报告
			showRankMode();
			setPagerScrollable(false);
		} else if (1 == tabType) {// 滑动到列表
			showAppList();
			setPagerScrollable(true);
		}
		pager.setCurrentItem(currentPage);
		// Type 2 here, while ChartPagerFragment reports with 3.
		reportStat(2, tabType);
	}

	/**
	 * The checks run in a different order from ChartPagerFragment, but the same four conditions
	 * must all hold for hasRank to stay true; otherwise the rank texts keep their old content.
	 */
	private void updateRankInfo() {
		hasRank = YesterdayReportLoader.isSameUnlockSession();
		if (hasRank) {
			AppTimeCloudBean report = YesterdayReportLoader
					.getReport(false);
			if (report == null) {
				hasRank = false;
			} else {
				if (ScreenUnlockHelper
						.queryUnlockData(DateUtils.dayOffsetAsLong(-1)) == null) {
					hasRank = false;
				} else {
					AppTimeCloudData data = report.getData();
					if (data != null) {
						// The percent is truncated first, so 100.5 becomes 100 and counts as high,
						// while 50 and 101 both fall to low.
						int rankPerc = (int) data.getRank_per();
						if (rankPerc > 75 && rankPerc <= 100) {
							setRankText(StringRes.rank_top_high,
									StringRes.rank_bottom_high,
									ColorRes.rank_high);
						} else if (rankPerc > 50 && rankPerc <= 75) {
							setRankText(StringRes.rank_top_middle,
									StringRes.rank_bottom_middle,
									ColorRes.rank_middle);
						} else {
							setRankText(
									StringRes.rank_top_low,
									StringRes.rank_bottom_low,
									ColorRes.rank_low);
						}
					} else {
						hasRank = false;
					}
				}
			}
		}
	}

	private void setRankText(int topId, int bottomId, int color) {
		String topStr = getString(topId);
		String bottomStr = getString(bottomId);
		// The top string needs at least two characters, or setSpan throws
		// IndexOutOfBoundsException.
		SpannableString ss = createRankSpan(0, 2, color, topStr);
		rankTextTop.setText(ss);
		rankTextBottom.setText(bottomStr);
	}

	private SpannableString createRankSpan(int start, int end, int color,
			String str) {
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(color)),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The true flag makes the size 22 dip.
		ss.setSpan(new AbsoluteSizeSpan(22, true), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private void updateHeaderStyle() {
		if (hasRank) {
			chartContainer
					.setBackgroundResource(DrawableRes.header_bg_rank);
			bannerLayout.setVisibility(View.VISIBLE);
		} else {
			chartContainer.setBackgroundResource(DrawableRes.header_bg_default);
			bannerLayout.setVisibility(View.INVISIBLE);
		}
		// Rank mode hides the list content whether or not a rank is shown.
		contentLayout.setVisibility(View.INVISIBLE);
		setPagerScrollable(false);
	}

	private void showListStyle() {
		contentLayout.setVisibility(View.VISIBLE);
		// A list background is used only when there is data; the empty style falls back to the
		// default background.
		chartContainer.setBackgroundResource(DrawableRes.header_bg_list);
	}

	private void showEmptyStyle() {
		contentLayout.setVisibility(View.INVISIBLE);
		chartContainer.setBackgroundResource(DrawableRes.header_bg_default);
	}

	/**
	 * With currentPage 1 this refreshes AppListFragment; children that are not attached are
	 * skipped, and an index outside 0..1 throws.
	 */
	private void refreshCurrentFragment() {
		Fragment fragment = fragments.get(currentPage);
		if (fragment != null && fragment instanceof BaseTimeFragment) {
			BaseTimeFragment summaryFragment = (BaseTimeFragment) fragment;
			if (summaryFragment.isAdded()) {
				summaryFragment.refresh();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles next_page_button the same way AppListFragment does.
		if (v.getId() == IdRes.next_page_button) {
			goToNextPage2();
		}
	}

	/**
	 * 父界面再跳转到下一层界面
	 */
	public void goToNextPage2() {
		// Does nothing when the fragment is detached or when the host is not an
		// AppTimeBaseActivity.
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof AppTimeBaseActivity) {
			AppTimeBaseActivity baseActivity = (AppTimeBaseActivity) activity;
			baseActivity.goToNextPage();
		}
	}

	private void setPagerScrollable(boolean scrollable) {
		// Does nothing when the fragment is detached or when the host is not an
		// AppTimeBaseActivity.
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof AppTimeBaseActivity) {
			AppTimeBaseActivity baseActivity = (AppTimeBaseActivity) activity;
			baseActivity.setVewpageIsCanScroll(scrollable);
		}
	}
}
