/*
 * Drives the time-distribution screen: a header with a week bar view and a rank banner above a
 * two-page pager, with AppTimeSummaryFragment at index 0 and ChartFragment at index 1. The week
 * view reports taps to onIndexChanged, which stores currentPage and then calls onTabChanged.
 * onTabChanged switches the header to the today view (page 1) or to rank mode (page 0), locks or
 * unlocks the host activity's pager, moves the inner pager and reports a stat. refresh chooses the
 * mode from currentPage, and both modes end by refreshing the child fragment at that index. Rank
 * mode reads yesterday's cloud report and picks one of three text and colour sets from its rank
 * percent.
 */
package com.drarivik.ShouJiKong.AppTime.ui.chart;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AppTime.adapter.FragmentTabAdapter;
import com.drarivik.ShouJiKong.AppTime.data.cache.ScreenUnlockCache;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean.AppTimeCloudData;
import com.drarivik.ShouJiKong.AppTime.prefs.MainTabPrefs;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.ui.AppTimeBaseActivity;
import com.drarivik.ShouJiKong.AppTime.ui.BaseTimeFragment;
import com.drarivik.ShouJiKong.AppTime.ui.share.AppTimeSummaryFragment;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeWeekView;
import com.drarivik.ShouJiKong.AppTime.view.NoScrollViewPager;
import com.drarivik.ShouJiKong.AppTime.view.OnIndexChangedListener;

import java.util.ArrayList;

/**
 * 时间分布主界面
 */
public class ChartPagerFragment extends BaseTimeFragment implements View.OnClickListener, OnIndexChangedListener {
	/**
	 * 周柱状图
	 */
	private AppTimeWeekView weekView;
	/**
	 * 顶部涂色部分，包含横幅+周柱状图
	 */
	private RelativeLayout bannerLayout;
	/**
	 * Shows the unlock count in the today view.
	 */
	private TextView titleText;
	/**
	 * Bound to content_layout; it is visible in the today view and hidden in rank mode.
	 */
	private LinearLayout listLayout;
	/**
	 * Bound to banner_layout; it is visible only in rank mode and only when hasRank is true.
	 */
	private LinearLayout emptyLayout;
	/**
	 * Last value read from ScreenUnlockCache.getUnlockCount in showTodayView.
	 */
	private int totalMinutes;
	private NoScrollViewPager pager;
	/**
	 * The index order is fixed by setupPager (0 summary, 1 chart), and currentPage indexes this
	 * list directly.
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * 当前页面类型
	 */
	private int currentPage = 1;
	/**
	 * 是否存在排名
	 */
	private boolean hasRank;
	/**
	 * 排名对比位置文本
	 */
	private TextView rankTextTop, rankTextBottom;
	/**
	 * 汇总列表界面
	 */
	private AppTimeSummaryFragment listFragment;
	/**
	 * 图表界面
	 */
	private ChartFragment chartFragment;

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.chart_pager_fragment, container,
				false);
		bindViews(view);
		return view;
	};

	/**
	 * setupPager must run before refresh, because refresh reaches refreshCurrentFragment, which
	 * reads the fragments list that setupPager creates.
	 */
	private void bindViews(View view) {
		titleText = (TextView) view.findViewById(IdRes.title_text);
		bannerLayout = (RelativeLayout) view.findViewById(IdRes.chart_container);
		listLayout = (LinearLayout) view.findViewById(IdRes.content_layout);
		emptyLayout = (LinearLayout) view
				.findViewById(IdRes.banner_layout);

		weekView = (AppTimeWeekView) view.findViewById(IdRes.week_view);
		// Sends the week view's index changes to onIndexChanged, which is the only way currentPage
		// changes.
		weekView.setListener(this);

		pager = (NoScrollViewPager) view
				.findViewById(IdRes.pager);
		rankTextTop = (TextView) view.findViewById(IdRes.rank_text_top);
		rankTextBottom = (TextView) view
				.findViewById(IdRes.rank_text_bottom);
		// Sets the header height before the pager is built and the first refresh runs.
		setWeekViewHeight();
		setupPager();
		refresh();
	}

	/**
	 * 更新主界面展示
	 */
	@Override
	public void refresh() {
		// currentPage starts at 1, so the first display is the today view over the chart page; any
		// other value goes to rank mode.
		if (currentPage == 1) {// 初始显示的列表
			showTodayView();
		} else {// 汇总信息界面
			showChartMode();
		}
	}

	private void showTodayView() {
		listLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		totalMinutes = ScreenUnlockCache.getUnlockCount();
		titleText.setText(String.valueOf(totalMinutes));
		// The child refresh is skipped if the chart fragment is not yet attached.
		refreshCurrentFragment();
		refreshWeekView();
	}

	private void refreshWeekView() {
		if (weekView != null) {
			weekView.refreshDate();
		}
	}

	/**
	 * loadRankInfo must come first, because updateHeaderStyle reads the hasRank value it sets.
	 */
	private void showChartMode() {
		loadRankInfo();
		refreshCurrentFragment();
		updateHeaderStyle();
	}

	@Override
	public int getPageType() {
		return currentPage;
	}

	/**
	 * The header height keeps a 720:390 ratio to the screen width, for example 1080 * 390 / 720 =
	 * 585 px; the multiply comes before the integer divide so precision is kept.
	 */
	private void setWeekViewHeight() {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int weekViewHeight = screenWidth * 390 / 720;
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				weekViewHeight);
		// The new params replace whatever params the layout gave this view, so only full width and
		// this height stay.
		bannerLayout.setLayoutParams(params);
	}

	/**
	 * hasRank ends true only when the same-session check passes, the report exists, its data is
	 * non-null and yesterday's unlock data exists; in every other case it is false and the rank
	 * texts keep their previous content.
	 */
	private void loadRankInfo() {
		hasRank = YesterdayReportLoader.isSameUnlockSession();
		if (hasRank) {
			AppTimeCloudBean report = YesterdayReportLoader
					.getReport(false);
			if (report == null) {
				hasRank = false;
			} else {
				AppTimeCloudData data = report.getData();
				if (data != null) {
					if (ScreenUnlockHelper
							.queryUnlockData(DateUtils.dayOffsetAsLong(-1)) == null) {
						hasRank = false;
					} else {
						// The percent is truncated to an int, so 75.9 becomes 75 and falls in the
						// middle band. Values 76 to 100 are high, 51 to 75 are middle, and
						// everything else, including values above 100 or below 0, is low.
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
					}
				} else {
					hasRank = false;
				}
			}
		}
	}

	/**
	 * Only the top line gets styling: its first two characters are coloured and enlarged.
	 */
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
		// The second argument true makes 22 a size in dip, not in pixels.
		ss.setSpan(new AbsoluteSizeSpan(22, true), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * currentPage is set before onTabChanged, because that method and refreshCurrentFragment read
	 * it.
	 */
	@Override
	public void onIndexChanged(int index) {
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

	/**
	 * An index other than 0 or 1 only moves the pager and reports the stat.
	 */
	private void onTabChanged(int tabType) {
		if (tabType == 0) {// 滑动到最新报告
			setPagerScrollable(false);
			showChartMode();
		} else if (1 == tabType) {// 滑动到列表
			setPagerScrollable(true);
			showTodayView();
			// Set after showTodayView, which does not set a header background itself.
			bannerLayout
					.setBackgroundResource(DrawableRes.header_bg_chart);
		}
		// When called from onIndexChanged, currentPage already equals tabType.
		pager.setCurrentItem(currentPage);
		// Type 3 here, while AppTimePagerFragment reports with 2.
		reportStat(3, tabType);
	}

	private void updateHeaderStyle() {
		if (hasRank) {
			bannerLayout
					.setBackgroundResource(DrawableRes.header_bg_rank);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			bannerLayout.setBackgroundResource(DrawableRes.header_bg_default);
			emptyLayout.setVisibility(View.INVISIBLE);
		}
		listLayout.setVisibility(View.INVISIBLE);
		// The outer pager is locked in rank mode both through refresh and through a tab change.
		setPagerScrollable(false);
	}

	private void setupPager() {
		fragments = new ArrayList<Fragment>();
		listFragment = new AppTimeSummaryFragment();
		chartFragment = new ChartFragment();
		fragments.add(listFragment);
		fragments.add(chartFragment);
		pager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(fragments),
				fragments));
		// With currentPage at 1, the pager opens on ChartFragment.
		pager.setCurrentItem(currentPage);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Does nothing when the fragment is detached (getActivity() is null) or when the host is not
	 * an AppTimeBaseActivity.
	 */
	private void setPagerScrollable(boolean scrollable) {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof AppTimeBaseActivity) {
			AppTimeBaseActivity baseActivity = (AppTimeBaseActivity) activity;
			baseActivity.setVewpageIsCanScroll(scrollable);
		}
	}

	/**
	 * fragments.get throws if currentPage is outside 0..1 or if setupPager has not run yet;
	 * children that are not attached are skipped.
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
}
