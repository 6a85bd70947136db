/*
 * Shows a paged list of apps for one topic as a fragment, with a pinned-section list,
 * pull-to-load-more and a retry view. onCreate reads the arguments first, because initViews and
 * later calls dereference viewParam and mapPath. initViews then builds the adapter and list and
 * requests the first page. Each AppManager reply reaches onResult, which passes it through
 * handleResult to set the footer state and then to bindData. bindData appends the groups to
 * appList and records section header positions in sectionTitles, both shared with the adapter.
 * onMore from the pull-down view asks for nextPage, which advances only after a successful reply.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.GroupList;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicAppActivity extends BasicFragment implements ResultCallback,
		PopupWindowHost, OnMoreListener {
	private final String TAG = TopicAppActivity.class.getSimpleName();
	/**
	 * Read from the "SerializableParam" argument; most methods assume it is non-null once onCreate
	 * has run.
	 */
	private TopicPageParams viewParam;

	private final int firstPage = 0;
	/**
	 * Page number for the next request; requests use 1-based pages and start at 1.
	 */
	private int nextPage = firstPage + 1;
	private RelativeLayout rootLayout;
	private ImageView iconView;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private NormalAppAdapter adapter;
	private ArrayList<AppInfo> appList;
	/**
	 * Maps a position in appList to the title of the section header placed there.
	 */
	private SparseArray<CharSequence> sectionTitles;
	/**
	 * Only tested for null, so bindData can tell the first reply apart from later pages.
	 */
	private GroupList topicData;
	private LinearLayout headerView;
	private TextView headerTitle;
	private RetryView retryView;
	private View emptyView;
	private String pageName = null;
	private CustomTitileLayoutNew titleLayout;
	/**
	 * Set only for page type 6; it adds a "name" key and a different request code to each request,
	 * and removes one package from the results.
	 */
	private Boolean filterEnabled = false;
	private String filterPkname = null;
	private String formattedTitle = null;
	PathTracker mapPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle arg2) {
		View view = inflater.inflate(LayoutRes.topic_app_fragment, null);
		initViews(view);
		return view;
	}

	/**
	 * Expects the "MapPath" and "SerializableParam" arguments; getArguments() returning null would
	 * throw here.
	 */
	private void readArguments() {
		Bundle mBundle;
		mBundle = getArguments();
		mapPath = (PathTracker) mBundle.get("MapPath");
		viewParam = (TopicPageParams) mBundle
				.get("SerializableParam");

		if (viewParam != null) {
			int pageId = viewParam.getPageType();
			String title = viewParam.getName();
			StringBuilder sb = new StringBuilder();
			if (title != null) {
				sb.append(title);
			}
	
			// The path tab label is the topic name, plus the page type in brackets for type 1,
			// e.g. name "Games" with type 1 gives "Games(1)".
			if (pageId == 1) {
				sb.append("(").append(pageId).append(")");
			}

			if (pageId == 6) {
				filterEnabled = true;
				// For type 6 the params must carry a filter app, otherwise this dereference
				// throws.
				filterPkname = viewParam.getFilterApp().getPackageName();
			}
			if (mapPath != null) {
				mapPath.addTab(new TabItem(sb.toString(), 7, 0));
				// Reports a show event (action 1) under the path that now includes this topic's
				// tab.
				logAction(mapPath.getPath(), 1);
			}
		}
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void onShow() {
		updateTitle();
	}

	@Override
	public void onHide() {

	}

	/**
	 * Pushes the topic name into the host's shared title bar; nothing happens when the host has no
	 * stack manager.
	 */
	private void updateTitle() {
		FragmentStackManager stackManager = UiInstance.getInstance().getStackManager(
				getActivity());
		if (stackManager != null) {
			stackManager.setTitle(viewParam.getName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only after onCreateView, so a resume before that is skipped;
		// otherwise scrolling is re-enabled and visible rows are refreshed.
		if (adapter != null) {
			adapter.setScrollable(true);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews(View view) {
		rootLayout = (RelativeLayout) view.findViewById(IdRes.root_layout);
		iconView = (ImageView) view.findViewById(IdRes.fly_icon);

		emptyView = view.findViewById(IdRes.loading_view);
		final ViewStub retryViewStub = (ViewStub) view
				.findViewById(IdRes.retry_stub);

		// The retry view wraps a ViewStub, so its layout is inflated only when it is first shown.
		retryView = new RetryView(retryViewStub);
		retryView.setRetryListener(new RetryCallback() {

			@Override
			public void onRetry() {
				retryLoad();
			}

		});
		pullDownView = (PullDownView) view
				.findViewById(IdRes.pull_down_view);
		titleLayout = (CustomTitileLayoutNew) view
				.findViewById(IdRes.title_layout);
		listView = (ScrollOverListView) pullDownView
				.bindListView(ListViewType.PINNEDHEARD);

		pageName = viewParam.getName();
		adapter = new NormalAppAdapter(this.getActivity(), mapPath, this,
				7);

		adapter.findSectionIndex(1);
		adapter.setArea(viewParam.getArea());
		adapter.setContent1(getFormattedTitle());
		adapter.setCardStyle(269);

		titleLayout.setTitle(pageName);
		titleLayout.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiInstance.getInstance().finishActivity(1,
						TopicAppActivity.this.getActivity());

			}

		});
		// The fragment's own title bar stays hidden; the title is shown through the stack manager
		// by updateTitle instead.
		titleLayout.setVisibility(View.GONE);
		updateTitle();

		headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				LayoutRes.topic_app_header, null);
		headerTitle = (TextView) headerView.findViewById(IdRes.header_title);

		listView.setOnItemClickListener(adapter);
		pullDownView.setMoreListener(this);
		pullDownView.setHeaderView(false, 1, headerView);
		listView.setAdapter(adapter);
		pullDownView.setHeaderVisible(true);
		pullDownView.setScrollListener(adapter);

		// Loads the first page as soon as the views exist; the result later arrives in onResult.
		requestPage(nextPage, 20);
	}

	/**
	 * Keeps the list hidden behind the loading view while waiting; without network it shows the
	 * no-network retry view after 500 ms instead of sending a request.
	 */
	final void retryLoad() {
		retryView.hide();

		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			retryView.showDelayed(RetryViewType.NoNetwork, 500L);
			emptyView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			requestPage(1, 20);
			emptyView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		}
	}

	private void bindData(Object data) {
		GroupList newData = (GroupList) data;
		int offset = 0;
		// The first reply creates the lists and sets the header: the title is shown only when
		// there is exactly one group with a non-empty first-group value.
		if (topicData == null) {
			topicData = new GroupList();
			String firstTitle = newData.getFirstGroupUrl();
			if (newData.getGroupCount() == 1 && firstTitle != null
					&& !firstTitle.equals("")) {
				headerTitle.setText(firstTitle);
			} else {
				headerTitle.setVisibility(View.GONE);
			}
			appList = new ArrayList<AppInfo>();
			sectionTitles = new SparseArray<CharSequence>();
		} else {
			offset = appList.size();
		}
		ArrayList<ItemGroup> groups = newData.getGroups();
		int count = groups.size();
		// Section rows and a pinned header are added only when a reply has more than one group; a
		// single group is added as plain items.
		boolean isPinnedHeader = count > 1;
		listView.setListViewType(isPinnedHeader ? ListViewType.PINNEDHEARD
				: ListViewType.NORMAL);
		if (isPinnedHeader) {
			View headerView = LayoutInflater.from(listView.getContext()).inflate(
					LayoutRes.pinned_header, listView, false);
			listView.setPinnedHeader(headerView);
		}
		// With groups "A" (3 apps) and "B" (2 apps) on the first page, "A" is put at 0, its apps
		// at 1-3, "B" at 4 and its apps at 5-6, so sectionTitles is {0:"A", 4:"B"}; later pages
		// start from the current list size.
		for (int i = 0; i < count; i++) {
			ItemGroup group = groups.get(i);
			if (isPinnedHeader) {
				AppBean2 section = new AppBean2();
				section.setTagName(group.getName());
				sectionTitles.put(offset, group.getName());
				appList.add(section);
				adapter.findSectionIndex(0);
			}
			appList.addAll(group.getItems());
			offset = appList.size();
		}

		// The filter runs over the whole accumulated list on each reply, not just the new page.
		if (filterEnabled) {
			removeExcluded(appList);
		}

		adapter.setDataWithTags(appList, sectionTitles);
		pullDownView.sendRefreshRequest();
		emptyView.setVisibility(View.INVISIBLE);
		retryView.hide();
		pullDownView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes only the first entry whose package name equals filterPkname, then shifts the section
	 * positions after it down by one.
	 */
	public void removeExcluded(ArrayList<AppInfo> applist) {
		int totalcount = applist.size();
		for (int i = 0; i < totalcount; i++) {
			AppInfo item = applist.get(i);
			if (item.getPkname() != null && item.getPkname().equals(filterPkname)) {
				applist.remove(i);
				shiftSectionTitles(i);
				break;
			}

		}
	}

	/**
	 * SparseArray has no key shift, so the pairs are copied out and put back. For example,
	 * removing index 2 from {0:"A", 4:"B"} gives {0:"A", 3:"B"}.
	 */
	private void shiftSectionTitles(int removed) {
		if (sectionTitles == null) {
			return;
		}
		int n = sectionTitles.size();
		int[] keys = new int[n];
		CharSequence[] values = new CharSequence[n];
		for (int k = 0; k < n; k++) {
			keys[k] = sectionTitles.keyAt(k);
			values[k] = sectionTitles.valueAt(k);
		}
		sectionTitles.clear();
		for (int k = 0; k < n; k++) {
			sectionTitles.put(keys[k] > removed ? keys[k] - 1 : keys[k], values[k]);
		}
	}

	@Override
	public void onMore() {
		requestPage(nextPage, 20);
	}

	/**
	 * Builds the query from the topic id, the page and the page size; without network nothing is
	 * sent and the no-network state is shown.
	 */
	private void requestPage(int page, int pageSize) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", viewParam.getId());
			map.put("page", page);
			map.put("rows", pageSize);
			if (filterEnabled) {
				map.put("name", viewParam.getName());
				AppManager.getInstance().loadImageWithParams(
						7, this,
						64, map);
			} else {
				AppManager.getInstance().loadImageWithParams(
						7, this,
						10, map);
			}
		} else {
			showEmptyState(1);
		}
	}

	/**
	 * Status 1 means no network and 2 means no data. The full-page retry view is used only while
	 * the adapter is empty; once rows are shown, the failure goes to the load-more footer so the
	 * list stays visible.
	 */
	private void showEmptyState(int networkStatus) {
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.INVISIBLE);
			if (1 == networkStatus) {
				retryView.show(RetryViewType.NoNetwork);
			} else if (2 == networkStatus) {
				retryView.show(RetryViewType.NoData);
			}
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			pullDownView.onLoadMoreFailed();
			pullDownView.sendLoadError();
		}
	}

	@Override
	public void onResult(int moduleID, int requestID, Response response) {
		// Any non-success code or empty payload counts as a failure, and nextPage stays the same
		// so the same page is requested again.
		if (response.getResponseCode() != ResponseCode.Succeed
				|| response.getData() == null) {
			showEmptyState(2);
			return;
		}

		handleResult(0, response.getData());
		nextPage++;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the params under "viewParam", a different key from the argument read in
		// readArguments.
		outState.putSerializable("viewParam", viewParam);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStateChange(int moduleID, int requestID, int state,
			long current, long total) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops queued icon loads while the page is not visible.
		FaceImageManager.getInstance().cancelPendingRequests();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
		if (appList != null) {
			appList.clear();
		}
		if (sectionTitles != null) {
			sectionTitles.clear();
		}
	}

	/**
	 * Only type 0 is handled; the footer state is set before the data is bound.
	 */
	private void handleResult(int type, Object data) {
		switch (type) {
		case 0:
			GroupList groups = (GroupList) data;
			if (groups != null) {
				int size = 0;
				// The page is judged full when the count reaches the requested 20. In filter mode
				// this is the item count of the first group; otherwise it is the number of groups.
				if (filterEnabled) {
					size = groups.getGroups().isEmpty() ? 0
							: groups.getGroups().get(0).getItems().size();
				} else {
					size = groups.getGroups().size();
				}
						
				// A full page leaves load-more enabled, e.g. 20 items means there may be more; 19
				// or fewer marks the end and disables load-more.
				if (size >= 20) {
					finishLoadMore();
				} else {
					showEndOfList();
				}
			} else {
				finishLoadMore();
			}
			if (data != null) {
				bindData(data);
			}
			break;
		}
	}

	/**
	 * 还有更多数据的时候
	 * 
	 */
	public void finishLoadMore() {
		pullDownView.setFooterLoadState(true, 1);
		pullDownView.sendLoadError();
		pullDownView.sendDataLoaded();
	}

	/**
	 * 已经加载完毕
	 */
	public void showEndOfList() {
		// Shows the header, sets the footer to its finished state and stops further onMore calls.
		pullDownView.sendShowHeader();
		pullDownView.setFooterLoadState(false, 1);
		pullDownView.setLoadMoreDisabled(true);
	}

	@Override
	public void startPopupwindow(IAnimationPosParam locationParam,
			AnimationCallback callback) {
		// Ignored before the views exist or without a start position; otherwise it shows the tab
		// popup and flies the icon from the given position, passing the callback on to
		// FlyAnimator.
		if (rootLayout == null || locationParam == null) {
			return;
		}
		TabPopupMenu.show(rootLayout, getActivity(),
				getActivity());
		FlyAnimator flyAnimator = new FlyAnimator(iconView);
		flyAnimator.startFly(locationParam, callback);
	}

	/**
	 * Built on first use and cached; needs the fragment attached to reach resources, and is used
	 * both by the adapter and by logAction.
	 */
	private String getFormattedTitle() {
		if (formattedTitle == null) {
			formattedTitle = getResources().getString(
					StringRes.topic_content_format, viewParam.getName());
		}
		return formattedTitle;
	}

	/**
	 * Sends a tab event with fixed placeholder fields ("n" and 0) and the topic's area and
	 * formatted title.
	 */
	void logAction(String tab_name, int actionId) {
		Bundle bd = new Bundle();
		bd.putString("tabname", tab_name);
		bd.putInt("softid", 0);
		bd.putInt("area", viewParam.getArea());
		bd.putString("apppage", "n");
		bd.putString("content1", getFormattedTitle());
		bd.putString("content2", "n");
		bd.putInt("site", 0);
		bd.putInt("action", actionId);
		KInfocHelper.reportTabShowBundle(bd);
	}

	/**
	 * Opens the search page over the host activity, as BasicActivity's does for activities: the
	 * path is marked as coming from search (3) first.
	 */
	void gotoSearchActivity(PathTracker path, BasicFragment parent) {
		if (path != null) {
			path.setFrom(3);
		}
		ActionDispatcher.getInstance().openSearchPage(2, -1, null, path, parent.getActivity());
	}

	/**
	 * Returns true only when a stack manager exists and this fragment was popped.
	 */
	@Override
	public boolean onRightButtonClick() {
		boolean ret = false;
		FragmentStackManager stackManager = UiInstance.getInstance().getStackManager(
				getActivity());
		if (stackManager != null) {
			stackManager.popFragment();
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ret = this.onRightButtonClick();
		}
		return ret;
	}
}
