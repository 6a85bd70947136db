package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

/**
 * The search button searches the typed keyword.
 */
class SearchActivity$12
  implements View.OnClickListener
{
  final SearchActivity activity;

  SearchActivity$12(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.clickSearchButton(false);
  }
}
