/*
 * An abstract support-library fragment that time-usage pages extend: it builds today's usage
 * summary on create and leaves refresh() and getPageType() to subclasses.
 * getChildFragmentManager(pages) links each BaseTimeFragment page to this fragment as its parent,
 * then hands back this fragment's own manager. reportStat rebuilds the shared usage field for
 * yesterday or today, depending on the page index, and passes those figures to KInfocHelper.
 * createAnimation returns a looping bob-and-fade set.
 */
package com.drarivik.ShouJiKong.AppTime.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.report.AppStatHelper;
import com.drarivik.ShouJiKong.AppTime.report.DailyUsageSummary;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.prefs.AppTimePrefs;
import com.drarivik.stat.KInfocHelper;

public abstract class BaseTimeFragment extends Fragment {
	/**
	 * Shared with subclasses. onCreate fills it with today's summary, but reportStat replaces it:
	 * case 0 sets yesterday's summary and case 1 today's, so later reads see the day that was
	 * reported last.
	 */
	protected DailyUsageSummary usage;
	/**
	 * Written only by reportStat page 0, and may be null when no report is loaded.
	 */
	private AppTimeCloudBean cloudBean;

	public BaseTimeFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long date = DateUtils.todayAsLong();
		usage = AppStatHelper.buildSummary(date);
	}

	public abstract void refresh();

	/** The pager page that holds this one, set by getChildFragmentManager(pages). */
	private Fragment parentFragment;

	public Fragment getParentFragment() {
		// Stays null until an enclosing page passes this one to getChildFragmentManager; the
		// summary page's bindViews dereferences it, so that call must come before this page's view
		// is created.
		return parentFragment;
	}

	/**
	 * The manager for this page's own pager pages: support-v4 r7 has no nested fragments, so the
	 * pages go into the activity's manager and each learns this fragment as its parent.
	 */
	protected FragmentManager getChildFragmentManager(java.util.List<Fragment> pages) {
		for (Fragment page : pages) {
			// Pages of other types get no parent link and are still returned in the same manager.
			if (page instanceof BaseTimeFragment) {
				((BaseTimeFragment) page).parentFragment = this;
			}
		}
		return getFragmentManager();
	}

	/**
	 * Reports usage statistics for the given action on the page given by showPage.
	 * */
	protected void reportStat(int action, int showPage) {
		// Page 0 reports yesterday's figures, page 1 reports today's by action, and page 2 or any
		// other index reports nothing.
		switch (showPage) {
		case 0:
			cloudBean = YesterdayReportLoader.getReport(false);
			final ScreenUnlockData yestodayScreenData = ScreenUnlockHelper.queryUnlockData(DateUtils.dayOffsetAsLong(-1));
			usage = AppStatHelper.buildSummary(DateUtils.dayOffsetAsLong(-1));
			// If either the report or yesterday's unlock data is missing, it sends yesterday's
			// summary totals with today's unlock count, and zeros in the rank and duration slots.
			if (cloudBean == null || yestodayScreenData == null) {
				KInfocHelper.reportPage(1, usage != null ? usage.getTotalMinutes() : 0, usage != null ? usage.getRunCount() : 0, ScreenUnlockHelper.getUnlockCount(DateUtils.todayAsLong()), 0, 0, AppTimePrefs.getOpenMainPageSource());
			} else {
				AppTimeCloudBean.AppTimeCloudData mCloudData = cloudBean.getData();
				// A report whose data is null sends nothing at all.
				if (mCloudData != null) {
					// The rank is truncated by the cast (82.9 becomes 82), and the run duration
					// uses integer division (150 s becomes 2).
					KInfocHelper.reportPage(1, DateUtils.secondsToMinutes(yestodayScreenData.getUnlockDuration()), usage != null ? usage.getRunCount() : 0, yestodayScreenData.getUnlockCount(),
							(int) mCloudData.getRank_per(), yestodayScreenData.getSjkRunDuration() / 60, AppTimePrefs.getOpenMainPageSource());
				}
			}
			return;
		case 1:
			usage = AppStatHelper.buildSummary(DateUtils.todayAsLong());
			final int todayScreenUsage = ScreenUnlockHelper.getUnlockCount(DateUtils.todayAsLong());
			final ScreenUnlockData todayScreenData = ScreenUnlockHelper.queryUnlockData(DateUtils.todayAsLong());
			// Action 1 needs today's unlock data and sends nothing without it; actions other than
			// 1 to 3 also send nothing.
			if (1 == action && todayScreenData != null) {
				KInfocHelper.reportTimeData(1, DateUtils.secondsToMinutes(todayScreenData.getUnlockDuration()), YesterdayReportLoader.isSameUnlockSession(), AppTimePrefs.getApartLastTimeEntryDays(), AppTimePrefs.getOpenMainPageSource());
			} else if (2 == action) {
				KInfocHelper.reportTimeData(2, usage != null ? usage.getRunCount() : 0, YesterdayReportLoader.isSameUnlockSession(), AppTimePrefs.getApartLastTimeEntryDays(), AppTimePrefs.getOpenMainPageSource());
			} else if (3 == action) {
				KInfocHelper.reportTimeData(3, todayScreenUsage, YesterdayReportLoader.isSameUnlockSession(), AppTimePrefs.getApartLastTimeEntryDays(), AppTimePrefs.getOpenMainPageSource());
			}
			return;
		// Case 2 falls through to default, so it reports nothing.
		case 2:
		default:
		}
	}

	protected AnimationSet createAnimation() {
		// Passing false lets each child keep its own interpolator, so only the movement eases in
		// and out.
		AnimationSet animationSet = new AnimationSet(false);
		// X stays fixed while Y moves from a quarter of the view's height above to a quarter
		// below.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.25f, Animation.RELATIVE_TO_SELF, 0.25f);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// INFINITE with REVERSE makes it bob and fade back and forth until cleared, 1 s each way.
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setStartOffset(10);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		// It has the same duration, offset and repeat settings as the move, so the fade down to
		// 0.6 stays in step with it.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setStartOffset(10);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		return animationSet;
	}

	public abstract int getPageType();
}
