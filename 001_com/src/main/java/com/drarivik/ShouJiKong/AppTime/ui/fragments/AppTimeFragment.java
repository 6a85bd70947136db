/*
 * Builds the header of the app-time screen: a tab strip that switches between yesterday's rank
 * summary (index 0) and today's usage (index 1), over a child pager holding AppTimeSummaryFragment
 * and AppListFragment at those same positions. tabIndex is the shared state: it picks the pager
 * page, the highlighted tab, which refresh path runs and which child page is refreshed. The usage
 * path reads today's app stats and unlock time from the caches. The rank path reads yesterday's
 * report, sets rankAvailable, and only then lets updateBackground show or hide the rank block.
 */
package com.drarivik.ShouJiKong.AppTime.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AppTime.adapter.FragmentTabAdapter;
import com.drarivik.ShouJiKong.AppTime.data.cache.AppStatCache;
import com.drarivik.ShouJiKong.AppTime.data.cache.ScreenUnlockCache;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.prefs.MainTabPrefs;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.ui.AppTimeBaseActivity;
import com.drarivik.ShouJiKong.AppTime.ui.BaseTimeFragment;
import com.drarivik.ShouJiKong.AppTime.ui.share.AppTimeSummaryFragment;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeWeekView;
import com.drarivik.ShouJiKong.AppTime.view.NoScrollViewPager;
import com.drarivik.ShouJiKong.AppTime.view.OnIndexChangedListener;

import java.util.ArrayList;

/**
 * 圆弧进度显示和应用时长
 */
public class AppTimeFragment extends BaseTimeFragment implements
        View.OnClickListener, OnIndexChangedListener {

    private RelativeLayout rootLayout;
    private AppTimeWeekView weekView;
    private TextView rankText;
    private TextView rankDescText;
    private TextView unlockText;
    private LinearLayout usageLayout;
    private LinearLayout rankLayout;
    private NoScrollViewPager viewPager;

    private AppListFragment listFragment;
    private AppTimeSummaryFragment usageFragment;
    private ArrayList<Fragment> pages;

    /**
     * Kept between refreshes, so a refresh without today's unlock data shows the minutes from the
     * previous one.
     */
    private int unlockMinutes;

    private ArrayList<AppStat> appStats;
    /**
     * Written by updateRankInfo and read by updateBackground, so refreshRank calls them in that
     * order.
     */
    private boolean rankAvailable;

    // 0:summary tab index
    // 1:applist tab index
    private int tabIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                LayoutRes.app_time_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Order matters here. sizeHeader needs rootLayout, readTabIndex must set tabIndex before
     * setupPager opens that page, and setupPager must build pages before refresh, whose
     * refreshCurrentPage indexes it.
     */
    private void bindViews(View rootView) {
        rootLayout = (RelativeLayout) rootView.findViewById(IdRes.header_layout);
        unlockText = (TextView) rootView.findViewById(IdRes.unlock_text);
        weekView = (AppTimeWeekView) rootView.findViewById(IdRes.week_view);
        usageLayout = (LinearLayout) rootView.findViewById(IdRes.usage_layout);
        rankLayout = (LinearLayout) rootView.findViewById(IdRes.rank_layout);

        viewPager = (NoScrollViewPager) rootView.findViewById(IdRes.tab_pager);

        weekView.setListener(this);
        rankText = (TextView) rootView.findViewById(IdRes.rank_text);
        rankDescText = (TextView) rootView.findViewById(IdRes.rank_desc_text);
        sizeHeader();
        readTabIndex();
        setupPager();
        refresh();
    }

    private void readTabIndex() {
        // Bundle.getInt returns 0 for a missing key, so arguments without "tabIndex" open the rank
        // tab (0) rather than the default usage tab (1). With no arguments at all, the default 1
        // stays.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.tabIndex = bundle.getInt("tabIndex");
        }
    }

    @Override
    public void refresh() {
        // Any value other than 1, not only 0, takes the rank path.
        if (tabIndex == 1) {
            refreshUsage();
        } else {
            refreshRank();
        }
    }

    private void refreshUsage() {
        // A null result means there are no stats yet: the usage layout is hidden and the old
        // unlock text is left in place.
        appStats = AppStatCache.getRunTimeStats();
        if (appStats == null) {
            hideUsageLayout();
        } else {
            showUsageLayout();
            ScreenUnlockData unlockData = ScreenUnlockCache.getTodayUnlock();
            if (unlockData != null) {
                unlockMinutes = DateUtils.secondsToMinutes(unlockData
                        .getUnlockDuration());
            }
            String text = getResources().getString(StringRes.unlock_duration,
                    unlockMinutes);
            // Zero minutes uses a separate string instead of formatting the number 0.
            if (unlockMinutes == 0) {
                text = getResources().getString(StringRes.unlock_duration_zero);
            }
            unlockText.setText(text);
        }
        // The rank block belongs to the other tab, so it is hidden whenever usage is shown.
        rankLayout.setVisibility(View.INVISIBLE);
        refreshCurrentPage();
        refreshWeek();
    }

    private void refreshWeek() {
        if (weekView != null) {
            weekView.refreshDate();
        }
    }

    private void refreshRank() {
        updateRankInfo();
        updateBackground();
        refreshCurrentPage();
    }

    private void updateRankInfo() {
        // rankAvailable ends true only if the report is for the same unlock session, the report
        // and its data are present, and yesterday's unlock data exists. If any piece is missing
        // the rank texts keep their old content, and updateBackground hides them.
        rankAvailable = YesterdayReportLoader.isSameUnlockSession();
        if (rankAvailable) {
            AppTimeCloudBean cloudBean = YesterdayReportLoader.getReport(false);
            if (cloudBean == null) {
                rankAvailable = false;
            } else {
                AppTimeCloudBean.AppTimeCloudData data = cloudBean.getData();
                if (data != null) {
                    ScreenUnlockData unlockData = ScreenUnlockCache
                            .getYesterdayUnlock();
                    if (unlockData == null) {
                        rankAvailable = false;
                    } else {
                        // The fractional part of rank_per is dropped before banding. For example,
                        // 80.9 becomes 80 and lands in the top band, while 75.9 becomes 75 and
                        // lands in the 51–75 band. Values of 50 or less, and any above 100, fall
                        // to the last branch.
                        int rankValue = (int) data.getRank_per();
                        // 前25%
                        if (rankValue > 75 && rankValue <= 100) {
                            int descRes = StringRes.appuse_space_for;
                            int tipRes = StringRes.appuse_top_percent;
                            int gradeColor = ColorRes.s45_25_top;
                            setRankText(descRes, tipRes, gradeColor);
                            // 后75-50%
                        } else if (rankValue > 50 && rankValue <= 75) {
                            int descRes = StringRes.appuse_space_be;
                            int tipRes = StringRes.appuse_last_percent;
                            int gradeColor = ColorRes.s45_25_last;
                            setRankText(descRes, tipRes, gradeColor);
                            // 50%以后
                        } else {
                            int descRes = StringRes.appuse_space_be_low;
                            int tipRes = StringRes.appuse_useless;
                            int gradeColor = ColorRes.s45_25_useless;
                            setRankText(descRes, tipRes, gradeColor);
                        }
                    }
                } else {
                    rankAvailable = false;
                }
            }
        }
    }

    private void setupPager() {
        // The add order fixes the page positions: index 0 is the summary and 1 is the app list,
        // matching the tabIndex values.
        pages = new ArrayList<Fragment>();
        usageFragment = new AppTimeSummaryFragment();
        listFragment = new AppListFragment();
        pages.add(usageFragment);
        pages.add(listFragment);
        viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(pages),
                pages));
        // Opens on the page chosen by readTabIndex and highlights the matching tab without
        // notifying the listener.
        viewPager.setCurrentItem(tabIndex);
        weekView.selectTab(tabIndex);
    }

    @Override
    public int getPageType() {
        return tabIndex;
    }

    /**
     * rankText shows the descRes string with its first two characters coloured and enlarged;
     * rankDescText shows the tipRes string as plain text.
     */
    private void setRankText(int descRes, int tipRes, int gradeColor) {
        String _tipRes = getString(descRes);
        String _descRes = getString(tipRes);
        SpannableString rankString = buildRankSpan(0, 2, gradeColor, _tipRes);
        rankText.setText(rankString);
        rankDescText.setText(_descRes);
    }

    /**
     * Applies the colour, resolved from its resource id, and a 22dp size over characters start to
     * end, exclusive at both ends. The string needs at least end characters, or setSpan rejects
     * the range.
     */
    private SpannableString buildRankSpan(int start, int end, int colorResID,String string) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(colorResID)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(22, true), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    
    @SuppressWarnings("deprecation")
    private void sizeHeader() {
        // Uses the full display width, because this runs in onCreateView, before any layout pass.
        int realWidth = ((WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Keeps the header at a 720:390 ratio. Multiplying before dividing keeps integer
        // precision: a 1080px-wide display gives 1080 * 390 / 720 = 585px.
        int contentHeight = realWidth * 390 / 720;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        rootLayout.setLayoutParams(params);
    }

    @Override
    public void onIndexChanged(int index) {
        // Stored before switchTab, which reads tabIndex to choose the pager page and the child
        // page to refresh.
        tabIndex = index;
        switchTab(index);
        // Entering the rank tab during the same unlock session sets the shown flag the first time
        // and stores the current time on every entry.
        if (index == 0 && YesterdayReportLoader.isSameUnlockSession()) {
            if (!MainTabPrefs.hasShownYestReportDialog()) {
                MainTabPrefs.setShownYestReportDialog(true);
            }
            MainTabPrefs.setShowYestReportTime(System.currentTimeMillis());
        }
    }

    private void switchTab(int index) {
        if (index == 0) {
            refreshRank();
            // The rank tab turns off paging in the enclosing activity; the usage tab turns it back
            // on.
            setPagerScrollable(false);
        } else if (1 == index) {
            refreshUsage();
            setPagerScrollable(true);
        }
        viewPager.setCurrentItem(tabIndex);
        reportStat(1, index);
    }

    private void updateBackground() {
        if (rankAvailable) {
            rootLayout.setBackgroundResource(DrawableRes.bkground_day1_share);
            rankLayout.setVisibility(View.VISIBLE);
        } else {
            rootLayout.setBackgroundResource(DrawableRes.no_data_background);
            rankLayout.setVisibility(View.INVISIBLE);
        }
        usageLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == IdRes.next_button) {
            goToNextPage3();
        }
    }

    /**
     * Called by AppListFragment's next button as well as by this fragment's own click handler. It
     * does nothing unless hosted by AppTimeBaseActivity.
     */
    public void goToNextPage3() {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof AppTimeBaseActivity) {
            ((AppTimeBaseActivity) activity).goToNextPage();
        }
    }

    private void setPagerScrollable(boolean enabled) {
        FragmentActivity activity = getActivity();
        if (null != activity && activity instanceof AppTimeBaseActivity) {
            ((AppTimeBaseActivity) activity).setVewpageIsCanScroll(enabled);
        }
    }

    private void showUsageLayout() {
        usageLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundResource(DrawableRes.bkground_day1);
    }

    private void hideUsageLayout() {
        usageLayout.setVisibility(View.INVISIBLE);
        rootLayout.setBackgroundResource(DrawableRes.no_data_background);
    }

    private void refreshCurrentPage() {
        // tabIndex must be 0 or 1 here, or the list lookup throws. Pages the pager has not yet
        // added are skipped.
        Fragment fragment = pages.get(tabIndex);
        if (fragment != null && fragment instanceof BaseTimeFragment) {
            BaseTimeFragment page = (BaseTimeFragment) fragment;
            if (page.isAdded()) {
                page.refresh();
            }
        }
    }

}
