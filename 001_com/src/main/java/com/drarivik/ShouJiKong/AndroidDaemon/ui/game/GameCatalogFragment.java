/*
 * Shows a game catalog built from two lists fetched in parallel: types 13 and 25 fill the catalog
 * adapter, and types 17 and 26 fill a grid adapter nested inside it. loadData submits the requests
 * whose list is still missing, and each reply arrives in onResult. onResult marks the request
 * done, records whether its list came back non-empty, and passes it to handleResponse, which fills
 * an adapter and switches between the loading, content and retry views. The done and loaded flags
 * shared by these methods decide which view shows. Network changes, page selection and the retry
 * view all lead back into loadData.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.BaseCatalogAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogGridAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.NormalCatalogAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.PinnedHeaderListView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class GameCatalogFragment extends BaseFragment implements AbsListView.OnScrollListener,NetworkChangeListener,ResultCallback, OnMoreListener{
	
	/**
	 * Package-private so DelayedRefreshTask can refresh it.
	 */
	BaseCatalogAdapter catalogAdapter;
	private CatalogGridAdapter appListAdapter;
	private View emptyView;
	private ListView listView;
	RetryView retryView;
	private final String TAG = "GameCatalogFragment";
	private int page = 0;
	private final int pageSize = 10;
	private int type = 1;
	private boolean viewCreated = false;
	/**
	 * Sent with every list request and given to the catalog adapter; setCategoryId keeps both in
	 * step.
	 */
	private int categoryId = 34;
	/**
	 * Cleared by the first list that handleResponse accepts, after which onMore sends nothing.
	 */
	private boolean hasMore = true;
	/**
	 * The Loaded flags mean a list arrived with at least one entry; the RequestDone flags mean a
	 * reply with any outcome came back for that list. Content shows only when all four are true.
	 */
	private boolean secondListLoaded=false;
	private boolean firstListLoaded=false;
	private boolean firstRequestDone=false;
	private boolean secondRequestDone=false;
	/**
	 * At most one refresh is pending; replacing or cancelling it sets cancelled on the old task,
	 * so that task does nothing when it runs.
	 */
	DelayedRefreshTask refreshTask = null;
	/**
	 * Restores the saved type so setPageIndex can still match this fragment's page; the network
	 * listener registered here is removed in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			type=savedInstanceState.getInt("type");
		}
		initAdapters();
		ConnectionChangedReceiver.registerNetworkListener(this);
		
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    initViews(inflater, container);
		viewCreated = true;
		return rootView;
	}
	
	/**
	 * The list must be a PinnedHeaderListView for the header cast. catalogAdapter must already
	 * exist, and it does because onCreate runs initAdapters before any view is created.
	 */
	public void initViews(LayoutInflater inflater, ViewGroup container){
		rootView = inflater.inflate(LayoutIds.game_catalog_fragment, container, false);
		listView = (ListView)rootView.findViewById(IdRes.catalog_list);
		listView.setOnScrollListener(this);
		listView.setSelector(ColorRes.list_selector);
		View headerView = getActivity().getLayoutInflater().inflate(LayoutIds.catalog_pinned_header, listView, false);
		((PinnedHeaderListView)listView).setHeaderView(headerView);
		emptyView = rootView.findViewById(IdRes.catalog_loading);
		listView.setAdapter(catalogAdapter);
		ViewStub retry = (ViewStub)rootView.findViewById(IdRes.retry_stub);
		retryView = new RetryView(retry);
		// A retry forces the reload, so a NoNetwork message appears after 500 ms instead of at
		// once.
		retryView.setRetryListener(new RetryCallback() {
			 @Override
			 public void onRetry() {
				retryView.hide();
				loadData(true);
			 }
		});
				
	}
	
	/**
	 * 初始化 applistada
	 */
	private void initAdapters(){
		// The grid adapter is wrapped inside the catalog adapter so both lists render in one
		// ListView; both use area 2100. getActivity() must be non-null here, which holds when
		// onCreate calls this.
		PathTracker actionCallback = new PathTracker();
		ArrayList<TabItem> tabs = new ArrayList<TabItem>();
		tabs.add(new TabItem(getActivity().getString(StringRes.first_catalog_title),13,5));
		tabs.add(new TabItem(getActivity().getString(StringRes.second_catalog_title),273,6));
		actionCallback.setTabs(tabs);
		appListAdapter = new CatalogGridAdapter(getActivity(),actionCallback);
		appListAdapter.setArea(2100);
		catalogAdapter = new NormalCatalogAdapter(getActivity(), 2, appListAdapter,
				new TabItem(getActivity().getString(StringRes.first_catalog_title),13,5),
				new TabItem(getActivity().getString(StringRes.second_catalog_title),258,7));
		((NormalCatalogAdapter)catalogAdapter).setArea(2100);
		((NormalCatalogAdapter)catalogAdapter).setCatalogId(categoryId);
		
		
	}
	
	/**
	 * When the arguments carry init_data true, the fragment loads as if its own page had been
	 * selected; views exist by now, so loadData goes ahead.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null){
			boolean needReload = bundle.getBoolean("init_data", false);
			if(needReload){
				setPageIndex(type);
			}
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FaceImageManager.getInstance().resume();
		if (catalogAdapter != null) {
			catalogAdapter.notifyDataSetChanged();
		}

	}
	
	
	private void showLoading(){
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		retryView.hide();
	}
	
	private void showNetworkError(){
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			retryView.show(RetryViewType.NoData);
		}else{
			retryView.show(RetryViewType.NoNetwork);
		}
	}
	
	private void showContent(){
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		retryView.hide();
	}
	
	/**
	 * Does nothing until onCreateView has run. With no network and a list missing, it shows the
	 * loading view plus a NoNetwork retry, delayed 500 ms when forced. With a network it resends
	 * only the missing lists and resets their done flags, so handleResponse waits for the new
	 * replies; e.g. if only the second list has loaded, only type 13 is sent.
	 */
	public void loadData(boolean force){
		if(viewCreated){
			if(!NetworkUtils.isNetworkAvailable(getActivity())){
				if(!firstListLoaded||!secondListLoaded){
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);	
					retryView.showDelayed(RetryViewType.NoNetwork,force?500L:0L);
				}
			}else{
				/**
				 * 请求列表数据
				 */
				 HashMap<String, Object> params = new HashMap<String, Object>();
				 params.put("catalog", 2);
				 if(!firstListLoaded){
					AppRequestManager.getInstance().submitRequestAsync(categoryId, this, 13, params);
					firstRequestDone=false;
				 }
				 if(!secondListLoaded){
					AppRequestManager.getInstance().submitRequestAsync(categoryId, this, 26, params);
					secondRequestDone=false;
				 }
				 if(!firstListLoaded||!secondListLoaded){
					showLoading();
				 }
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FaceImageManager.getInstance().pause();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		if (catalogAdapter != null) {
			catalogAdapter.refresh();
		}
		ConnectionChangedReceiver.unregisterNetworkListener(this);
	}
	
	/**
	 * Maps a request type to its list: 13 and 25 belong to the first list, 17 and 26 to the
	 * second; any other type changes neither flag.
	 */
	private void setRequestDone(int arg2,boolean done){
		switch(arg2){
		case 13:
		case 25:
			firstRequestDone=done;
			break;
		case 17:
		case 26:
			secondRequestDone=done;
			break;
		}
	}
	/**
	 * Ignores replies once the activity is gone. A failed code goes to handleResponse as result 1
	 * together with the Response, so the gzip case can be detected; null data goes as result 6.
	 * Otherwise a list counts as loaded only when it is non-empty, e.g. an empty ArrayList leaves
	 * its flag false.
	 */
	@Override
	public void onResult(int arg0, int arg2, Response arg1) {
		if(isActivityGone()){
			return;
		}
		setRequestDone(arg2, true);
		if(ResponseCode.Succeed != arg1.getResponseCode()){	//列表请求失败
			handleResponse(arg2,1,arg1);
			return;
		}else if(arg1.getData() == null){//数据为空
			handleResponse(arg2,6,null);
			return;
		}
		switch(arg2){
		case 13:
		case 25:
			ArrayList noticeList=(ArrayList)arg1.getData();
			if(noticeList!=null&&noticeList.size()>0){
				firstListLoaded=true;
			}else{
				firstListLoaded=false;
			}
			break;
		case 17:
		case 26:
			ArrayList gameList=(ArrayList)arg1.getData();
			if(gameList!=null&&gameList.size()>0){
				secondListLoaded=true;
			}else{
				secondListLoaded=false;
			}
			break;	
		}
		// Once both lists are loaded and getNetworkType returns 0, a type 3 request is sent with
		// no callback.
		if(firstListLoaded&&secondListLoaded&&NetworkUtils.getNetworkType()==0){
			AppRequestManager.getInstance().submitRequestAsync(arg0, null, 3, null);
		}
		handleResponse(arg2,0,arg1.getData());
	}
	
	@Override
	public void onStateChange(int taskId, int mId, int state, long downloadByte, long totalByte) {
		
		
	}
	
	/**
	 * Result 0 means data arrived, 1 a failed response and 6 empty data. For result 0 an ArrayList
	 * goes to the adapter for its type. The view switches only after both replies are in: content
	 * if both lists loaded, the retry view otherwise.
	 */
	public void handleResponse(int type,int result,Object dataResult){
		boolean isGzipError=false;
		if(dataResult instanceof Response){
			isGzipError=((Response)dataResult).getResponseCode()==ResponseCode.GZipError;
		}
		switch(result){
		case 0:
			if(dataResult!=null&&dataResult instanceof ArrayList<?>){
				hasMore=false;
				switch(type){
				case 13:
				case 25:
					catalogAdapter.setItems((ArrayList)dataResult);
					break;
				case 17:
				case 26:
					appListAdapter.setItems((ArrayList)dataResult);
					int count=appListAdapter.getCount();
					((NormalCatalogAdapter)catalogAdapter).setOffset(count);
					break;
				}
				if(firstRequestDone&&secondRequestDone){
					if(firstListLoaded&&secondListLoaded){
						showContent();
					}else{
						showNetworkError();
					}
				}
			}else{
				// Data that is not a list marks its list as not loaded and shows the retry view
				// once both replies are in.
				if(firstRequestDone&&secondRequestDone){
					showNetworkError();
				}
				switch(type){
				case 13:
				case 25:
					firstListLoaded=false;
					break;
				case 17:
				case 26:
					secondListLoaded=false;
					break;
				}
				return;
			}
			break;
		case 1:
			// Once both replies are in, gzip is disabled in AppSettings. A missing list that
			// failed with a gzip error is requested again, with the first list taking priority;
			// other failures show the retry view. E.g. first list loaded and second failed with
			// GZipError: type 26 is resent and secondRequestDone goes back to false.
			if(firstRequestDone&&secondRequestDone){
				AppSettings.setGzipEnabled(false);
				/**
				 * 解压错误并且列表还是空的，重新请求列表
				 */
				 HashMap<String, Object> params = new HashMap<String, Object>();
				 params.put("catalog", 2);
				 if(!firstListLoaded&&isGzipError){
					AppRequestManager.getInstance().submitRequestWithParams(categoryId, this, 13, params);
					firstRequestDone=false;
				 }else if(!secondListLoaded&&isGzipError){
					AppRequestManager.getInstance().submitRequestWithParams(categoryId, this, 26, params);
					secondRequestDone=false;
				 }else if(!firstListLoaded||!secondListLoaded){
					showNetworkError();
				 }else{
					return;
				 }
			}
			
			break;
		case 6:
			if(firstRequestDone&&secondRequestDone){
				if(!firstListLoaded||!secondListLoaded){
					showNetworkError();
				}
			}
			break;
		}
	}
	
	
	/**
	 * Fling (2) hides the adapter content. Idle (0) shows it again and, only if it had been
	 * hidden, refreshes it and resumes image loading. Touch scrolling keeps it visible.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(2 == scrollState){//手指离开屏幕后
			catalogAdapter.setVisible(false);
		}else if(scrollState == 0){//处于停止状态 再次刷新
			if(!catalogAdapter.isVisible()){
				catalogAdapter.setVisible(true);
				catalogAdapter.notifyDataSetChanged();
				FaceImageManager.getInstance().resume();
			}
		}else{
			//手指接触屏幕
			catalogAdapter.setVisible(true);
		}
		
	}
	/**
	 * Keeps the pinned header in step with the first visible row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(view instanceof PinnedHeaderListView){
			((PinnedHeaderListView)(view)).configureHeaderView(firstVisibleItem);
		}
		
	}

	/**
	 * Requests page page+1 with pageSize rows as type 14, only while hasMore is still true.
	 */
	@Override
	public void onMore() {
		if(hasMore){
			HashMap<String, Object> params = new HashMap<String, Object>();
			int p = page + 1;
			params.put("page", p);
			params.put("rows", pageSize);
			AppRequestManager.getInstance().submitRequestWithParams(categoryId, this, 14, params);
		}
		
	}


	/**
	 * Ignored while the fragment is not resumed. State 3 refreshes the grid when both lists are
	 * loaded and otherwise loads what is missing. State 4 shows the NoNetwork retry view when
	 * either list is missing.
	 */
	@Override
	public void NetworkChangeNotify(int networkState) {
		if (!resumed) {
			return;
		}
		if(networkState==3){
			if (firstListLoaded&&secondListLoaded) {
				if (appListAdapter != null) {
					appListAdapter.notifyDataSetChanged();
				}
			} else {
				loadData(false);
			}
		}else if(networkState==4){
			if(!(firstListLoaded&&secondListLoaded)){
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				retryView.show(RetryViewType.NoNetwork);
			}
		}
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Before initAdapters runs, the new id is picked up there; after it, the adapter is updated
	 * directly.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
		if (catalogAdapter != null) {
			((NormalCatalogAdapter)catalogAdapter).setCatalogId(categoryId);
		}
	}

	/**
	 * When the selected type is this fragment's, it loads missing data and schedules a refresh 400
	 * ms later; otherwise a pending refresh is cancelled so a page that is not selected does not
	 * refresh.
	 */
	@Override
	public void setPageIndex(int requestType) {
		if (requestType == type) {
			loadData(false);
			scheduleRefresh();
		} else {
			if (refreshTask != null) {
				refreshTask.cancelled = true;
				refreshTask = null;
			}
		}
	}

	/**
	 * Cancels the previous task before posting a new one, so rapid calls leave only the last
	 * refresh to run; e.g. two calls 100 ms apart produce a single refresh, 400 ms after the
	 * second call.
	 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			refreshTask.cancelled = true;
			refreshTask = null;
		}
		refreshTask = new DelayedRefreshTask(this);
		ActionDispatcher.getInstance().postDelayed(refreshTask, 400L);
	}
	
	
}
