/*
 * Shows one tab of a catalog's app list. It requests pages of apps through AppManager, receives
 * them in onResult, merges them into dataList and feeds them to a NormalAppAdapter inside a
 * PullDownView. The type field picks the tab and drives every branch: types 0, 1 and 2 pair with
 * result codes 20, 22 and 21 and with adapter codes 264, 265 and 266. Loading waits until
 * onCreateView sets ready, and is triggered from onResume for type 0, from onShow, from network
 * callbacks and from the retry view. The page counter and the loading flag are shared between the
 * request methods and onResult, so only onResult clears loading.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class SubcatalogFragment extends BasicFragment implements NetworkChangeListener,ResultCallback,OnMoreListener {
	
	/**
	 * Set once the views exist; network callbacks and checkNetworkAndLoad return early before then
	 * because they touch those views.
	 */
	private boolean ready;
	
	private View rootView;
	
	RetryView retryView;
	
	private View emptyView;
	
	private ListView listView;
	
	private PullDownView pullDownView;
	
	/**
	 * Becomes true only after a first page with at least one app is shown; while false, network
	 * events and onShow keep trying to load.
	 */
	private boolean dataLoaded = false;
	
	/**
	 * 类型 
	 */
	public int type = 0;
	
	/**
	 * Built by initAdapter in onCreate, so type must be set before the fragment is created;
	 * NotifyTask also reads it.
	 */
	NormalAppAdapter adapter = null;
	
	/**
	 * Accumulates every page shown so far; later pages are filtered against it before being
	 * appended.
	 */
	public ArrayList<AppInfo> dataList = new ArrayList<AppInfo>();
	
	/**
	 * 是否正在加载列表
	 */
	boolean loading = false;
	
	/**
	 * Next page number to request; onResult increments it after each successful response, so its
	 * value also decides whether a result is handled as a first page.
	 */
	private int page = 1;
	
	/**
	 * 父类目录ID
	 */
	private int catalogId = 0;
	/**
	 * 排序方式
	 */
	private int sortType;

	/**
	 * request code
	 */
	private int requestCode = 1005;
	
	/**
	 * Saved and restored with the instance state; when null, buildRequestParams sends an empty
	 * map, and getTitle2 needs it non-null.
	 */
	private CatalogParams params;
	
	/**
	 * Holds a new tracker filled by copyFrom from the caller's tracker, and is saved and restored
	 * with the instance state.
	 */
	private PathTracker mapPath;
	
	/**
	 * True when mapPath came back from saved state and already holds this fragment's tab item.
	 */
	private boolean mapPathRestored = false;
	
	/**
	 * The pending delayed redraw, if any; scheduleRefresh replaces it and NotifyTask clears it
	 * when it runs.
	 */
	NotifyTask refreshTask = null;

	/**
	 * 构造函数
	 */
	public SubcatalogFragment() {
		super();
	}

	/**
	 * 构造函数
	 * @param parms 父类目录 
	 * @param mapPath 路由信息
	 */
	public SubcatalogFragment(CatalogParams parms,PathTracker mapPath) {
		super();
		this.params = parms;
		this.mapPath = new PathTracker();
		this.mapPath.copyFrom(mapPath);
	}
	
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
	
	public void setRequestCode(int code) {
		requestCode = code;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * On recreation this restores type, params and mapPath before initAdapter runs, so the adapter
	 * is built for the saved tab. A non-zero restored defaultSort becomes catalogId, and the
	 * network listener registered here is removed in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			Object viewParam = savedInstanceState.get("viewParam");
			mapPath = (PathTracker) savedInstanceState.get("mapPath");
			mapPathRestored = mapPath != null;
			if (viewParam instanceof CatalogParams) {
				params = (CatalogParams) viewParam;
				if (params.defaultSort != 0) {
					this.catalogId = params.defaultSort;
				}
			}
		}
		initAdapter();
		ConnectionChangedReceiver.registerNetworkListener(this);
	}

	/**
	 * Writes the three values that onCreate reads back; params and mapPath go in as Serializable
	 * objects.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putSerializable("viewParam", params);
		outState.putSerializable("mapPath", mapPath);
	}

	/**
	 * Only the type 0 tab loads on resume; the other tabs wait for onShow. Every resume also
	 * re-enables scrolling on the adapter and redraws it.
	 */
	public void onResume() {
		super.onResume();
		updateSortType();
		if (type == 0) {
			checkNetworkAndLoad();
		}
		if (adapter != null) {
			adapter.setScrollable(true);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新排序方式
	 */
	private void updateSortType() {
		// get sort type
		if (type == 0) {
			// Type 1 matches neither branch and keeps the current sortType, which starts at 0.
			sortType = 0;
		} else if (type == 2) {
			sortType = 1;
		}
	}

	/**
	 * Does nothing before the views exist or once a page has loaded. With no data and a network it
	 * starts refresh; with no data and no network it shows the no-network retry view and hides the
	 * loading and list views.
	 */
	public void checkNetworkAndLoad() {
		if (!ready) {
			return;
		}
		if (!dataLoaded && NetworkUtils.isNetworkAvailable(getActivity())) {
			refresh(false);
		} else {
			if (!dataLoaded && !NetworkUtils.isNetworkAvailable(getActivity())) {
				retryView.show(RetryView.RetryViewType.NoNetwork);
				emptyView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Each branch appends this tab's item to mapPath unless it was restored, then builds the
	 * adapter with the same code. The host activity must already be attached and must implement
	 * PopupWindowHost, since it supplies the strings and is cast here.
	 */
	private void initAdapter() {
		if (type == 1) {// 下载量排行
			if (mapPath != null && !mapPathRestored) {
				mapPath.append(new TabItem(getActivity().getString(StringRes.tab_download_rank),
						265, 0));
			}
			adapter = new NormalAppAdapter(getActivity(), mapPath,
					(PopupWindowHost) getActivity(), 265);
			adapter.findSectionIndex(1);
			adapter.setArea(getCatalogId());
			adapter.setContent1(getTitle2());
			adapter.setContent2(getTabName());
			adapter.setCardStyle(requestCode);
		} else if (type == 0) { // 默认排行
			if (mapPath != null && !mapPathRestored) {
				mapPath.append(new TabItem(getActivity().getString(StringRes.tab_default_rank),
						264, 0));
			}
			adapter = new NormalAppAdapter(getActivity(), mapPath,
					(PopupWindowHost) getActivity(), 264);
			adapter.findSectionIndex(1);
			adapter.setArea(getCatalogId());
			adapter.setContent1(getTitle2());
			adapter.setContent2(getTabName());
			adapter.setCardStyle(requestCode);
		} else if (type == 2) { // 热门
			if (mapPath != null && !mapPathRestored) {
				mapPath.append(new TabItem(getActivity().getString(StringRes.tab_hot),
						266, 0));
			}
			adapter = new NormalAppAdapter(getActivity(), mapPath,
					(PopupWindowHost) getActivity(), 266);
			adapter.findSectionIndex(1);
			adapter.setArea(getCatalogId());
			adapter.setContent1(getTitle2());
			adapter.setContent2(getTabName());
			adapter.setCardStyle(requestCode);
		}
	}

	/**
	 * Wires the pull-down list to this fragment for load-more, and to the adapter for scrolling
	 * and item clicks. The adapter itself is set on the list only when the first page arrives in
	 * showList. Setting ready last lets network callbacks use the views from then on.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (type == 0 || type == 1 || type == 2) {
			rootView = inflater.inflate(
					LayoutRes.sub_catalog, container, false);
			pullDownView = (PullDownView) rootView.findViewById(IdRes.sub_catalog_list);
			pullDownView.setMoreListener(this);
			pullDownView.sendHideHeader();
			pullDownView.sendRefreshRequest();
			pullDownView.setScrollListener(adapter);
			listView = pullDownView
					.bindListView(PullDownView.ListViewType.NORMAL);
			listView.setOnItemClickListener(adapter);
		}
		ViewStub retryViewStub = (ViewStub) rootView.findViewById(IdRes.view_stub_no_network);
		retryView = new RetryView(retryViewStub);
		// A retry tap counts as a user action, so refresh delays the no-network view by 500 ms.
		retryView.setRetryListener(new RetryCallback() {
			@Override
			public void onRetry() {
				retryView.hide();
				refresh(true);
			}
		});
		emptyView = rootView.findViewById(IdRes.tv_loading);
		ready = true;
		return rootView;
	}

	/**
	 * Success needs both a Succeed code and non-null data. Codes 20, 22 and 21 are handled the
	 * same way: page 1 goes to handleResult(0) as a first page, later pages go to handleResult(2)
	 * to be appended, and page then advances. For example, after two successful responses page is
	 * 3, so the next one is appended. On failure, the first page shows a no-data retry view and a
	 * later page marks load-more as failed. loading is cleared on every path that reaches the end,
	 * including an unknown code.
	 */
	@Override
	public void onResult(int code, int resultCode, Response response) {
		if (isActivityGone()) {
			return;
		}
		if (response.getResponseCode() == Response.ResponseCode.Succeed
				&& response.getData() != null) {
			Logger.debug("SubCatalogFragment", "getTopTenURL result");
			switch (resultCode) {
			case 20:
				if (page == 1) {
					handleResult(0, response.getData());
				}
				if (page > 1) {
					handleResult(2, response.getData());
				}
				page++;
				break;
			case 22:
				if (page == 1) {
					handleResult(0, response.getData());
				}
				if (page > 1) {
					handleResult(2, response.getData());
				}
				page++;
				break;
			case 21:
				if (page == 1) {
					handleResult(0, response.getData());
				}
				if (page > 1) {
					handleResult(2, response.getData());
				}
				page++;
				break;
			}
		} else {
			if (response.getResponseCode() == Response.ResponseCode.Timeout) {// timeout
				Logger.debug("SubCatalogFragment",
						"run down.........................");
			}
			if (page == 1) {
				retryView.show(RetryView.RetryViewType.NoData);
				emptyView.setVisibility(View.GONE);
				if (pullDownView != null) {
					pullDownView.setVisibility(View.INVISIBLE);
				}

			} else {
				pullDownView.onLoadMoreFailed();
				pullDownView.sendLoadError();
			}
			handleResult(1, response.getData());
		}
		loading = false;
	}

	@Override
	public void onStateChange(int from, int to, int networkType,
			long flowDownload, long flowUpload) {
	}

	/**
	 * Called by the pull-down view for the next page. It shares the object lock and the loading
	 * guard with requestIfEmpty, so these never send a second request while one is pending. When
	 * loading is already set, handleResult gets a null list and changes nothing.
	 */
	@Override
	public synchronized void onMore() {
		Logger.info("SubCatalogFragment", "onMore");
		if (type == 0 && !loading) {
			loading = true;
			AppManager.getInstance().loadImageWithParams(requestCode, this,
					20, buildRequestParams());
		} else if (type == 1 && !loading) {
			loading = true;
			AppManager.getInstance().loadImageWithParams(requestCode, this,
					22, buildRequestParams());
		} else if (type == 2 && !loading) {
			loading = true;
			AppManager.getInstance().loadImageWithParams(requestCode, this,
					21, buildRequestParams());
		} else {
			handleResult(0, null);
		}
	}
	
	/**
	 * Action 4 shows the no-network retry view while nothing is loaded; any other action calls
	 * refresh(false) in that case. Both do nothing after a successful first page.
	 */
	@Override
	public void NetworkChangeNotify(int action) {
		if (!ready) {
			return;
		}
		if (action != 4) {
			if (!dataLoaded) {
				refresh(false);
			}
		} else if (action == 4) {
			if (!dataLoaded) {
				retryView.show(RetryView.RetryViewType.NoNetwork);
				emptyView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 没有数据的时候，检查并请求数据
	 */
	public synchronized void requestIfEmpty() {
		// Sends a request only when no apps are held and none is loading, using the same
		// type-to-code pairing as onMore, so repeated refresh calls do not stack requests.
		if (dataList != null && dataList.size() == 0 && type == 0
				&& !loading) {
			loading = true;
			AppManager.getInstance().loadImageWithParams(requestCode, this,
					20, buildRequestParams());
		} else if (dataList != null && dataList.size() == 0
				&& type == 1 && !loading) {
			loading = true;
			AppManager.getInstance().loadImageWithParams(requestCode, this,
					22, buildRequestParams());
		} else if (dataList != null && dataList.size() == 0
				&& type == 2 && !loading) {
			loading = true;
			AppManager.getInstance().loadImageWithParams(requestCode, this,
					21, buildRequestParams());
		}
	}
	
	/**
	 * 获取数据参数
	 */
	private HashMap<String, Object> buildRequestParams() {
		// Asks for 20 rows of the current page; showList treats a page of at least 20 as a sign
		// that more may follow.
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		if (params != null) {
			int id = params.getCatalogId();
			int subId = params.getSubCatalogId();
			requestParams.put("catalog", id);
			requestParams.put("subCatalog", subId);
			requestParams.put("page", page);
			requestParams.put("rows", 20);
			requestParams.put("sortType", sortType);
		}
		return requestParams;
	}

	/**
	 * Both branches hide the list and show the loading view. Without a network, the no-network
	 * view appears after 500 ms for a user retry or at once otherwise. With a network,
	 * requestIfEmpty sends a request only if nothing is held yet.
	 */
	private void refresh(boolean userAction) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			long delay = (userAction) ? 500 : 0;
			retryView.showDelayed(RetryView.RetryViewType.NoNetwork, delay);
			emptyView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			requestIfEmpty();
			retryView.hide();
			emptyView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		FaceImageManager.getInstance().cancelPendingRequests();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the listener added in onCreate, then releases the adapter and empties
		// dataList; an exception from either step is caught and ignored.
		super.onDestroy();
		ConnectionChangedReceiver.unregisterNetworkListener(this);
		try {
			if (adapter != null) {
				adapter.release();
			}
			if(dataList != null && dataList.size() > 0){
				dataList.clear();
			}
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * The what argument selects the case: 0 is a first page, 2 an appended page and 1 a failed
	 * request. A null obj makes cases 0 and 2 do nothing. An empty later page turns load-more off.
	 */
	private void handleResult(int what, final Object obj) {
		switch (what) {
		case 0:
			if (obj != null) {
				List list = ((List) obj);
				if (list != null && list.size() > 0) {
					pullDownView.setVisibility(View.VISIBLE);
					retryView.hide();
					emptyView.setVisibility(View.INVISIBLE);
					dataLoaded = true;
					showList(obj);
				} else {
					// An empty first page leaves dataLoaded false, so later network events retry.
					// onResult advances page back to 1 for that retry.
					page = 0;
					retryView.show(RetryView.RetryViewType.NoData);
					emptyView.setVisibility(View.GONE);
					if (pullDownView != null) {
						pullDownView.setVisibility(View.INVISIBLE);
					}
				}
			}
			break;
		case 2:
			if (obj != null) {
				List list = ((List) obj);
				if (list != null && list.size() > 0) {
					showList(obj);
				} else {// 没有更多
					pullDownView.setFooterLoadState(false, 1);
					pullDownView.setLoadMoreDisabled(true);
				}
			}
			break;
			// Web failure
		case 1:
			if (pullDownView != null) {
				pullDownView.sendLoadError();
			}
			break;
		case 4:
			pullDownView.sendHideHeader();
		case 5:
			pullDownView.sendShowHeader();
			break;
		}
	}

	/**
	 * 显示列表数据
	 * @param obj 数据集合
	 */
	@SuppressWarnings("unchecked")
	private void showList(final Object obj) {
		if (type == 0 || type == 1 || type == 2) {
			// A List of another class reaching this cast throws ClassCastException.
			ArrayList<AppInfo> list = (ArrayList<AppInfo>) obj;
			boolean leftData = false;
			// leftData uses the raw page size before duplicates are removed. For example, if 20
			// apps arrive and 3 are dropped, 17 are shown and load-more stays on.
			if (list != null && list.size() >= 20) {
				leftData = true;
			}
			// 去掉相邻的同一软件的重复记录
			if(type == 0){
				if(list != null){
					// Pairs are matched when both have the same package name. The entry with the
					// larger getDownloadRankInt is kept.
					for(int i = 0; i < list.size() - 1; i++){
						AppInfo appinfo1 = list.get(i);
						AppInfo appinfo2 = list.get(i+1);
						if(appinfo1.getPkname().equals(appinfo2.getPkname())){
							if(appinfo1.getDownloadRankInt() < appinfo2.getDownloadRankInt()) {
								list.remove(i);
							} else {
								list.remove(i+1);
							}
							// Stepping back makes the kept entry be compared with its new
							// neighbour. Example: with A rank 5, A rank 9, B, at i=0 the first A
							// is removed, i becomes -1, and the loop raises it to 0 to compare A
							// rank 9 with B.
							i--;
						}
					}
				}
			}
			// First page: the adapter is attached to the list view here, then handed the data.
			if (dataList != null && dataList.size() == 0) {
				dataList.addAll(list);
				listView.setAdapter(adapter);
				adapter.handleItem(dataList);
			} 
			else if (dataList != null && dataList.size() > 0) {
				// Only entries held before this page are checked, since size is taken before
				// appending. An incoming app is dropped if its package name matches one of them or
				// one of their children. Entries with an empty package name are always dropped,
				// and each removal steps i back so the next entry is not skipped.
				int size = dataList.size();
				for (int i = 0; i < list.size(); i++) {
					AppInfo info = list.get(i);
					if (!info.getPkname().equals("")) {
						search:
						for (int j = 0; j < size; j++) {
							AppInfo tempinfo = dataList.get(j);
							if (tempinfo.getPkname().equals(info.getPkname())) {
								list.remove(i);
								i--;
								// This plain break leaves only the j loop; the labelled break at
								// the children level leaves both loops.
								break;
							} else {
								if (tempinfo.children != null
										&& tempinfo.children.size() > 0) {
									int size2 = tempinfo.children.size();
									for (int k = 0; k < size2; k++) {
										AppInfo tempinfo2 = tempinfo.children.get(k);
										if (tempinfo2.getPkname().equals(
												info.getPkname())) {
											list.remove(i);
											i--;
											break search;
										}
									}
								}
							}
						}
					} else {
						list.remove(i);
						i--;
					}
				}
				dataList.addAll(list);
				adapter.handleItem(dataList);
			} else {
				return;
			}
			// 是否有下一页
			if (!leftData) {
				// 没有更多
				pullDownView.setFooterLoadState(false, 1);
				// 不能在更新数据
				pullDownView.setLoadMoreDisabled(true);
			} else {
				// 一页20条
				pullDownView.setLoadMoreState(true, 1);
				pullDownView.sendLoadError();
			}
		}
	}
	
	/**
	 * Reached on every tab change through CatalogPagerAdapter.refreshAll. It retries loading if
	 * nothing has loaded yet and schedules a delayed adapter redraw.
	 */
	@Override
	public void onShow() {
		checkNetworkAndLoad();
		scheduleRefresh();
	}

	@Override
	public void onHide() {
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	/**
	 * A task still pending is flagged cancelled so its run does nothing, and a new one is posted
	 * 400 ms later. For example, calls at 0, 100 and 200 ms yield a single notifyDataSetChanged at
	 * 600 ms.
	 */
	public void scheduleRefresh()
	{
		if(refreshTask != null)
		{
			refreshTask.cancelled = true;
			refreshTask = null;
		}
		
		refreshTask = new NotifyTask(this);
		UiInstance.getInstance().postDelayed(refreshTask, 400);
	}
	
	/**
	 * Falls back to params.defaultSort when no catalog id is set and stores it, so later calls
	 * return the same value; it is passed to the adapter as its area.
	 */
	private int getCatalogId() {
		if (catalogId == 0 && params != null) {
			catalogId = params.defaultSort;
		}
		return catalogId;
	}
	// 标题1
	private String title = null;
	/**
	 * Formats catalog_title with the catalog name once and caches it; params must be non-null
	 * here.
	 */
	private String getTitle2() {
		if(title == null) {
			title = getResources().getString(StringRes.catalog_title, params.getCatalogName());
		}
		return title;
	}
	
	// 标题2
	private String tabName = null;
	/**
	 * Picks the same string that initAdapter uses for this type's TabItem, and caches it once
	 * found.
	 */
	private String getTabName() {
		if(tabName == null) {
			if(type == 1) {
				tabName = getActivity().getString(StringRes.tab_download_rank);
			} else if(type == 0){
				tabName = getActivity().getString(StringRes.tab_default_rank);
			} else if(type == 2) {
				tabName = getActivity().getString(StringRes.tab_hot);
			}
		}
		return tabName;
	}

}
