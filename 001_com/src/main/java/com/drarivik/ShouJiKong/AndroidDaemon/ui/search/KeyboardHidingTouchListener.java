package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.MotionEvent;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

/**
 * Touching the lists or the page hides the soft keyboard.
 */
class KeyboardHidingTouchListener
  implements View.OnTouchListener
{
  final SearchActivity activity;

  KeyboardHidingTouchListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    BasicActivity.hideInputMethod(this.activity, this.activity.inputEditText);
    return false;
  }
}
