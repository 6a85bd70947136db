/*
 * Shows a catalog's recommended apps (catalog 33 unless setCatalogId changes it) as a banner
 * header, rows of topic tiles and a paged app list with pull-to-load-more. onCreate builds the
 * adapter and registers for network changes, and onCreateView inflates the views and posts the
 * first requests. Every response comes back through onResult, which routes by request id to
 * bindBanner or handleResult, and handleResult merges pages into dataList before handing it to the
 * adapter. The shared flags pageNumber, isLastPage, loading and noMoreData decide whether loadData
 * and onMore send further requests, and onDestroy resets them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSetItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CategoryBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.image.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppTopTenAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 精品推荐
 */
public class RecommendationFragment extends BaseFragment implements
        NetworkChangeListener, ResultCallback, OnMoreListener, RefreshListener 
{
    public static int instanceCount = 0;

    private final String logTag = "RecommendationFragment";

    /**
     * Index this fragment answers to in setPageIndex; it is written to the saved-state Bundle
     * under "type" and read back in onCreate.
     */
    public int type = 0;

    PullDownView pullDownView;
    
    RetryView retryView;
    
    private ScrollOverListView listView;
    
    private LinearLayout emptyLayout;
    
    private View rootView;
    
    private LinearLayout headerLayout;
    
	/** 顶部Banner */
    private LinearLayout adLayout;
    
    /** banner的ViewHolder */
    private AppCardHolder headBanner;
    
    /** Banner数据 */
    private CategoryBean recommendBean;

    /** 上次请求Banner的时间 */
    private long lastRequestTime;
    
    private boolean hasPendingInit = false;

    boolean initialized = false;

    private boolean viewCreated = false;
    
    /**
     * 精品推荐的分类ID
     * */
    int catalogId = 33;
    
    /**
     * Set once a page returns fewer than pageSize items, or a successful response carries no data;
     * it then disables load-more and stops showLoadError from touching the footer.
     */
    public boolean noMoreData = false;
    
    public boolean loadFinished = false;

    /** list数据集 */
    private ArrayList<AppInfo2> dataList = null;

    /**
     * Guards loadData so it does not resubmit while requests are out; handleResult leaves it true
     * after any page that is not the last, so only a retry, showLoadError or onDestroy clears it.
     */
    boolean loading = false;
    
    AppListAdapter adapter = null;
    
    /** topic */
    private LinearLayout topicLayout = null;

    /**
     * One holder per topic icon bound in bindTopicItem, kept so reloadIcons can request every icon
     * again on resume or reload; cleared in onDestroy.
     */
    private List<AppIconHolder> iconLoaders = new ArrayList<AppIconHolder>();
    
    /**
     * At most one pending delayed refresh is referenced here; scheduleRefresh and setPageIndex
     * flag the old one as cancelled before dropping it.
     */
    DelayedRefreshRunnable refreshTask = null;
    
    /**
     * 是否最后一页
     */
    private boolean isLastPage = false;

    /**
     * Promotion item from request 65, stored by handleResult and spliced into the list by
     * insertPromotion when the next list page is handled.
     */
    private AppSetItem promotion = null;

    /**
     * Makes insertPromotion act only once per fragment instance, even though it runs after every
     * list page.
     */
    private boolean promoInserted = false;

	private long startTime;

	private long endTime;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Bundle is non-null only when the fragment is recreated, so a first creation keeps
        // the type set through setType.
        super.onCreate(savedInstanceState);
        // 从Bundle中读取，如果Fragment被销毁了
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
        
        // Must run before onCreateView because initViews passes the adapter to the pull-down view
        // as its scroll listener and to the list as its click listener; with a null adapter
        // neither would be wired.
        initAdapter();
        
        // Paired with the unregister call in onDestroy; until then NetworkChangeNotify can trigger
        // reloads.
        ConnectionChangedReceiver.registerNetworkListener(this);

        Logger.debug(logTag, type + " onCreate()");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 销毁时保存参数
        outState.putInt("type", type);
        Logger.debug(logTag, type + " onSaveInstanceState()");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        initViews(inflater, container);
        // loadData does nothing until this flag is set, so network callbacks that arrive before
        // the views exist are ignored.
        viewCreated = true;
       
        // The requests are posted instead of run inline so onCreateView can return the root view
        // first.
        ActionDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
            	// When both direct requests are accepted, loadData is skipped; if either is
            	// refused, loadData sends the normal requests instead.
            	if(requestInitialData()) return;
                loadData(false);
            }

        });
        return rootView;
    }

    final boolean requestInitialData() {
    	// The second request is only attempted when the first is accepted, so a refused 56 returns
    	// false without sending 38.
    	boolean success = AppRequestManager.getInstance().submitRequestDirect(catalogId, this, 56, null, false);
    	if(success) {
    		success = AppRequestManager.getInstance().submitRequestDirect(catalogId, this, 38, null, false);
    	}
		return success;
	}

    public void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(LayoutIds.fragment_recommendation, container, false);
        
        pullDownView = (PullDownView) rootView.findViewById(IdRes.pull_down_view);
        pullDownView.setMoreListener(this);
        pullDownView.init();
        // The adapter must already exist here (it is created in onCreate), otherwise scroll and
        // click events reach no handler.
        pullDownView.setScrollListener(adapter);

        listView = (ScrollOverListView) pullDownView.bindListView(PullDownView.ListViewType.NORMAL);
        listView.setOnItemClickListener(adapter);
        // The list stays hidden and the loading layout stays shown until handleResult receives a
        // first page and swaps them.
        listView.setVisibility(View.INVISIBLE);
        
        emptyLayout = (LinearLayout) rootView.findViewById(IdRes.loading_layout);
        emptyLayout.setVisibility(View.VISIBLE);
        
        ViewStub noDataStub = (ViewStub) rootView.findViewById(IdRes.retry_stub);
        retryView = new RetryView(noDataStub);
        // Retrying clears loading first, because loadData refuses to submit while it is true, and
        // passes true so a no-network message is shown after a 500 delay instead of at once.
        retryView.setRetryListener(new RetryCallback() {
            @Override
            public void onRetry() {
                retryView.hide();
                loading = false;
                loadData(true);
            }
        });

        // The header is inflated without a parent; handleResult attaches it to the pull-down view
        // when topic data first arrives.
        headerLayout = (LinearLayout) inflater.inflate(LayoutIds.recommendation_header, null);
        
        adLayout = (LinearLayout) headerLayout.findViewById(IdRes.banner_container);
        // The banner stays hidden until a successful banner response reaches onResult.
        adLayout.setVisibility(View.GONE);
    }
    
    /**
     * 初始化Adapter
     */
    private void initAdapter() {
    	PathTracker actionCallback = new PathTracker();
    	ArrayList<TabItem> lTabs = new ArrayList<TabItem>();
		// Both tabs carry 275, the same value passed to the adapter below as its last argument.
		lTabs.add(new TabItem(getActivity().getString(StringRes.tab_title_first), 275, 5));
		lTabs.add(new TabItem(getActivity().getString(StringRes.tab_title_second), 275, 0));
    	actionCallback.setTabs(lTabs);
    	
        // Casting the host activity to PopupCallback throws ClassCastException if the activity
        // does not implement that interface; the same holds in bindBanner.
        adapter = new AppTopTenAdapter(getActivity(), 
        		actionCallback, (PopupCallback) getActivity(), 275);
        ((AppTopTenAdapter) adapter).setStyle(1);
        ((AppTopTenAdapter) adapter).setStatId(3106);
        ((AppTopTenAdapter) adapter).setCatalogId(catalogId);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Rebinds the cached banner data because the holder may have been released or left stale
        // while the fragment was paused.
        if (headBanner != null && recommendBean != null) {
            headBanner.bindData(recommendBean, 1, true);
        }
        if(adapter != null) {
        	adapter.setVisible(true);
        	adapter.notifyDataSetChanged();
        }
        
        reloadIcons();
    }

    /**
     * 重新加载icon
     */
    public void reloadIcons() {
        // The two statistics reports are sent only when at least one topic icon has been bound, so
        // a fragment without topics reports nothing here.
        if (iconLoaders != null && iconLoaders.size() > 0) {
            for (AppIconHolder iconLoader : iconLoaders) {
                loadIcon(iconLoader.iconView, iconLoader.packageName, iconLoader.appInfo);
            }
            reportStatistics();
        }
    }
    
    private void reportStatistics() {
		// 上报icon数据
		StatReporter.report(3, "", 1, 0);
		// 上报主题数据
		StatReporter.report(4, "", 1, 0);
	}

    private void showLoadError(boolean displayView) {
	    loading = false;
	    
	    // On the first page a failure with no list data swaps the loading view for the retry view;
	    // displayView false also hides the list.
	    if(pageNumber == 1) {
	    	if(dataList == null || dataList.size() <= 0) {
	    		retryView.show(RetryView.RetryViewType.NoData);
	    		emptyLayout.setVisibility(View.GONE);
	    	}
	        if(listView != null && !displayView) {
	        	listView.setVisibility(View.INVISIBLE);
	        }
	    } else {
	        // On later pages the footer is only reset when there is data, a page beyond the first
	        // and more data to come.
	        if((dataList == null || dataList.size() <= 0) || pageNumber <= 1 || noMoreData) return;
	        pullDownView.sendDataLoaded();
            pullDownView.sendDataLoaded();
	    }
	}

    /**
     * One-based index of the next page to request; handleResult increments it after each
     * successful page that is not the last, so after the first page it is 2.
     */
    private int pageNumber = 1;
    
    /**
     * Page size sent as "rows" by onMore; a page with fewer items than this marks noMoreData.
     */
    private final int pageSize = 20;
    
    public void loadData(boolean isClickRetry) {
        // 请求数据的时候也刷新图
    	reloadIcons();
    	if(viewCreated) {
	        
	        // Offline handling applies only before the first page has loaded; on later pages the
	        // else branch runs even without a network.
	        if (!NetworkUtils.isNetworkAvailable(getActivity()) && pageNumber == 1) { 
	            
	            // The no-network retry view appears only when nothing has been loaded and no
	            // request is running, so an existing list stays on screen.
	            if(!isLastPage && (dataList == null || (dataList.size() < 1 && !loading))) {
	                emptyLayout.setVisibility(View.VISIBLE);
	                if(dataList == null || dataList.size() <= 0) {
	                	retryView.show(RetryView.RetryViewType.NoNetwork, isClickRetry ? 500 : 0);
	                }
	            }
	            
	        } else {
	            // Requests go out only when idle and the list is empty, or the last page has been
	            // reached, so a normal page flow never repeats the banner, promotion and list
	            // requests here.
	            if (!loading && (dataList == null || dataList.size() == 0 || isLastPage)) {
	                loading = true;
	                // 没数据时不显示
	                if(dataList == null || dataList.size() <= 0) {
		                emptyLayout.setVisibility(View.VISIBLE);
		                listView.setVisibility(View.INVISIBLE);
		                retryView.hide();
	                }
	                
	                // Banner, promotion and list are requested together; their responses can
	                // arrive in any order, and onResult handles each by its request id.
	                AppRequestManager.getInstance().submitRequest(catalogId, this, 56);
	                AppRequestManager.getInstance().submitRequest(catalogId, this, 65);
	                
	                AppRequestManager.getInstance().submitRequest(catalogId, this, 38);
	            }
	            
	            Logger.debug(logTag, "bitmap :getData!");
	        }
    	}
    }

    /**
     * 加载更多
     */
    @Override
    public void onMore() {
        if (!isLastPage) {
            // Requests the page pageNumber points at; for example after the first page
            // handleResult has raised it to 2, so this asks for page 2 with 20 rows.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", pageNumber);
            map.put("rows", pageSize);
            AppRequestManager.getInstance().submitRequestWithParams(catalogId, this, 38, map);
        } else {
            // On the last page no request is sent; the footer's loading state is only ended when
            // the device is offline.
            ActionDispatcher.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (pullDownView != null && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        pullDownView.sendDataLoaded();
                    }
                }
            });
        }
    }
    

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag, type + " onPause()");
        // Pauses face image loading while the fragment is not visible; onResume reloads the topic
        // icons.
        FaceImageManager.getInstance().pause();
    }
    
    /** 清空数据 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets paging state so a later reuse of the instance starts again from page 1.
        loading = false;
        noMoreData = false;
        hasPendingInit = false;
        pageNumber = 1;
        if (adapter != null) {
        	adapter.release();
        }
        if (iconLoaders != null) {
        	iconLoaders.clear();
        }
        if (headBanner != null) {
        	headBanner.release();
        }
        // Undoes the network listener registered in onCreate and releases adapter, banner and icon
        // holders so they no longer refer to this fragment.
        BannerManager.getInstance().unregisterObserver();
        ConnectionChangedReceiver.unregisterNetworkListener(this);
        PushRecordManager.getInstance().dismissDialog();
        Logger.debug(logTag, type + " onDestroy()");
    }

	@Override
    public void onResult(int sessionId, int requestId, Response response) {
		Logger.debug(logTag, type + " onResult()");
        // Responses that arrive after the activity is gone are dropped before any view is touched.
        if(isActivityGone()) return;
        if (response != null) {
        	switch (requestId) {
			case 38:
				// A failed response goes to handleResult as message 1 and a successful one with
				// null data as message 6; only data-bearing responses reach message 0.
				if (ResponseCode.Succeed != response.getResponseCode()) {
					handleResult(requestId, 1, response);
				} else if (response.getData() == null) {
					handleResult(requestId, 6, response);
				} else {
					if (response.isLastPage()) {
						isLastPage = true;
					} else {
						isLastPage = false;
					}
					// While on the first page with more pages to come and a network type of 0, two
					// extra requests (25 and 17) are fired with catalog=1 and no callback, so
					// their results never return here.
					if (!(isLastPage) && pageNumber <= 1) {
						if (NetworkUtils.getNetworkType() == 0) {
							HashMap<String, Object> hmData = new HashMap<String, Object>();
							hmData.put("catalog", 1);
							AppRequestManager.getInstance().submitRequestAsync(
									sessionId, null, 25,
									hmData);
							AppRequestManager.getInstance().submitRequestAsync(
									sessionId, null, 17,
									hmData);
						}
					}
					handleResult(requestId, 0,
							response.getData());
				}
				break;
			case 56:
				// The timestamp is set only on success, so setPageIndex keeps re-requesting the
				// banner after failures.
				if (ResponseCode.Succeed == response.getResponseCode()) {
		            lastRequestTime = System.currentTimeMillis();
		            updateUpgradeAction((CategoryBean) response.getData());
		            bindBanner((CategoryBean) response.getData());
		            // The banner stays GONE until the first successful banner response.
		            adLayout.setVisibility(View.VISIBLE);
		        }
				break;
			case 65:
				// The promotion response goes to handleResult without a response-code check;
				// handleResult keeps it only when the data is an AppSetItem.
				handleResult(requestId, 0,
						response.getData());
				break;
			default:
				break;
			}
        	
        	// Once a successful list response marks the last page, loadData is called again.
        	if (isLastPage && requestId == 38 && ResponseCode.Succeed == response.getResponseCode()) {
        		loadData(false);
        	}
        }
        
    }
    
    /**
     * 根据安装包状态更新Action
     */
    private void updateUpgradeAction(AppInfo2 data){
        // Runs checkSignature first, so fillDownloadState sees the upgrade flag it sets; the
        // action becomes 5 for an upgrade and 3 otherwise.
        if(null == data) return;
		AppInfo2 tmpInfo = fillDownloadState(checkSignature(data)); 
        
        if (tmpInfo.isUpgradeListbean()) {
            tmpInfo.setAction(5);
        } else {
            tmpInfo.setAction(3);
        }
    }

	/**
     * 查询下载列表里的下载状态,用于刷新
     */
    private AppInfo2 fillDownloadState(AppInfo2 remoteInfo) {
        // Reads every downloading record from the database and matches them to the remote app by
        // id.
        ArrayList<DownloadInfo> downInfoList = (ArrayList<DownloadInfo>) DbManager
                .getInstance().query("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
                        SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (null != downInfoList) {
            for (int i = 0; i < downInfoList.size(); i++) {
                DownloadInfo info = downInfoList.get(i);
                if (remoteInfo.getId() == info.getAppid()) {
                    // The stored download is discarded (state -2, progress 0) when it has state 3
                    // while the app needs an upgrade, or state 2 with a version code different
                    // from the remote one; otherwise its state and progress are copied.
                    if((info.getDownloadstate() == 3 && remoteInfo.isUpgradeListbean()) || 
                            (info.getDownloadstate() == 2 && info.versionCode != remoteInfo.getVersioncode())){
                        // 下载记录与当前版本不符时重置下载状态
                        remoteInfo.setDownLoadType(-2);
                        remoteInfo.setTempprogressdata(0);
                    }else{
                        remoteInfo.setDownLoadType(info.getDownloadstate());
                        remoteInfo.setTempprogressdata(info.getProgress());
                    }
                }
            }
        }
        return remoteInfo;
    }
    
    private AppInfo2 checkSignature(AppInfo2 remoteInfo) {
        // Only installed packages are changed; for an unknown package, or an installed one without
        // a known signature, the remote info is returned untouched.
        if (DownloadManager.getInstance().isInstalled(remoteInfo.getPkname())) {
            AppInfo2 localInfo = DownloadManager.getInstance().getInstalledInfo(remoteInfo.getPkname());
            if (localInfo == null || localInfo.getSignatureSha1() == null) {
                return remoteInfo;
            }
            
            if (localInfo.getSignatureSha1().equals(remoteInfo.getSignatureSha1())) {
                // With matching signatures a higher remote version marks an upgrade with signature
                // type 0 and saves the info; an equal or lower version marks the app installed
                // (download type 3).
                if (localInfo.getVersioncode() < remoteInfo.getVersioncode()) {
                    // 签名一致，版本号更新
                    remoteInfo.setUpgradeListbean(true);
                    remoteInfo.setSignatureType(0);
                    // 版本号大于当前安装版本时保存
                    DownloadManager.getInstance().saveAppInfo(remoteInfo);
                } else {
                    // 此时已安装
                    remoteInfo.setDownLoadType(3);
                    remoteInfo.setUpgradeListbean(false);
                }
            } else {
                // 签名不一致时，仅非系统应用、分类不为2且版本更高时可升级
                if (!localInfo.getIsSysApp() 
                        && remoteInfo.getCatalog() != 2
                        && remoteInfo.getVersioncode() > localInfo.getVersioncode()){
                    // A mismatched signature still allows an upgrade with type 1, raised to type 2
                    // when the remote signature equals its official one; otherwise type 3 and
                    // installed.
                    remoteInfo.setUpgradeListbean(true);
                    remoteInfo.setSignatureType(1);
                    if (remoteInfo.getSignatureSha1() != null 
                            && remoteInfo.getSignatureSha1().equals(remoteInfo.getOfficialSigSha1())) {
                        // 与官方签名一致
                        remoteInfo.setSignatureType(2);
                    }
                }else{
                    //此时已安装
	                remoteInfo.setSignatureType(3);
                    remoteInfo.setDownLoadType(3);
                    remoteInfo.setUpgradeListbean(false);
                }
            }
        }
        return remoteInfo;
    }

    private void bindBanner(CategoryBean categorybean) {
        // The bean is kept so onResume and setPageIndex can rebind the banner without a new
        // request.
        this.recommendBean = categorybean;
        // The holder is built once and reused; later responses only rebind it with new data.
        if (headBanner == null) {
        	ArrayList<TabItem> recommendTabs = new ArrayList<TabItem>();
        	recommendTabs.add(new TabItem(getString(StringRes.banner_tab_prefix) + "_" + getString(StringRes.banner_tab_suffix), 34, 9));
        	PathTracker mActionCallback = new PathTracker();
        	mActionCallback.setTabs(recommendTabs);
            headBanner = new AppCardHolder(adLayout, 
            		getActivity(), mActionCallback, (PopupCallback) getActivity());
            headBanner.setCatalogId(catalogId);
            headBanner.setStatId(3101);
        }
        headBanner.bindData(categorybean, 1, true);
    }
    
    
    @Override
    public void onStateChange(int state, int item1, int item2, long oldState, long newState) {
    }
    
    public void handleResult(int requestId, int message, Object obj){
    	// Message 6 means a successful response without data, 1 a failed response, and 0 data to
    	// display.
    	switch (message) {
		case 6:{
	    	try {
	    		Response response = (Response) obj;
				// A successful empty response ends paging: the footer shows its finished state and
				// load-more is disabled.
				if (response != null && response.getData() == null
						&& response.getResponseCode() == Response.ResponseCode.Succeed) {
					noMoreData = true;
					if(noMoreData && pullDownView != null) {
						pullDownView.setFooterLoadState(false, 1);
						pullDownView.setLoadMoreDisabled(true);
					}
				}
			} catch (Exception e) {
				Logger.error(logTag, e.getLocalizedMessage());
			}
	    }
			break;
		case 1:{
	    	if(obj instanceof Response) {
	    		Response response = (Response) obj;
	    		// A GZip error on the first page turns GZip off in settings and resubmits the list
	    		// request, so no error view is shown.
	    		if (ResponseCode.GZipError == response.getResponseCode() && pageNumber == 1) {
					AppSettings.setNeedGZip(false);
					AppRequestManager.getInstance().submitRequest(catalogId, this, 38);
					return;
	    		}
	    		showLoadError(true);
	    	}
	    }
			break;
		case 0:{
			// A promotion is only stored here; it reaches the list through insertPromotion when a
			// later list page is handled.
			if ((requestId == 65) && (obj instanceof AppSetItem)) {
				promotion = (AppSetItem) obj;
				break;
			}
	    	
            ArrayList<AppInfo2> tmpData = null;
            SparseArray<?> multiData = null;
            // Data arrives either as a SparseArray with the app list at key 1 and topics at key 2,
            // or as a plain ArrayList of apps.
            if(obj instanceof SparseArray<?>) {
            	multiData = (SparseArray<?>) obj;
            }
            if (multiData != null){
            	tmpData = (ArrayList<AppInfo2>) multiData.get(1);
            }
            if(obj instanceof ArrayList<?>) {
	            tmpData = (ArrayList<AppInfo2>) obj;
            }
            // Empty pages return early, so the loading view and flags stay as they were.
            if(tmpData == null || tmpData.size() <= 0) return;
            
            // For example a 12-item page is shorter than the 20-row page size, so noMoreData is
            // set and the footer shows finished below.
            if(tmpData.size() < pageSize) noMoreData = true;
            
            if(pageNumber == 1) {
            	ArrayList<AppInfo> topicData = null;
            	if (multiData !=null) {
            		topicData = (ArrayList<AppInfo>) multiData.get(2);
            	}
        		// Topic rows are built only for the first page shown, while the list is empty and
        		// has no adapter yet, so a later first-page response does not add them twice.
        		if(topicData != null
        				&& (dataList == null || dataList.size() <= 0)
        				&& listView != null && listView.getAdapter() == null){
                	addTopicLayout(topicData);
            		if(topicLayout != null) {
            			pullDownView.setHeaderView(false, 1, headerLayout);
            			headerLayout.addView(topicLayout);
            			pullDownView.setHeaderVisible(true);
            		}
            		((AppTopTenAdapter) adapter).setItemCount(topicData.size());
                }
        		// 清空retry时,list历史数据
            	dataList = tmpData;
                if(listView != null && listView.getAdapter() == null) listView.setAdapter(adapter);
                pullDownView.sendDataLoaded();
                pullDownView.setHeaderVisible(true, 1);
            }

            // Drops items whose package name is empty or already present in dataList, either as an
            // item or as one of its subItems. For example with dataList [A, B] where B's subItems
            // hold C, a page [A, C, D, ""] removes A, then C, then the empty name, and leaves [D].
            // Each removal steps the index back so the next item is not skipped.
            if(pageNumber > 1) {
                int length = dataList.size();
                int templistindex;
                nextItem:
                for (templistindex = 0; templistindex < tmpData.size(); templistindex++) {
                    AppInfo2 appInfo = tmpData.get(templistindex);
                    if (!appInfo.getPkname().equals("")) { 
                        // 减少循环,采用包名比较
                        for (int i = 0; i < length; i++) {
                           AppInfo2 appList = dataList.get(i);
                            if (appList.getPkname().equals(appInfo.getPkname())) {
                                tmpData.remove(templistindex);
                                templistindex--;
                                break;
                            } else if(appList.subItems != null && appList.subItems.size() > 0) {
                                for(int j = 0, size = appList.subItems.size(); j < size; ++j) {
                                    AppInfo2 subItem = appList.subItems.get(j);
                                    if(subItem.getPkname().equals(appInfo.getPkname())) {
                                        tmpData.remove(templistindex);
                                        templistindex--;
                                        continue nextItem;
                                    }
                                }
                            } 
                        }
                    } else {
                        // 自然不包含
                        tmpData.remove(templistindex);
                        templistindex--;
                    }
                }
            	Logger.debug(logTag, "templist size:" + tmpData.size());
                dataList.addAll(tmpData);
            }

            // The merged list is saved on each page, after the promotion was stored but before
            // insertPromotion adds it.
            DownloadManager.getInstance().saveList(dataList, true);

            insertPromotion(promotion, dataList);
            // Every page replaces the adapter's data with the whole merged list, not just the new
            // items.
            if(dataList != null && dataList.size() >= 0 && adapter != null) {
            	adapter.setData(dataList);
            	
            }
            if (noMoreData) {
                pullDownView.setFooterLoadState(false, 1);
                pullDownView.setLoadMoreDisabled(true);
            } else {
                pullDownView.sendDataLoaded();
            }

            // 请求成功了，页码增加
            if(!isLastPage) pageNumber++;
                        
            
            emptyLayout.setVisibility(View.GONE);
            retryView.hide();
            if(listView != null) listView.setVisibility(View.VISIBLE);
            
            // 数据不足时自动加载更多
            if(dataList != null && dataList.size() <= 7 && !isLastPage) {
                loading = true;
                onMore();
            }
            
            // Keeps loading set between pages so loadData does not resubmit the first requests; it
            // is cleared only by retry, showLoadError or onDestroy.
            if (!isLastPage) {
                loading = true;
            }
	    }
			break;
		default:
			break;
		}
    	
    }

    public void insertPromotion(AppSetItem promotion, ArrayList<AppInfo2> appList) {
        if(promotion != null && !promoInserted) {
            promoInserted = true;

            // footIndex is the position reported with the promotion: with 5 items it is inserted
            // at index 3 and reports 3; with 2 items it is appended and reports 3 (size plus one).
            int footIndex = 3;
            
            int size = appList.size();
            if(size > 3) {
                appList.add(3, promotion);
            } else {
                appList.add(promotion);
                footIndex = size + 1;
            }
            

            StatReporter.report(6, promotion.getName(), 1, footIndex);
        }
    }
    
    @Override
    public void NetworkChangeNotify(int netType) {
        // resumed comes from the base fragment; a fragment that is not resumed ignores network
        // changes even when the network comes back.
        if (resumed && NetworkUtils.isNetworkAvailable(getActivity())) {
            loadData(false);
            scheduleRefresh();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置分类id
     */
    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
        // Keeps the adapter's catalog in step, since the adapter was created with the old id in
        // onCreate.
        if(adapter != null) {
        	((AppTopTenAdapter) adapter).setCatalogId(catalogId);
        }
    }

    @Override
    public void refresh() {

    }
    
    /**
     * 增加专题布局
     */
    private void addTopicLayout(ArrayList<AppInfo> appList){
        // The topic layout is built only once and not while the activity is missing or finishing.
        if(topicLayout == null && getActivity() != null && !getActivity().isFinishing()) {
            topicLayout = new LinearLayout(getActivity());
            topicLayout.setOrientation(LinearLayout.VERTICAL);
            fillTopicRows(topicLayout, appList);
        }
    }
    
    /**
     * 添加所有专题 <br>
     * 每行包含两个应用专题
     */
    private void fillTopicRows(LinearLayout ll, ArrayList<AppInfo> appList) {
        if(appList != null && appList.size() > 0) {
            AppInfo appInfo;
            LinearLayout llTopicRow;
            LinearLayout llLeft, llRight;
            LinearLayout.LayoutParams params;
            int appListSize = appList.size();
            // Builds one row per two topics, with 1-based positions used later for click logging.
            // For example 3 topics give a row with positions 1 and 2, then a row with position 3
            // whose right slot stays INVISIBLE so the left tile keeps its width.
            for (int i = 0; i < appListSize;) {
                appInfo = appList.get(i);
                
                llTopicRow = (LinearLayout) View.inflate(getActivity(), LayoutIds.topic_row, null);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the first row gets a top margin; every row gets the same bottom margin.
                if (i == 0) {
                    params.setMargins(
                            0, 
                            (int)getResources().getDimensionPixelSize(DimenRes.topic_row_top_margin), 
                            0, 
                            (int)getResources().getDimensionPixelSize(DimenRes.topic_row_bottom_margin));
                } else {
                    params.setMargins(
                            0, 
                            0, 
                            0, 
                            (int)getResources().getDimensionPixelSize(DimenRes.topic_row_bottom_margin));
                }
                llTopicRow.setLayoutParams(params);
                
                appInfo.position = i + 1;
                llLeft = (LinearLayout) llTopicRow.findViewById(IdRes.topic_left);
                bindTopicItem(llLeft, appInfo);
                i++;
                
                // 是否还有下个专题
                llRight = (LinearLayout) llTopicRow.findViewById(IdRes.topic_right);
                if(i < appListSize) {
                    appInfo = appList.get(i); 
                    appInfo.position = i + 1;
                    bindTopicItem(llRight, appInfo);
                    i++;
                } else {
                    llRight.setVisibility(View.INVISIBLE);
                }

                ll.addView(llTopicRow);
            }
        }
    }
    
    /**
     * 添加Topic的一个元素
     */
    private void bindTopicItem(LinearLayout ll, AppInfo appInfo){
        String url = null;
        // Icon size follows screen width: 1080 or more uses the big URL, 720 to 1079 the middle
        // one (for example 800 picks midIconUrl), and anything smaller the small one.
        if(UiUtil.getScreenWidth() >= 1080) {
            url = appInfo.bigIconUrl;
        } else if(UiUtil.getScreenWidth() >= 720) {
            url = appInfo.midIconUrl;
        } else {
            url = appInfo.smallIconUrl;
        }

        AppIconImageView image = (AppIconImageView) ll.findViewById(IdRes.topic_icon);
        loadIcon(image, url, appInfo);
        // The holder is recorded so reloadIcons can request this icon again after the fragment
        // resumes.
        AppIconHolder iconHolder = new AppIconHolder(this, image, appInfo, url);
        if(iconLoaders != null) {
            iconLoaders.add(iconHolder);
        }
        
        TextView tvText = (TextView) ll.findViewById(IdRes.topic_title);
        // Titles longer than six characters are cut to their first six, so "ABCDEFGH" shows as
        // "ABCDEF".
        tvText.setText(appInfo.title.length() > 6 ? appInfo.title.substring(0, 6) : appInfo.title);
        ll.setTag(appInfo);
        // The AppInfo tag is what itemClickListener reads back when the tile is clicked.
        ll.setOnClickListener(itemClickListener);
    }
    
    private void loadIcon(AppIconImageView image, String url, AppInfo appInfo) {
        if(image == null || TextUtils.isEmpty(url) || appInfo == null) return;
        
        // When image display is turned off, network types 1, 2 and 5 get a placeholder and no
        // request; other types still load the icon.
        if (!AppSettings.isImgDisplay()) {
            if (ConnectionChangedReceiver.APP_NETTYPE == 1
                    || ConnectionChangedReceiver.APP_NETTYPE == 2
                    || ConnectionChangedReceiver.APP_NETTYPE == 5) {
                image.setImageResource(DrawableRes.icon_no_image);
                return;
            }
        }
        image.setType(appInfo.type);
        AppIconLoadCallback iconCB = new AppIconLoadCallback(this, image, appInfo);
        ImageRequest imageRequest = ImageLoader.getInstance().load(catalogId, url, appInfo.type, 1, iconCB, true);
        // A null request from the image loader leaves the default icon showing instead of an empty
        // view.
        if (imageRequest != null) {
            image.setImage(appInfo.type, imageRequest, catalogId);
        } else {
            image.setImageResource(DrawableRes.icon_default);
        }
    }
    
    /**
     * 专题点击事件处理
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppInfo params = (AppInfo) v.getTag();
            // Tiles whose type is -1 do nothing when clicked.
            if(params != null && params.type != -1) {
                TopicPageParams _params = new TopicPageParams();
                _params.setTopicName(params.topicName);
                _params.setPageName(params.pageName);
                
                PathTracker actionCallback = new PathTracker();
                ArrayList<TabItem> lTabs = new ArrayList<TabItem>();
                lTabs.clear();
                lTabs.add(new TabItem(getActivity().getString(StringRes.tab_title_first), 275, 5));
                lTabs.add(new TabItem(getActivity().getString(StringRes.tab_title_second), 275, 0));
                actionCallback.setTabs(lTabs);
                actionCallback.setDefaultTab(8);
                // 进入专题页
                if(params.getCatalogId() == 168 ||
                        params.getName().equalsIgnoreCase(getString(StringRes.special_topic_name))) { 
                    _params.setStatId(3103);
                    ActionDispatcher.getInstance().dispatch(
                    		281, 1, 
                    		_params, actionCallback, getActivity());
                    StatReporter.report(4, params.getName(), 6, 0);
                } else {
                    _params.setStatId(3105);
                    ActionDispatcher.getInstance().dispatch(
                    		7, 1, 
                    		_params, actionCallback, getActivity());	
                    StatReporter.report(3, params.getName(), 6, 0);
                }
                // Logs the click with the topic's 1-based position set in fillTopicRows.
                logPageAction(params.pageName, params.position, 2);                
            }
        }
    };
    
    public void scheduleRefresh() {
        // Flags any pending task as cancelled and drops it before posting a new one 500 ms later,
        // so repeated calls leave only the latest task referenced.
        if (refreshTask != null) {
            refreshTask.cancelled = true;
            refreshTask = null;
        }

        refreshTask = new DelayedRefreshRunnable(this);
        ActionDispatcher.getInstance().postDelayed(refreshTask, 500);
    }
    
	@Override
	public void setPageIndex(int pageIndex) {
		// Rebinds whatever banner data is cached, which can still be null if no banner response
		// has arrived.
		if (headBanner != null) {
			headBanner.bindData(recommendBean, 1, true);
		}
		// Re-requests the banner when an hour has passed since the last success; lastRequestTime
		// starts at 0, so the first call always requests.
		if (System.currentTimeMillis() - lastRequestTime >= 3600 * 1000) {
			AppRequestManager.getInstance().submitRequest(catalogId, this,
					56);
		}
		// Only the page matching this fragment's type loads and schedules a refresh; switching to
		// another page cancels a pending refresh.
		if (pageIndex == type) {
			loadData(false);
			scheduleRefresh();
		}else if (refreshTask != null) {
            refreshTask.cancelled = true;
            refreshTask = null;
        }
	}
	
	private void logPageAction(String apppage, int site, int action) {
		// Fields with no value for a topic click are sent as "n" or 0, and the area is always
		// 3000.
		Bundle bundle = new Bundle();
		bundle.putString("tabname", "n");
		bundle.putInt("softid", 0);
		bundle.putInt("area", 3000);
		bundle.putString("apppage", apppage);
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", site);
		bundle.putInt("action", action);
		StatReporter.report(bundle);
	}
}
