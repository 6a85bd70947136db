/*
 * On each press in the keyword box, shows the history popup if the box is empty and history
 * exists, or the stored suggestions otherwise.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

class InputTouchListener
  implements View.OnTouchListener
{
  final SearchActivity activity;

  InputTouchListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
      if (TextUtils.isEmpty(this.activity.inputEditText.getText().toString()))
      {
        if (SearchHistory.getHistory(this.activity).size() != 0)
          this.activity.showHistoryRecord();
      }
      else
        this.activity.showTipsRecord();
    // Returning false leaves the touch to the edit text, so the caret and keyboard still react.
    return false;
  }
}
