/*
 * Shows one ranking list of apps in a pull-down list and loads it page by page through AppManager.
 * The first page is requested through loadData, loadIfEmpty and requestData, started from
 * refreshIfNeeded or a network-change notice. Later pages come from onMore when the list asks for
 * more. Every reply returns to onResult, which either shows a retry or no-data screen, or passes
 * the items to updateList and appendItems and advances page. The loading flag, page counter and
 * dataList are shared by these paths, and the views they touch exist only after onCreateView has
 * run.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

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
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 榜单应用列表，支持分页加载
 */
public class  TopTenAppFragment extends BasicFragment implements
		NetworkChangeListener, ResultCallback, OnMoreListener {
	private static final String TAG = TopTenAppFragment.class.getSimpleName();
	/**
	 * Rows asked for per page; appendItems takes a reply with fewer than 20 items as the last
	 * page.
	 */
	private final int pageSize = 20;
	private PullDownView pullDownView;
	private ListView listView;
	/**
	 * Selects the request in requestData and onMore and the title text; only 0 to 3 issue a
	 * request. It must be set before onCreate, because initAdapter builds the title from it.
	 */
	public int type = 1;
	/**
	 * Becomes true on the first successful reply that carries data, even an empty list; after
	 * that, network notices only redraw the rows.
	 */
	private boolean dataLoaded = false;
	/**
	 * Passed as the first argument of every AppManager request and used as the adapter's card
	 * style; stays -1 until setCatalogId is called.
	 */
	private int catalogId = -1;
	RetryView retryView;
	private View rootView;
	private View emptyView;
	private ListBaseAdapter adapter;

	/**
	 * May run before onCreate, when the adapter does not exist yet; initAdapter then applies the
	 * stored value.
	 */
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
		if(adapter != null){
			NormalAppAdapter normalAdapter = (NormalAppAdapter) adapter;
			normalAdapter.setCardStyle(catalogId);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPathParam(PathTracker pathParam) {
		this.pathParam = pathParam;
	}

	/**
	 * Holds the rows of the first page; an empty list is what lets loadIfEmpty start a first
	 * request.
	 */
	public ArrayList<AppInfo> dataList = new ArrayList<AppInfo>();
	/**
	 * Set when a request is sent and cleared at the end of onResult, so onMore and loadIfEmpty do
	 * not send a second request while one is pending.
	 */
	boolean loading = false;
	/**
	 * Next page to request; it moves on only after a non-empty successful reply, so a failed page
	 * is asked for again with the same number.
	 */
	private int page = 1;
	private PathTracker pathParam = null;
	private boolean viewCreated = false;
	private String title = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the type after the fragment is recreated, before initAdapter reads it for the
		// title.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		// The hosting activity is cast to PopupWindowHost, so it must implement that interface.
		initAdapter();
		// Registered here and removed in onDestroy, so network notices arrive for the fragment's
		// whole life.
		ConnectionChangedReceiver.registerNetworkListener(this);
		Logger.debug(TAG, "TopTenappFragment onCreate type");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries the first load each time the screen comes back, for example after the network
		// returned while the screen was away.
		refreshIfNeeded();

		if (adapter != null) {
			adapter.setScrollable(true);
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * 视图创建后，若尚未加载数据：有网络则加载，无网络则显示重试界面.
	 */
	public void refreshIfNeeded() {
		// Nothing runs before the views exist, and nothing runs once data has loaded.
		if (viewCreated) {
			if (!dataLoaded && NetworkUtils.isNetworkAvailable(getActivity())) {
				Logger.info(TAG,"TopTenActivity TopTenappFragment onResume getdata!");
				loadData(false);
			} else if (!dataLoaded && !NetworkUtils.isNetworkAvailable(getActivity())) {
				Logger.info(TAG,"TopTenActivity TopTenappFragment isHadData getdata!not network");
				retryView.show(RetryViewType.NoNetwork);
				emptyView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Built once in onCreate; pathParam and type must already be set, because the tracker and
	 * title are read here.
	 */
	private void initAdapter() {
		adapter = new NormalAppAdapter(getActivity(),pathParam, (PopupWindowHost) getActivity(), 257);
		NormalAppAdapter normalAdapter = (NormalAppAdapter) adapter;
		normalAdapter.findSectionIndex(1);
		normalAdapter.setArea(1100);
		normalAdapter.setContent1(getTitleText());
		normalAdapter.setUseItemIndex(true);
		normalAdapter.setCardStyle(catalogId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				Logger.info(TAG, "TopTenappFragment onCreateView!");

				rootView = inflater.inflate(LayoutRes.topten_app_list,
						container, false);
				pullDownView = (PullDownView) rootView
						.findViewById(IdRes.pull_down_view);
				// The pull-down view reports page requests to onMore, and the adapter serves both
				// as its scroll listener and as the item-click listener.
				pullDownView.sendRefreshRequest();
				pullDownView.setMoreListener(this);
				pullDownView.setScrollListener(adapter);
				listView = pullDownView
						.bindListView(ListViewType.NORMAL);
				listView.setOnItemClickListener(adapter);
				Logger.info(TAG, "TopTenappFragment normalappPullDownView:"
						+ pullDownView);
				ViewStub loadingViewStub = (ViewStub) rootView
						.findViewById(IdRes.retry_view_stub);
				
				retryView = new RetryView(loadingViewStub);
				retryView.setRetryListener(new RetryCallback() {
					@Override
					public void onRetry() {
						// Passes delay true, so without a network the retry screen comes back
						// after 500 ms instead of at once.
						retryView.hide();
						loadData(true);
					}
				});
				
				emptyView = rootView.findViewById(IdRes.empty_view);
				//代表创建完毕
				viewCreated = true;
		return rootView;
	}


	@Override
	public void onResult(int type, int requestId, Response response) {
		// A reply that arrives after the activity is gone touches no views.
		if (isActivityGone()) {
			return;
		}
		// Failure branch: Succeed with null data disables load-more and shows no-data; Timeout and
		// NetworkError show the retry screen; other codes show no-data only when the first page
		// failed and otherwise flag a footer error.
		if (response.getCode() != ResponseCode.Succeed
				|| response.getData() == null) {
			switch (response.getCode()) {
			case Succeed:
				pullDownView.setLoadMoreDisabled(true);
				pullDownView.setFooterLoadState(false, 0);
				showNoData();//加载数据为空，显示
				break;
			case Timeout:
			case NetworkError:
				pullDownView.onLoadMoreFailed();
				pullDownView.sendLoadError();
				//加载失败，显示重试的UI框
				showNoNetwork();
				break;
			case NotFound:
				showNoData();//加载数据为空，显示
			default:
				if(page == 1){//第一页加载失败！
					showNoData();//加载数据为空，显示
				}
				pullDownView.sendLoadError();
			}
		   	               
		}else if (response.getCode() == ResponseCode.Succeed
				&& response.getData() != null) {
			dataLoaded = true;
			Logger.debug(TAG, "getTopTenURL result");
			ArrayList<AppInfo> bean = null;
			// Data that is not an ArrayList leaves bean null and is handled like an empty list.
			if (response.getData() instanceof ArrayList<?>) {
				bean = (ArrayList<AppInfo>) response.getData();
			}
			// Example: the first reply has 20 items, so updateList(0) shows the list and page
			// becomes 2, which the next onMore sends.
			if (page == 1) {
				if (bean != null && bean.size() > 0) {
					updateList(0, response.getData());
					
					// 翻页
					page++;
				} else {
					showNoData();
				}
			} else if (page > 1) {
				// 加载更多的处理流程
				if (bean != null && bean.size() > 0) {
					updateList(2, response.getData());
					page++;
				} else {
					// 不显示加载更多
					pullDownView.setLoadMoreDisabled(true);
					pullDownView.setFooterLoadState(false, 0);
				}
			}
		}
		loading = false;
	}
	private void showNoData(){
		retryView.show(RetryViewType.NoData);
		// Unlike showNoNetwork, this also removes the empty view from layout.
		emptyView.setVisibility(View.GONE);
		if(pullDownView != null){
		 pullDownView.setVisibility(View.INVISIBLE);
		}
	}
	private void showNoNetwork(){
		retryView.show(RetryViewType.NoNetwork);
		if(pullDownView != null){
		pullDownView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onStateChange(int type, int state, int requestId,
			long totalSizeContent, long currentSizeContent) {
	}

	@Override
	public synchronized void onMore() {
		Logger.info(TAG, "onMore");
		HashMap<String,Object> param = new HashMap<String,Object>();
		if (type == 0 && !loading) {
			Logger.info(TAG, "onMore Apptype.TOTAL_RANK");
			loading = true;
			param.put("catalog", 120);
			param.put("page", page);
			param.put("rows", pageSize);
			AppManager.getInstance().loadImageWithParams(catalogId, this,
					29, param);
		}
		else if (type == 2 && !loading) {
			Logger.info(TAG, "onMore Apptype.NORMAL_APP");
			loading = true;
			param.put("catalog", 1);
			param.put("page", page);
			param.put("rows", pageSize);
			AppManager.getInstance().loadImageWithParams(catalogId, this,
					4, param);
		} else if (type == 3 && !loading) {
			Logger.info(TAG, "onMore Apptype.GAME_APP");
			loading = true;
			param.put("catalog", 2);
			param.put("page", page);
			param.put("rows", pageSize);
			AppManager.getInstance().loadImageWithParams(catalogId, this,
					3, param);
		}
		else if (type == 1 && !loading) {
			loading = true;
			param.put("page", page);
			param.put("rows", pageSize);
			AppManager.getInstance().loadImageWithParams(catalogId, this,
					12, param);
		}
		else {
			updateList(0, null);
		}
	}

	@Override
	public void NetworkChangeNotify(int type) {
		// Any notice other than 4 starts the first load if nothing has loaded yet, or else redraws
		// the rows; a notice of 4 before any data shows the no-network screen.
		if (type != 4) {
			if (!dataLoaded) {
				loadData(false);
			} else if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			if (type == 4 && !dataLoaded) {
				retryView.show(RetryViewType.NoNetwork);
				emptyView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private synchronized void loadIfEmpty() {
		// Asks only while the list is empty and no request is pending, so repeated network notices
		// do not stack requests.
		if (dataList != null && dataList.size() == 0 && !loading) {
			Logger.info(TAG, "getFragment getData  Apptype.NORMAL_APP");
			requestData(catalogId);
		}
	}
	private void requestData(int catalogId) {
			// The first page is asked for without page or rows parameters; loading is set after
			// the switch for every type.
			switch (type) {
			case 0:
				AppManager.getInstance().loadImage(catalogId,
						TopTenAppFragment.this,
						29);
				break;

			case 1:
				AppManager.getInstance().loadImage(catalogId,
						TopTenAppFragment.this,
						12);
				break;
			case 2:
				AppManager.getInstance().loadImage(catalogId,
						TopTenAppFragment.this,
						4);
				break;
			case 3:
				AppManager.getInstance().loadImage(catalogId,
						TopTenAppFragment.this,
						3);
				break;
			default:
				break;
			}
			loading = true;
	}


	/**
	 * 加载数据，检查网络，配置界面
	 * @param delay 是否延时执行
	 */
	private void loadData(boolean delay) {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			 long delayTime = delay ? 500 : 0;
			 retryView.showDelayed(RetryViewType.NoNetwork, delayTime);
			 emptyView.setVisibility(View.INVISIBLE);
			 pullDownView.setVisibility(View.INVISIBLE);
		} else {
			loadIfEmpty();
			retryView.hide();
			emptyView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void  onDestroy(){
		// Unregistered first so no network notice reaches the fragment while it is being torn
		// down.
		ConnectionChangedReceiver.unregisterNetworkListener(this);
        try {
        	if(adapter != null){
        		adapter.release();
        	}
		      if(dataList != null && dataList.size() > 0){
				    dataList.clear();
			  }
			super.onDestroy();
		} catch (Exception e) {
			
		}
	}
	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * 更新列表
	 * 
	 * @param command
	 *            更新的命令
	 * @param obj
	 *            传递的数据
	 */
	public void updateList(int command, Object obj) {
		// Only commands 0 and 2 add rows, and both do nothing when obj is null; 0 also shows the
		// list and hides the retry and empty views.
		switch (command) {
		case 0:// 第一页或第一次更新
			if (obj != null) {
				// 显示PullDown
               pullDownView.setVisibility(View.VISIBLE);
               retryView.hide();
               emptyView.setVisibility(View.INVISIBLE);
				appendItems(obj);
		    }
			break;
		case 1:// 更新失败
			if (pullDownView != null) {
				pullDownView.sendLoadError();
				
			}
	      break;
		case 2:// 再次更新
			if (obj != null) {
				appendItems(obj);
			}
			break;
		case 4:// 普通listView　刷新数据
			pullDownView.sendHideHeader();
		case 5:
		    pullDownView.sendShowHeader();
		    break;
		default:
			break;
		}

	}

	private void appendItems(Object obj) {
		ArrayList<AppInfo> items = (ArrayList<AppInfo>) obj;
		// Computed before any filtering, so a full page of 20 keeps load-more on even if
		// duplicates are removed afterwards.
		boolean hasMore = items != null && items.size() >= pageSize;
		//相邻且包名相同的两项只保留其一
		if(type == 1 && items != null && items.size() > 0){
			for(int firstIndex = 0; firstIndex < items.size() - 1; firstIndex++){
				AppInfo nextAppInfo = items.get(firstIndex + 1);
				AppInfo curAppInfo = items.get(firstIndex);
				if(curAppInfo.getPkname().equals(nextAppInfo.getPkname())){
					if(curAppInfo.getDownloadRankInt() < nextAppInfo.getDownloadRankInt()){
						items.remove(firstIndex);
					} else {
						items.remove(firstIndex + 1);
					}
					firstIndex--;
				}
			}
		}
		// The first batch goes into dataList, and the adapter is attached only now, so the list
		// has no adapter before the first data arrives.
		if (dataList != null&& dataList.size() == 0) {
			dataList.addAll(items);
			listView.setAdapter(this.adapter);

			pullDownView.sendDataLoaded();
			pullDownView.setLoadMoreState(true,
					1);
		
			adapter.handleItem(dataList);
		} else {
			if (dataList == null) {
				return;
			}
			//过滤已在列表中出现过的
			boolean isFoundSameItem;
			// Fixed before the loop, so new items are checked only against the rows that were
			// present before this batch, along with their children, and not against each other.
			int firstDataSize = dataList.size();
			for(int firstIndex = 0; firstIndex < items.size(); ++firstIndex){
				AppInfo appInfo = items.get(firstIndex);
				isFoundSameItem = false;
				// Items with an empty package name are dropped from later pages.
				if(appInfo.getPkname().equals("")){
					items.remove(firstIndex);
					--firstIndex;
					continue;
				}
				
				for(int secondIndex = 0; secondIndex < firstDataSize; secondIndex++){
					AppInfo secondAppInfo = dataList.get(secondIndex);
					if(secondAppInfo.getPkname().equals(appInfo.getPkname())){
						items.remove(firstIndex);
						--firstIndex;
						isFoundSameItem = true;
						break;
					}
					
					if(secondAppInfo.children != null && secondAppInfo.children.size() > 0){//子应用做同样的处理
					     int secondChildAppSize = secondAppInfo.children.size();
					     for(int thirdIndex = 0; thirdIndex < secondChildAppSize; ++thirdIndex){
					     	AppInfo thirdSecondAppInfo = secondAppInfo.children.get(thirdIndex);
					     	if(thirdSecondAppInfo.getPkname().equals(appInfo.getPkname())){
						    	items.remove(firstIndex);
						    	isFoundSameItem = true;
						    	--firstIndex;
						        break;
					        }
					     }
				    }
					
					if(isFoundSameItem){
						break;
					}
				}
			}
			((NormalAppAdapter) adapter)
					.appendData(items);
		}
		if (hasMore) {
			pullDownView.showLoadMore();
		} else {
			pullDownView.resetFooter();
		}
	}
	
	
	/**
	 * Cached after the first call; it needs the activity's resources, so it runs only while
	 * attached, as in onCreate. An unknown type formats an empty type title into the content
	 * title.
	 */
	private String getTitleText(){
		if(title != null)
			return title;

    	String typeTitle = "";
    	switch(type){
    	case 0:
    		typeTitle = getActivity().getResources().getString(StringRes.topten_title_total_rank);
    		break;
    	case 1:
    		typeTitle = getActivity().getResources().getString(StringRes.topten_title_ready_rank);
    		break;
    	case 2:
    		typeTitle = getActivity().getResources().getString(StringRes.topten_title_normal_app);
    		break;
    	case 3:
    		typeTitle = getActivity().getResources().getString(StringRes.topten_title_game_app);
    		break;
		default:
			break;
    	}
		title = getActivity().getResources().getString(StringRes.topten_content_title, typeTitle);
		return title;
    }
}
