package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

/**
 * The clear icon empties the input box.
 */
class SearchActivity$13
  implements View.OnClickListener
{
  final SearchActivity activity;

  SearchActivity$13(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.inputEditText.setText("");
  }
}
