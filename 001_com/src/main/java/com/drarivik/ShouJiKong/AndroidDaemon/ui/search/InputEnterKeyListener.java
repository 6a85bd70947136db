package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter (the IME search key) in the input box searches the typed keyword.
 */
class InputEnterKeyListener
  implements View.OnKeyListener
{
  final SearchActivity activity;

  InputEnterKeyListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public boolean onKey(View paramView, int keyCode, KeyEvent paramKeyEvent)
  {
    if (keyCode == KeyEvent.KEYCODE_ENTER && paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN)
    {
      this.activity.clickSearchButton(false);
      return true;
    }
    return false;
  }
}
