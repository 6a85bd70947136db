package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

/**
 * The search button searches the typed keyword.
 */
class SearchButtonClickListener
  implements View.OnClickListener
{
  final SearchActivity activity;

  SearchButtonClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.clickSearchButton(false);
  }
}
