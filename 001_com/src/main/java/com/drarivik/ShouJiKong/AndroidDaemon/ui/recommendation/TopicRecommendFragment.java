/*
 * Shows a paged list of catalog apps, fetching PAGE_SIZE rows per page through AppRequestManager
 * and switching between a loading layout, the pull-down list and a retry view. loadData asks for
 * the first page until one result arrives; onResult sorts responses into handleResult's success,
 * failure and no-data cases, which advance page, fill the adapter and set the footer; onMore
 * requests the following pages while hasMore holds. Network changes, tab switches and resume call
 * loadData and scheduleRefresh, which posts a FragmentRefreshTask that redraws the adapter 400 ms
 * later unless a newer one replaces it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.BaseCatalogAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView.RetryViewType;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicRecommendFragment extends BaseFragment implements
        OnScrollListener, NetworkChangeListener, ResultCallback,
        OnMoreListener {

    private View rootView;
    private PullDownView pullDownView;
    /** 每页展示的条目数 */
    private final int PAGE_SIZE = 10;
    /** 当前页 */
    private int page = 0;
    public ListView listView;
    /**
     * Package-private so FragmentRefreshTask can redraw it; null until onCreateView builds it,
     * which the null checks in onResume and onDestroy cover.
     */
    BaseCatalogAdapter adapter;
    /**
     * Sent with every list request and given to the adapter.
     */
    private int catalogId = 18;
    private ViewGroup contentLayout;
    RetryView retryView;
    /**
     * 是否还有更多应用发布
     */
    private boolean hasMore = true;

    /**
     * 是否已经加载完毕
     */
    private boolean loaded = false;

    /**
     * The page index that setPageIndex treats as this fragment's tab.
     */
    private int currentTabId = 1;
    private PathTracker catalogTabs;
    /**
     * At most one refresh task is live: scheduleRefresh and setPageIndex cancel the old one, and a
     * running task sets this back to null.
     */
    FragmentRefreshTask pendingRefresh = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so NetworkChangeNotify reaches this
        // fragment between onCreate and onDestroy.
        ConnectionChangedReceiver.registerNetworkListener(this);

        catalogTabs = new PathTracker();
        ArrayList<TabItem> items = new ArrayList<TabItem>();
        items.add(new TabItem(getActivity().getString(StringRes.tab_recommend),
                11, 5));
        items.add(new TabItem(getActivity().getString(StringRes.tab_topic),
                272, 8));
        catalogTabs.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        initContentViews(inflater, container);
        return rootView;
    }

    /**
     * 初始化视图
     * 
     * @param inflater
     * @param container
     */
    private void initContentViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(LayoutIds.fragment_topic_recommend, container, false);
        pullDownView = (PullDownView) rootView.findViewById(IdRes.pull_down_view);

        listView = pullDownView.createListView(ListViewType.NORMAL);
        // The adapter shares the tab list built in onCreate, so onCreate must run first.
        adapter = new CatalogListAdapter(getActivity(), catalogTabs);
        ((CatalogListAdapter) adapter).setCatalogId(catalogId);
        listView.setDivider(null);
        listView.setOnItemClickListener((CatalogListAdapter) adapter);
        // 转发下拉列表的滚动状态
        pullDownView.setScrollListener(new OnListScrollListener() {

            // Only state changes are forwarded, to drive the fling handling below; scroll
            // positions are dropped.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                TopicRecommendFragment.this.onScrollStateChanged(view,
                        scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // 下拉回调
        pullDownView.setMoreListener(this);
        listView.setAdapter(adapter);

        contentLayout = (ViewGroup) rootView.findViewById(IdRes.loading_layout);
        ViewStub retryViewStub = (ViewStub) rootView.findViewById(IdRes.retry_view_stub);
        retryView = new RetryView(retryViewStub);
        retryView.setRetryListener(new RetryCallback() {

            @Override
            public void onRetry() {
                // Retry passes forceLoad true, so if the network is still down the no-network view
                // reappears after 500 ms instead of at once.
                retryView.hide();
                loadData(true);
            }
        });
        // Requests the first page as soon as the views exist.
        loadData(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        FaceImageManager.getInstance().resume();
        // While not marked visible, resume retries the first load and queues a delayed redraw; the
        // adapter is redrawn immediately either way.
        if (!userVisible) {
            loadData(false);
            scheduleRefresh();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示加载状态的界面
     */
    private void showLoading() {
        pullDownView.setVisibility(View.GONE);
        setContentVisible(true);
        retryView.hide();
    }

    /**
     * 加载结果显示
     */
    private void showLoadResult(boolean isMore) {
        // handleResult increments page before reaching here on an empty list, so page 0 (a failed
        // first request) or 1 (an empty first page) means nothing is on screen, and the retry view
        // replaces the list, typed by the current network state.
        if (1 >= page) {
            pullDownView.setVisibility(View.GONE);
            setContentVisible(false);
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                retryView.show(RetryViewType.NoData);
            } else {
                retryView.show(RetryViewType.NoNetwork);
            }
        } else {
            // isMore is true when the adapter already holds at least PAGE_SIZE items, and then
            // load-more is turned off.
            if (isMore) {
                pullDownView.setFooterLoadState(false, 1);
                pullDownView.setLoadMoreDisabled(true);
            } else {
                pullDownView.sendDataLoaded();
                pullDownView.sendDataLoaded();
            }
        }
    }

    /**
     * 显示内容
     */
    private void showContent() {
        pullDownView.setVisibility(View.VISIBLE);
        setContentVisible(false);
        retryView.hide();
    }

    /**
     * 加载数据
     * 
     * @param forceLoad
     *            无网络时延迟显示重试视图
     */
    public void loadData(boolean forceLoad) {
        // Without network, only the first load changes views: the loading layout stays up under a
        // no-network retry view.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // 网络异常时仅当尚未加载过数据才切换到缺省视图
            if (!loaded) {
                pullDownView.setVisibility(View.GONE);
                setContentVisible(true);
                retryView.show(RetryViewType.NoNetwork, forceLoad ? 500L : 0L);
            }
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Once a result has set loaded, this does nothing; later pages come only from onMore.
            if (!loaded) {
                // Asks for the page after the last one received: with page 0 it requests page 1 of
                // 10 rows under request id 14.
                params.put("page", page + 1);
                params.put("rows", PAGE_SIZE);
                AppRequestManager.getInstance().submitRequestAsync(
                        catalogId, TopicRecommendFragment.this,
                        14, params);
                showLoading();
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
        if (adapter != null) {
            adapter.refresh();
        }
        ConnectionChangedReceiver.unregisterNetworkListener(this);
    }

    @Override
    public void onResult(int catalogId, int requestId, Response response) {
        if (ResponseCode.Succeed == response.getCode()) {
            if (response.getData() == null) {
                handleResult(requestId, 6, null);
            } else {
                // Set before handleResult, so even an empty first list counts as loaded and stops
                // later loadData calls.
                loaded = true;
                if (page <= 1) {
                    // The follow-up request with id 36 has no callback, so its result is never
                    // handled here; it is sent only after the first page and when getNetworkType
                    // returns 0.
                    if (NetworkUtils.getNetworkType() == 0) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("subCatalog", "");
                        params.put("page", 1);
                        params.put("rows", 21);
                        AppRequestManager.getInstance().submitRequestAsync(
                                catalogId, null,
                                36, params);
                    }
                }
                handleResult(requestId, 0,
                        response.getData());
            }

        } else {
            // Passes the whole response, so handleResult can detect a GZip error.
            handleResult(requestId, 1, response);
        }
    }

    public void handleResult(int requestId, int msgId, Object data) {
        boolean gzipError = false;
        if (data instanceof Response) {
            Response tempResponse = (Response) data;
            if (ResponseCode.GZipError == tempResponse.getCode()) {
                gzipError = true;
            }
        }
        switch (msgId) {
        case 0: // 获取数据成功
            if (data != null) {
                // Data of any other type is ignored and does not advance page.
                if (data instanceof ArrayList) {
                    // page counts the lists received, so it is also the last page number fetched.
                    page++;
                    ArrayList<AppInfo2> list = (ArrayList<AppInfo2>) data;
                    if (list != null && list.size() > 0) {
                        adapter.setItems(list);
                        showContent();
                        // A short page is the last: with page 2 returning 4 rows, hasMore turns
                        // false and load-more is disabled, while a short first page only resets
                        // the footer.
                        if (PAGE_SIZE > list.size()) {
                            hasMore = false;
                            pullDownView.setFooterLoadState(false, 1);
                            pullDownView.resetFooter();
                            if (1 == page) {
                                pullDownView.resetFooter();
                            } else {
                                pullDownView.setLoadMoreDisabled(true);
                            }
                        } else {
                            // A full page keeps hasMore true and readies the footer for onMore.
                            pullDownView.setFooterLoadState(true, 1);
                            pullDownView.sendDataLoaded();
                        }
                    } else {
                        // Example: an empty third page after 20 shown items calls
                        // showLoadResult(true), which disables load-more.
                        if ((list == null || list.size() == 0)
                                && adapter != null
                                && adapter.getCount() >= PAGE_SIZE) {
                            showLoadResult(true);
                        } else {
                            showLoadResult(false);
                        }
                    }
                }
            }
            break;
        case 1: // 获取数据失败
            // Before any success, a failure leaves the retry view, except a GZip error, which
            // turns GZip off in settings and resends the same page request.
            if (!loaded) {
                if (gzipError) {
                    AppSettings.setNeedGZip(false);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("page", page + 1);
                    params.put("rows", PAGE_SIZE);
                    AppRequestManager.getInstance().submitRequestWithParams(
                            catalogId, TopicRecommendFragment.this,
                            14, params);
                } else {
                    showLoadResult(false);
                }
            } else {
                // After the first success, a failed later page only settles the footer and keeps
                // the shown list.
                if (pullDownView != null) {
                    pullDownView.sendDataLoaded();
                    pullDownView.sendDataLoaded();
                }
            }
            break;
        case 6: // 没有数据
            // No data before the first success shows the retry view; afterwards it ends paging,
            // though hasMore itself stays true.
            if (!loaded) {
                showLoadResult(false);
            } else {
                pullDownView.setLoadMoreDisabled(true);
                pullDownView.setFooterLoadState(false, 1);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // userVisible and resumed are inherited from BaseFragment; before resume the fragment is
        // only marked hidden.
        if (!resumed) {
            userVisible = false;
        } else {
            // Switching to this tab loads and redraws; switching away cancels any queued redraw.
            if (pageIndex == currentTabId) {
                userVisible = true;
                loadData(false);
                scheduleRefresh();
            } else {
                if (pendingRefresh != null) {
                    pendingRefresh.cancelled = true;
                    pendingRefresh = null;
                }
            }
        }
    }

    public void scheduleRefresh() {
        if (pendingRefresh != null) {
            pendingRefresh.cancelled = true;
            pendingRefresh = null;
        }
        pendingRefresh = new FragmentRefreshTask(this);
        // Replacing the task means several calls within 400 ms end in one redraw, made by the
        // newest task.
        ActionDispatcher.getInstance().postDelayed(pendingRefresh, 400L);
    }

    @Override
    public void onMore() {
        // After a short page hasMore is false and pull-up requests stop.
        if (hasMore) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("page", page + 1);
            params.put("rows", PAGE_SIZE);
            AppRequestManager.getInstance().submitRequestWithParams(catalogId,
                    TopicRecommendFragment.this,
                    14, params);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Flinging hides the adapter's content; on idle it is shown and redrawn and image loading
        // resumes, but only if a fling hid it, while touch scrolling shows it without redrawing.
        if (OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            adapter.setVisible(false);
        } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (!adapter.isVisible()) {
                adapter.setVisible(true);
                adapter.notifyDataSetChanged();
                FaceImageManager.getInstance().resume();
            }
        } else {
            adapter.setVisible(true);
        }
    }

    @Override
    public void onStateChange(int requestId, int resultCode, int progress,
            long speed, long max) {
    }

    @Override
    public void NetworkChangeNotify(int newState) {
        if (resumed) {
            // Only state 3 while resumed triggers a reload and redraw; loadData still does nothing
            // once a page has loaded.
            if (newState == 3) {
                loadData(false);
                scheduleRefresh();
            }
        }
    }

    private void setContentVisible(boolean visible) {
        if (contentLayout != null) {
            // Shows or hides the loading layout together with each direct child.
            int count = contentLayout.getChildCount();
            contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            for (int i = 0; i < count; i++) {
                View view = contentLayout.getChildAt(i);
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

    }

}
