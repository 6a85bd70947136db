/*
 * Shows a ranked app list in a pull-down list. The first page puts three apps in a header and the
 * rest in the list, and later pages are appended after duplicates are removed. Loading starts from
 * loadData or setPageIndex once onCreateView has built the views. loadFromServer or onMore sends a
 * request to AppRequestManager, and onResult routes the response through updateView and bindData.
 * hasData, pageIndex and loadingMore carry the loading state between these calls, while dataList
 * and topApps hold what is shown.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppTopTenAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热门排行
 * 
 */
public class TopTenAppFragment extends BaseFragment implements NetworkChangeListener, ResultCallback, OnMoreListener {
    private static final String TAG = TopTenAppFragment.class.getSimpleName();
    /**
     * Set by any successful response that carries data, even an empty page; while set, loadData
     * and network notifications do not request the first page again.
     */
    private boolean hasData = false;
    private View rootView;
    private PullDownView pullDownView;
    private LinearLayout headerLayout;
    RetryView retryView;
    private ListView listView;
    private View loadingView;
    /**
     * Compared with the index given to setPageIndex, and it must be 2 for onMore to request pages;
     * the pager gives this fragment 2, and onCreate restores it from saved state.
     */
    public int type = 2;
    AppListAdapter adapter = null;
    /**
     * Apps shown below the header; once the first page arrives, its top three are moved out of
     * this list into topApps.
     */
    public ArrayList<AppInfo2> dataList = new ArrayList<AppInfo2>();
    private List<AppInfo2> topApps = new ArrayList<AppInfo2>();
    /**
     * Catalog sent with each request and given to the adapter and header items; setCatalogId may
     * change it before onCreate, and initAdapter then applies it.
     */
    int catalogId = 33;
    /**
     * Set by onMore while a page request is out and cleared at the end of onResult, so repeated
     * scroll-to-end events send one request at a time.
     */
    boolean loadingMore = false;
    /**
     * Next page to request: it stays 1 until a non-empty first page is shown, then grows by one
     * per non-empty page, so the first onMore after it asks for page 2.
     */
    private int pageIndex = 1;
    private PathTracker adapterData = null;
    private boolean viewReady = false;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The adapter is still null when this runs before onCreate, as it does for a fragment the
     * pager has just made; the value then reaches the adapter through initAdapter.
     */
    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
        if (adapter != null) {
            ((AppTopTenAdapter)adapter).setCatalogId(catalogId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
        // The tracker and its two tabs must exist before initAdapter hands them to the adapter;
        // the network listener registered here is removed in onDestroy.
        adapterData = new PathTracker();
        adapterData.addTab(new TabItem(getString(StringRes.tab_title_primary), 33, 0));
        adapterData.addTab(new TabItem(getString(StringRes.tab_title_secondary), 277, 0));
        initAdapter();
        ConnectionChangedReceiver.registerNetworkListener(this);
        AppLog.Logger.debug(TAG, "TopTenappFragment onCreate type");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reactivates and refreshes the adapter, then reports the header apps again.
        if (adapter != null) {
            ((AppTopTenAdapter)adapter).refreshState();
            adapter.setActive(true);
            adapter.notifyDataSetChanged();
        }

        reportTopThree();
    }

    private void reportTopThree() {
        // Reports only when exactly three apps were moved to the header; their positions are 0 to
        // 2, so ranks 1 to 3 are sent.
        if (topApps != null && topApps.size() == 3) {
            for (int i = 0; i < 3; i++) {
                StatReporter.report(9, topApps.get(i).getName(), 1, topApps.get(i).getPosition() + 1);
            }
        }
    }

    public void loadData() {
        if (!viewReady) {
            return;
        }
        // Loads only until the first successful response. After that, showing the page again does
        // not refetch until its view is made again.
        if (!hasData && NetworkUtils.isNetworkAvailable(getActivity())) {
            AppLog.Logger.info(TAG, "TopTenActivity TopTenappFragment onResume getdata!");
            loadFromServer(false);
        } else {
            // With nothing loaded and no network, the no-network retry view replaces both the
            // loading view and the list; once data has loaded, this call changes nothing.
            if (!hasData && !NetworkUtils.isNetworkAvailable(getActivity())) {
                // 还没有加载出来
                AppLog.Logger.info(TAG, "TopTenActivity TopTenappFragment isHadData getdata!not network");
                retryView.show(RetryView.RetryViewType.NoNetwork);
                loadingView.setVisibility(View.INVISIBLE);
                pullDownView.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void initAdapter() {
        // The activity must implement PopupCallback or this cast fails; the same adapter later
        // serves as the list's scroll and item-click listener.
        adapter = new AppTopTenAdapter(getActivity(), adapterData, (PopupCallback)getActivity(), 277);
        ((AppTopTenAdapter)adapter).setListType(1);
        ((AppTopTenAdapter)adapter).setPageId(3201);
        ((AppTopTenAdapter)adapter).setShowRanking(true);
        ((AppTopTenAdapter)adapter).setCatalogId(catalogId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.Logger.info(TAG, "TopTenappFragment onCreateView!");
        rootView = inflater.inflate(LayoutIds.top_ten_fragment, container, false);

        pullDownView = (PullDownView)rootView.findViewById(IdRes.pull_down_view);
        pullDownView.setMoreListener(this);
        pullDownView.setScrollListener(adapter);
        listView = pullDownView.createListView(PullDownView.ListViewType.NORMAL);

        listView.setOnItemClickListener(adapter);
        AppLog.Logger.info(TAG, "TopTenappFragment normalappPullDownView:" + pullDownView);
        ViewStub viewStup = (ViewStub)rootView.findViewById(IdRes.retry_view_stub);
        retryView = new RetryView(viewStup);
        // Retry reloads the first page; if the network is still unavailable, the no-network view
        // comes back after 500 ms.
        retryView.setRetryListener(new RetryCallback() {
            @Override
            public void onRetry() {
                retryView.hide();
                loadFromServer(true);
            }
        });
        headerLayout = (LinearLayout)inflater.inflate(LayoutIds.top_three_header, null);
        loadingView = rootView.findViewById(IdRes.loading_view);
        // A view made again for a fragment that kept its loaded pages starts empty, so the next
        // loadData loads the first page into it.
        if (hasData) {
            hasData = false;
            pageIndex = 1;
            dataList.clear();
            topApps.clear();
        }
        // Set last, so loadData does nothing until every view it touches is assigned.
        viewReady = true;
        return rootView;
    }

    @Override
    public void onResult(int appType, int requestType, Response response) {

        // A response that arrives after the activity is gone is dropped before any view is
        // touched.
        if (isActivityGone()) {
            return;
        }
        resultHandling:
        if (response.getResultCode() == Response.ResponseCode.Succeed && response.getData() != null) {
            hasData = true;
            AppLog.Logger.debug(TAG, "getTopTenURL result");
            ArrayList<AppInfo2> tempList = null;
            // Data that is not an ArrayList leaves tempList null and is handled like an empty
            // page.
            if (response.getData() instanceof ArrayList) {
                tempList = (ArrayList<AppInfo2>)response.getData();
            }

            // A non-empty first page fills the header and list and moves pageIndex to 2, while an
            // empty one shows the no-data view. On a later page, an empty result disables
            // load-more and turns the footer's load state off.
            if (pageIndex == 1) {

                if (tempList != null && tempList.size() > 0) {
                    updateView(0, response.getData());
                    pageIndex++;
                } else {
                    showNoData();
                }
            } else if (pageIndex > 1) {
                if (tempList != null && tempList.size() > 0) {
                    updateView(2, response.getData());
                    pageIndex++;
                } else {
                    pullDownView.setLoadMoreDisabled(true);
                    pullDownView.setFooterLoadState(false, 0);
                }
            }
        } else {
            // Success without data, timeouts and network errors leave through the labelled break
            // and skip the tail. NotFound and any other code reach the tail, which shows the
            // no-data view for the first page and calls sendDataLoaded.
            switch (response.getResultCode()) {
                case Succeed:
                    pullDownView.setLoadMoreDisabled(true);
                    pullDownView.setFooterLoadState(false, 0);
                    break resultHandling;

                case Timeout:
                case NetworkError:
                    pullDownView.onLoadMoreFailed();
                    pullDownView.sendDataLoaded();
                    break resultHandling;

                case NotFound:
                    showNoData();
                    break;

                default:
                    break;
            }
            if (pageIndex == 1) {
                showNoData();
            }
            pullDownView.sendDataLoaded();
        }
        // Every path except the early return reaches this line, because the labelled breaks only
        // leave the if statement; clearing the flag lets onMore send the next request.
        loadingMore = false;
    }

    private void showNoData() {
        retryView.show(RetryView.RetryViewType.NoData);
        loadingView.setVisibility(View.GONE);
        if (pullDownView != null) {
            pullDownView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onStateChange(int type, int newStatus, int oldState, long totalBytes, long currentBytes) {

    }

    @Override
    public synchronized void onMore() {
        AppLog.Logger.info(TAG, "onMore");
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (type == 2 && !loadingMore) {
            AppLog.Logger.info(TAG, "onMore Apptype.NORMAL_APP");
            loadingMore = true;
            params.put("catalog", 1);
            params.put("page", pageIndex);
            params.put("rows", 20);
            AppRequestManager.getInstance().submitRequestWithParams(catalogId, this, 4, params);
        } else {
            updateView(0, null);
        }
    }

    @Override
    public void NetworkChangeNotify(int state) {
        // Ignored while resumed is false. State 3 loads the first page if nothing has loaded yet,
        // or else refreshes the list; state 4 shows the no-network view only if nothing has
        // loaded.
        if (!resumed) {
            return;
        }
        if (state == 3) {
            if (!hasData) {

                loadFromServer(false);

            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (state == 4) {
            if (!hasData) {

                retryView.show(RetryView.RetryViewType.NoNetwork);
                loadingView.setVisibility(View.INVISIBLE);
                pullDownView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * delay only sets how soon the no-network view appears: 500 ms for a retry, at once otherwise.
     * A request hides the list and shows the loading view until updateView(0) shows the list;
     * unlike onMore, it sends no parameters.
     */
    private void loadFromServer(boolean delay) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            retryView.showDelayed(RetryView.RetryViewType.NoNetwork, delay ? 500L : 0L);
            loadingView.setVisibility(View.INVISIBLE);
            pullDownView.setVisibility(View.INVISIBLE);

        } else {

            AppRequestManager.getInstance().submitRequestAsync(catalogId, this, 4, null);
            retryView.hide();
            loadingView.setVisibility(View.VISIBLE);
            pullDownView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered outside the try, so it runs even if a later step throws; exceptions from
        // release, clearing or super.onDestroy are caught and ignored, and topApps is cleared
        // either way.
        ConnectionChangedReceiver.unregisterNetworkListener(this);
        try {
            if (adapter != null) {

                adapter.release();

            }
            if (dataList != null && dataList.size() > 0) {
                dataList.clear();
            }
            super.onDestroy();
        } catch (Exception e) {

        }
        if (topApps != null) {
            topApps.clear();
        }
    }

    /**
     * requestType 0 shows the list and binds the first page, and 2 appends a page. 1 and 5 only
     * call sendDataLoaded, while 4 marks load-more as failed and then falls through to 5.
     */
    public void updateView(int requestType, Object obj) {
        switch (requestType) {
            case 0:// 初始化
                if (obj != null) {
                    pullDownView.setVisibility(View.VISIBLE);
                    retryView.hide();
                    loadingView.setVisibility(View.INVISIBLE);
                    bindData(obj);

                }
                if (pullDownView != null) {
                    pullDownView.sendDataLoaded();

                }
                break;
            case 1:
                if (pullDownView != null) {
                    pullDownView.sendDataLoaded();
                }
                break;

            case 2:// 加载更多
                if (obj != null) {
                    bindData(obj);
                }
                pullDownView.sendDataLoaded();
                break;

            case 4:
                pullDownView.onLoadMoreFailed();

            case 5:
                pullDownView.sendDataLoaded();
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void bindData(Object obj) {
        ArrayList<AppInfo2> temList = (ArrayList<AppInfo2>)obj;
        if (dataList != null && dataList.size() == 0) {
            dataList.addAll(temList);
            // 处理top3
            fillTopGrid(temList);
            // fillTopGrid runs before setData, so the adapter receives the list without the header
            // apps; for example, 20 apps become a header of 3 and a list of 17.
            listView.setAdapter(adapter);
            pullDownView.showLoadMore();
            pullDownView.setFooterLoadState(true, 1);
            adapter.setData(dataList);
        } else {
            if (dataList == null) {
                return;
            }
            // Only entries that were present before this page are compared, so duplicates within
            // the new page itself are kept.
            int tempListSize = dataList.size();
            // 去掉与已有数据重复的应用
            for (int i = 0; i < temList.size(); i++) {
                // After each removal, i steps back so the entry that shifts into slot i is still
                // checked. For example, existing [a, b] and new [b, c, empty name] leave only c to
                // append.
                AppInfo2 appFirstInfo = temList.get(i);
                if (!appFirstInfo.getPkname().equals("")) {
                    // A match with an existing app's package ends the scan with a plain break,
                    // while a match inside its subApps needs this label to leave both loops.
                    scan:
                    for (int j = 0; j < tempListSize; j++) {
                        AppInfo2 appInfo = dataList.get(j);
                        if (appInfo.getPkname().equals(appFirstInfo.getPkname())) {
                            temList.remove(i);
                            i--;
                            break;
                        } else if (appInfo.subApps != null && appInfo.subApps.size() > 0) {
                            int size2 = appInfo.subApps.size();
                            for (int k = 0; k < size2; k++) {
                                if (appInfo.subApps.get(k).getPkname().equals(appFirstInfo.getPkname())) {
                                    temList.remove(i);
                                    i--;
                                    break scan;
                                }
                            }
                        }
                    }
                } else {
                    temList.remove(i);
                    i--;
                }

            }
            ((AppTopTenAdapter)adapter).appendData(temList);
        }
        pullDownView.sendDataLoaded();
    }

    @Override
    public void setPageIndex(int index) {
        // The pager passes the selected tab index. When it matches type, the first load may start
        // and a refresh is scheduled; otherwise any pending refresh is cancelled.
        if (index == type) {
            loadData();
            scheduleRefresh();
        } else {
            if (refreshTask != null) {
                refreshTask.cancelled = true;
                refreshTask = null;
            }
        }
    }

    private void fillTopGrid(List<AppInfo2> apps) {
        // The header needs more than three apps, so a first page of exactly three leaves them all
        // in the list and the header unattached.
        if (headerLayout == null || apps == null || apps.size() <= 3) {
            return;

        }
        AppGridItemView itemView = null;
        // Each of the first three apps is bound to its header item with position 0 to 2, moved
        // from dataList to topApps, and reported with rank i + 1.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                itemView = (AppGridItemView)headerLayout.findViewById(IdRes.top_item_first);
            } else if (i == 1) {
                itemView = (AppGridItemView)headerLayout.findViewById(IdRes.top_item_second);
            } else if (i == 2) {
                itemView = (AppGridItemView)headerLayout.findViewById(IdRes.top_item_third);
            }

            AppInfo2 appInfo = apps.get(i);
            appInfo.setPosition(i);
            itemView.setCatalogId(catalogId);
            itemView.setPageId(3201);
            itemView.bindApp(appInfo, true, (PopupCallback)getActivity(), adapterData);
            itemView.setRankVisible(false);
            itemView.setActionVisible(true);
            // 加入顶部的，并在原list中移除
            topApps.add(appInfo);
            dataList.remove(appInfo);

            // 记录上报的触发
            StatReporter.report(9, appInfo.getName(), 1, i + 1);

        }
        // 加入ListViewd顶部
        pullDownView.setHeaderView(false, 1, headerLayout);
        pullDownView.setHeaderVisible(true);
    }

    DelayedRefreshTask refreshTask = null;

    /**
     * A pending refresh is only flagged as cancelled, so it still runs but skips the refresh; the
     * new task posted here runs after 400 ms.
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
