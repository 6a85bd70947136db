package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

/**
 * The clear area beside the input box empties it.
 */
class ClearTextClickListener
  implements View.OnClickListener
{
  final SearchActivity activity;

  ClearTextClickListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.inputEditText.setText("");
  }
}
