package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

/**
 * The title bar's back button: same as the Back key.
 */
class SearchBackClickListener
  implements View.OnClickListener
{
  final SearchActivity activity;

  SearchBackClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.isResultPage = false;
    this.activity.hideSuggestLayout();
    this.activity.onExit();
  }
}
