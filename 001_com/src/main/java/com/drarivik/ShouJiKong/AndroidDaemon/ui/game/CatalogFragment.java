/*
 * Shows a catalog screen made of one grid and two catalog lists, fed by two requests: task 68 for
 * the grid and task 69 for the lists. Each response arrives through onResult, which sets a
 * requested flag and a loaded flag for its task and passes the result to dispatchResult.
 * dispatchResult fills the views and switches between loading, content and retry states only after
 * both tasks have answered. Content is shown only when both tasks returned non-empty lists.
 * Network changes are received from onCreate until onDestroy. Loading is posted as a
 * PendingLoadTask from refreshNetworkState, which onShow, onResume, retries and network changes
 * all call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean.AppType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogGridAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.JingPinCatalogListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.JingPinCatalogScrollView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.LayoutListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.NoScrollGridView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogFragment extends BasicFragment implements AbsListView.OnScrollListener,
		NetworkChangeListener, ResultCallback, OnMoreListener {

	/**
	 * Built in initViews from a ViewStub; it is the retry view for both the no-data and the
	 * no-network state.
	 */
	RetryView retryView;

	private final String tag = "CatalogFragment";

	private View rootView;

	private View stateView;

	private NoScrollGridView gridView;

	private JingPinCatalogListView normalListView;

	private JingPinCatalogListView otherListView;

	CatalogGridAdapter gridAdapter;

	private LayoutListAdapter normalAdapter;

	private LayoutListAdapter otherAdapter;

	private int pageIndex = 0;

	private final int pageSize = 10;

	/**
	 * Kept across recreation through the saved instance state under the key "type".
	 */
	private int type = 3;

	private JingPinCatalogScrollView scrollView;

	/**
	 * Lets refreshNetworkState return early until onCreateView has built the views.
	 */
	private boolean viewCreated = false;

	/**
	 * Used as the request id for loadImageWithParams and as the page id of both lists.
	 */
	int catalogId = 34;

	/**
	 * Cleared by the first list that reaches dispatchResult; after that onMore sends nothing.
	 */
	private boolean hasMore = true;

	/**
	 * The requested flags mean the task's response has arrived, and the loaded flags mean it
	 * arrived as a non-empty list. The UI state depends on all four flags.
	 */
	boolean otherDataLoaded = false;

	boolean normalDataLoaded = false;

	boolean otherRequested = false;

	boolean normalRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		// The grid adapter must exist before onCreateView, because initViews attaches it to the
		// grid.
		initAdapters();
		ConnectionChangedReceiver.registerNetworkListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews(inflater, container);
		viewCreated = true;
		return rootView;
	}

	public void initViews(LayoutInflater inflater, ViewGroup container) {

		rootView = inflater.inflate(LayoutRes.ag, container, false);
		stateView = rootView.findViewById(IdRes.eo);
		ViewStub stub = (ViewStub) rootView.findViewById(IdRes.kD);
		retryView = new RetryView(stub);
		retryView.setRetryListener(new RetryViewListener());

		scrollView = (JingPinCatalogScrollView) rootView.findViewById(IdRes.id);
		normalListView = (JingPinCatalogListView) rootView
				.findViewById(IdRes.y);
		otherListView = (JingPinCatalogListView) rootView
				.findViewById(IdRes.dj);

		// Both lists share the same two path items; they differ in mode (1 and 2) and in column
		// count (4 and 3).
		normalListView.initParams(getActivity(), 1,new TabItem(
				getActivity().getString(StringRes.bR), 13, 5), new TabItem(
				getActivity().getString(StringRes.bQ), 258, 7));
		otherListView.initParams(getActivity(), 2,new TabItem(
				getActivity().getString(StringRes.bR), 13, 5), new TabItem(
				getActivity().getString(StringRes.bQ), 258, 7));
		normalListView.setPageId(catalogId);
		normalListView.setArea(1400);
		normalListView.setColumnCount(4);
		otherListView.setPageId(catalogId);
		otherListView.setArea(1400);
		otherListView.setColumnCount(3);
		gridView = (NoScrollGridView) rootView.findViewById(IdRes.ds);

		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(gridAdapter);

	}

	/**
	 * Builds the grid adapter with a two-step path tracker and area 1400, the same area the lists
	 * use.
	 */
	private void initAdapters() {
		PathTracker pathTracker = new PathTracker();
		ArrayList<TabItem> pathItems = new ArrayList<TabItem>();
		pathItems.add(new TabItem(getActivity().getString(StringRes.fi), 11, 5));
		pathItems.add(new TabItem(getActivity().getString(StringRes.ff), 276, 6));
		pathTracker.setPaths(pathItems);
		gridAdapter = new CatalogGridAdapter(getActivity(),
				pathTracker);
		gridAdapter.setArea(1400);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			// When the "init_data" argument is true, loading starts as soon as the activity
			// exists.
			if (bundle.getBoolean("init_data", false)) {
				onShow();
			}
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only while userVisible is false, and onShow always sets it to false.
		if (!userVisible) {
			refreshNetworkState(false);
		}
	}

	final void showLoading() {
		scrollView.setVisibility(View.GONE);
		stateView.setVisibility(View.VISIBLE);
		retryView.hide();

	}

	private void showRetryView() {
		scrollView.setVisibility(View.GONE);
		stateView.setVisibility(View.GONE);
		// The retry view shows no-data or no-network depending on connectivity at this moment.
		if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
			retryView.show(RetryViewType.NoData);
		} else {
			retryView.show(RetryViewType.NoNetwork);
		}
	}

	private void showContent() {
		scrollView.setVisibility(View.VISIBLE);
		stateView.setVisibility(View.GONE);
		retryView.hide();
	}

	/**
	 * When online, posts a load 200 ms later on the list view. When offline and either part is
	 * missing, shows the loading state and a no-network retry, delayed by 500 ms if isDelay is
	 * true. When offline with both parts loaded, the UI is left as it is.
	 */
	public void refreshNetworkState(boolean isDelay) {

		if (!viewCreated) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
			normalListView.postDelayed(new PendingLoadTask(this), 200);

		} else {
			// 如果没有网络则进行判断 如果某一个数据为空
			if (!otherDataLoaded || !normalDataLoaded) {
				scrollView.setVisibility(View.GONE);
				stateView.setVisibility(View.VISIBLE);
				retryView.showDelayed(RetryViewType.NoNetwork, isDelay ? 500L : 0L);
				return;
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending image requests are dropped while the fragment is paused.
		FaceImageManager.getInstance().cancelPendingRequests();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConnectionChangedReceiver.unregisterNetworkListener(this);
	}

	private void setResultFlag(int taskId, boolean isSelected) {
		// Only tasks 68 and 69 have flags; any other task id is ignored.
		switch (taskId) {

		case 68:
			normalRequested = isSelected;
			break;
		case 69:
			otherRequested = isSelected;
			break;
		}
	}

	@Override
	public void onResult(int id, int taskId, Response result) {

		// Results that arrive after the activity is gone are discarded.
		if (isActivityGone()) {
			return;
		}
		// The flag is set before dispatch, so dispatchResult can tell whether both tasks have
		// answered.
		setResultFlag(taskId, true);
		// There are three outcomes: a failed response goes to code 1 together with the Response,
		// null data goes to code 6, and anything else goes to code 0 with the data.
		if (ResponseCode.Succeed != result.getResponseCode()) {
			// 加载错误
			dispatchResult(taskId, 1,
					result);
		} else if (result.getData() == null) {
			// 加载数据为空
			dispatchResult(taskId, 6,
					null);
		} else {

			// 加载数据成功
			switch (taskId) {
			default:
				break;
			case 68:
				ArrayList<CatalogBean> data = (ArrayList<CatalogBean>) result
						.getData();
				// A non-empty list marks that part as loaded; an empty list clears it.
				if (data != null && data.size() > 0) {
					normalDataLoaded = true;
				} else {
					normalDataLoaded = false;
				}

				break;
			case 69:

				ArrayList<CatalogBean> data2 = (ArrayList<CatalogBean>) result
						.getData();
				if (data2 != null && data2.size() > 0) {
					otherDataLoaded = true;
				} else {
					otherDataLoaded = false;
				}
				break;
			}
			dispatchResult(taskId, 0,
					result.getData());
		}
	}

	@Override
	public void onStateChange(int id, int taskId, int state2, long downloaded,
			long newbytes) {

	}

	public void dispatchResult(int taskId, int resultCode, Object result) {

		// Only code 1 is passed a Response, so a GZip error can be detected only on failure.
		boolean hasGzipError = false;
		if (result instanceof Response) {
			if (ResponseCode.GZipError == ((Response) result).getResponseCode()) {
				hasGzipError = true;
			}
		}

		switch (resultCode) {
		case 0:
			// A payload that is not a list counts as missing data for that task.
			if (result == null || !(result instanceof ArrayList<?>)) {
				if (otherRequested && normalRequested) {
					showRetryView();
				}
				switch (taskId) {
				case 68:
					normalDataLoaded = false;
					break;
				case 69:
					otherDataLoaded = false;
					break;
				}

				return;
			}

			hasMore = false;
			switch (taskId) {
			case 68:

				// The grid size becomes the start index of both lists; for example, 8 grid items
				// make both lists start at 8.
				ArrayList list = (ArrayList) result;
				gridAdapter.setItems(list);
				int len = list.size();
				normalListView.setStartIndex(len);
				otherListView.setStartIndex(len);
				break;
			case 69:
				bindCatalogs((ArrayList<CatalogBean>) result);

				break;
			}

			// The view changes only after both tasks have answered; the first answer alone leaves
			// the loading state in place.
			if (otherRequested && normalRequested) {
				if (otherDataLoaded && normalDataLoaded) {
					showContent();
				} else {
					showRetryView();
				}
			}
			break;
		case 1:
			// 加载失败
			if (otherRequested && normalRequested) {

				// Turns off GZip and requests again only the first part that is missing after a
				// GZip error, list data before grid data. It then clears that part's requested
				// flag, so the UI waits for the new answer.
				AppConfig.setNeedGZip(false);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("catalog", 1000);
				if (!otherDataLoaded && hasGzipError) {

					AppManager.getInstance().loadImageWithParams(catalogId,
							this, 69, params);
					otherRequested = false;
					break;
				}

				if (!normalDataLoaded && hasGzipError) {

					AppManager.getInstance().loadImageWithParams(catalogId,
							this, 68,
							params);
					normalRequested = false;
					break;
				}
				// When both parts are already loaded, the current view is kept.
				if (otherDataLoaded && normalDataLoaded) {

					break;
				}
				showRetryView();
			}
			break;
		case 6:
			if (otherRequested && normalRequested) {
				if (!otherDataLoaded || !normalDataLoaded) {
					showRetryView();
				}

			}

			break;
		}
	}

	/**
	 * Splits the catalogs by app type into the normal and other lists. Each list gets the normal
	 * count as its offset and the other count as its extra offset; for example, 5 normal and 3
	 * other give offset 5 and extra offset 3 on both lists. Adapters are created only on the first
	 * call.
	 */
	private void bindCatalogs(ArrayList<CatalogBean> catalogs) {

		ArrayList<CatalogBean> normalCatalogs = new ArrayList<CatalogBean>();
		ArrayList<CatalogBean> otherCatalogs = new ArrayList<CatalogBean>();
		for (int i = 0, len = catalogs.size(); i < len; i++) {
			CatalogBean bean = catalogs.get(i);
			if (AppType.NORMAL_APP_TYPE == bean.getAppType()) {
				normalCatalogs.add(bean);
			} else {
				otherCatalogs.add(bean);
			}

		}

		if (normalAdapter == null) {
			normalAdapter = new LayoutListAdapter(getActivity(), normalCatalogs);
			normalListView.setAdapter(normalAdapter);
			normalListView.setOffset(normalCatalogs.size());
			normalListView.setExtraOffset(otherCatalogs.size());
		}

		if (otherAdapter == null) {
			otherAdapter = new LayoutListAdapter(getActivity(), otherCatalogs);
			otherListView.setAdapter(otherAdapter);
			otherListView.setOffset(normalCatalogs.size());
			otherListView.setExtraOffset(otherCatalogs.size());
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onMore() {
		// Requests page pageIndex + 1 with pageSize rows under task 14; setResultFlag ignores that
		// task id.
		if (hasMore) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("page", pageIndex + 1);
			params.put("rows", pageSize);
			params.put("catalog", 1000);
			AppManager.getInstance().loadImageWithParams(catalogId, this,
					14, params);
		}
	}

	private class RetryViewListener implements RetryCallback {

		// 重试
		@Override
		public void onRetry() {
			// A retry runs the same refresh as a resume, with no delay.
			refreshNetworkState(false);

		}

	}

	@Override
	public void NetworkChangeNotify(int state) {

		// Network changes are ignored while the fragment is not resumed.
		if (!resumed) {
			return;
		}
		// State 3 reloads if either part is missing; state 4 shows the no-network retry unless
		// both parts are loaded.
		if (state == 3) {

			if (!otherDataLoaded || !normalDataLoaded) {
				refreshNetworkState(false);
			}

		} else if (state == 4) {
			if (otherDataLoaded && normalDataLoaded) {
				return;
			}
			scrollView.setVisibility(View.GONE);
			stateView.setVisibility(View.GONE);
			retryView.show(RetryViewType.NoNetwork);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	@Override
	public void onShow() {
		if (!resumed) {
			this.userVisible = false;
		} else {
			this.userVisible = false;
			refreshNetworkState(false);
			postDelayedReload();
		}

	}

	@Override
	public void onHide() {

	}

	/**
	 * Holds the latest scheduled reload; the task sets this back to null when it runs.
	 */
	DelayedReloadTask pendingReload = null;

	@Override
	public String getTitle() {
		return DaemonApplication.mContext.getString(StringRes.ff);
	}

	public void postDelayedReload() {

		// The previous task is marked cancelled rather than removed from the queue, so it still
		// runs but returns early.
		if (this.pendingReload != null) {
			pendingReload.cancelled = true;
			pendingReload = null;
		}

		pendingReload = new DelayedReloadTask(this);
		UiInstance.getInstance().postDelayed(pendingReload, 400);
	}

}
