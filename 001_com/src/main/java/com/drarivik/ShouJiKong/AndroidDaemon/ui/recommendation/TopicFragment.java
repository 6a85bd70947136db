/*
 * Shows a paged list of catalog items inside a pull-down list, switching between loading, content
 * and retry views. loadData asks AppManager for the first page with this fragment as callback.
 * onResult sorts the response into a result code for handleResult, which appends items, advances
 * pageIndex and updates the views. onMore fetches later pages while hasMore holds. The dataLoaded
 * flag decides whether failures use the full-screen retry view or only the list footer. onResume,
 * onShow and network changes reload and call scheduleRefresh, which posts a RefreshTask2 that
 * redraws the adapter after 400 ms.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.TagCatalogAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicFragment extends BasicFragment implements  AbsListView.OnScrollListener,  NetworkChangeListener ,ResultCallback, OnMoreListener{

	private View rootView;
	private ViewGroup contentContainer;
	public ListView listView;
	private PullDownView pullDownView;
	/**
	 * Count of pages received since data first loaded; each request asks for page pageIndex+1, so
	 * a value of 0 requests page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Rows asked for per request; a page with fewer items than this is treated as the last one.
	 */
	private final int pageSize = 10;
	private int startPage = 1;	
	AppListAdapter  adapter  = null;
	private PathTracker catalogData;
	/**
	 * Sent as the id argument of every load call and used as the adapter's selected position.
	 */
	private  int catalogId =18;
	/**
	 * Cleared once a page returns fewer than pageSize items, which stops onMore from requesting
	 * more.
	 */
	private boolean hasMore = true;
	/**
	 * Set in onResult once a response carries a non-list value or a non-empty list; after that
	 * loadData requests nothing and failures only touch the footer.
	 */
	private    boolean dataLoaded = false;
	RetryView retryView;
	/**
	 * Latest posted redraw task; RefreshTask2.run sets this back to null when it executes.
	 */
	RefreshTask2  refreshTask  = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Paired with the unregister call in onDestroy, so NetworkChangeNotify can arrive anywhere
		// between the two.
		ConnectionChangedReceiver.registerNetworkListener(this);
		
		// catalogData must be filled here, because initViews hands it to the TagCatalogAdapter;
		// onCreate therefore has to run before onCreateView.
		catalogData = new PathTracker();
		ArrayList<TabItem> items = new ArrayList<TabItem>();
		items.add(new TabItem(getActivity().getString(StringRes.firstTabTitle), 11, 5));
		items.add(new TabItem(getActivity().getString(StringRes.secondTabTitle), 272, 8));
		catalogData.setItems(items);
		
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews(inflater,container);
		return rootView;
	}


	private void initViews(LayoutInflater inflater,ViewGroup container) {
		rootView = inflater.inflate(LayoutRes.topicFragment, container, false);
		pullDownView = (PullDownView) rootView.findViewById(IdRes.pullDownView);
		listView = pullDownView.bindListView(PullDownView.ListViewType.NORMAL);
		// The field is typed AppListAdapter, but the casts to TagCatalogAdapter just below depend
		// on this concrete class.
		adapter = new TagCatalogAdapter(getActivity(), catalogData);
		((TagCatalogAdapter )adapter).setSelectedPosition(catalogId);	
		listView.setDivider(null);
		listView.setOnItemClickListener((TagCatalogAdapter )adapter);
		// Only scroll-state changes are forwarded, to this fragment's own onScrollStateChanged;
		// per-item scroll events are ignored.
		pullDownView.setScrollListener(new OnListScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				TopicFragment.this.onScrollStateChanged(view, scrollState);
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}});
		pullDownView.setMoreListener(this);
		listView.setAdapter(adapter);
		contentContainer = (ViewGroup)rootView.findViewById(IdRes.loadingContainer);
		ViewStub stub  = (ViewStub)rootView.findViewById(IdRes.retryViewStub);
		// Pressing retry hides the view and calls loadData(true); if the device is still offline,
		// the no-network view then reappears after 500 ms.
		retryView = new RetryView(stub);
        retryView.setRetryListener(new RetryCallback()
        {
            @Override
            public void onRetry()
            {
                retryView.hide();
                loadData(true);
              }
        });
        // The first load runs only after every view is bound, because loadData and the show
        // methods use pullDownView and retryView.
        loadData(false);
        
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        // The load and delayed redraw run only while userVisible is false; the adapter redraw
        // below runs on every resume.
        if(!super.userVisible)
        {
            loadData(false);
            scheduleRefresh();
        }
        if(adapter != null)
        	adapter.notifyDataSetChanged();
    }
	
	private void showLoading()
	{
		pullDownView.setVisibility(View.GONE);
        setContainerVisible(true);
        retryView.hide();
	}
	
	/**
	 * With pageIndex at most 1 the whole list is hidden and a NoData or NoNetwork retry view is
	 * shown, based on current connectivity. With more pages, the footer either marks the end and
	 * disables load-more, or reports a load-more failure. For example, an empty first page leaves
	 * pageIndex at 0, so the full retry view appears.
	 */
	private void updateEmptyState(boolean showReachLimitToast)
	{
		if(1 >= pageIndex)
		{
			pullDownView.setVisibility(View.GONE);
	        setContainerVisible(false);
	        if(NetworkUtils.isNetworkAvailable(getActivity()))
	            retryView.show(RetryViewType.NoData);
	        else
	            retryView.show(RetryViewType.NoNetwork);
		}else
		{
			if(showReachLimitToast)
			{
	            pullDownView.setFooterLoadState(false, 1);	            
	            pullDownView.setLoadMoreDisabled(true);
			}else
			{
				pullDownView.onLoadMoreFailed();
				pullDownView.sendLoadError();
			}
		}
	}

	private void showContent()
	{
		pullDownView.setVisibility(View.VISIBLE);
        setContainerVisible(false);
        retryView.hide();
	}
	
	
	/**
	 * When offline and nothing is loaded yet, the loading container is shown and the no-network
	 * view follows after 500 ms if tryNow is set, otherwise at once. When online and nothing is
	 * loaded, page pageIndex+1 with pageSize rows is requested. Once dataLoaded is set, neither
	 * branch does anything.
	 */
	public void loadData(boolean  tryNow)
    {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if(!networkAvailable)
        {
            if(!dataLoaded)
            {
            	pullDownView.setVisibility(View.GONE);
            	setContainerVisible(true);
                retryView.showDelayed(RetryViewType.NoNetwork,tryNow?500L:0L);
            }
        }else
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
        	if(!dataLoaded)
        	{
        	        params.put("page", pageIndex+1);
                    params.put("rows", pageSize);
        			AppManager.getInstance().loadImageAsync(catalogId,this, 14,
        						params);
        			// The request is asynchronous, so the loading view stays up until onResult
        			// switches it.
        			showLoading();
        	}
        	
        }
    }
	
	@Override
    public void onPause()
    {
        super.onPause();
        // Pending image requests are dropped whenever the fragment pauses.
        FaceImageManager.getInstance().cancelPendingRequests();
    }
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter exists only if the view was created, hence the null check before release.
        if(adapter != null)
            adapter.release();
        ConnectionChangedReceiver.unregisterNetworkListener(this);
    }
	

	@Override
	public void onResult(int requestId, int requestType, Response response) {
		  if(ResponseCode.Succeed != response.getCode())
          {
       	   handleResult(requestType, 1, response);
          }
          else if(null == response.getData())
          {
       	   handleResult(requestType, 6, null);
          }
          else
          {
       	   // dataLoaded is set before handleResult runs, so case 0 already advances pageIndex for
       	   // the first non-empty page. For example, a first page of 10 items raises pageIndex from
       	   // 0 to 1, and onMore then asks for page 2.
       	   if(!(response.getData() instanceof ArrayList) || !((ArrayList<?>)response.getData()).isEmpty())
       	       dataLoaded =true;
       	   // On the first page, and only when getNetworkType returns 0, a second request of type
       	   // 36 is sent with no callback. It asks for page 1 with 21 rows and reuses requestId.
       	   if(pageIndex <=1&&NetworkUtils.getNetworkType() == 0)
            {
 			    HashMap<String,Object> extData  = new HashMap<String, Object>();
 			    extData.put("subCatalog", "");
 			    extData.put("page", 1);
 			    extData.put("rows", 21);
 			    AppManager.getInstance().loadImageAsync(requestId, null, 36, extData);
 		    }
       	             handleResult(requestType, 0, response.getData());
          }
		
	}

	
	 /**
	  * what is 1 for a failed request (param is the Response), 0 for data (param is the list) and
	  * 6 for a response with no data (param is null).
	  */
	 @SuppressWarnings("unchecked")
		public void handleResult(int requestId, final int what, final Object  param)
		   {
	        boolean isReportGZipOk = false;
	         if(param != null&&param instanceof Response)
	         {
	        	 Response  response = (Response)param;
	        	 isReportGZipOk = (ResponseCode.GZipError == response.getCode()?true:false);
	         }
			   switch(what)
			   {
			   // request failed
			   case 1 :
			       // Before any data has loaded, a GZipError turns gzip off in AppConfig and
			       // requests the same page again. Any other failure shows the empty state, which
			       // is the full retry view while pageIndex is at most 1.
			       if(!dataLoaded)
			       {
			           if(isReportGZipOk)
			           {
			               // retry the same page without gzip
			               AppConfig.setNeedGZip(false);
			               HashMap<String, Object> params = new HashMap<String, Object>();
			               params.put("page", pageIndex+1);
		                   params.put("rows", pageSize);			              
		                   AppManager.getInstance().loadImageWithParams(catalogId, this, 14, params);
			               }
			               else
			               {
			                   updateEmptyState(false);
			               }

			       }else
			       {
			           // Once data is on screen, a failure is reported only through the list
			           // footer.
			           if(pullDownView != null)
			           {
			               pullDownView.onLoadMoreFailed();
			               pullDownView.sendLoadError();
			           }
			       }
			       break;
			   // request succeeded
			   case 0:
				          if(param != null && param instanceof  ArrayList)
						   {
							   // Counted once data has loaded, even when the list is empty. An
							   // empty first page leaves pageIndex at 0, so updateEmptyState shows
							   // the full retry view and a retry asks for page 1 again.
							   if(dataLoaded)
							       pageIndex++;	
							   ArrayList<Object> data = (ArrayList<Object>)param;
				               if(data != null && data.size() > 0)
				               {
				                    adapter.appendItems(data);
					                showContent();
					                // A short page ends paging: hasMore is cleared and the footer
					                // is marked loaded. If it is the first page the header is
					                // hidden; otherwise load-more is disabled. For example, a
					                // first page of 7 items gives pageIndex 1 and hides the
					                // header.
					                if(pageSize > data.size())
					                {
					                    hasMore = false;
					                    pullDownView.setFooterLoadState(false, 1);
					                    pullDownView.sendDataLoaded();
					                    if(1 == pageIndex)
					                    {
					                        pullDownView.sendHideHeader();
					                        
					                    }  
					                    else
					                    {
					                        pullDownView.setLoadMoreDisabled(true);
					                    }
					                    
					                }
					                else
					                {
					                    // A full page leaves more to fetch: the footer is set to
					                    // state (true, 1), and the next onMore asks for page
					                    // pageIndex+1.
					                    pullDownView.setFooterLoadState(true, 1);
					                    pullDownView.sendLoadError();
					                }
				               }
				               else if(data == null || data.size() == 0)
				               {
				                   // An empty page after at least pageSize items counts as
				                   // reaching the end. For example, with 20 items shown an empty
				                   // page 3 raises pageIndex to 3, so updateEmptyState(true)
				                   // disables load-more in the footer.
				                   if(adapter != null && adapter.getCount() >= pageSize)
				                   {
				                       updateEmptyState(true);
				                   }
				                   else
				                       updateEmptyState(false);
				               }
							   
						   }
				 
					   break;
			   // response carried no data
			   case 6:
	                    // Before data loads, a null payload shows the empty state; afterwards it
	                    // just stops further loading.
	                    if(!dataLoaded)
	                    {
	                        updateEmptyState(false);
	                    }else
	                    {
	                        pullDownView.setLoadMoreDisabled(true);
	                        pullDownView.setFooterLoadState(false, 1);
	                    }
	                    break;
			   }	  
			  
		   }
	 

	@Override
	public void onShow() {
		// When the fragment is not resumed, only userVisible is cleared. Otherwise it is marked
		// visible, loads data and schedules a redraw.
		if(super.resumed == false)
        {
            userVisible = false;
        }
        else
        {
            userVisible = true;
            loadData(false);
            scheduleRefresh();
        }
		
	}

	
	@Override
	public void onHide() {
	}


	@Override
	public String getTitle() {
		return null;
	}

	   /**
	    * Any earlier task is not removed from the queue; it is flagged cancelled, so its run skips
	    * the redraw. Only the newest task posted within the 400 ms window redraws the adapter.
	    */
	   public void scheduleRefresh()
	   {
	       if(refreshTask != null)
	       {
	           refreshTask.cancelled = true;
	           refreshTask = null;
	       }
	       refreshTask = new RefreshTask2(this);
	       UiInstance.getInstance().postDelayed(refreshTask, 400L);
	   }
	   

	@Override
	public void onMore() {
		// Later pages go through loadImageWithParams with the same catalogId and type 14, and are
		// asked for only while hasMore is true.
		if(hasMore)
        {
            // need load more
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page", pageIndex+1);
            params.put("rows", pageSize);
            AppManager.getInstance().loadImageWithParams(catalogId, this, 14,
                    params);
        } 
	}
	
	 @Override
	   public void onScrollStateChanged(AbsListView view, int scrollState)
	   {
	     
	        // The adapter is marked not scrollable while flinging. On idle, only if it was paused,
	        // it is redrawn and FaceImageManager is resumed. A touch scroll after a fling does the
	        // same.
	        if(AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState)
	        {
	            adapter.setScrollable(false);
	        }else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
	        {
	           if(!adapter.isScrollable())
	           {
	               adapter.setScrollable(true);
		           adapter.notifyDataSetChanged();		          
		           FaceImageManager.getInstance().resume();
	           }
	        }else if(!adapter.isScrollable())
	        { 
	            adapter.setScrollable(true);
	            adapter.notifyDataSetChanged();
	            FaceImageManager.getInstance().resume();
	        }
	    }
	  
	 @Override
	   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                            int totalItemCount)
	   {
		   
	   }
	 @Override
	    public void onStateChange(int fragmentId, int state, int lastState, long time, long duration)
	 {
		 
	 }
	 
	 

	@Override
	public void NetworkChangeNotify(int currentNetworkStatus) {
		// Only status 3 triggers a reload, and only while resumed; loadData still does nothing if
		// data is already loaded.
		if(resumed)
		{
    		if(currentNetworkStatus == 3)
    		{
	           loadData(false);
	           scheduleRefresh();
    		}
	    }	
	}
	
    /**
     * The container and each direct child get the same visibility; nothing happens before
     * initViews has bound the container.
     */
    private void setContainerVisible(boolean visible)
    {
        if(contentContainer != null)
        {
            int visibility = visible ? View.VISIBLE : View.GONE ;
            int count = contentContainer.getChildCount();
            contentContainer.setVisibility(visibility);
            for(int i =0; i < count; i++)
            {
                View child = contentContainer.getChildAt(i);
                if(child != null)
                    child.setVisibility(visibility);
            }
        }
    }
	
}
