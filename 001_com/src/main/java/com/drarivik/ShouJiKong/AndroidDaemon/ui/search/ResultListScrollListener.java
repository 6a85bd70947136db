/*
 * Turns row image loading in the search result adapter off during a fling and back on when
 * scrolling slows or stops, redrawing the list on idle only if loading had been off.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.widget.AbsListView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnListScrollListener;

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
    // Unknown states return without change. TOUCH_SCROLL has an empty case and falls out of the
    // switch to the setScrollable(true) after it, with no redraw.
    switch (paramInt)
    {
    default:
      return;
    // Idle refreshes the rows so images skipped during a fling now load.
    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
      this.activity.mSearchAppAdapter.setScrollable(false);
      return;
    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
      // The check avoids a full redraw on every idle event when loading was never turned off.
      if (!this.activity.mSearchAppAdapter.isScrollable())
      {
        this.activity.mSearchAppAdapter.setScrollable(true);
        this.activity.mSearchAppAdapter.notifyDataSetChanged();
      }
      return;
    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    }
    this.activity.mSearchAppAdapter.setScrollable(true);
  }
}
