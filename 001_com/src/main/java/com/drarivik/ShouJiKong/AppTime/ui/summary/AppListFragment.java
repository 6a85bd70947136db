/*
 * Lists per-app run counts from AppStatCache in an AppTimeListView, or shows an empty layout if
 * the cache has never returned data. refresh copies cache results into a single list owned by this
 * fragment; the adapter, built on first display, keeps that list, and later refreshes only notify
 * it. refresh runs after the views are bound and each time the fragment becomes visible to the
 * user. The animated button asks the parent AppTimePagerFragment to open the next page.
 */
package com.drarivik.ShouJiKong.AppTime.ui.summary;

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
 * 天天报告默认界面展示的应用列表
 */
public class AppListFragment extends BaseTimeFragment implements View.OnClickListener {
	private AppTimeListView appList;
	private ImageView refreshButton;
	private AppUseTimesAdapter adapter;
	private RelativeLayout listContainer;
	private RelativeLayout emptyLayout;
	private LinearLayout headerLayout;
	/**
	 * Set in onAttach and passed to the adapter; showContent runs only after the isAdded check, so
	 * it is never null there.
	 */
	private Context context;
	/**
	 * Stays null until the cache first returns data and is never set back to null, so the empty
	 * state can only appear before any data has arrived.
	 */
	private ArrayList<AppStat> appStats;
	private AnimationSet refreshAnimation;

	@Override
	public int getPageType() {
		// Fixed type 0, unlike the pager fragments, which return their current page index.
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.app_list_fragment, container,
				false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		listContainer = (RelativeLayout) view.findViewById(IdRes.list_container);
		appList = (AppTimeListView) view.findViewById(IdRes.app_list);
		headerLayout = (LinearLayout) view.findViewById(IdRes.header_layout);
		emptyLayout = (RelativeLayout) view
				.findViewById(IdRes.empty_layout);
		refreshButton = (ImageView) view.findViewById(IdRes.next_page_button);
		refreshButton.setOnClickListener(this);
		refreshAnimation = createAnimation();
		// The animation is started at bind time, before any data is loaded.
		refreshButton.startAnimation(refreshAnimation);
		// A new view needs a new adapter set on its new list view, so this reset makes showContent
		// build one again instead of only notifying.
		adapter = null;
		refresh();
	}

	/**
	 * 更新数据
	 */
	@Override
	public void refresh() {
		if (isAdded()) {
			ArrayList<AppStat> datas = AppStatCache.getRunCountStats();
			// When the cache returns null after earlier data, the old contents stay; a list of 5
			// apps keeps showing those 5 apps.
			if (datas != null) {
				if (appStats == null) {
					appStats = new ArrayList<AppStat>();
				}
				// Clearing and refilling keeps the same list object that the adapter holds.
				appStats.clear();
				appStats.addAll(datas);
			}
			if (appStats == null) {
				showEmptyState();
			} else {
				showContent();
			}
		}
	}

	/**
	 * Hides the list, the button and the header together, so only the empty layout is visible.
	 */
	private void showEmptyState() {
		listContainer.setVisibility(View.INVISIBLE);
		refreshButton.setVisibility(View.INVISIBLE);
		headerLayout.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		listContainer.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.VISIBLE);
		headerLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		// The adapter is created once per view and holds appStats. Later refreshes only notify it, so
		// appStats must never be reassigned.
		if (adapter == null) {
			adapter = new AppUseTimesAdapter(context,
					appStats, 0);
			appList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onClick(View v) {
		// Only the refresh button has this fragment as its listener.
		if (v.getId() == IdRes.next_page_button) {
			openParentPage();
		}
	}

	/**
	 * Clicks do nothing unless the parent is an AppTimePagerFragment; goToNextPage2 then forwards
	 * the request to the host activity.
	 */
	private void openParentPage() {
		Fragment fragment = getParentFragment();
		if (fragment != null && fragment instanceof AppTimePagerFragment) {
			AppTimePagerFragment summaryFragment = (AppTimePagerFragment) fragment;
			summaryFragment.goToNextPage2();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the fragment becomes visible, the data is reloaded from the cache; refresh
		// still skips the work while detached.
		if (isVisibleToUser) {
			refresh();
		}
	}
}
