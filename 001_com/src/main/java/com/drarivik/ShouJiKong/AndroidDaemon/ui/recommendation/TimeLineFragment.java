/*
 * Shows a paged, timestamp-driven list of app entries for one catalog, with a banner view as the
 * list header. The first page is tried from cache and then from the network; older entries come
 * from onMore, which keys on the last shown timestamp, and newer entries from loadNewerItems,
 * which runs once the list is 30 minutes stale. Every reply arrives in onResult, which reports
 * load timing and passes a result code to handleResponse. handleResponse then replaces, appends or
 * merges into items and moves the shared paging state: page, requesting, isLastPage, noMoreData
 * and the two timestamps. bannerManager is dereferenced without null checks from onCreateView on,
 * so setBannerManager must be called before the view is created.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppSetItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerRefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppListAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BaseFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnMoreListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabSwitcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TimestampComparator;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stats.report.PageLoadReporter;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.stats.report.TabData;
import com.drarivik.stat.TabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TimeLineFragment extends BaseFragment implements NetworkChangeListener, ResultCallback, OnMoreListener, RefreshListener
{
  private final String logTag = "TimeLineFragment";
  private View rootView;
  boolean enabled = false;
  private final int pageSize = 20;
  public LinearLayout emptyLayout;
  public int tabIndex = 0;
  public int catalogId = 18;
  public boolean noMoreData = false;
  /**
   * Entries the adapter shows. A page-1 result replaces the list, later pages are appended after
   * removeDuplicates, and newer entries are merged by appendItems; freeze-soft entries are
   * inserted after each list page.
   */
  private ArrayList<AppInfo2> items = null;
  /**
   * Guards loadData against a second first-page request. finishLoading, the retry callback and
   * onDestroy clear it; handleResponse sets it again after any network list result.
   */
  boolean requesting = false;
  /**
   * Time of the last page-1 display or of the last newer-entries merge that returned a short
   * batch. refreshIfStale measures staleness from it, and onResume skips the check while it is
   * still 0.
   */
  private long lastRefreshTime = 0;
  /**
   * True when the last newer-entries batch held 20 or more entries, so more newer entries may
   * remain. While true, lastRefreshTime is not updated.
   */
  private boolean hasMore = false;
  /**
   * Timestamp of the first entry of the last sorted newer batch, sent as strDate by
   * loadNewerItems; 0 makes it fall back to getStartAppTimestamp.
   */
  private long startTimestamp = 0;
  /**
   * Timestamp of the last entry of the most recent list result, sent as strDate by onMore; 0 makes
   * it fall back to getEndAppTimestamp(1).
   */
  long endTimestamp = 0;

  AppListAdapter adapter = null;
  /**
   * Starts at 1 and grows by one after each network list result. While it is 1 a result replaces
   * items; above 1 results are appended.
   */
  private int page = 1;
  PullDownView pullDownView;
  RetryView retryView;
  /**
   * Set to 2 by onMore and sent as the "type" request parameter.
   */
  int requestType = -1;

  /**
   * Pending deferred refresh. scheduleRefresh and setPageIndex set its cancelled flag before
   * dropping it, so a replaced task is marked cancelled.
   */
  DeferredRefresh refreshTask = null;
  private ScrollOverListView listView;
  private LinearLayout headerLayout;
  private View footerView;
  /**
   * Mirrors result.isFromCache() of the last successful reply. While true, page is not advanced
   * and loadData's guard lets a network request through.
   */
  private boolean isLastPage = false;
  /**
   * Static, so it is shared by all instances; loadData makes the list visible only while it is
   * above 0.
   */
  public static int visibleCount = 0;
  private boolean resumed2 = false;
  private boolean active = true;
  /**
   * Non-null exactly while registered; created in onCreate and released in onDestroy.
   */
  private ScreenStateReceiver screenReceiver = null;
  BannerView bannerManager = null;
  private RecommendationTagComparator itemComparator = null;
  /**
   * Set to 1000 in initAdapter and handed to the adapter's setCardMode.
   */
  private int loadDelay = 0;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must run before onCreateView, because initViews installs this adapter as the list adapter
    // and as its scroll and click listener.
    initAdapter();
    // Removed again in onDestroy; NetworkChangeNotify is the callback.
    ConnectionChangedReceiver.registerNetworkListener(this);
    registerScreenReceiver();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    initViews(inflater, container);
    // Paired with setEndTime and report in onResult, or in the offline branch of loadData.
    PageLoadReporter.getInstance().setStartTime(System.currentTimeMillis());
    if (this.emptyLayout != null) {
      this.emptyLayout.setVisibility(View.VISIBLE);
    }
    // Runs on ActionDispatcher. It tries the cache path first and falls back to a full loadData
    // when tryLoadFromCache returns false.
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        if (!tryLoadFromCache())
          TimeLineFragment.this.loadData(false);
      }
    };
    ActionDispatcher.getInstance().post(runnable);

    this.bannerManager.setTabIndex(this.catalogId);
    this.bannerManager.requestBanners();
    ActionDispatcher.getInstance().start();

    // One-shot hand-off: a mode of 0 or 1 loads local download data once, and the reset to -1
    // keeps later view creations from repeating it.
    if (MainTabActivity.mLoadDataType == 0 || MainTabActivity.mLoadDataType == 1) {
      DownloadManager.getInstance().loadLocalData(MainTabActivity.mLoadDataType, false);
      MainTabActivity.mLoadDataType = -1;
    }
    return this.rootView;
  }

  final boolean tryLoadFromCache()
  {
    // Uses request code 11, the same code loadData and onMore use, so handleResponse treats the
    // reply as a list page.
    return AppRequestManager.getInstance().submitRequestDirect(this.catalogId, this, 11, null, false);
  }

  private void initViews(LayoutInflater inflater, ViewGroup container) {
    this.rootView = inflater.inflate(LayoutIds.fragment_timeline, container, false);

    this.pullDownView = ((PullDownView)this.rootView.findViewById(IdRes.pull_down_view));
    this.pullDownView.setMoreListener(this);
    this.listView = ((ScrollOverListView)this.pullDownView.bindListView(PullDownView.ListViewType.NORMAL));
    this.listView.setSelector(ColorRes.list_selector);
    this.listView.setListViewType(PullDownView.ListViewType.RECOMMONDLIST);

    // Vertical container used as the list header; it holds the banner view, which is hidden until
    // showFooterIfReady reveals it.
    this.headerLayout = new LinearLayout(getActivity());
    AbsListView.LayoutParams pHeaderLayout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.headerLayout.setLayoutParams(pHeaderLayout);
    this.headerLayout.setOrientation(LinearLayout.VERTICAL);
    this.pullDownView.setHeaderView(false, 1, this.headerLayout);

    int height = getResources().getDimensionPixelOffset(DimenRes.banner_bottom_margin);

    LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Passing false builds the tab data with the timeline tab's third value set to 1; initAdapter
    // passes true, which gives 0.
    TabData appData = buildTabs(false);
    this.bannerManager.setReferrer(appData);
    this.footerView = this.bannerManager.createView(getActivity());
    // Stays hidden until there are items and the banner has content, so an empty banner never
    // shows above an empty list.
    this.footerView.setVisibility(View.GONE);
    bindBannerCallback();
    footerLayoutParams.bottomMargin = height;
    this.headerLayout.addView(this.footerView, footerLayoutParams);
    this.pullDownView.setScrollListener(this.adapter);
    this.listView.setOnItemClickListener(this.adapter);

    // The matching removeListener runs in onDestroy.
    PushRecordManager.getInstance().addListener(this);
    this.emptyLayout = ((LinearLayout)this.rootView.findViewById(IdRes.empty_layout));
    ViewStub viewEmpty = (ViewStub)this.rootView.findViewById(IdRes.retry_view_stub);
    this.retryView = new RetryView(viewEmpty);
    // Replaces the list_selector set earlier, since the later setSelector call wins.
    this.listView.setSelector(android.R.color.transparent);
    this.listView.setAdapter(this.adapter);
    this.pullDownView.showLoadMore();
    this.retryView.setRetryListener(new RetryCallback()
    {
      @Override
      public void onRetry() {
        // Clears the in-flight flag first, so loadData's guard allows a new request; withDelay
        // true delays a repeated NoNetwork view by 500 ms.
        TimeLineFragment.this.requesting = false;
        TimeLineFragment.this.retryView.hide();
        TimeLineFragment.this.loadData(true);
        TimeLineFragment.this.bannerManager.setTabIndex(TimeLineFragment.this.catalogId);
        TimeLineFragment.this.bannerManager.requestBanners();
      }
    });
  }

  private void initAdapter() {
    TabData appData = buildTabs(true);
    // The host activity is cast to PopupCallback and TabSwitcher, so it must implement both or
    // this throws ClassCastException.
    this.adapter = new RecommendationNormalAppAdapter(getActivity(), appData, (PopupCallback)getActivity(), (TabSwitcher)getActivity(), 11);
    this.loadDelay = 1000;
    ((RecommendationNormalAppAdapter)this.adapter).setBannerListener(this.bannerManager);
    ((RecommendationNormalAppAdapter)this.adapter).setCardMode(this.loadDelay);
    ((RecommendationNormalAppAdapter)this.adapter).setPositionOffset(2);
    ((RecommendationNormalAppAdapter)this.adapter).setSourceId(this.catalogId);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.resumed2 = true;

    // A fragment not yet marked visible through setPageIndex still gets a deferred refresh on
    // resume.
    if (!this.userVisible) {
      scheduleRefresh();
    }
    // Only checks staleness after the first page has been shown, because lastRefreshTime is 0
    // until then.
    if (this.lastRefreshTime > 0L) {
      refreshIfStale();
    }
    if (this.adapter != null) {
      this.adapter.setResumed(true);
      this.adapter.notifyDataSetChanged();
      this.bannerManager.restart();
      BannerManager.getInstance().registerObserver();
    }

    // On the very first resume the flag is false, so auto-switch starts with false and the flag is
    // stored; every later resume passes true.
    if (AppSettings.getBoolean("firstIntoHomepage"))
    {
      this.bannerManager.startAutoSwitch(true);
    }
    else {
      this.bannerManager.startAutoSwitch(false);
      AppSettings.setBoolean("firstIntoHomepage", true);
    }
  }

  /**
   * Called for failed replies. On page 1 it shows the NoData retry view when nothing is loaded,
   * and hides the list unless showEmpty is true. On later pages it marks load-more as failed.
   */
  private void finishLoading(boolean showEmpty) {
    this.requesting = false;
    if (this.page == 1) {
      if ((this.items == null) || (this.items.size() <= 0)) {
        this.retryView.show(RetryView.RetryViewType.NoData);
        this.emptyLayout.setVisibility(View.GONE);
      }
      if (this.listView != null) {
        if (!showEmpty) {
          this.listView.setVisibility(View.INVISIBLE);
        }
      }
      return;
    }
    if ((this.items != null) && (this.items.size() > 0) && (this.page > 1) && (!this.noMoreData)) {
      this.pullDownView.onLoadMoreFailed();
      this.pullDownView.sendDataLoaded();
    }
  }

  private void loadData(boolean withDelay)
  {
    // The first call ever reports the first launch once and stores the install time; the key is
    // spelled "fisrt_to_report" exactly as stored.
    if (AppSettings.getInt("fisrt_to_report") == 0) {
      StatReporter.reportFirstLaunch();
      AppSettings.setInt("fisrt_to_report", Integer.valueOf(1));
      AppSettings.setLong("fisrt_install_day", System.currentTimeMillis());
    }

    // A staleness check runs here only when no newer-entries chain is in progress.
    if (!this.hasMore) {
      refreshIfStale();
    }

    // Offline first page: the NoNetwork retry view appears only when nothing is shown and no
    // request is in flight. The load is still reported with status 0.
    if ((!NetworkUtils.isNetworkAvailable(getActivity())) && (this.page == 1))
    {
      if ((!this.isLastPage) && (((this.items == null) || ((this.items.size() < 1) && (!this.requesting))))) {
        if ((this.items == null) || (this.items.size() <= 0)) {
          this.emptyLayout.setVisibility(View.VISIBLE);
          this.retryView.showDelayed(RetryView.RetryViewType.NoNetwork, withDelay ? 500L : 0L);
        }
        if (visibleCount > 0) {
          this.listView.setVisibility(View.VISIBLE);
        }
      }
      PageLoadReporter.getInstance().setEndTime(System.currentTimeMillis());
      PageLoadReporter.getInstance().report(0, 0);
    }
    else
    {
      // Submits only when no request is in flight and the list is empty or still shows cached
      // data. For example, a cache reply sets isLastPage, and onResult's loadData(false) then
      // passes this guard and fetches from the network.
      if ((!this.requesting) && ((this.items == null) || (this.items.size() == 0) || (this.isLastPage))) {
        this.requesting = true;
        AppRequestManager.getInstance().submitRequest(this.catalogId, this, 11);
        if ((this.items == null) || (this.items.size() <= 0)) {
          this.emptyLayout.setVisibility(View.VISIBLE);
          this.retryView.hide();
        }
        if (visibleCount > 0)
          this.listView.setVisibility(View.VISIBLE);
      }
      Logger.debug("TimeLineFragment", "bitmap :getData!");
    }
  }

  /**
   * 1800000 ms is 30 minutes. With a refresh at time T, a call at T+29 min does nothing and a call
   * at T+31 min requests newer entries. An empty list never triggers it.
   */
  private void refreshIfStale()
  {
    if ((this.items != null) && (this.items.size() > 0)) {
      long timeSinceLast = System.currentTimeMillis() - this.lastRefreshTime;

      if (timeSinceLast >= 1800000L)
        loadNewerItems();
    }
  }

  /**
   * Returns the timestamp of the first entry in list order whose source type is 0, or "0" when the
   * list is empty or has no such entry.
   */
  private String getStartAppTimestamp() {
    int size = 0;
    String sCurrtimeMillis = "0";
    if (this.items != null) {
      size = this.items.size();
    }
    if (size > 0) {
      for (AppInfo2 info : this.items) {
        if ((info != null) && (info.getSourceType() == 0)) {
          sCurrtimeMillis = info.getTimestamp() + "";
          Logger.debug("TimeLineFragment", "getStrartAppTimestamp time:" + sCurrtimeMillis);
          break;
        }
      }
    }
    else
      sCurrtimeMillis = "0";
    return sCurrtimeMillis;
  }

  @Override
  public void onMore() {
    Runnable task = new Runnable()
    {
      @Override
      public void run()
      {
        // Offline, the load-more footer is marked failed and no request is sent.
        if ((TimeLineFragment.this.pullDownView != null) && (!NetworkUtils.isNetworkAvailable(TimeLineFragment.this.getActivity())))
        {
          TimeLineFragment.this.pullDownView.onLoadMoreFailed();
        } else {
          HashMap<String, Object> map = new HashMap<>();
          TimeLineFragment.this.requestType = 2;
          String timestamp;
          if (TimeLineFragment.this.endTimestamp == 0L)
            timestamp = TimeLineFragment.this.getEndAppTimestamp(1);
          else {
            timestamp = TimeLineFragment.this.endTimestamp + "";
          }
          map.put("type", Integer.valueOf(TimeLineFragment.this.requestType));
          map.put("page", Integer.valueOf(1));

          map.put("strDate", timestamp);
          map.put("rows", Integer.valueOf(20));
          AppRequestManager.getInstance().submitRequestWithParams(TimeLineFragment.this.catalogId, TimeLineFragment.this, 11, map);
        }
      }
    };
    ActionDispatcher.getInstance().post(task);
  }

  private void loadNewerItems()
  {
    // Asks for 20 entries newer than strDate with type 1. Code 37 routes the reply to appendItems
    // instead of the list-page path.
    HashMap<String, Object> map = new HashMap<>();
    String tmpTimestamp;
    if (this.startTimestamp == 0L)
      tmpTimestamp = getStartAppTimestamp();
    else {
      tmpTimestamp = this.startTimestamp + "";
    }
    map.put("type", Integer.valueOf(1));
    map.put("page", Integer.valueOf(1));

    map.put("strDate", tmpTimestamp);
    map.put("rows", Integer.valueOf(20));
    AppRequestManager.getInstance().submitRequestWithParams(this.catalogId, this, 37, map);
  }

  @Override
  public void onPause()
  {
    super.onPause();

    Logger.debug("TimeLineFragment", this.tabIndex + " onPause()");
    // Image loading and banner auto-switch are stopped here; onResume and setPageIndex start them
    // again.
    FaceImageManager.getInstance().pause();
    this.bannerManager.stopAutoSwitch();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Resets the paging state, so a re-created view starts again from page 1 with no request
    // marked in flight.
    this.requesting = false;
    this.noMoreData = false;
    this.page = 1;
    if (this.adapter != null) {
      this.adapter.release();
    }

    this.bannerManager.destroy();
    BannerManager.getInstance().unregisterObserver();
    ConnectionChangedReceiver.unregisterNetworkListener(this);
    PushRecordManager.getInstance().removeListener(this);
    PushRecordManager.getInstance().dismissDialog();
    Logger.debug("TimeLineFragment", this.tabIndex + " onDestroy()");
    unregisterScreenReceiver();
    if (this.items != null)
      this.items.clear();
  }

  @Override
  public void onResult(int requestId, int catalogId, Response result)
  {
    Logger.debug("TimeLineFragment", this.tabIndex + " onResult()");
    // Replies that arrive after the activity is gone are dropped before any view is touched.
    if (isActivityGone()) {
      return;
    }
    PageLoadReporter.getInstance().setEndTime(System.currentTimeMillis());
    // Load status 1 means success with data, 2 means anything else.
    if ((Response.ResponseCode.Succeed == result.getCode()) && (result.getData() != null))
      PageLoadReporter.getInstance().report(0, 1);
    else {
      PageLoadReporter.getInstance().report(0, 2);
    }
    // Maps the reply to a handleResponse code: 1 for a failure, 6 for success without data, 0 for
    // data.
    if (Response.ResponseCode.Succeed != result.getCode()) {
      handleResponse(catalogId, 1, result);
    } else {
      if (result.getData() == null) {
        handleResponse(catalogId, 6, result);
      } else {
        if (result.isFromCache())
          this.isLastPage = true;
        else {
          this.isLastPage = false;
        }
        // On the first network page, when NetworkUtils.getNetworkType() returns 0, an extra
        // asynchronous request with catalog 2 is sent with the same requestId and no callback.
        if ((!this.isLastPage) && (this.page <= 1) && (NetworkUtils.getNetworkType() == 0)) {
          HashMap<String, Object> map = new HashMap<>();
          map.put("catalog", Integer.valueOf(2));

          AppRequestManager.getInstance().submitRequestAsync(requestId, null, 2, map);
        }
        handleResponse(catalogId, 0, result.getData());
      }
    }

    // A cached reply is always followed by a network load, which replaces the cached page because
    // page stayed at 1.
    if (this.isLastPage && result.isFromCache())
      loadData(false);
  }

  @Override
  public void onStateChange(int requestId, int state, int catalogId, long startTimestamp, long recommendId)
  {
  }

  @SuppressWarnings("unchecked")
  private void handleResponse(int catalogId, int result, Object object) {
    // Hidden for every result code, including failures.
    this.emptyLayout.setVisibility(View.GONE);
    switch (result) {
    case 1:
      // A GZipError on page 1 turns the setting off through setGetRoot(false) and resubmits once;
      // any other failure goes to finishLoading(true).
      if ((object instanceof Response)) {
        Response resp = (Response)object;
        if ((Response.ResponseCode.GZipError == resp.getCode()) && (this.page == 1)) {
          AppSettings.setGetRoot(false);
          AppRequestManager.getInstance().submitRequest(this.catalogId, this, 11);
        }
        else {
          finishLoading(true);
        }
      }

      break;
    case 0:
      // Data arrives either as a SparseArray holding the list at key 1 or as the ArrayList itself.
      SparseArray items = null;
      if ((object instanceof SparseArray))
        items = (SparseArray)object;
      else {
        items = null;
      }
      ArrayList templist = null;
      if (items != null)
        templist = (ArrayList)items.get(1);
      else if ((items == null) || ((object instanceof ArrayList))) {
        templist = (ArrayList)object;
      }
      // Code 11 marks a list page, sent by loadData, tryLoadFromCache and onMore; code 37 marks
      // newer entries from loadNewerItems.
      if (catalogId == 11) {
        if ((templist != null) && (templist.size() > 0)) {
          AppInfo2 info = (AppInfo2)templist.get(templist.size() - 1);
          if (info != null) {
            this.endTimestamp = info.getTimestamp();
          }
          // A short page ends paging: 13 entries against the 20 requested rows sets noMoreData,
          // and the footer is then disabled further below.
          if (templist.size() < 20) {
            this.noMoreData = true;
          }
          if (this.page == 1) {
            this.items = templist;
            this.pullDownView.sendDataLoaded();
            this.pullDownView.setHeaderVisible(true, 1);
          }
          else if (this.page > 1) {
            // Only entries not already listed are appended, so one item is not shown twice when
            // pages overlap on a timestamp.
            removeDuplicates(templist);
            Logger.debug("TimeLineFragment", "templist size:" + templist.size());
            this.items.addAll(templist);
            persistAndRefresh(this.items);
          }
          showFooterIfReady();
          DownloadManager.getInstance().syncStatus(this.items, true);
          List<AppInfo2> freezeSoftList = DownloadManager.getInstance().getFreezeSoftList(this.items);
          // Freeze-soft entries are re-inserted every 5 positions on each list result.
          insertEvery(5, this.items, freezeSoftList);

          if ((this.items != null) && (this.items.size() >= 0))
            if (this.page == 1) {
              // Page 1 restarts the staleness window and hands the whole list to the adapter with
              // mode 0.
              this.lastRefreshTime = System.currentTimeMillis();
              this.adapter.setItems(this.items, 0);
              if ((AppSettings.isPushDialogEnabled()) && 
                (AppSettings.isNeedShowDialogs()))
              {
                // Push records of type 10304 are read and sorted by timestamp. The dialog flag is
                // then cleared, so this runs only while the flag is set.
                ArrayList applock = (ArrayList)DbManager.getInstance().execute("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", String.valueOf(10304), SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
                if ((applock != null) && (applock.size() > 0)) {
                  Collections.sort(applock, new TimestampComparator());
                }
                if ((applock != null) && (applock.size() > 0) && (((PushMessage)applock.get(applock.size() - 1)).getContent() != null))
                {
                }
                AppSettings.setNeedShowDialogs(false);
              }

            }
            else {
              this.adapter.updateItems(this.items);
            }
          if (this.noMoreData) {
            this.pullDownView.setFooterLoadState(false, 1);
            this.pullDownView.setLoadMoreDisabled(true);
          }
          else {
            this.pullDownView.sendDataLoaded();
          }
          // Cached pages keep page at 1, so the following network reply still replaces rather than
          // appends.
          if (!this.isLastPage) {
            this.page += 1;
          }
          this.emptyLayout.setVisibility(View.GONE);
          this.retryView.hide();
          if (this.listView != null) {
            this.listView.setVisibility(View.VISIBLE);
          }
          // A short network page of 7 or fewer entries, for example 6, immediately requests the
          // next older page to fill the screen.
          if ((this.items != null) && (this.items.size() <= 7) && (!this.isLastPage)) {
            this.requesting = true;
            onMore();
          }
        }

        // After any network list result the in-flight flag is set, which keeps loadData from
        // requesting page 1 again.
        if (!this.isLastPage)
          this.requesting = true;
      }
      else {
        // Codes other than 11 and 37 are ignored.
        if (catalogId != 37) break;
        appendItems(templist);
      }
      break;
    case 6:
      try
      {
        Response resp1 = (Response)object;
        // A successful reply with no data means the end of the list, so load-more is disabled.
        if ((resp1 != null) && (resp1.getData() == null) && (resp1.getCode() == Response.ResponseCode.Succeed)) {
          this.noMoreData = true;
          if ((this.noMoreData) && (this.pullDownView != null)) {
            this.pullDownView.setFooterLoadState(false, 1);
            this.pullDownView.setLoadMoreDisabled(true);
          }
        }
      } catch (Exception e) {
        Logger.error("TimeLineFragment", e.getLocalizedMessage());
      }
      break;
    case 2:
    case 3:
    case 4:
    case 5:
    }
  }

  /**
   * Inserts freeze.get(i) at i*position in the growing list, so earlier insertions count. With
   * position 5, three freeze entries and 10 items, they land at 0, 5 and 10; an index past the end
   * is skipped.
   */
  public void insertEvery(int position, List<AppInfo2> items, List<AppInfo2> freeze)
  {
    if ((items == null) || (freeze == null)) {
      return;
    }
    int freezelen = freeze.size();
    if (freezelen == 0) {
      return;
    }
    for (int i = 0; i < freezelen; i++) {
      int index = i * position;
      if (index <= items.size())
        items.add(index, freeze.get(i));
    }
  }

  @Override
  public void NetworkChangeNotify(int networkType)
  {
    // Reacts only while resumed and online: reloads, schedules a refresh and restarts the banner.
    if ((this.resumed) && (NetworkUtils.isNetworkAvailable(getActivity()))) {
      loadData(false);
      scheduleRefresh();
      this.bannerManager.resume();
      this.bannerManager.requestBanners();
    }
  }

  public void setTabIndex(int index) {
    this.tabIndex = index;
  }

  public void setCatalogId(int catalog) {
    // Propagated to the adapter and the banner, so both use the same catalog; bannerManager must
    // already be set.
    this.catalogId = catalog;
    if (this.adapter != null) {
      ((RecommendationNormalAppAdapter)this.adapter).setSourceId(catalog);
    }
    this.bannerManager.setTabIndex(this.catalogId);
  }

  @Override
  public void refresh() {
    // Redraws with mode 1 only when more than one item is present.
    if ((this.items != null) && (this.items.size() > 1) && (this.adapter != null))
      this.adapter.setItems(this.items, 1);
  }

  /**
   * Walks back from the end: i=1 is the last entry, and each entry whose source type is not 0
   * moves one step earlier. With 20 items whose last two are not type 0, it returns the timestamp
   * at index 17.
   */
  private String getEndAppTimestamp(int i)
  {
    int size;
    if (this.items != null) 
      size = this.items.size();
    else {
      size = 0;
    }
    String ret;
    if (size > 0) {
      AppInfo2 item = this.items.get(size - i);
      if ((item != null) && (item.getSourceType() == 0)) {
        ret = item.getTimestamp() + "";
        Logger.debug("TimeLineFragment", "getEndAppTimestamp time:" + ret);
      }
      else {
        ret = getEndAppTimestamp(i + 1);
      }
    }
    else {
      ret = "0";
    }

    return ret;
  }

  private void persistAndRefresh(ArrayList<AppInfo2> items)
  {
    try
    {
      // Syncs download state on the shared list and redraws; failures are logged by their cause
      // rather than thrown.
      DownloadManager.getInstance().syncStatus(this.items, true);
      if (this.adapter != null)
        this.adapter.notifyDataSetChanged();
    }
    catch (Exception ex) {
      Logger.logCause("TimeLineFragment", ex.getCause());
    }
  }

  private void appendItems(ArrayList<AppInfo2> list)
  {
    // Newer entries are ignored until a first page has created the list.
    if (this.items == null) {
      return;
    }
    if ((list != null) && (list.size() > 0)) {
      // The batch is sorted first, so startTimestamp comes from its first entry in comparator
      // order.
      sortItems(list);
      AppInfo2 info = list.get(0);
      if (info != null) {
        this.startTimestamp = info.getTimestamp();
      }
      // A full batch of 20 or more sets hasMore, and refreshIfStale may then request again.
      // Because lastRefreshTime only moves once a batch is short, batches of 20, 20 and 7 make
      // three requests before the window resets.
      if (list.size() >= 20)
        this.hasMore = true;
      else {
        this.hasMore = false;
      }
      removeAlreadyShown(list);
      this.items.addAll(list);
      sortItems(this.items);
      this.adapter.updateItems(this.items);
      if (this.hasMore) {
        refreshIfStale();
      }
    }
    if (!this.hasMore)
      this.lastRefreshTime = System.currentTimeMillis();
  }

  private void sortItems(ArrayList<AppInfo2> items)
  {
    if (this.itemComparator == null) {
      // The comparator is created on first use and reused.
      this.itemComparator = new RecommendationTagComparator();
    }
    Collections.sort(items, this.itemComparator);
  }

  private void scheduleRefresh()
  {
    // The earlier task is only marked cancelled, not removed from the dispatcher; the new one runs
    // after 500 ms.
    if (this.refreshTask != null) {
      this.refreshTask.cancelled = true;
      this.refreshTask = null;
    }
    this.refreshTask = new DeferredRefresh(this);
    ActionDispatcher.getInstance().postDelayed(this.refreshTask, 500L);
  }

  @Override
  public void setPageIndex(int index)
  {
    // Before the first resume the fragment is marked not visible, so onResume schedules the
    // refresh instead.
    if (!this.resumed) {
      this.userVisible = false;
      return;
    }

    // Only the tab matching tabIndex loads and refreshes; any other index cancels a pending
    // refresh.
    if (index == this.tabIndex) {
      this.userVisible = true;
      loadData(false);
      scheduleRefresh();
    } else {
      if (this.refreshTask != null) {
        this.refreshTask.cancelled = true;
        this.refreshTask = null;
      }
    }
    this.bannerManager.resume();
    BannerManager.getInstance().registerObserver();
    if (AppSettings.getBoolean("firstIntoHomepage")) {
      this.bannerManager.startAutoSwitch(true);
    }
  }

  private TabData buildTabs(boolean isFristTab)
  {
    // Builds two tab items, both with code 11: the recommend tab with 5, and the timeline tab with
    // 0 or 1 depending on isFristTab.
    TabData appdata = new TabData();
    ArrayList<TabItem> list = new ArrayList<>();
    TabItem tabItem = new TabItem(getActivity().getString(StringRes.tab_recommend), 11, 5);
    list.add(tabItem);

    int bottom = isFristTab ? 0 : 1;
    TabItem tabItem2 = new TabItem(getActivity().getString(StringRes.tab_timeline), 11, bottom);
    list.add(tabItem2);
    appdata.setTabs(list);
    return appdata;
  }

  private void bindBannerCallback() {
    // A banner refresh posts showFooterIfReady through ActionDispatcher, so whichever of banner or
    // list becomes ready last reveals the banner view.
    this.bannerManager.setRefreshListener(new BannerRefreshListener() {
      @Override
      public void onRefresh() {
        ActionDispatcher.getInstance().post(new Runnable() {
          @Override
          public void run() {
            TimeLineFragment.this.showFooterIfReady();
          }
        });
      }
    });
  }

  final void showFooterIfReady()
  {
    // Requires footerView to be created first, because it is the lock object; the banner shows
    // only when items exist and the banner has content.
    synchronized (this.footerView) {
      if ((this.footerView != null) && (this.items != null) && (this.items.size() > 0) && (this.bannerManager.hasContent()))
        this.footerView.setVisibility(View.VISIBLE);
    }
  }

  // Drops entries of the next page that are already in the list.
  private void removeDuplicates(ArrayList<AppInfo2> list) {
    if ((list == null) || (this.items == null)) {
      return;
    }
    // Only entries present before this page are compared, so duplicates inside the new page itself
    // are kept.
    int oldlength = this.items.size();
    for (int i = 0; i < list.size(); i++) {
      AppInfo2 current = list.get(i);
      boolean isSetCard = current instanceof AppSetItem;
      // Entries with a blank package name are dropped unless they are set cards.
      if ((StringUtil.isBlank(current.getPkname())) && (!isSetCard)) {
        list.remove(i);
        i--;
      } else {
        for (int j = 0; j < oldlength; j++) {
          AppInfo2 old = this.items.get(j);
          if (old != null) {
            boolean isOldSetCard = old instanceof AppSetItem;
            // Set cards match only other set cards, by id; a set card and a plain entry are never
            // compared.
            if ((isSetCard) && (isOldSetCard)) {
              if (current.getId() == old.getId()) {
                list.remove(i);
                i--;
                break;
              }
            }
            if ((isSetCard) || (isOldSetCard)) {
              continue;
            }
            // The i-- after each removal keeps the loop on the element that shifted into slot i.
            if (old.getPkname().equals(current.getPkname())) {
              list.remove(i);
              i--;
              break;
            }

            // An old set-like entry with sub-items also hides a new entry whose package matches
            // any sub-item.
            if ((old.subItems == null) || (old.subItems.size() <= 0))
              continue;
            int oldSetItemCount = old.subItems.size();
            boolean hasMatchItem = false;
            for (int k = 0; k < oldSetItemCount; k++) {
              if (!old.subItems.get(k).getPkname().equals(current.getPkname()))
                continue;
              list.remove(i);
              i--;

              hasMatchItem = true;
              break;
            }

            if (!hasMatchItem)
              continue;
            break;
          }
        }
      }
    }
  }

  // Merges newer entries: stale copies leave the shown list, entries already shown are dropped from the new ones.
  private void removeAlreadyShown(ArrayList<AppInfo2> list) {
    if ((list == null) || (this.items == null)) {
      return;
    }
    for (int i = 0; i < list.size(); i++) {
      AppInfo2 current = list.get(i);
      if (current == null) {
        continue;
      }

      boolean isCurrentSetCard = current instanceof AppSetItem;
      if ((StringUtil.isBlank(current.getPkname())) && (!isCurrentSetCard)) {
        list.remove(i);
        i--;
      } else {
        boolean needRemove = false;
        for (int j = 0; j < this.items.size(); j++) {
          AppInfo2 old = this.items.get(j);
          if (old == null) {
            continue;
          }

          boolean isOldSetCard = old instanceof AppSetItem;

          if ((!isCurrentSetCard) && (!isOldSetCard))
          {
            // Plain entries pair by id. With the same package the old copy leaves items and the
            // new one stays; with a different package but the same timestamp, the new one is
            // dropped.
            if (old.getId() != current.getId()) {
              continue;
            }
            if (old.getPkname().equals(current.getPkname())) {
              this.items.remove(j);
              j--;
              needRemove = false;
            }
            else if (old.getTimestamp() == current.getTimestamp()) {
              needRemove = true;
            }
          }
          else if ((isCurrentSetCard) && (isOldSetCard) && (old.getId() == current.getId())) {
            // Set cards with the same id: an equal timestamp drops the new card, a different one
            // replaces the old card.
            if (old.getTimestamp() == current.getTimestamp()) {
              needRemove = true;
            } else {
              this.items.remove(j);
              j--;
              needRemove = false;
            }
          }
        }

        // needRemove holds the verdict of the last matching old entry. Download type 3 and upgrade
        // entries are also dropped unless their source type is 1.
        if ((needRemove) || (((current.getDownLoadType() == 3) || (current.isUpgradeListbean())) && (current.getSourceType() != 1))) {
          list.remove(i);
          i--;
        }
      }
    }
  }

  private void registerScreenReceiver() {
    if (this.screenReceiver == null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.intent.action.SCREEN_ON");
      this.screenReceiver = new ScreenStateReceiver(this);
      try {
        // Registered on the application context, so it must be unregistered explicitly, which
        // onDestroy does.
        DaemonApplication.mContext.registerReceiver(this.screenReceiver, filter);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void unregisterScreenReceiver() {
    if (this.screenReceiver != null) {
      try {
        DaemonApplication.mContext.unregisterReceiver(this.screenReceiver);
      } catch (IllegalArgumentException e) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged; the field is cleared either way.
        Logger.logException("TimeLineFragment", "Receiver not registered", e);
      }
      this.screenReceiver = null;
    }
  }

  public BannerView getBannerManager()
  {
    return this.bannerManager;
  }

  /**
   * Must be called before onCreateView, since view creation and the lifecycle methods use it
   * without null checks.
   */
  public void setBannerManager(BannerView bannerManager) {
    this.bannerManager = bannerManager;
  }

  TabCallback listener = new TabCallback() {
  };
}
