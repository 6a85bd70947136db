/*
 * Touch listener that lets a drag on the history list close the soft keyboard, using the owner
 * fragment's activity for the input method service and the focused view's window token.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener implements View.OnTouchListener {
  boolean canHide;
  InputMethodManager inputManager;
  final HotSearchFragment owner;

  HideKeyboardTouchListener(final HotSearchFragment activity) {
    this.owner = activity;
    // Needs owner.activity set first; the fragment builds this listener in initList, after
    // onActivityCreated assigns it.
    this.inputManager = (InputMethodManager)activity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    this.canHide = true;
  }

  // Hides the soft keyboard once per move gesture; re-armed on finger up.
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    // A focused view is required because hideSoftInputFromWindow takes its window token.
    if ((paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) && (this.canHide) && (this.owner.activity.getCurrentFocus() != null)) {
      this.inputManager.hideSoftInputFromWindow(this.owner.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      this.canHide = false;
    } else if ((!this.canHide) && (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)) {
      this.canHide = true;
    }
    // Returning false leaves every event to the list, so it still scrolls.
    return false;
  }
}
