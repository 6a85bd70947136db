package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.database.DataSetObserver;

/**
 * Closes the history popup once the history list has become empty.
 */
class HistoryEmptyObserver
  extends DataSetObserver
{
  final SearchActivity activity;

  HistoryEmptyObserver(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onChanged()
  {
    if (this.activity.mSearchHistoryAdapter.getCount() == 0)
      this.activity.mSearchHistoryPopupWindow.dismiss();
  }
}
