package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener implements View.OnTouchListener {
  boolean canHide;
  InputMethodManager inputManager;
  final HotSearchFragment owner;

  HideKeyboardTouchListener(final HotSearchFragment activity) {
    this.owner = activity;
    // "input_method" is the name of the platform's input method service.
    this.inputManager = (InputMethodManager)activity.activity.getSystemService("input_method");
    this.canHide = true;
  }

  // Hides the soft keyboard once per move gesture; re-armed on finger up.
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    // Action 2 is ACTION_MOVE and 1 is ACTION_UP; a focused view is required because
    // hideSoftInputFromWindow takes its window token.
    if ((paramMotionEvent.getAction() == 2) && (this.canHide) && (this.owner.activity.getCurrentFocus() != null)) {
      this.inputManager.hideSoftInputFromWindow(this.owner.activity.getCurrentFocus().getWindowToken(), 2);
      this.canHide = false;
    } else if ((!this.canHide) && (paramMotionEvent.getAction() == 1)) {
      this.canHide = true;
    }
    // Returning false leaves the event to the ListView, so scrolling still works.
    return false;
  }
}
