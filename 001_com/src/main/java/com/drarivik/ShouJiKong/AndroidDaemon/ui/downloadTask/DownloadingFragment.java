/*
 * Shows the download queue as one pinned-header list fed from three lists, built from the rows of
 * the downloading-app query. initData rebuilds those lists, creates the DownloadListAdapter on
 * first use or hands it the new data later, and then chooses between the empty view and the list.
 * Reloads come from onResume, from handleMessage with what 1, and from onPageToShow for page 1,
 * which also posts a DelayedRefreshTask 500 ms later; showing another page cancels it. onCreate
 * publishes the instance for getInstance, and onDestroy clears it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeTabFragment;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadingFragment extends PageFragment implements
		MessageHandler {

	/**
	 * Null before onCreate and after onDestroy, so callers of getInstance must check for null.
	 */
	private static DownloadingFragment instance = null;

	private String tag = DownloadingFragment.class.getSimpleName();
	PinnedHeaderListView2 listView = null;

	/**
	 * Package-visible so DelayedRefreshTask can notify it; null until initData runs with a view.
	 */
	DownloadListAdapter adapter = null;
	private ArrayList<AppInfo2> downloadingList = new ArrayList<AppInfo2>();
	private ArrayList<AppInfo2> pendingList = new ArrayList<AppInfo2>();
	private ArrayList<AppInfo2> failedList = new ArrayList<AppInfo2>();
	View emptyView = null;
	private View loadingView = null;
	private View contentView;
	private boolean initialized = false;
	private boolean dataLoaded = false;
	LayoutInflater layoutInflater = null;
	/**
	 * At most one is live: a newer schedule or another page marks the old one cancelled, and the
	 * task clears this field when it runs.
	 */
	DelayedRefreshTask refreshTask = null;

	private PathTracker taskList = null;
	/**
	 * Passed on to the list adapter; stays -1 if setViewId is never called.
	 */
	private int viewId = -1;
	private TextView emptyTextView;

	/**
	 * Orders the pending and failed lists; static, so every instance uses the same one.
	 */
	public static DownloadTimeComparator timeComparator = new DownloadTimeComparator();

	public DownloadingFragment() {
	}

	public void setViewId(int id) {
		this.viewId = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		taskList = new PathTracker();
		TabItem item = new TabItem(getString(StringRes.manager_title),
				14, 0);
		taskList.addItem(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returning the view built earlier keeps its list, adapter and listeners when the
		// fragment's view is requested again.
		if (contentView != null) {
			return contentView;
		}

		layoutInflater = inflater;
		contentView = inflater.inflate(LayoutIds.downloading_fragment, container, false);
		listView = (PinnedHeaderListView2) contentView
				.findViewById(IdRes.downloading_list);
		emptyView = contentView.findViewById(IdRes.empty_view);
		emptyTextView = (TextView) contentView.findViewById(IdRes.empty_text);
		loadingView = contentView.findViewById(IdRes.loading_view);
		// Only the loading view shows until initData chooses between the list and the empty view.
		loadingView.setVisibility(View.VISIBLE);

		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		Button retryButton = (Button) emptyView.findViewById(IdRes.empty_button);
		retryButton.setOnClickListener(new RetryClickListener(this));

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		initData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initData() {
		// Before onCreateView there is no list to fill, so nothing happens, not even a database
		// read.
		if (contentView != null) {
			loadDownloadData();

			// The adapter is built once around the three lists; later calls pass the refilled
			// lists and ask it to refresh.
			if (adapter == null) {
				adapter = new DownloadListAdapter(this, downloadingList,
						pendingList, failedList, this);
				adapter.setViewId(viewId);
				listView.setPinnedHeaderView(layoutInflater.inflate(LayoutIds.downloading_list_header,
						listView, false));
				listView.setAdapter(adapter);
				// The adapter also acts as the list's scroll listener.
				listView.setOnScrollListener(adapter);
			} else {
				adapter.setData(downloadingList, pendingList,
						failedList);
				adapter.refresh();
			}

			// The empty view shows only when all three lists are empty.
			if (downloadingList.size() == 0 && pendingList.size() == 0
					&& failedList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);

			} else {
				emptyView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

		}
	}

	private void loadDownloadData() {
		// Clearing first stops repeated loads from duplicating rows.
		downloadingList.clear();
		pendingList.clear();
		failedList.clear();

		ArrayList<Object> list = (ArrayList<Object>) DbManager.getInstance().execute(
				"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
				SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Each row is cast to DownloadInfo, so the query must return only that type.
				DownloadInfo info = (DownloadInfo) list.get(i);
				AppInfo2 appInfo = new AppInfo2();
				appInfo.setId(info.getAppid());

				if (info.getIsupgrade() == 1) {
					appInfo.setUpgradeListbean(true);
				} else {
					appInfo.setUpgradeListbean(false);
				}

				appInfo.setDownLoadType(info.getDownloadstate());
				appInfo.setSignatureType(info.signature);
				appInfo.setLogoUrl(info.getLogoUrl());
				appInfo.setName(info.getAppname());
				appInfo.setDownloadSuccessTime(info.getDownloadSuccessTime());
				appInfo.setTempprogressdata(info.getProgress());
				appInfo.setDownloadUrl(info.getDownlaodurl());
				appInfo.setPkname(info.getPkname());
				appInfo.setVersioncode(info.versionCode);
				appInfo.setSize((int) info.getFileSize());

				// signature type 4: the stored file size is the patch size
				if (4 == info.getSignatureType()) {
					appInfo.setPatchSize(info.getFileSize());
					appInfo.setSize(info.getAllSize());
				}

				// Packages in UpgradeTabFragment.upgradeSet get download type 8 whatever their
				// stored state, which routes them to the pending list.
				if (UpgradeTabFragment.upgradeSet
						.contains(info.packageName)) {
					appInfo.setDownLoadType(8);
				}

				// Types 2 and 8 go to pending, 3 to failed, and any other to downloading; for
				// example, a stored 3 for a package in upgradeSet becomes 8 and lands in pending.
				if (appInfo.getDownLoadType() == 2
						|| appInfo.getDownLoadType() == 8) {
					pendingList.add(appInfo);
				} else if (appInfo.getDownLoadType() == 3) {
					failedList.add(appInfo);
				} else {
					downloadingList.add(appInfo);
				}

			}
			// Only the pending and failed lists are sorted; the downloading list keeps the query
			// order.
			Collections.sort(pendingList, timeComparator);
			Collections.sort(failedList, timeComparator);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adapter != null) {
			adapter.release();
		}
		instance = null;
		// The lists are emptied so the adapter holds no stale rows.
		pendingList.clear();
		downloadingList.clear();
		failedList.clear();
	}

	@Override
	public void handleMessage(Message msg) {
		int msgId = msg.what;
		switch (msgId) {
		// Message 1 reloads the data; every other id is ignored.
		case 1:
			initData();
			break;
		default:
			break;
		}
	}

	public static DownloadingFragment getInstance() {
		return instance;
	}

	public void scheduleRefresh() {
		// The old task is only flagged, so it still runs but skips the reload; rapid calls
		// therefore collapse into one reload about 500 ms after the last call.
		if (refreshTask != null) {
			refreshTask.cancelled = true;
			refreshTask = null;
		}

		refreshTask = new DelayedRefreshTask(this);
		ActionDispatcher.getInstance().postDelayed(refreshTask,
				500L);
	}
	
	@Override
	public void onPageToShow(int pageIndex) {
		// Page 1 is this fragment's slot in DownloadPagerAdapter.
		if (pageIndex == 1) {
			initData();
			scheduleRefresh();
		} else if (refreshTask != null) {
			// another page is shown: cancel the pending refresh
			refreshTask.cancelled = true;
			refreshTask = null;
		}
	}
}
