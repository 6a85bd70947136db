/*
 * Shows the apps for one catalog group, with a grid of sub-labels at the top (grid position 0
 * stands for the whole group) and a paged app list below. onCreate reads the CatalogGroup from
 * viewParam, picks the starting label and calls getData. getData asks AppManager for a page using
 * one of three parameter maps, chosen by mIsShowAll and mType. Answers come back through a
 * generation-checked callback into onResult, which sends page 1 to onLoadDataSuccess and later
 * pages to onLoadDataMore; each non-empty page advances mPage. Picking another label calls reInit,
 * which clears the list, resets mPage to 1 and bumps mRequestGen so that answers for the old label
 * are dropped. Network changes and the retry view resend the first request while nothing has
 * loaded yet.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ResultBundle;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogApp;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogLabelActivity extends BasicActivity implements View.OnClickListener, NetworkChangeListener, ResultCallback, OnMoreListener, OnItemChangeListener
{
    
	private CategoryAdapter mCatalogNavAdapter;
	private NormalAppAdapter normalappadapter;
	private PullDownView mPullDownView;
	private NoScrollGridView mNavView;
	private ListView mListView;	
	private ImageButton mSearchBtn;
	private RelativeLayout mLoadingLayout;
	private RelativeLayout mTitleLayout;
	
	/**
	 * True when the whole group is shown (grid position 0) rather than one label; getData then
	 * uses getUrlParamMap.
	 */
	private boolean mIsShowAll = false;
	/**
	 * Set once a page with at least one entry has arrived. Network changes and the stale-result
	 * path only reload while it is still false.
	 */
	private boolean mIsHasData = false;
	
	private CatalogGroup mViewParam;
	/**
	 * 1-based page to request next. It only advances after a non-empty page, and onResult and
	 * showRetryView compare it with 1 to tell a first load from a load-more.
	 */
	private int mPage = 1;
	/**
	 * Label whose apps are listed. getUrlParamMap also reads its sort order, so it keeps the
	 * previous label when the all entry is picked.
	 */
	private CatalogApp mCatalogLabelBean;
	private ArrayList<CatalogApp> mCateLogLabelBeans;
	/**
	 * Selects the request in getData when one label is shown: 1 uses the search map, 2 the label
	 * map, and any other value sends no request at all.
	 */
	private int mType = -1;
	private int mParentId = -1;
	private TextView mTitleTv;
	/**
	 * Entries from all loaded pages; after each page the whole list is handed to the adapter. It
	 * is created on the first non-empty page and cleared, not replaced, by reInit.
	 */
	public ArrayList<AppInfo> mAppBeanLists;
	
	private ViewStub mViewStub;
	RetryView mRetryView;
	/**
	 * Request generation: reInit increments it, and each callback compares it with the value
	 * captured when the callback was made.
	 */
	private int mRequestGen = 0;
	
    @Override
    protected void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	// Unchecked cast, so this screen must be started with a CatalogGroup or it throws
    	// ClassCastException here.
    	mViewParam = (CatalogGroup) viewParam;
	
        if (mMapPath != null) {
            TabItem item = new TabItem(mViewParam.getName(), 3, 0);
			mMapPath.pushTab(item);
		}
		// Paired with the unregister call in onDestroy.
		ConnectionChangedReceiver.registerNetworkListener(this);
		setContentView(R.layout.activity_catalog_label);
        // Order matters: initView finds mTitleTv and mNavView, which initViewParams writes into,
        // and initViewParams sets the label and flags that getData reads.
        initView();
    	initViewParams();
		getData();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		if (normalappadapter != null) {
			normalappadapter.notifyDataSetChanged();
		}
	}
    
    private void initViewParams()
    {
    	mIsShowAll = mViewParam.isSelected();
    	mParentId = mViewParam.getId();
    	mCateLogLabelBeans = mViewParam.getItems();
    	int pos= mViewParam.getCount();
    	// getCount() is used as the index of the starting label and must be inside getItems(). The
    	// label is read even when mIsShowAll is true.
    	mCatalogLabelBean = mCateLogLabelBeans.get(pos);
    	mType = mCatalogLabelBean.getCategoryId();
    	mTitleTv.setText(mViewParam.getName());
    	mCatalogNavAdapter = new CategoryAdapter(mCateLogLabelBeans, this);
    	mCatalogNavAdapter.setOnItemChangeListener(this);
    	String item = "";
    	if (mIsShowAll) {
    		mCatalogNavAdapter.setSelectedPosition(0);
        	item = this.getString(R.string.catalog_all);
    	} else {
    		// position 0 of the navigation is the "all" entry
    		mCatalogNavAdapter.setSelectedPosition(pos+1);
        	item = mCatalogLabelBean.getPackageName();
    	}
    	// Reports the first selection with action 1, the same report that reInit sends for each
    	// later selection.
    	sendTabShow(mMapPath.getTabName(), mViewParam.getName(), item, 1);
    	mNavView.setAdapter(mCatalogNavAdapter);
    }
    
    private void initView()
    {
    	mNavView = (NoScrollGridView) findViewById(R.id.catalog_nav_grid);
    	mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
    	mTitleLayout.setOnClickListener(this);
    	mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
    	mTitleTv = (TextView) findViewById(R.id.title_text);
    	mSearchBtn = (ImageButton) findViewById(R.id.search_button);
        mSearchBtn.setOnClickListener(this);
    	mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mListView = mPullDownView.bindListView(ListViewType.NORMAL);
		
		normalappadapter = new NormalAppAdapter(this, mMapPath, null, 3);
		normalappadapter.setArea(mViewParam.getOrder());
		normalappadapter.setContent1(null);
		normalappadapter.setCardStyle(getViewId());
		mListView.setAdapter(normalappadapter);
		mListView.setOnItemClickListener(normalappadapter);
		mPullDownView.setMoreListener(this);
		// The adapter also receives the pull-down view's scroll events.
		mPullDownView.setScrollListener(normalappadapter);
		mPullDownView.sendHideHeader();
		
		mViewStub = (ViewStub) findViewById(R.id.retry_view_stub);
        mRetryView = new RetryView(mViewStub);
        // A retry goes through sendHttpData(true). If the network is still down, the no-network
        // view comes back after 500 ms instead of at once.
        mRetryView.setRetryListener(new RetryCallback() {
            @Override
            public void onRetry() {
                mRetryView.hide();
                sendHttpData(true);
            }
        });
    }
    
    /**
     * With no network, only the NoNetwork retry view is shown (after 500 ms when isDelayed,
     * otherwise immediately) and nothing is requested. Otherwise the current page is requested. In
     * both branches the loading layout stays visible and the list hidden until a result arrives.
     */
    final void sendHttpData(boolean isDelayed) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mRetryView.showDelayed(RetryViewType.NoNetwork, isDelayed ? 500 : 0);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        } else {
            getData();
            mRetryView.hide();
            mLoadingLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void NetworkChangeNotify(int type) {
        // Type 4 is handled by showing the NoNetwork view; any other type resends. Both only act
        // while no entries are shown, so a filled list is left alone.
        if (type == 4) {
            if (!mIsHasData) {
                mRetryView.show(RetryViewType.NoNetwork);
                mLoadingLayout.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!mIsHasData) {
                sendHttpData(false);
            }
        }
    }
    
    private void getData()
    {
    	// Whole group: action 20 with getUrlParamMap. Label with mType 1: action 5 with the search
    	// map. mType 2: action 18 with the label map. Each call makes a fresh callback bound to
    	// the current generation, and mPage inside the map chooses the page.
    	if (mIsShowAll) {
    		AppManager.getInstance().loadImageWithParams(viewId, newRequestCallback(), 20, getUrlParamMap());
    	} else {
    		if (mType == 1) {
    			AppManager.getInstance().loadImageWithParams(viewId, newRequestCallback(), 5, getSearchUrlParamMap());
    		} else if (mType == 2){
    			AppManager.getInstance().loadImageWithParams(viewId, newRequestCallback(), 18, getLabelUrlParamMap());
    		}
    	}
    	
    }

    // Forwards results only while the selection they were requested for is still current.
    // AppManager drops a request while one with the same action is pending, so when a stale
    // result comes before the current selection has data, the current request is sent again.
    private ResultCallback newRequestCallback() {
        // Example: a request is sent at generation 0, then the user picks another label so
        // mRequestGen becomes 1. The old answer is then ignored, and getData is sent again if the
        // new label still has no first page.
        final int gen = mRequestGen;
        return new ResultCallback() {
            @Override
            public void onResult(int tabId, int viewId, Response response) {
                if (gen == mRequestGen) {
                    CatalogLabelActivity.this.onResult(tabId, viewId, response);
                } else if (!isDesdroy() && !mIsHasData && mPage == 1) {
                    getData();
                }
            }

            @Override
            public void onStateChange(int tabId, int viewId, int newState, long current, long total) {
                if (gen == mRequestGen) {
                    CatalogLabelActivity.this.onStateChange(tabId, viewId, newState, current, total);
                }
            }
        };
    }
    
    public HashMap<String, Object> getSearchUrlParamMap() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("q", mCatalogLabelBean.getPackageName());
		// rows is the same 20 that the load handlers compare page sizes with to decide whether
		// more pages follow.
		hashMap.put("rows", 20);
		hashMap.put("noAds", 0);
		hashMap.put("official", 0);
		hashMap.put("page", mPage);
		return hashMap;
	}
    
    public HashMap<String, Object> getLabelUrlParamMap() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The label's app id is sent as the tag id.
		hashMap.put("tagId", mCatalogLabelBean.getAppId());
		hashMap.put("rows", 20);
		hashMap.put("page", mPage);
		hashMap.put("tagType", 2);
		return hashMap;
	}
    
    public HashMap<String, Object> getUrlParamMap() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The group id goes as subCatalog and the current label's sort order as catalog.
		hashMap.put("subCatalog", mParentId);
		hashMap.put("catalog", mCatalogLabelBean.getSortOrder());
		hashMap.put("rows", 20);
		hashMap.put("page", mPage);
		hashMap.put("sortType", 5);
		return hashMap;
	}

    @Override
    public void onResult(int tabId, int viewId, Response response) {
        // Results that arrive after the activity is destroyed are dropped.
        if (isDesdroy()) {
            return;
        }
        // A succeeded response with null data counts as a failure. On page 1 it shows the retry
        // view; on later pages it means no more pages and disables load-more. A failed later page
        // keeps load-more enabled so the user can pull again.
        if (response.getResponseCode() == ResponseCode.Succeed && response.getData() != null) {
            if (mPage == 1) {
                handleMessage(MSG_LOAD_SUCCESS, response.getData());
            } else {
                handleMessage(MSG_LOAD_MORE, response.getData());
            }
        } else {
            if (mPage == 1) {
                handleMessage(MSG_LOAD_FAIL, null);
            } else {
                if (response.getResponseCode() == ResponseCode.Succeed) {
                    mPullDownView.setFooterLoadState(false, 1);
                    mPullDownView.setLoadMoreDisabled(true);
                } else {
                    mPullDownView.setLoadMoreDisabled(false);
                    mPullDownView.onLoadMoreFailed();
                    mPullDownView.sendLoadError();
                }
            }
        }
    }

    @Override
    public void onStateChange(int tabId, int viewId, int newState, long current, long total) {
    }
    
    /**
     * Ids for handleMessage, which dispatches them directly on the calling thread, not through a
     * Handler.
     */
    private final int MSG_LOAD_SUCCESS = 0;
    private final int MSG_LOAD_FAIL = 1;
    private final int MSG_LOAD_MORE = 2;
    
    private void handleMessage(int msgid, Object param) 
    {

    	switch (msgid) {
    	case MSG_LOAD_SUCCESS:
    	    onLoadDataSuccess(param);
    		break;
    	case MSG_LOAD_FAIL:
    	    onLoadDataFail();
    		break;
    	case MSG_LOAD_MORE:
    	    onLoadDataMore(param);
    		break;
    	}
	
    }
    
    private void onLoadDataSuccess(Object param ) {
        mRetryView.hide();
        mLoadingLayout.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mPullDownView.setVisibility(View.VISIBLE);
        
        if (param != null) {
            ArrayList<AppInfo> appBeans = new ArrayList<AppInfo>();
            // Data may be a list used as is or a ResultBundle whose entries are copied. Any other
            // type leaves the list empty and leads to the retry view.
            if (param instanceof ArrayList<?>) {
                appBeans = (ArrayList<AppInfo>) param;
            } else if (param instanceof ResultBundle) {
                appBeans.addAll(((ResultBundle) param).getEntries());
            }
            int size = appBeans.size();
            if (size > 0) {
                if (mAppBeanLists == null) {
                    mAppBeanLists = new ArrayList<AppInfo>();
                }
                mAppBeanLists.addAll(appBeans);
                mIsHasData = true;
                // The page only advances on a non-empty page, so a retry asks for the same page
                // again.
                mPage++;
                normalappadapter.handleItem(mAppBeanLists);
                mPullDownView.sendRefreshRequest();
            } else {
                showRetryView();
            }
            // A full page (20 or more) enables load-more. A short one, for example 13 entries or
            // an empty page, is treated as the last page, so the footer shows done and load-more
            // is disabled.
            if (size >= 20) {
                mPullDownView.sendLoadError();
                mPullDownView.setFooterLoadState(true, 1);
                mPullDownView.setLoadMoreDisabled(false);
            } else {
                mPullDownView.sendHideHeader();
                mPullDownView.setFooterLoadState(false, 1);
                mPullDownView.setLoadMoreDisabled(true);
            }
            
        }
    }
    
    private void onLoadDataMore(Object param) {
        mRetryView.hide();
        mLoadingLayout.setVisibility(View.INVISIBLE);
        mPullDownView.setVisibility(View.VISIBLE);
        if (param != null) {
            ArrayList<AppInfo> appBeans = new ArrayList<AppInfo>();
            if (param instanceof ArrayList<?>) {
                appBeans = (ArrayList<AppInfo>) param;
            } else if (param instanceof ResultBundle) {
                appBeans.addAll(((ResultBundle) param).getEntries());
            }
            int size = appBeans.size();
            if (size > 0) {
                if (mAppBeanLists != null) {
                    // Whether the page was full is measured before filtering. Example: 20
                    // received, 3 already listed, 17 appended, and load-more stays on.
                    boolean flag = size < 20 ? false : true;
                    // Removes duplicates from appBeans in place, which may be the very list
                    // carried by the response.
                    filterListAppBean(appBeans);
                    mAppBeanLists.addAll(appBeans);
                    mPage++;
                    normalappadapter.handleItem(mAppBeanLists);
                    if (flag) {
                        mPullDownView.sendLoadError();
                        mPullDownView.setLoadMoreState(true, 1);
                        mPullDownView.setLoadMoreDisabled(false);
                    } else {
                        mPullDownView.setFooterLoadState(false, 1);
                        mPullDownView.setLoadMoreDisabled(true);
                    }
                }
            } else {
                showRetryView();
            }
        } else {
            mPullDownView.setFooterLoadState(false, 1);
        }
    }
    
    private void onLoadDataFail() {
        // Only page-1 failures reach here. The retry view appears unless entries are already
        // listed; otherwise only the footer is reset.
        if (!mIsHasData) {
            showRetryView();
        } else {
            mPullDownView.setFooterLoadState(false, 1);
        }
    }
    
    // Drops entries without a package name and entries already listed, also as children of a listed entry.
    private void filterListAppBean(ArrayList<AppInfo> paramArrayList) {
        ArrayList<AppInfo> localArrayList = mAppBeanLists;
        // The size is taken before the loop, so new entries are only compared with those from
        // earlier pages; duplicates inside the new page itself are kept.
        int i = localArrayList.size();
        for (int j = 0; j < paramArrayList.size(); j++) {
            AppInfo appBean = paramArrayList.get(j);
            if (!appBean.getPkname().equals("")) {
                boolean isHas = false;
                for (int k = 0; k < i; k++) {
                    AppInfo localAppBean1 = localArrayList.get(k);
                    if (localAppBean1.getPkname().equals(appBean.getPkname())) {
                        // After a removal j is decremented, so the next step reads the element
                        // that shifted into slot j.
                        paramArrayList.remove(j);
                        j--;
                        break;
                    }
                    // A listed entry's children count as listed too. isHas carries a child match
                    // out so the scan over listed entries stops.
                    if ((localAppBean1.children != null) && (localAppBean1.children.size() > 0)) {
                        int m = localAppBean1.children.size();
                        for (int n = 0; n < m; n++) {
                            if (localAppBean1.children.get(n).getPkname().equals(
                                    appBean.getPkname())) {
                                paramArrayList.remove(j);
                                j--;
                                isHas = true;
                                break;
                            }
                        }
                        if (isHas) {
                            break;
                        }
                    }
                }
            } else {
                paramArrayList.remove(j);
                j--;
            }
        }
    }
    
    private void showRetryView() {
        // On the first page the whole list area gives way to the retry view, NoData when the
        // network is up and NoNetwork when it is not. On later pages only the footer reports
        // failure and the loaded rows stay.
        if (1 == mPage) {
            mLoadingLayout.setVisibility(View.GONE);
            mPullDownView.setVisibility(View.INVISIBLE);
            if(NetworkUtils.isNetworkAvailable(this)){
                mRetryView.show(RetryViewType.NoData);
            }else{
                mRetryView.show(RetryViewType.NoNetwork);
            }
        } else {
            mPullDownView.onLoadMoreFailed();
            mPullDownView.sendLoadError();
        }
    }

    @Override
    public void onMore() {
        // mPage already points past the last loaded page, so this requests the next one.
        getData();
    }
    
    @Override
    public void onClick(View v)
    {
    	int id = v.getId();
    	if (id == R.id.title_layout) {
    		finish();
    	} else if (id == R.id.search_button) {
    		gotoSearchActivity(mMapPath,this);
    		// Search is reported with action 16 and item "n".
    		sendTabShow(mMapPath.getTabName(), mViewParam.getName(), "n", 16);
    	}
    	
    }
    
    @Override
    public void onItemChange(int pos) {
        // pos is the grid position, where 0 is the all entry.
        reInit(pos);
    }
    
    private void reInit(int pos) {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPullDownView.setVisibility(View.INVISIBLE);
        // The footer is reset so that load-more works again for the new selection.
        mPullDownView.setLoadMoreState(true, 1);
        mPullDownView.sendLoadError();
        mListView.setSelection(0);

        if (mAppBeanLists != null) {
            mAppBeanLists.clear();
        }
        
        mIsHasData = false;
        mPage = 1;
        // Makes callbacks of still-pending requests for the previous selection stale.
        mRequestGen++;
        String item = "";
        if (pos == 0) {
        	mIsShowAll = true;
        	item = this.getString(R.string.catalog_all);
        } else {
        	mIsShowAll = false;
        	// Example: grid position 3 selects label index 2.
        	mCatalogLabelBean = mCateLogLabelBeans.get(pos - 1);
        	mType = mCatalogLabelBean.getCategoryId();
        	item = mCatalogLabelBean.getPackageName();
        }
        sendTabShow(mMapPath.getTabName(), mViewParam.getName(), item, 1);
        getData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        FaceImageManager.getInstance().cancelPendingRequests();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops network notifications once the activity is gone.
        ConnectionChangedReceiver.unregisterNetworkListener(this);
    }
    
    private void sendTabShow(String type, String name, String item, int action)
    {
    	Bundle param = new Bundle();
		param.putString("tabname", type);
		param.putInt("softid", 0);
		param.putInt("area", mViewParam.getOrder());
		param.putString("apppage", "n");
		param.putString("content1", name);
		param.putString("content2", item);
		param.putInt("site", 0);
		param.putInt("action", action);
		KInfocHelper.reportTabShowBundle(param);
    }
    
}
