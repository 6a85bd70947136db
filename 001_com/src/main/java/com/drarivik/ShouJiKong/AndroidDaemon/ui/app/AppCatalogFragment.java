/*
 * A catalog screen built from two server lists: request type 25 fills the NormalCatalogAdapter,
 * and type 17 fills the CatalogGridAdapter that the list adapter embeds. loadData submits only the
 * lists not yet loaded and clears their done flags. onResult sets the done and loaded flags and
 * passes the data to handleResultData. handleResultData fills the adapters and chooses between the
 * list, an error view and a gzip retry, but only after both requests have answered. onCreate must
 * build the adapters before onCreateView attaches them, and loadData does nothing until the view
 * exists. Network notifications and page selection start loading again, and scroll states pause or
 * resume image loading.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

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
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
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

public class AppCatalogFragment extends BaseFragment implements AbsListView.OnScrollListener, NetworkChangeListener, ResultCallback, OnMoreListener {    
    private View rootView;
    public ListView listView;
    private View placeholderView;
    RetryView retryView;
    // log
	private final String logTag = AppCatalogFragment.class.getSimpleName();
    // 页数
    private int page = 0;
    // 每页个数
    private final int pageSize = 10;
    /**
     * Saved and restored across instance state; setPageIndex compares its argument with it to
     * decide whether this fragment is the shown page.
     */
    private int type = 1;

    // 适配器
    BaseCatalogAdapter listAdapter = null;
    private CatalogGridAdapter catalogAdapter;
    
    /**
     * Set in onCreateView; loadData checks it because it touches listView, placeholderView and
     * retryView.
     */
    private boolean viewCreated = false;
    // CatalogId
    int catalogId = 33;

    /**
     * Cleared on the first successful list result, after which onMore sends nothing.
     */
    private boolean hasMore = true;
    /**
     * The loaded flags are true only after a non-empty list arrives for their type, and are reset
     * by the empty and failure paths; loadData requests again whichever one is false.
     */
    private boolean rankLoaded = false;
    private boolean recommendLoaded = false;
    /**
     * Done flags: cleared when a request is submitted and set by any result for that type; view
     * decisions wait until both are true.
     */
    private boolean requestOneDone = false;
    private boolean requestTwoDone = false;
    
    /**
     * At most one pending delayed refresh; scheduleRefresh and setPageIndex cancel it through its
     * cancelled flag.
     */
    RefreshTask refreshTask = null;
    
    public AppCatalogFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
        	// Without saved state, type keeps its default of 1.
        	type = savedInstanceState.getInt("type");
        }
        
        // Adapters are built here, with the fragment already attached so getActivity works, before
        // onCreateView sets listAdapter on the list.
        initAdapter();
        

        
        // Paired with the unregister call in onDestroy; NetworkChangeNotify acts only while
        // resumed.
        ConnectionChangedReceiver.registerNetworkListener(this);
        Logger.debug(logTag, type + " onCreate()");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("type", type);
    	
    	
    	Logger.debug(logTag, type + " onSaveInstanceState()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initViews(inflater, container);

    
    	Logger.debug("AppCatalogFragment", type + " onCreateView(),ref:" + toString());

        viewCreated = true;

        
        return rootView;
    }

    public void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(LayoutIds.app_catalog_fragment, container,
                false);
        listView = (ListView)rootView.findViewById(IdRes.catalog_list);
        listView.setOnScrollListener(this);
        listView.setSelector(ColorRes.list_selector);
        // The list must be a PinnedHeaderListView for this cast; onScroll later positions this
        // header.
        View headView = getActivity().getLayoutInflater().inflate(
                LayoutIds.catalog_pinned_header, listView, false);
        ((PinnedHeaderListView)listView).setHeaderView(headView);
        placeholderView = rootView.findViewById(IdRes.loading_layout);
        listView.setAdapter(listAdapter);

        ViewStub stub = (ViewStub)rootView.findViewById(IdRes.retry_stub);
        retryView = new RetryView(stub);
        // A retry hides the retry view and reloads with showLoading true, so going offline again
        // delays the no-network view by 500 ms.
        retryView.setRetryListener(new RetryCallback() {

            @Override
            public void onRetry() {
                retryView.hide();
                loadData(true);
            }

        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {

        PathTracker callback = new PathTracker();
        ArrayList<TabItem> tabs = new ArrayList<TabItem>();
        // The grid adapter gets both tabs with codes 5 and 6 through a PathTracker, while the list
        // adapter gets its own pair with codes 5 and 7.
        tabs.add(new TabItem(getActivity().getString(StringRes.catalog_tab_first), 
        		276, 5));
        tabs.add(new TabItem(getActivity().getString(StringRes.catalog_tab_second), 
        		276, 6));
        callback.setTabs(tabs);
        catalogAdapter = new CatalogGridAdapter(getActivity(), callback);        
        catalogAdapter.setArea(3100);
        
        listAdapter = new NormalCatalogAdapter(getActivity(), 1, 
        		catalogAdapter, new TabItem(getActivity().getString(
        		StringRes.catalog_tab_first), 
        		276, 5), new TabItem(
        		getActivity().getString(StringRes.catalog_tab_second), 
        		276, 7));
        

        
        ((NormalCatalogAdapter) listAdapter).setArea(3100);
        ((NormalCatalogAdapter) listAdapter).setCatalogId(catalogId);
    }

    // 刷新列表
    @Override
    public void onResume() {
        super.onResume();
        // Image loading is paused in onPause and resumed here and on scroll idle.
        FaceImageManager.getInstance().resume();
        	
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示加载中的占位视图
     */
    private void showLoadingState() {
        listView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        retryView.hide();
    }

    /**
     * 显示错误页面
     */
    private void showErrorState(boolean hasContent) {
        listView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        // The error kind depends on connectivity at the time of the call: no data when online, no
        // network when offline.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            retryView.show(RetryViewType.NoData);
        } else {
            retryView.show(RetryViewType.NoNetwork);
        }
    }

    private void showListState() {

        listView.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.GONE);
        retryView.hide();
    }

    public void loadData(boolean showLoading) {

        if (viewCreated) {
            // Offline, nothing changes if both lists are already loaded; otherwise the placeholder
            // stays and the no-network view appears after 500 ms when showLoading is true, or at
            // once.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                if (!recommendLoaded || !rankLoaded) {
                    listView.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                    retryView.showDelayed(RetryViewType.NoNetwork, showLoading ? 500L : 0L);
                } else {
                    // Nothing to do
                }
            } else {
                // Both requests share this map with catalog set to 1, and each is sent only if its
                // list is still missing.
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("catalog", 1);

                if (!recommendLoaded) {
                    AppRequestManager.getInstance().submitRequestAsync(catalogId, this,
                            25, maps);
                    requestOneDone = false;
                }
                if (!rankLoaded) {
                    AppRequestManager.getInstance().submitRequestAsync(catalogId, this,
                            17,
                            maps);
                    requestTwoDone = false;
                }
                // Loading is shown only when at least one request was just submitted.
                if (!recommendLoaded || !rankLoaded) {
                    showLoadingState();
                }

            }
        }
    }

    // 停止所有下载任务
    @Override
    public void onPause() {
        super.onPause();

        Logger.debug(logTag, type + " onPause()");
        // Every TaskManager task is paused here. resumeAll is called from onResume and
        // onScrollStateChanged.
        FaceImageManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Logger.debug(logTag, type + " onDestroy()");
        // Clears the list adapter when the fragment is destroyed.
        if(listAdapter != null){
            listAdapter.refresh();
        }

        ConnectionChangedReceiver.unregisterNetworkListener(this);
    }

    private void setRequestDone(int requestType, boolean done)
    {
    	// Types 13 and 25 map to the first flag and 17 and 26 to the second; others, such as
    	// onMore's 14, change neither.
    	switch (requestType) {
		case 13:
		case 25:{
		
			requestOneDone = done;	
			break;
		}
		case 17:
		case 26:{
		
			requestTwoDone = done;
			break;
		}

		default:
			break;
		}
    }
    @Override
    public void onResult(int flag, int requestType, Response object) {
        // Results that arrive after the activity is gone are dropped, without even marking the
        // request done.
        if (isActivityGone() == false) {
        	setRequestDone(requestType, true);


            if (Response.ResponseCode.Succeed == object.getResponseCode() )
            {
            	
            	// A successful response with null data goes through the no-data path (6).
            	if(object.getData() == null )
            	{
            		handleResultData(requestType, 6, null);
            	}
            	else
            	{
            		switch (requestType) {
					case 13:
					case 25:{
					

						// The loaded flag becomes true only for a non-empty list; an empty list
						// sets it to false.
						ArrayList<?> catList = (ArrayList<?>)(object.getData()); 
						if(catList != null && catList.size() > 0)
						{
							recommendLoaded = true;

						}
						else
						{
							recommendLoaded = false;
						}
						break;
					}
					case 17:
					case 26:{
					

						ArrayList<?> catList = (ArrayList<?>)(object.getData()); 

						if(catList != null && catList.size() > 0)
						{

							rankLoaded = true;
						}
						else
						{
							rankLoaded = false;
						}
						break;
					}

					default:
						break;
					}
            		
                	// Once both lists are loaded and getNetworkType returns 0, a type 4 request is
                	// sent with no callback, so its result never reaches this fragment.
                	if(recommendLoaded && rankLoaded)
                	{
                        if (NetworkUtils.getNetworkType()==0) {
            			    AppRequestManager.getInstance().submitRequestAsync(flag, null, 4, null);
                        }
                	}
					// Success is passed on even for an empty list, so the adapter is still given
					// the empty items.
					handleResultData(requestType, 0, object.getData());

            	}

            } else {
            	// The whole Response is passed so handleResultData can look for a GZipError code.
            	handleResultData(requestType, 1, object);
            }
        }
    }

    @Override
    public void onStateChange(int flag, int requestType, int state, long value,
            long valueForDownloadSpeed) {
        
    }
    

    /**
     * 处理服务器返回数据
     * 
     * @param requestType
     *            请求类型
     * @param result
     *            0:成功 1:失败 6:无数据
     * @param data
     *            成功时是返回结果对象, 失败时是服务器响应
     */
    public void handleResultData(int requestType, int result, Object data) {
        boolean gzipError = false;
        // Only the failure path passes a Response, so gzipError stays false for success and
        // no-data results.
        if (data instanceof Response) {
            gzipError = Response.ResponseCode.GZipError == ((Response) data).getResponseCode();
        }
        switch (result) {
        case 0: {

            if (data != null && data instanceof ArrayList<?>){
                hasMore = false;
                
                switch(requestType)
                {
				case 13:
				case 25:{
				

					@SuppressWarnings("rawtypes")
                    ArrayList catList = (ArrayList)data; 
                    // The type 25 list goes to the outer list adapter, and the type 17 list to the
                    // grid.
                    listAdapter.setItems(catList);
					break;
				}
				case 17:
				case 26:{
				

					@SuppressWarnings("rawtypes")
                    ArrayList catList = (ArrayList)data; 
                    catalogAdapter.setItems(catList);
                    
                    
                    // The list adapter's offset follows the grid size; for example 8 grid items
                    // give offset 8.
                    int offset = catalogAdapter.getCount();
                    ((NormalCatalogAdapter)listAdapter).setOffset(offset);
                    
					break;
				}
				default:
					break;
                }
                
                
                
                
                
                
                // Example: type 25 returns 5 items while 17 is pending, so the loading placeholder
                // stays; when 17 returns 3 items both flags are set, both lists are loaded, and
                // the list is shown.
                if(requestOneDone && requestTwoDone)
                {

                	if(recommendLoaded && rankLoaded)
                	{
                		showListState();
                	}
                	else
                	{
                		showErrorState(false);
                	}
                }
                    
            }
            else
            {

	            // Data that is not an ArrayList counts as not loaded for its type; the error view
	            // appears only once both requests are done.
	            if (requestOneDone && requestTwoDone) {
	            	showErrorState(false);

	            }
	            switch(requestType)
	            {
				case 13:
				case 25:{
					recommendLoaded = false;
					break;
				}
				case 17:
				case 26:{
					rankLoaded = false;
					break;
				}
				default:
					break;
	            }
            
            }
            


            break;
        }

        case 6: {


            // No data leads to an error only when both requests have answered and at least one
            // list is still missing.
            if (requestOneDone && requestTwoDone && (!recommendLoaded || !rankLoaded)) {
                showErrorState(false);
            }
            break;
        }

        case 1: {

        	// After a failure gzip is turned off in settings, and one missing list is requested
        	// again with its done flag cleared, which holds the view until it answers; the type 25
        	// list goes first, so if both are missing only 25 is resent.
        	if (requestOneDone && requestTwoDone) {

                AppSettings.setNeedGZip(false);
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("catalog", 1);
            	if(!recommendLoaded && gzipError)
            	{
                    AppRequestManager.getInstance().submitRequestWithParams(catalogId, this,
                    		25, maps);
                    requestOneDone = false;
            		
            		
            	}
            	else if(!rankLoaded && gzipError)
            	{
                    AppRequestManager.getInstance().submitRequestWithParams(catalogId, this,
                    		17, maps);
                    requestTwoDone = false;
            		
            	}
            	else if(recommendLoaded && rankLoaded)
            	{
            		
            		
            	}
            	else
            	{
                    // Reached when a list is missing and the failure was not a gzip error.
                    showErrorState(false);
            	}
                
                
            }
            break;
        }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling marks the adapter not visible; idle marks it visible, redraws and resumes images
        // only if it was hidden; other states just mark it visible without a redraw.
        if (SCROLL_STATE_FLING == scrollState) {
            listAdapter.setVisible(false);
        } else if (scrollState == SCROLL_STATE_IDLE) {
            if (!listAdapter.isVisible()) {
                listAdapter.setVisible(true);
                listAdapter.notifyDataSetChanged();
                FaceImageManager.getInstance().resume();
            }
        } else {
             listAdapter.setVisible(true);
        } 
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Moves the pinned header to match the first visible row on every scroll.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onMore() {
        if (hasMore) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // page is never changed in this class, so this always asks for page 1 with 10 rows;
            // results of type 14 match no adapter case and no done flag.
            params.put("page", page + 1);
            params.put("rows", pageSize);
            AppRequestManager.getInstance().submitRequestWithParams(catalogId, this,
                    14, params);
            
        }
    }

    @Override
    public void NetworkChangeNotify(int state) {
        // Only acts while resumed: state 3 reloads any missing list without the delayed retry
        // view, and state 4 shows the no-network view at once if a list is missing.
        if (resumed) {
            if (state == 3) {
                if (!recommendLoaded || !rankLoaded) {
                    loadData(false);
                } else {
                    // Nothing to do
                }
            } else if (state == 4) {
                if (!recommendLoaded || !rankLoaded) {
                    listView.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.GONE);
                    retryView.show(RetryViewType.NoNetwork);
                }
            }
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
        // Before onCreate there is no adapter yet, and initAdapter later passes the stored
        // catalogId.
        if (listAdapter != null) {
            ((NormalCatalogAdapter) listAdapter).setCatalogId(catalogId);
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // For this fragment's own page it loads any missing list and schedules a list redraw after
        // 400 ms; for any other page it cancels a pending redraw.
        if (pageIndex == type) {
            // 请求数据
        	loadData(false);
        	scheduleRefresh();
           
        } else {
        	if(refreshTask != null) {
        		refreshTask.cancelled = true;
        		refreshTask = null;
        	}
        	
        }
    }
    
    public void scheduleRefresh() {
    	if(refreshTask != null) {
    		// A posted runnable stays queued, so the old task is stopped through its flag, which
    		// it checks when it runs.
    		refreshTask.cancelled = true;
    		refreshTask = null;
    	}
    	refreshTask = new RefreshTask(this);
    	ActionDispatcher.getInstance().postDelayed(refreshTask, 400);
    }
}
