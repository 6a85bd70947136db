/*
 * Loads a paged list of top apps, shows the first three in a highlighted header grid and lists the
 * rest below it. onCreate builds the statistics path and the list adapter and registers for
 * network changes. onCreateView wires the pull-down list and the retry view. Loading starts from
 * loadInitialData, reached through setPageIndex, onActivityCreated, network change notifications
 * or the retry button. Each response comes back through onResult, which keeps pageIndex and the
 * loadingMore flag up to date. It then sends the data through handleMessage to processData, which
 * removes duplicates and either fills the first page or appends later pages.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppTopTenAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;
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

public class GameTopTenFragment extends BaseFragment
  implements NetworkChangeListener, ResultCallback, OnMoreListener
{
  /**
   * The statistics path (game section, then top ten) is handed to the adapter and to the header
   * grid items.
   */
  private PathTracker items;
  private PullDownView pullDownView;
  private View placeholderView;
  private ListView listView;
  RetryView retryView;
  private LinearLayout headerLayout;
  private boolean dataLoaded = false;
  /**
   * Compared in setPageIndex, so only a matching page index starts loading. It survives recreation
   * under the "type" key.
   */
  private int contentType = 2;
  private AppTopTenAdapter topTenAdapter = null;
  int catalogId = 34;
  /**
   * Rows shown in the list. After the first page, the three apps moved into the header grid are no
   * longer in it.
   */
  private ArrayList<AppInfo2> topTenApps = new ArrayList();
  private List<AppInfo2> gridApps = new ArrayList();
  /**
   * True while a request is in flight, so onMore sends no second request. onResult clears it on
   * every result that is handled.
   */
  private boolean loadingMore = false;
  /**
   * The next page to request. It starts at 1 and goes up by one only when a page returns rows, so
   * an empty page is asked for again on the next onMore.
   */
  private int pageIndex = 1;
  /**
   * loadInitialData does nothing until onCreateView has created the views it touches.
   */
  private boolean viewCreated = false;

  public void setContentType(int paramInt) {
    this.contentType = paramInt;
  }

  public void setCatalogId(int paramInt)
  {
    this.catalogId = paramInt;
    // The adapter exists only after onCreate. Before that the value is only stored, and
    // initAdapter reads it when the adapter is built.
    if (this.topTenAdapter != null)
      this.topTenAdapter.setAreaId(paramInt);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    if (paramBundle != null)
      this.contentType = paramBundle.getInt("type");
    this.items = new PathTracker();
    this.items.addItem(new TabItem(getString(StringRes.game_section), 12, 5));
    this.items.addItem(new TabItem(getString(StringRes.top_ten_label), 274, 5));
    initAdapter();
    // Paired with unregisterNetworkListener in onDestroy.
    ConnectionChangedReceiver.registerNetworkListener(this);
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    paramBundle.putInt("type", this.contentType);
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    Bundle localBundle = getArguments();
    // Fragments created with init_data set load at once. Because setPageIndex receives
    // contentType, the match always holds, and viewCreated is already true after onCreateView.
    if ((localBundle != null) && (localBundle.getBoolean("init_data", false)))
      setPageIndex(this.contentType);
    super.onActivityCreated(paramBundle);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (this.topTenAdapter != null)
    {
      this.topTenAdapter.refreshStatus();
      this.topTenAdapter.setNotified(true);
      this.topTenAdapter.notifyDataSetChanged();
    }
    reportGridItems();
  }

  private void reportGridItems()
  {
    // Reports only when the header grid holds exactly three apps, using each app's 0-based
    // position plus one.
    if ((this.gridApps == null) || (this.gridApps.size() != 3))
      return;
    for (int i = 0; i < 3; i++)
      StatReporter.report(9, ((AppInfo2)this.gridApps.get(i)).getName(), 1, 1 + ((AppInfo2)this.gridApps.get(i)).getPosition());
  }

  public void loadInitialData() {
    if (!this.viewCreated) {
      return;
    }
    // If data is already loaded, neither branch runs and the current content stays.
    if ((!this.dataLoaded) && (NetworkUtils.isNetworkAvailable(getActivity())))
    {
      loadData(false);
    }
    else if ((!this.dataLoaded) && (!NetworkUtils.isNetworkAvailable(getActivity())))
    {
      this.retryView.show(RetryView.RetryViewType.NoNetwork);
      this.placeholderView.setVisibility(View.VISIBLE);
      this.pullDownView.setVisibility(View.INVISIBLE);
    }
  }

  private void initAdapter()
  {
    FragmentActivity localActivity = getActivity();
    PopupCallback localPopupCallback = null;
    // The adapter gets a popup callback only when the hosting activity implements PopupCallback,
    // and null otherwise.
    if ((localActivity != null) && ((localActivity instanceof PopupCallback)))
      localPopupCallback = (PopupCallback)localActivity;
    this.topTenAdapter = new AppTopTenAdapter(localActivity, this.items, localPopupCallback, 274);
    this.topTenAdapter.setType(1);
    this.topTenAdapter.setArea(2201);
    this.topTenAdapter.setFromList(true);
    this.topTenAdapter.setAreaId(this.catalogId);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(LayoutIds.game_top_ten_fragment, paramViewGroup, false);
    this.pullDownView = ((PullDownView)localView.findViewById(IdRes.pull_down_view));
    this.pullDownView.setScrollListener(this);
    this.pullDownView.setScrollAdapter(this.topTenAdapter);
    this.listView = this.pullDownView.bindListView(PullDownView.ListViewType.NORMAL);
    this.listView.setOnItemClickListener(this.topTenAdapter);
    ViewStub localViewStub = (ViewStub)localView.findViewById(IdRes.retry_view_stub);
    this.retryView = new RetryView(localViewStub);
    this.retryView.setRetryListener(new RetryCallback()
    {
      @Override
      public void onRetry()
      {
        GameTopTenFragment.this.retryView.hide();
        GameTopTenFragment.this.loadData(true);
      }
    });
    this.placeholderView = localView.findViewById(IdRes.placeholder_view);
    // Inflated without a parent because fillHeaderGrid attaches it later through setHeaderView.
    this.headerLayout = ((LinearLayout)paramLayoutInflater.inflate(LayoutIds.top_ten_grid_header, null));
    this.headerLayout.setBackgroundResource(DrawableRes.grid_header_bg);
    // A view made again for a fragment that kept its loaded pages starts empty, so the next
    // loadInitialData loads the first page into it.
    if (this.dataLoaded)
    {
      this.dataLoaded = false;
      this.pageIndex = 1;
      this.topTenApps.clear();
      this.gridApps.clear();
    }
    this.viewCreated = true;
    return localView;
  }

  @Override
  public void onResult(int paramInt1, int paramInt2, Response paramResponse)
  {
    // A result that arrives after the activity is gone is dropped before any view is touched.
    if (isActivityGone()) {
      return;
    }
    if ((paramResponse.getCode() == Response.ResponseCode.Succeed) && (paramResponse.getData() != null))
    {
      this.dataLoaded = true;
      AppLog.info("GameTopTenFragment", "getTopTenURL result");
      ArrayList localArrayList = null;
      if ((paramResponse.getData() instanceof ArrayList))
        localArrayList = (ArrayList)paramResponse.getData();
      // pageIndex 1 means the first page, so an empty first page shows the no-data view. An empty
      // later page switches load-more off instead, the reverse of the setLoadMoreState(true, 1)
      // call made when the first page arrives.
      if (this.pageIndex == 1)
        if ((localArrayList != null) && (localArrayList.size() > 0))
        {
          handleMessage(0, paramResponse.getData());
          this.pageIndex += 1;
        }
        else
        {
          showNoData();
        }
      else if (this.pageIndex > 1)
        if ((localArrayList != null) && (localArrayList.size() > 0))
        {
          handleMessage(2, paramResponse.getData());
          this.pageIndex += 1;
        }
        else
        {
          this.pullDownView.setFooterLoadState(true);
          this.pullDownView.setLoadMoreState(false, 0);
        }
    }
    else
    {
      switch (paramResponse.getCode())
      {
      // Reached by a successful response whose data is null.
      case Succeed:
        this.pullDownView.setFooterLoadState(true);
        this.pullDownView.setLoadMoreState(false, 0);
        break;
      case Timeout:
      case NetworkError:
        this.pullDownView.onLoadMoreFailed();
        this.pullDownView.sendDataLoaded();
        break;
      case NotFound:
        showNoData();
        // falls through to the common failure handling
      default:
        // Failures on the first page show the no-data view, while failures on later pages leave
        // the current list in place.
        if (this.pageIndex == 1) {
          showNoData();
        }
        this.pullDownView.sendDataLoaded();
        break;
      }
    }
    this.loadingMore = false;
  }

  private void showNoData()
  {
    this.retryView.show(RetryView.RetryViewType.NoData);
    this.placeholderView.setVisibility(View.GONE);
    if (this.pullDownView != null)
      this.pullDownView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onStateChange(int paramInt1, int paramInt2, int paramInt3, long paramLong1, long paramLong2)
  {
  }

  @Override
  public synchronized void onMore()
  {
    HashMap localHashMap = new HashMap();
    if (!this.loadingMore)
    {
      this.loadingMore = true;
      localHashMap.put("catalog", Integer.valueOf(2));
      localHashMap.put("page", Integer.valueOf(this.pageIndex));
      localHashMap.put("rows", Integer.valueOf(20));
      AppRequestManager.getInstance().submitRequestWithParams(this.catalogId, this, 3, localHashMap);
    }
    else
    {
      handleMessage(0, null);
    }
  }

  @Override
  public void NetworkChangeNotify(int paramInt)
  {
    // Changes are ignored while the fragment is not resumed. Code 3 loads data if none is loaded
    // yet and otherwise refreshes the list. Code 4 shows the no-network view, but only when
    // nothing is loaded yet.
    if (!this.resumed)
      return;
    if (paramInt == 3)
    {
      if (!this.dataLoaded)
        loadData(false);
      else if (this.topTenAdapter != null)
        this.topTenAdapter.notifyDataSetChanged();
    }
    else if ((paramInt == 4) && (!this.dataLoaded))
    {
      this.retryView.show(RetryView.RetryViewType.NoNetwork);
      this.placeholderView.setVisibility(View.INVISIBLE);
      this.pullDownView.setVisibility(View.INVISIBLE);
    }
  }

  private void loadData(boolean paramBoolean)
  {
    if (!NetworkUtils.isNetworkAvailable(getActivity()))
    {
      // A retry (true) shows the no-network view after 500 ms, and the first load (false) shows it
      // at once.
      this.retryView.showDelayed(RetryView.RetryViewType.NoNetwork, paramBoolean ? 500L : 0L);
      this.placeholderView.setVisibility(View.VISIBLE);
      this.pullDownView.setVisibility(View.INVISIBLE);
    }
    else
    {
      // This request has no paging parameters and serves as the first page. Setting loadingMore
      // stops onMore from sending a page request while this one is in flight.
      AppRequestManager.getInstance().submitRequestAsync(this.catalogId, this, 3, null);
      this.loadingMore = true;
      this.retryView.hide();
      this.placeholderView.setVisibility(View.VISIBLE);
      this.pullDownView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    ConnectionChangedReceiver.unregisterNetworkListener(this);
    // Exceptions during cleanup are swallowed, so gridApps is still cleared afterwards.
    try
    {
      if (this.topTenAdapter != null)
        this.topTenAdapter.release();
      if ((this.topTenApps != null) && (this.topTenApps.size() > 0))
        this.topTenApps.clear();
      super.onDestroy();
    }
    catch (Exception localException)
    {
    }
    if (this.gridApps != null)
      this.gridApps.clear();
  }

  public void handleMessage(int paramInt, Object paramObject)
  {
    switch (paramInt)
    {
    // Data is present for a first page. With null data, as sent by a busy onMore, only
    // sendDataLoaded runs.
    case 0:
      if (paramObject != null)
      {
        this.pullDownView.setVisibility(View.VISIBLE);
        this.retryView.hide();
        this.placeholderView.setVisibility(View.INVISIBLE);
        processData(paramObject);
      }
      if (this.pullDownView == null)
        break;
      this.pullDownView.sendDataLoaded();
      break;
    case 1:
      if (this.pullDownView == null)
        break;
      this.pullDownView.sendDataLoaded();
      break;
    // Case 4 shows the load-more footer and then falls through to reset it, as case 5 does.
    case 4:
      this.pullDownView.showLoadMore();
    case 5:
      this.pullDownView.resetFooter();
      break;
    // Later pages are appended without changing which views are visible.
    case 2:
      if (paramObject != null)
        processData(paramObject);
      this.pullDownView.sendDataLoaded();
      break;
    default:
      break;
    }
  }

  private void processData(Object paramObject)
  {
    ArrayList<AppInfo2> localArrayList = (ArrayList<AppInfo2>)paramObject;
    // drop adjacent duplicates, keeping the entry with the larger download rank
    if ((localArrayList != null) && (localArrayList.size() > 0))
      for (int i = 0; i < -1 + localArrayList.size(); i++)
      {
        AppInfo2 localAppInfo2 = localArrayList.get(i);
        AppInfo2 localAppInfo2Next = localArrayList.get(i + 1);
        if (localAppInfo2.getPkname().equals(localAppInfo2Next.getPkname()))
        {
          if (localAppInfo2.getDownloadRankInt() < localAppInfo2Next.getDownloadRankInt())
            localArrayList.remove(i);
          else
            localArrayList.remove(i + 1);
          // Stepping back compares the survivor with its new neighbour, so runs of three or more
          // collapse too. For example, [a rank 5, a rank 9, b] becomes [a 9, b], and a 9 is then
          // compared with b.
          i--;
        }
      }
    // An empty topTenApps means this is the first page. fillHeaderGrid moves the first three apps
    // out of it, so a 10-app page shows 3 in the header and 7 in the list.
    if ((this.topTenApps != null) && (this.topTenApps.size() == 0))
    {
      this.topTenApps.addAll(localArrayList);
      fillHeaderGrid(localArrayList);
      this.listView.setAdapter(this.topTenAdapter);
      this.pullDownView.showLoadMore();
      this.pullDownView.setLoadMoreState(true, 1);
      this.topTenAdapter.setData(this.topTenApps);
    }
    else
    {
      if (this.topTenApps == null)
        return;
      // Only rows that were present before this page are compared. Because i is fixed here, new
      // rows are never checked against each other.
      int i = this.topTenApps.size();
      // skip apps that are already listed, either directly or as a child entry
      newApps:
      for (int j = 0; j < localArrayList.size(); j++)
      {
        AppInfo2 localAppInfo2New = localArrayList.get(j);
        if (!localAppInfo2New.getPkname().equals(""))
        {
          for (int k = 0; k < i; k++)
          {
            AppInfo2 localAppInfo2Old = this.topTenApps.get(k);
            if (localAppInfo2Old.getPkname().equals(localAppInfo2New.getPkname()))
            {
              localArrayList.remove(j);
              j--;
              break;
            }
            if ((localAppInfo2Old.children != null) && (localAppInfo2Old.children.size() > 0))
            {
              int m = localAppInfo2Old.children.size();
              for (int n = 0; n < m; n++)
                if (((AppInfo2)localAppInfo2Old.children.get(n)).getPkname().equals(localAppInfo2New.getPkname()))
                {
                  localArrayList.remove(j);
                  j--;
                  continue newApps;
                }
            }
          }
        }
        else
        {
          // Entries with an empty package name are dropped as well.
          localArrayList.remove(j);
          j--;
        }
      }
      this.topTenAdapter.appendData(localArrayList);
    }
    this.pullDownView.sendDataLoaded();
  }

  @Override
  public void setPageIndex(int paramInt)
  {
    if (paramInt == this.contentType)
      loadInitialData();
  }

  private void fillHeaderGrid(List<AppInfo2> paramList)
  {
    // The header is filled only when there are more than three apps. With three or fewer, all of
    // them stay in the list and no header is shown.
    if ((this.headerLayout != null) && (paramList != null) && (paramList.size() > 3))
    {
      for (int i = 0; i < 3; i++)
      {
        AppGridItemView localAppGridItemView = null;
        if (i == 0)
          localAppGridItemView = (AppGridItemView)this.headerLayout.findViewById(IdRes.grid_item_first);
        else if (i == 1)
          localAppGridItemView = (AppGridItemView)this.headerLayout.findViewById(IdRes.grid_item_second);
        else if (i == 2)
          localAppGridItemView = (AppGridItemView)this.headerLayout.findViewById(IdRes.grid_item_third);
        AppInfo2 localAppInfo2 = (AppInfo2)paramList.get(i);
        localAppInfo2.setPosition(i);
        localAppGridItemView.setCatalogId(this.catalogId);
        localAppGridItemView.setArea(2201);
        localAppGridItemView.bind(localAppInfo2, true, (PopupCallback)getActivity(), this.items);
        localAppGridItemView.setClickEnabled(false);
        localAppGridItemView.setHighlight(true);
        this.gridApps.add(localAppInfo2);
        // Removing each header app from topTenApps keeps it from appearing again as a list row.
        this.topTenApps.remove(localAppInfo2);
        StatReporter.report(9, localAppInfo2.getName(), 1, i + 1);
      }
      this.pullDownView.setHeaderView(false, 1, this.headerLayout);
      this.pullDownView.setHeaderVisible(true);
    }
  }
}
