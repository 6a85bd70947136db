package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

/**
 * The clear icon empties the input box.
 */
class ClearIconClickListener
  implements View.OnClickListener
{
  final SearchActivity activity;

  ClearIconClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.inputEditText.setText("");
  }
}
