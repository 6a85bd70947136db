package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.widget.AbsListView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;

/**
 * Turns off row image loading while the result list flings, and turns it back on once scrolling
 * slows or stops.
 */
class ResultListScrollListener
  implements OnListScrollListener
{
  final SearchActivity activity;

  ResultListScrollListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    switch (paramInt)
    {
    default:
      return;
    // 2 is a fling, 0 is idle and 1 is touch scrolling. Idle refreshes the rows so images skipped
    // during a fling now load.
    case 2:
      this.activity.mSearchAppAdapter.setScrollable(false);
      return;
    case 0:
      if (!this.activity.mSearchAppAdapter.isScrollable())
      {
        this.activity.mSearchAppAdapter.setScrollable(true);
        this.activity.mSearchAppAdapter.notifyDataSetChanged();
      }
      return;
    case 1:
    }
    this.activity.mSearchAppAdapter.setScrollable(true);
  }
}
