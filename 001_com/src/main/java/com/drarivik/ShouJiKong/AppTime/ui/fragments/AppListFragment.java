/*
 * Shows today's per-app run-time list, taken from AppStatCache, or an empty-state layout if the
 * cache has never returned data. refresh copies the cache into the one list the adapter holds,
 * then shows either the list or the empty layout. It runs when the view is built, when the page
 * becomes visible to the user, and when the parent AppTimeFragment refreshes its current page. The
 * pulsing next button asks that parent to move on.
 */
package com.drarivik.ShouJiKong.AppTime.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AppTime.adapter.AppUseTimesAdapter;
import com.drarivik.ShouJiKong.AppTime.data.cache.AppStatCache;
import com.drarivik.ShouJiKong.AppTime.ui.BaseTimeFragment;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeListView;

import java.util.ArrayList;

/**
 * 应用时长列表
 */
public class AppListFragment extends BaseTimeFragment implements
        View.OnClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter built during the first
     * refresh gets a non-null context.
     */
    private Context context;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ImageView nextButton;
    private AnimationSet pulseAnimation;
    private AppTimeListView listView;
    private AppUseTimesAdapter adapter;
    private LinearLayout listLayout;

    /**
     * The one list handed to the adapter. refresh refills it in place rather than replacing it, so
     * notifyDataSetChanged sees the new rows. It stays null until the cache first returns data.
     */
    private ArrayList<AppStat> appStats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                LayoutRes.app_list_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        contentLayout = (RelativeLayout) rootView.findViewById(IdRes.content_layout);
        listView = (AppTimeListView) rootView.findViewById(IdRes.app_time_list);
        listLayout = (LinearLayout) rootView.findViewById(IdRes.list_layout);
        emptyLayout = (RelativeLayout) rootView
                .findViewById(IdRes.empty_layout);
        nextButton = (ImageView) rootView.findViewById(IdRes.next_button);
        nextButton.setOnClickListener(this);
        pulseAnimation = createAnimation();
        nextButton.startAnimation(pulseAnimation);
        // Fills the list as soon as the views exist, without waiting for the page to become
        // visible.
        refresh();
    }

    @Override
    public void refresh() {
        // Skips refreshes that arrive before the fragment is attached, such as a visibility hint
        // sent early by the pager.
        if (!isAdded()) {
            return;
        }

        // 刷新数据
        ArrayList<AppStat> nowStats = AppStatCache.getRunTimeStats();
        // A null result keeps the rows from the last refresh that had data, so appStats stays
        // null, and the empty layout shows, only while no refresh has ever got data. An empty list
        // from the cache still shows the list layout, with no rows.
        if (nowStats != null) {
            if (appStats == null) {
                appStats = new ArrayList<AppStat>();
            }
            appStats.clear();
            appStats.addAll(nowStats);
        }
        if (appStats != null) {
            showList();
        } else {
            showEmpty();
        }
    }

    private void showEmpty() {
        contentLayout.setVisibility(View.INVISIBLE);
        listLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        contentLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        // The adapter is built once, on the first refresh that has data. Later refreshes hand it
        // to a newly created list view, or otherwise only notify it.
        if (adapter == null) {
            adapter = new AppUseTimesAdapter(context, appStats, 1);
            listView.setAdapter(adapter);
        } else if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == IdRes.next_button) {
            requestNextPage();
        }
    }

    private void requestNextPage() {
        // The click does something only when this fragment is nested in AppTimeFragment; otherwise
        // it is ignored.
        Fragment parentFragment = getParentFragment();
        if (null == parentFragment || !(parentFragment instanceof AppTimeFragment)) {
            return;
        }
        ((AppTimeFragment) parentFragment).goToNextPage3();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only on becoming visible; hiding the page leaves its data as it was.
        if (isVisibleToUser) {
            refresh();
        }

    }

}
