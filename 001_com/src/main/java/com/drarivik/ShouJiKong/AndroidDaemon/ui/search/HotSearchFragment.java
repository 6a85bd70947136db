/*
 * Shows a hot-search table above a list of search history, switching between loading, empty and
 * retry views. onCreateView inflates the views, registers the fragment with the shared
 * HotSearchManager and starts a refresh; onActivityCreated then binds the activity and builds the
 * list. A finished refresh calls onLoadDataFinish, which hides the loading and retry views and
 * redraws the table when data exists. reloadData repeats the refresh or, offline, shows the
 * no-network retry view; onDestroyView unregisters the listener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch.HotSearchTableLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryView;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

@SuppressLint("ValidFragment")
public class HotSearchFragment extends BasicFragment
  implements HotSearchListener
{
  /**
   * Package-visible, like activity and adapter, because the retry, clear-history and keyboard
   * listeners read them directly.
   */
  RetryView retryView;
  Activity activity;
  SearchTipAdapter adapter;
  /**
   * Saved in onSaveInstanceState and restored in onCreate; onResume refreshes the adapter only
   * when it is non-zero.
   */
  private int type = 0;
  private int index = -1;

  private boolean loaded = false;
  private View rootView;
  private ListView listView;
  private View loadingView;
  private View emptyView;
  private View footerView;
  /**
   * True from the end of onCreateView until onDestroyView; reloadData returns early otherwise,
   * since its views would not exist.
   */
  private boolean viewCreated = false;
  private Animation animation;
  private PathTracker mapPath;
  private SearchHost host;
  private HotSearchTableLayout tableLayout = null;
  private HotSearchManager hotSearchManager = null;

  private Bundle extras;

  public HotSearchFragment()
  {
  }

  /**
   * Keeps a new tracker filled from pt, not pt itself; activity is replaced again in
   * onActivityCreated.
   */
  public HotSearchFragment(Activity ac, PathTracker pt)
  {
    this.activity = ac;
    this.mapPath = new PathTracker();
    this.mapPath.copyFrom(pt);
  }

  /**
   * The footer is added before setAdapter, which older ListView versions require, and as not
   * selectable.
   */
  private void initList()
  {
    this.adapter = new SearchTipAdapter(this.activity);
    this.listView.addFooterView(this.footerView, null, false);
    this.listView.setAdapter(this.adapter);
    this.animation = AnimationUtils.loadAnimation(this.activity, AnimRes.list_animation);
    this.footerView.setOnClickListener(new ClearHistoryListener(this));
    this.listView.setOnTouchListener(new HideKeyboardTouchListener(this));
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Only a recreated fragment gets a bundle; a fresh one keeps its defaults or the setType
    // value.
    if (paramBundle != null)
    {
      this.type = paramBundle.getInt("type");
      this.mapPath = ((PathTracker)paramBundle.get("mapPath"));
    }
  }

  public void onResume()
  {
    super.onResume();
    int i = this.type;

    // The adapter null check covers a resume before initList has run.
    if ((i != 0) && (this.adapter != null))
      this.adapter.notifyDataSetChanged();
  }

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(LayoutRes.hot_search_fragment, paramViewGroup, false);
    this.footerView = paramLayoutInflater.inflate(LayoutRes.search_history_footer, null);
    this.listView = ((ListView)this.rootView.findViewById(IdRes.search_history_list));
    this.emptyView = this.rootView.findViewById(IdRes.empty_view);
    this.tableLayout = ((HotSearchTableLayout)this.rootView.findViewById(IdRes.hot_search_table));

    this.hotSearchManager = HotSearchManager.getInstance();
    this.hotSearchManager.setListener(this);
    // Its result lands in onLoadDataFinish, which also uses loadingView and retryView assigned
    // below.
    this.hotSearchManager.refreshAsync();

    ViewStub localViewStub = (ViewStub)this.rootView.findViewById(IdRes.retry_view_stub);
    this.retryView = new RetryView(localViewStub);
    this.retryView.setRetryListener(new RetryCallback(this));

    this.loadingView = this.rootView.findViewById(IdRes.loading_view);
    this.viewCreated = true;
    return this.rootView;
  }

  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    this.activity = getActivity();
    // Throws ClassCastException if the activity does not implement SearchHost.
    this.host = ((SearchHost)this.activity);
    initList();
  }

  public void onDestroyView()
  {
    this.viewCreated = false;
    // Null when onCreateView never ran.
    if (this.hotSearchManager != null)
      this.hotSearchManager.setListener(null);
    super.onDestroyView();
  }

  public void onShow()
  {
  }

  public void onHide()
  {
  }

  public String getTitle()
  {
    return null;
  }

  final void reloadData(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (!this.viewCreated)
      return;
    this.listView.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.GONE);
    this.loadingView.setVisibility(View.VISIBLE);
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      this.hotSearchManager.refreshAsync();
      return;
    }
    // Offline, the loading view stays visible; the delay is 500 ms when paramBoolean2 is true, as
    // in RetryCallback, else 0.
    this.retryView.showDelayed(RetryView.RetryViewType.NoNetwork, paramBoolean2 ? 500L : 0L);
  }

  public void setType(int paramInt)
  {
    this.type = paramInt;
  }

  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }

  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    paramBundle.putInt("type", this.type);
  }

  /**
   * One Bundle is reused, with all eight keys overwritten on each call before it goes to
   * KInfocHelper.
   */
  private void reportStat(String paramString1, int paramInt1, int paramInt2, String paramString2, String paramString3, String paramString4, int paramInt3, int paramInt4)
  {
    if (this.extras == null) {
      this.extras = new Bundle();
    }
    this.extras.putString("tabname", paramString1);
    this.extras.putInt("area", paramInt1);
    this.extras.putInt("softid", paramInt2);
    this.extras.putString("content1", paramString2);
    this.extras.putString("content2", paramString3);
    this.extras.putString("apppage", paramString4);
    this.extras.putInt("site", paramInt3);
    this.extras.putInt("action", paramInt4);

    KInfocHelper.reportTabShowBundle(this.extras);
  }

  final void reportClick(int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3)
  {
    // Tab name and content2 are fixed to "n" and softid to 0; e.g. the clear-history click sends
    // area 107, site 0, action 22.
    reportStat("n", paramInt1, 0, paramString1, "n", paramString2, paramInt2, paramInt3);
  }

  @Override
  public void onLoadDataFinish() {
    this.loadingView.setVisibility(View.GONE);
    this.retryView.hide();
    this.listView.setVisibility(View.VISIBLE);

    // With no data the table is left untouched; the empty view stays as reloadData left it.
    if (this.hotSearchManager.hasData()) {
      this.tableLayout.refresh();
      this.tableLayout.report((byte) 1);
    }
  }
}
