/*
 * Refreshes the search popups when the keyword box gains focus: empty text shows the history popup
 * if history exists, other text shows the suggestion popup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.text.TextUtils;
import android.view.View;

class InputFocusChangeListener
  implements View.OnFocusChangeListener
{
  final SearchActivity activity;

  InputFocusChangeListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (paramBoolean && !this.activity.isgetHotdata)
    {
      if (TextUtils.isEmpty(this.activity.inputEditText.getText().toString()))
      {
        if (SearchHistory.getHistory(this.activity).size() != 0)
          this.activity.showHistoryRecord();
      }
      else
        this.activity.showTipsRecord();
    }
    // Resetting the flag after each focus change means the skip applies only to the first gain of
    // focus, because the flag starts true in SearchActivity.
    this.activity.isgetHotdata = false;
  }
}
