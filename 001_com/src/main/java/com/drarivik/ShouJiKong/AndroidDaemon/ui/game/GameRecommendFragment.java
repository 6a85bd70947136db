/*
 * Runs a game recommendation page in a fragment. It sends two request types, 47 and 39, for a
 * catalog id: type 47 fills a recommended header and type 39 fills a paged app list, which can
 * have a grid of top-ten items above it. Results come back through onResult, which passes list
 * pages to handleResult; that method merges each page, drops packages already shown, feeds the
 * adapter and advances pageIndex. The flags hasNoMore, noMoreData and isLoadingMore decide whether
 * onMore, loadData and the pull-down footer ask for more. Network changes, tab selection through
 * setPageIndex, app events and scrolling back to the top redraw the header from cached data and
 * request the icons again. onCreate builds the adapter that initView binds, and onDestroy resets
 * the paging state and unregisters the listeners added in onCreate.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AppEventListener;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.CAppEventReceiver;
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
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The same instance is the network listener, the request result callback, the load-more listener
 * and the scroll listener, so it is passed to the request manager and to the pull-down view.
 */
public class GameRecommendFragment extends BaseFragment implements NetworkChangeListener, ResultCallback, OnMoreListener, OnListScrollListener {
    private final String logTag = "GameRecommendationFragment";
    private View rootView;
    private boolean hasInitialized = false;
    private ScrollOverListView listView;
    public LinearLayout loadingLayout;
    RetryView retryView;
    boolean loadCancelled = false;
    /**
     * A page with fewer items than this marks noMoreData, and onMore sends this value as "rows".
     */
    private final int pageSize = 20;
    public int tabIndex = 0;
    private boolean viewCreated = false;
    /**
     * Sent with every request and handed to the adapter, the header helper and the image loader;
     * setCatalogId changes it.
     */
    public int catalogId = 34;
    /**
     * Set when a page returns fewer than pageSize items or a successful reply has no data; it
     * disables the load-more footer and is reset only in onDestroy.
     */
    public boolean noMoreData = false;
    public boolean pendingRefresh = false;
    private ArrayList<AppInfo2> appList = null;
    PullDownView pullDownView;
    /**
     * Keeps loadData from sending the first-page requests again. The retry callback,
     * updateEmptyState and onDestroy clear it, and each successful page sets it while more pages
     * remain.
     */
    boolean isLoadingMore = false;
    AppListAdapter adapter = null;
    /**
     * Starts at 1. handleResult replaces the list on page 1 and merges later pages; the value
     * rises after each page while hasNoMore is false, and onMore sends it as "page".
     */
    private int pageIndex = 1;
    /**
     * Lets onListScroll refresh the header and icons only once each time the list reaches its top.
     */
    private boolean scrollLoaded = false;
    /**
     * Time of the last successful type-47 result; setPageIndex asks for type 47 again once an hour
     * (3600000 ms) has passed.
     */
    private long lastLoadTime;
    private AppEventListener appEventListener = null;
    private LinearLayout footerContainer;
    private LinearLayout recommendHeader;
    private LinearLayout topTenContainer = null;
    /**
     * Each icon bound in the top-ten grid is kept here so refreshPendingIcons can request it
     * again; onDestroy clears the list.
     */
    private List<PendingIconRequest> pendingIcons = new ArrayList<PendingIconRequest>();
    /**
     * At most one delayed refresh is kept; before dropping the old task, scheduleRefresh and
     * setPageIndex set its cancelled flag.
     */
    FragmentRefreshTask refreshTask = null;
    /**
     * Copies res.isLastPage() from the latest successful type-39 reply that had data.
     */
    private boolean hasNoMore = false;
    /**
     * Last type-47 data, kept so the header can be drawn again on resume, on tab switch, on app
     * events and on scroll to the top.
     */
    CategoryBean recommendData;
    AppTopTenHolder recommendHelper;
    /**
     * Handles clicks on top-ten cells, whose tag bindItem sets to their AppInfo. Items with id -1
     * are ignored. Other items open a topic page with a two-tab path tracker through dispatch
     * action 7, then report the click with the item's position as the site.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AppInfo appInfo = (AppInfo) v.getTag();
            if (appInfo != null && (appInfo.id != -1)) {
                TopicPageParams params = new TopicPageParams();
                params.setTitle(appInfo.title);
                params.setUrl(appInfo.url);
                params.setArea(area);
                PathTracker addItemCallback = new PathTracker();
                ArrayList<TabItem> tabs = new ArrayList<TabItem>();
                tabs.add(new TabItem(getActivity().getString(StringRes.topic_tab_name), 11, 5));
                tabs.add(new TabItem(getActivity().getString(StringRes.sub_tab_name), 11, 0));
                addItemCallback.setTabs(tabs);
                addItemCallback.setType(8);
                ActionDispatcher.getInstance().dispatch(7, 1, params, addItemCallback, getActivity());
                reportClick("n", appInfo.url, appInfo.position, 0x00000002);
            }
        }
    };
    /**
     * Read by onClick only when a click happens and by initAdapter in onCreate, so both see 2000
     * even though the field is declared after the listener.
     */
    int area = 2000;

    /**
     * The adapter must exist before onCreateView because initView sets it as the item click
     * listener. The app-event and network listeners added here are removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter calls getActivity(), so the fragment must already be attached.
        this.initAdapter();
        this.registerAppEvents();
        ConnectionChangedReceiver.registerNetworkListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.initView(inflater, container);
        // loadData does nothing until this flag is set.
        this.viewCreated = true;
        // The loading view shows and the list stays hidden until handleResult receives a non-empty
        // page.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
        }
        // The first requests run after onCreateView has returned. If the direct type-39 submission
        // returns false, loadData tries again through submitRequest.
        ActionDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!requestGameLists()) {
                    loadData(false);
                }
            }
        });
        return this.rootView;
    }

    /**
     * Only the type-39 result is returned; the result of the type-47 submission is dropped, so
     * that request has no fallback.
     */
    final boolean requestGameLists() {
        AppRequestManager.getInstance().submitRequestDirect(catalogId, this, 47, null, false);
        return AppRequestManager.getInstance().submitRequestDirect(this.catalogId, this, 39, null, false);
    }

    private void initView(LayoutInflater inflater, ViewGroup pageContainer){
        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container.
        this.rootView = inflater.inflate(LayoutIds.game_recommend_fragment, pageContainer, false);
        this.pullDownView = (PullDownView) this.rootView.findViewById(IdRes.pull_down_view);
        this.pullDownView.setMoreListener(this);
        this.pullDownView.showLoadMore();
        this.listView = (ScrollOverListView) this.pullDownView.bindListView(ListViewType.NORMAL);
        this.listView.setListViewType(ListViewType.RECOMMONDLIST);
        this.pullDownView.setScrollListener(this);
        this.listView.setOnItemClickListener(this.adapter);

        this.loadingLayout = (LinearLayout) this.rootView.findViewById(IdRes.loading_layout);
        ViewStub viewStub = (ViewStub) this.rootView.findViewById(IdRes.retry_view_stub);
        this.retryView = new RetryView(viewStub);
        this.pullDownView.showLoadMore();
        // Clearing isLoadingMore lets loadData pass its guard, and passing true delays the
        // no-network view by 500 ms if the device is still offline.
        this.retryView.setCallback(new RetryCallback() {
            @Override
            public void onRetry() {
                retryView.hide();
                isLoadingMore = false;
                loadData(true);
            }
        });
        // Inflated with no parent because handleResult later adds it to the pull-down view as a
        // header. The recommended header inside it stays hidden until a type-47 success.
        footerContainer = (LinearLayout) inflater.inflate(LayoutIds.top_ten_footer, null);
        recommendHeader = (LinearLayout) footerContainer.findViewById(IdRes.recommend_header);
        recommendHeader.setVisibility(View.GONE);
    }

    /**
     * The activity must implement PopupCallback, or the cast throws ClassCastException. Later code
     * casts the adapter back to AppTopTenAdapter to set its mode, area, catalog and item count.
     */
    private void initAdapter(){
        PathTracker callback = new PathTracker();
        ArrayList<TabItem> tabItems = new ArrayList<TabItem>();
        tabItems.add(new TabItem(getActivity().getString(StringRes.game_tab_name), 11, 5));
        tabItems.add(new TabItem(getActivity().getString(StringRes.sub_tab_name), 273, 0));
        callback.setTabs(tabItems);
        this.adapter = new AppTopTenAdapter(getActivity(), callback, (PopupCallback) getActivity(), 11);
        ((AppTopTenAdapter) this.adapter).setMode(1);
        ((AppTopTenAdapter) this.adapter).setArea(this.area);
        ((AppTopTenAdapter) this.adapter).setCatalogId(this.catalogId);
    }

    /**
     * Draws the header again, turns image loading back on in case a fling left it off, and
     * requests the top-ten icons again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.recommendHelper != null && this.recommendData != null) {
            this.recommendHelper.setData(this.recommendData, 1, true);
        }
        if (this.adapter != null) {
            this.adapter.setImageLoadEnabled(true);
            this.adapter.notifyDataSetChanged();
        }
        this.refreshPendingIcons();
    }

    /**
     * Loads each recorded icon with its saved URL and bean. The list is not cleared here, so the
     * same entries are reloaded on every call.
     */
    private void refreshPendingIcons() {
        if (this.pendingIcons != null && this.pendingIcons.size() > 0) {
            Iterator<PendingIconRequest> it = this.pendingIcons.iterator();
            while (it.hasNext()) {
                PendingIconRequest r = it.next();
                this.loadIcon(r.iconView, r.url, r.bean);
            }
        }
    }

    /**
     * Used for failed type-39 replies, always with true. On page 1 with an empty list it shows the
     * NoData retry view and hides the loading view; with true the list's visibility is left as it
     * was. On later pages it tells the pull-down view that loading has finished.
     */
    private void updateEmptyState(boolean disableListView) {
        this.isLoadingMore = false;
        if (this.pageIndex == 1) {
            if (this.appList == null || this.appList.size() <= 0) {
                this.retryView.show(RetryViewType.NoData);
                this.loadingLayout.setVisibility(View.GONE);
            }
            if (this.listView != null && !disableListView) {
                this.listView.setVisibility(View.INVISIBLE);
            }
        } else if (this.appList != null && this.appList.size() > 0 && this.pageIndex > 1 && !this.noMoreData) {
            pullDownView.sendDataLoaded();
            pullDownView.sendDataLoaded();
        }
    }
    
    /**
     * Offline on page 1, it shows the loading view and the NoNetwork retry view. Online, it sends
     * both request types only when no load is running and the list is empty or the last page was
     * reached. It requests the pending icons first on every call.
     */
    private void loadData(boolean ignoreCacheCheck) {
        refreshPendingIcons();
        if (this.viewCreated) {
            if (!NetworkUtils.isNetworkAvailable(getActivity()) && pageIndex == 1) {
                // && binds tighter than ||, so this reads: the list is null, or the list is empty
                // and no load is running.
                if (!hasNoMore && (this.appList == null || this.appList.size() < 1
                        && !this.isLoadingMore)) {
                    this.loadingLayout.setVisibility(View.VISIBLE);
                    if (this.appList == null || this.appList.size() <= 0) {
                        // A retry (ignoreCacheCheck true) waits 500 ms before showing the view;
                        // other calls show it at once.
                        retryView.showDelayed(RetryViewType.NoNetwork, ignoreCacheCheck?500:0);
                    }
                }
            } else {
                if (!this.isLoadingMore
                        && (this.appList == null || this.appList.size() == 0 || hasNoMore)) {
                    // Set before the requests are sent, so a second call made before the reply
                    // arrives sends nothing.
                    this.isLoadingMore = true;
                    if (this.appList == null || this.appList.size() <= 0) {
                        this.loadingLayout.setVisibility(View.VISIBLE);
                        this.listView.setVisibility(View.INVISIBLE);
                        retryView.hide();
                    }
                    AppRequestManager.getInstance().submitRequest(this.catalogId, this, 47);
                    AppRequestManager.getInstance().submitRequest(this.catalogId, this, 39);
                }
                AppLog.debug("GameRecommendationFragment", "bitmap :getData!");
            }
        }
    }

    /**
     * Asks for the next page with page=pageIndex and rows=20. After the last page it posts a task
     * that, if the device is offline, tells the pull-down view that loading has finished.
     */
    @Override
    public void onMore() {
        if(!this.hasNoMore) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page", this.pageIndex);
            params.put("rows", this.pageSize);
            AppRequestManager.getInstance().submitRequestWithParams(this.catalogId, this, 39, params);
        } else {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With "init_data" true, setPageIndex gets this fragment's own tab index, so it loads data
        // and schedules a refresh. This runs before super.onActivityCreated.
        if (bundle != null && bundle.getBoolean("init_data", false)) {
            this.setPageIndex(this.tabIndex);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug("GameRecommendationFragment", this.tabIndex + " onPause()");
        // Stops pending face-image requests while the page is not visible.
        FaceImageManager.getInstance().cancelPendingRequests();
    }

    /**
     * Resets the paging flags to their starting values, releases the adapter and header helper,
     * and removes the listeners added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isLoadingMore = false;
        this.noMoreData = false;
        this.hasInitialized = false;
        this.pageIndex = 1;
        if (this.adapter != null) {
            this.adapter.release();
        }
        if (this.pendingIcons != null) {
            this.pendingIcons.clear();
        }
        if (this.recommendHelper != null) {
            this.recommendHelper.recycle();
        }
        BannerManager.getInstance().unregisterObserver();
        ConnectionChangedReceiver.unregisterNetworkListener(this);
        PushRecordManager.getInstance().dismissDialog();
        CAppEventReceiver.unregisterAppEventLisener(this.appEventListener);
        AppLog.debug("GameRecommendationFragment", this.tabIndex + " onDestroy()");
    }

    /**
     * Download progress events are ignored on this page.
     */
    @Override
    public void onStateChange(int state, int catalogId, int type, long contentLength, long downloadLength) {
    }

    @Override
    public void onResult(int requestType, int resultType, Response res) {
        AppLog.debug("GameRecommendationFragment", this.tabIndex + " onResult()");
        // Results that arrive after the activity is gone, or with a null response, are dropped.
        if (this.isActivityGone()) {
            return;
        }
        if (res == null) {
            return;
        }

        switch (resultType) {
        // A successful type-47 reply sets lastLoadTime and fills the recommended header. A failed
        // reply changes nothing.
        case 47:
            if (ResponseCode.Succeed == res.getResponseCode()) {
                this.lastLoadTime = System.currentTimeMillis();
                this.updateBeanState((AppInfo2) (CategoryBean) res.getData());
                this.updateRecommendData((CategoryBean) res.getData());
                recommendHeader.setVisibility(View.VISIBLE);
            }
            break;
        case 39:
            // Failure goes to handleResult status 1 and a successful reply with no data to status
            // 6; only a reply with data records hasNoMore and goes to status 0.
            if (ResponseCode.Succeed != res.getResponseCode()) {
                this.handleResult(resultType, 1, res);
            } else {
                if (res.getData() == null) {
                    this.handleResult(resultType, 6, res);
                } else {
                    if (res.isLastPage()) {
                        hasNoMore = true;
                    } else {
                        hasNoMore = false;
                    }
                    // Only when more pages follow, the list is on page 1 and getNetworkType()
                    // returns 0: two requests for catalog 2 are sent with no callback, so their
                    // results never come back here.
                    if (!hasNoMore && pageIndex <= 1 && NetworkUtils.getNetworkType() == 0) {
                        HashMap<String,Object> params = new HashMap<String, Object>();
                        params.put("catalog", 2);
                        AppRequestManager.getInstance().submitRequestAsync(requestType, null, 13, params);
                        AppRequestManager.getInstance().submitRequestAsync(requestType, null, 26, params);
                    }
                    this.handleResult(resultType, 0, res.getData());
                }
            }
            break;
        }

        // After a type-39 reply marked as the last page, loadData runs again, and it sends both
        // requests if isLoadingMore is false.
        if (this.hasNoMore && resultType == 39) {
            this.loadData(false);
        }
    }

    /**
     * For an installed app, compares the signature SHA-1 and version codes to set the upgrade and
     * signature flags. It then copies in the state of any matching download record and sets the
     * action: 5 if upgradable, 3 otherwise. Example: installed version 10, offered version 12,
     * same signature gives an upgrade with signature type 0, and the bean is saved.
     */
    private void updateBeanState(AppInfo2 bean) {
        if (bean != null) {
            if (DownloadManager.getInstance().isInstalled(bean.getPkname())) {
                AppInfo2 installData = DownloadManager.getInstance().getInstalledApp(bean.getPkname());
                if (installData != null && installData.getSignatureSha1() != null) {
                    if (installData.getSignatureSha1().equals(bean.getSignatureSha1())) // 签名一致
                    {
                        if (installData.getVersioncode() < bean.getVersioncode()) { // 有新版本可以更新
                            bean.setUpgradeListbean(true);
                            bean.setSignatureType(0);
                            DownloadManager.getInstance().saveAppInfo(bean);
                        } else {
                            bean.setDownLoadType(3);
                            bean.setUpgradeListbean(false);
                        }
                    } else { // 签名不一致
                        // A different signature counts as an upgrade only for a non-system app
                        // outside catalog 2 with a higher version. Type 2 replaces type 1 when the
                        // bean's signature equals its official signature.
                        if (!installData.getIsSysApp() && bean.getCatalog() != 2 && bean.getVersioncode() > installData.getVersioncode())
                        {
                            bean.setUpgradeListbean(true);
                            bean.setSignatureType(1);
                            if (bean.getSignatureSha1() != null && bean.getSignatureSha1().equals(bean.getOfficialSigSha1()))
                            {
                                bean.setSignatureType(2); // 官方签名一致
                            }
                        } else {
                            bean.setSignatureType(3);
                            bean.setDownLoadType(3);
                            bean.setUpgradeListbean(false);
                        }
                    }
                }
            }

            // Reads every downloading-app row. The loop has no break, so a later row with the same
            // app id overwrites an earlier one.
            List<DownloadInfo> sqLiteAppInfos = (ArrayList<DownloadInfo>) DbManager.getInstance().execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            if (sqLiteAppInfos != null) {
                for (int i = 0; i < sqLiteAppInfos.size(); i++) {
                    DownloadInfo downloadInfo = sqLiteAppInfos.get(i);
                    if (bean.getId() == downloadInfo.getAppid()) {
                        // && binds tighter than ||. A finished download (state 3) of an upgradable
                        // bean, or a state-2 record for another version code, resets the bean to
                        // download type -2 with progress 0.
                        if (downloadInfo.getDownloadstate() == 3 && bean.isUpgradeListbean() || downloadInfo.getDownloadstate() == 2 && downloadInfo.versionCode != bean.getVersioncode()) {
                            bean.setDownLoadType(-2);
                            bean.setTempprogressdata(0);
                        } else {
                            bean.setDownLoadType(downloadInfo.getDownloadstate());
                            bean.setTempprogressdata(downloadInfo.getProgress());
                        }
                    }
                }
            }

            if (bean.isUpgradeListbean()) {
                bean.setAction(5);
            } else {
                bean.setAction(3);
            }
        }

    }

    /**
     * Stores the data and creates the header helper on the first call only, bound to
     * recommendHeader with the catalog id current at that time. Every call redraws it.
     */
    private void updateRecommendData(CategoryBean result) {
        this.recommendData = result;
        if (this.recommendHelper == null) {
            ArrayList<TabItem> tabs = new ArrayList<TabItem>();
            tabs.add(new TabItem(getString(StringRes.game_tab_name) + "_" + getString(StringRes.top_ten_name), 34, 9));
            PathTracker actionCallback = new PathTracker();
            actionCallback.setTabs(tabs);
            this.recommendHelper = new AppTopTenHolder(this.recommendHeader, getActivity(), actionCallback, (PopupCallback) getActivity());
            this.recommendHelper.setCatalogId(this.catalogId);
        }
        this.recommendHelper.setData(result, 1, true);
    }
    
    /**
     * Status 0 carries page data, 1 a failed Response, and 6 a successful Response with no data.
     */
    private void handleResult(int requestType, int statusCode, Object data) {
        switch (statusCode) {
        case 0:
            ArrayList<AppInfo2> tempList = null;
            SparseArray<Object> sparseArray = null;
            // Page data is either a SparseArray, with the list under key 1 and top-ten items under
            // key 2, or a plain ArrayList with no top-ten part.
            if (data instanceof SparseArray<?>) {
                sparseArray = (SparseArray<Object>) data;
            }
            if (sparseArray != null) {
                tempList = (ArrayList<AppInfo2>) sparseArray.get(1);
            } else 
            if (data != null && data instanceof ArrayList<?>) {
                tempList = (ArrayList<AppInfo2>) data;
            }
            if (tempList != null && tempList.size() > 0) {
            	// For example, a page of 13 items sets noMoreData, and the footer is then disabled
            	// below.
            	if(tempList.size() < pageSize)
            		this.noMoreData = true;
                if (this.pageIndex == 1) {
                    ArrayList<AppInfo> topTenItems = null;
                    if (sparseArray != null) {
                        topTenItems = (ArrayList<AppInfo>) sparseArray.get(2);
                    }
                    // The top-ten grid is built only while the list is still empty. It is added as
                    // a header only before the list gets its adapter, so it is added just once.
                    if (topTenItems != null && (this.appList == null || this.appList.size() <= 0)) {
                        this.buildTopTen(topTenItems);
                        if (this.topTenContainer != null && this.listView != null && this.listView.getAdapter() == null) {
                            pullDownView.setHeaderView(false, 1, this.footerContainer);
                            footerContainer.addView(this.topTenContainer);
                            pullDownView.setLoadMoreDisabled(false);
                        }
                        ((AppTopTenAdapter) this.adapter).setItemCount(topTenItems.size() + 1);
                    }
                    this.appList = tempList;
                    if (this.listView != null && this.listView.getAdapter() == null) {
                        this.listView.setAdapter(this.adapter);
                    }
                    pullDownView.sendDataLoaded();
                    pullDownView.setFooterLoadState(true, 1);
                }
                // Drops each new item whose package name is empty or matches an existing item or
                // one of its subItems. The i-- keeps the next element from being skipped after a
                // removal. appListSize is taken first, so new items are compared only with the old
                // list, not with each other. Example: existing [a, b] and new [b, c, ""] leave
                // [c].
                if (this.pageIndex > 1) {
                    int appListSize = this.appList.size();
                    for (int i = 0; i < tempList.size(); i++) {
                        AppInfo2 tempBean = tempList.get(i);
                        if (!tempBean.getPkname().equals("")) {
                            for (int j = 0; j < appListSize; j++) {
                                AppInfo2 destBean = this.appList.get(j);
                                if (destBean.getPkname().equals(tempBean.getPkname())) {
                                    tempList.remove(i);
                                    i--;
                                    break;
                                }
                                if(destBean.subItems!=null&& destBean.subItems.size() > 0){
                                    int subItemSize = destBean.subItems.size();
                                    boolean removed = false;
                                    for(int m = 0; m < subItemSize; m++){
                                        if(destBean.subItems.get(m).getPkname().equals(tempBean.getPkname())){
                                            tempList.remove(i);
                                            i--;
                                            removed = true;
                                            break;
                                        }
                                    }
                                    // the item is already gone, stop comparing it
                                    if (removed) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            tempList.remove(i);
                            i--;
                        }
                    }
                    AppLog.debug("GameRecommendationFragment", "templist size:" + tempList.size());
                    this.appList.addAll(tempList);
                }
                // The whole merged list is cached and handed back to the adapter.
                DownloadManager.getInstance().cacheApps(appList, true);
                if (this.appList != null && this.appList.size() >= 0 && this.adapter != null) {
                    this.adapter.setData(this.appList);
                }
                // Once noMoreData is set, the footer shows the finished state and load-more is
                // disabled; otherwise the pull-down view is told this load has finished.
                if (noMoreData) {
                    pullDownView.setFooterLoadState(false, 1);
                    pullDownView.setLoadMoreDisabled(true);
                 } else {
                     pullDownView.sendDataLoaded();
                 }
                // After the last page, pageIndex stops rising, so the next onMore does not ask for
                // a page beyond it.
                if (!hasNoMore) {
                    this.pageIndex = this.pageIndex + 1;
                }
                this.loadingLayout.setVisibility(View.GONE);
                this.retryView.hide();
                if (this.listView != null) {
                    this.listView.setVisibility(View.VISIBLE);
                }
                // With 7 or fewer items and more pages left, the next page is requested at once;
                // e.g. a first page of 5 items leads straight to page 2.
                if (this.appList != null && (this.appList.size() <= 7) && !this.hasNoMore) {
                    this.isLoadingMore = true;
                    this.onMore();
                }
                // Stays true while more pages remain, which keeps loadData from asking for the
                // first page again.
                if (!this.hasNoMore) {
                    this.isLoadingMore = true;
                }
            }
            break;
        case 1:
            if (data instanceof Response) {
                Response res = (Response) data;
                // A GZip error on the first page turns gzip off in the settings and sends the
                // type-39 request again. Any other failure shows the empty state.
                if (ResponseCode.GZipError == res.getResponseCode() && this.pageIndex == 1) {
                    AppSettings.setNeedGZip(false);
                    AppRequestManager.getInstance().submitRequest(this.catalogId, this, 39);
                } else {
                    this.updateEmptyState(true);
                }
            }
            break;
        case 6:
            // If the cast fails, the exception is caught and logged instead of reaching onResult.
            try {
                Response res = (Response) data;
                if (res != null && res.getData() == null && res.getResponseCode() == ResponseCode.Succeed) {
                    this.noMoreData = true;
                    if (this.noMoreData && pullDownView != null) {
                        pullDownView.setFooterLoadState(false, 1);
                        pullDownView.setLoadMoreDisabled(true);
                    }
                }
            } catch (Exception e) {
                AppLog.error(this.logTag, e.getLocalizedMessage());
            }
            break;
        }
    }

    @Override
    public void NetworkChangeNotify(int connectionInfo) {
        // Reloads only while the page is resumed and the network is available.
        if(this.resumed && NetworkUtils.isNetworkAvailable(getActivity())) {
            loadData(false);
            scheduleRefresh();
        }      
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Updates the adapter if it exists. A header helper that already exists keeps the catalog id
     * it was created with.
     */
    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
        if (this.adapter != null) {
            ((AppTopTenAdapter) this.adapter).setCatalogId(catalogId);
        }
    }

    /**
     * Builds the grid only once; later calls do nothing. Nothing is built if the activity is gone
     * or finishing.
     */
    private void buildTopTen(ArrayList<AppInfo> tempTenAppList) {
        if (this.topTenContainer == null) {
            if(getActivity() == null || getActivity().isFinishing())
                return;
            this.topTenContainer = new LinearLayout(getActivity());
            this.topTenContainer.setOrientation(LinearLayout.VERTICAL);
            this.buildTopTenRows(this.topTenContainer, tempTenAppList);
        }
    }

    /**
     * Puts two cells in each row and gives each item position 2 plus its index. For example, 5
     * items make 3 rows with positions 2 to 6, and the last row's right cell is invisible. Only
     * the first row gets the top margin.
     */
    private void buildTopTenRows(LinearLayout containter, ArrayList<AppInfo> tempTenAppList) {
        if (tempTenAppList != null && tempTenAppList.size() > 0) {
            int size = tempTenAppList.size();
            int rowNum = 0;
            int padding = getResources().getDimensionPixelSize(DimenRes.top_ten_margin_top);
            int spacing = getResources().getDimensionPixelSize(DimenRes.top_ten_row_spacing);
            // The loop header only counts rows; i advances inside the body, once per filled cell.
            for (int i = 0; i < size; rowNum++) {
                AppInfo info = tempTenAppList.get(i);
                LinearLayout row = (LinearLayout) View.inflate(getActivity(), LayoutIds.top_ten_row, null);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (rowNum == 0) {
                    rowParams.setMargins(0, padding, 0, spacing);
                } else {
                    rowParams.setMargins(0, 0, 0, spacing);
                }
                row.setLayoutParams(rowParams);
                info.position = 2 + i;
                LinearLayout left = (LinearLayout) row.findViewById(IdRes.item_left);
                this.bindItem(left, info);
                i++;
                LinearLayout right = (LinearLayout) row.findViewById(IdRes.item_right);
                if (i < size) {
                    info = tempTenAppList.get(i);
                    info.position = 2 + i;
                    this.bindItem(right, info);
                    i++;
                } else {
                    right.setVisibility(View.INVISIBLE);
                }
                containter.addView(row);
            }
        }
    }

    private void bindItem(LinearLayout view, AppInfo bean) {
        String iconUrl;
        // Picks the icon by screen width: 1080 or more uses the large URL, 720 or more the medium
        // URL, anything smaller the small URL.
        if (UiUtil.getScreenWidth() >= 1080) {
            iconUrl = bean.iconUrlLarge;
        } else if (UiUtil.getScreenWidth() >= 720) {
            iconUrl = bean.iconUrlMedium;
        } else {
            iconUrl = bean.iconUrlSmall;
        }
        AppIconImageView icon = (AppIconImageView) view.findViewById(IdRes.item_icon);
        this.loadIcon(icon, iconUrl, bean);
        // Recorded so resume, loadData and returning to the top can request this icon again.
        PendingIconRequest pendingIcon = new PendingIconRequest(this, icon, bean, iconUrl);
        if (this.pendingIcons != null) {
            this.pendingIcons.add(pendingIcon);
        }

        TextView appNameText = (TextView) view.findViewById(IdRes.item_name);
        // Names longer than 6 characters are cut to their first 6.
        appNameText.setText(bean.name.length() > 6 ? bean.name.substring(0, 6) : bean.name);
        appNameText.setTextColor(Color.WHITE);
        view.setTag(bean);
        view.setOnClickListener(this.itemClickListener);
    }

    private void loadIcon(AppIconImageView icon, String url, AppInfo bean) {
        // Returns without drawing anything if the view, the URL or the bean is missing.
        if (icon == null || TextUtils.isEmpty(url) || bean == null) {
            return;
        }
            // When image display is off in settings and the network type is 1, 2 or 5, a
            // placeholder is shown and nothing is downloaded.
            if (!AppSettings.isImgDisplay() && (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2 || ConnectionChangedReceiver.APP_NETTYPE == 5)) {
                icon.setImageResource(DrawableRes.icon_image_disabled);
            } else {
                ImageRequest iconRequest;
                icon.setAppId(bean.id);
                GameItemIconCallback imageCallback = new GameItemIconCallback(this, icon, bean);
                iconRequest = ImageLoader.getInstance().loadImage(this.catalogId, url, bean.id, 1, imageCallback, true);
                // A null request shows the default icon; otherwise the request is bound to the
                // view under the app id set just before.
                if (iconRequest != null) {
                    icon.bindRequest(bean.id, iconRequest, catalogId);
                } else {
                    icon.setImageResource(DrawableRes.icon_default);
                }
            }
    }

    /**
     * Sets the cancelled flag on any earlier task and posts a new one to run 500 ms later.
     */
    private void scheduleRefresh() {
        if (this.refreshTask != null) {
            this.refreshTask.cancelled = true;
            this.refreshTask = null;
        }
        this.refreshTask = new FragmentRefreshTask(this);
        ActionDispatcher.getInstance().postDelayed(this.refreshTask, 500);
    }

    /**
     * Called when the selected tab changes. On the first call lastLoadTime is still 0, so type 47
     * is requested. Only the matching tab loads data and schedules a refresh; any other tab
     * cancels a pending refresh.
     */
    @Override
    public void setPageIndex(int pIndex) {
        if(this.recommendHelper != null) {
            recommendHelper.setData(recommendData, 1, true);
        }
        if(System.currentTimeMillis() - this.lastLoadTime >= 3600000) {
            AppRequestManager.getInstance().submitRequest(catalogId, this, 47);
        }
        if (pIndex == this.tabIndex) {
            loadData(false);
            scheduleRefresh();
        } else {
            if (this.refreshTask != null) {
                this.refreshTask.cancelled = true;
                this.refreshTask = null;
            }
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
         // Image loading is off during a fling. Going idle or a touch scroll turns it back on
         // and redraws.
         if (2 == scrollState) { //SCROLL_STATE_FLING
             this.adapter.setImageLoadEnabled(false);
         } else if (scrollState == 0) { //SCROLL_STATE_IDLE
             // A redraw happens only if image loading had been turned off, so idle events after a
             // touch scroll do not redraw again.
             if (!this.adapter.isImageLoadEnabled()) {
                 this.adapter.setImageLoadEnabled(true);
                 this.adapter.notifyDataSetChanged();
             }
         } else if (1 == scrollState && !this.adapter.isImageLoadEnabled()){ //SCROLL_STATE_TOUCH_SCROLL
             this.adapter.setImageLoadEnabled(true);
             this.adapter.notifyDataSetChanged();
         }
    }

    /**
     * Sends the first visible position to the list. Each time the list reaches its top it redraws
     * the header and icons once; scrolling away resets the flag.
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(!getActivity().isFinishing() && view instanceof ScrollOverListView)
            ((ScrollOverListView)view).updateScrollOffset(firstVisibleItem);
        if(firstVisibleItem == 0) {
            if(!this.scrollLoaded) {
                if (recommendData != null) {
                    this.updateRecommendData(recommendData);
                }
                this.refreshPendingIcons();
                this.scrollLoaded = true;
            }
        } else {
            this.scrollLoaded = false;
        }
    }

    /**
     * Sends one statistics event with softid 0, the page area and "n" for both content fields; the
     * top-ten click sends tab "n" and action 0x2.
     */
    private void reportClick(String tabName, String appPage, int site, int action){
        final Bundle bundle = new Bundle();
        bundle.putString("tabname", tabName);
        bundle.putInt("softid", 0);
        bundle.putInt("area", area);
        bundle.putString("apppage", appPage);
        bundle.putString("content1", "n");
        bundle.putString("content2", "n");
        bundle.putInt("site", site);
        bundle.putInt("action", action);
        StatReporter.report(bundle);
    }
    
    /**
     * The listener has to be created before it is registered; onDestroy unregisters this same
     * instance.
     */
    private void registerAppEvents() {
        this.createAppEventListener();
        CAppEventReceiver.registerAppEventLisener(this.appEventListener);
    }

    private void createAppEventListener() {
        this.appEventListener = new AppEventListener() {
            @Override
            public void onAppEvent(String pkName, String action) {
                // Any app event redraws the header from the cached type-47 data, if it has
                // arrived.
                if (recommendHelper != null && recommendData != null) {
                    recommendHelper.setData(recommendData, 1, true);
                }
            }
        };
    }

}
