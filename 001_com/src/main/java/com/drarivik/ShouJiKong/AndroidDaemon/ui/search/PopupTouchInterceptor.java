/*
 * Touch interceptor that SearchPopup.show installs with the anchor view's on-screen rectangle,
 * swallowing presses on that rectangle.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class PopupTouchInterceptor implements View.OnTouchListener {
  final SearchPopup owner;
  final Rect bounds;

  PopupTouchInterceptor(SearchPopup paramSearchPopup, Rect paramRect) {
    this.owner = paramSearchPopup;
    this.bounds = paramRect;
  }

  /**
   * Consuming ACTION_OUTSIDE and ACTION_DOWN inside the stored bounds keeps the popup from
   * handling them.
   */
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    // Raw coordinates match the screen-space bounds; other actions and points outside return false
    // and get normal handling.
    if (((paramMotionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) || (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)) && (this.bounds.contains((int)paramMotionEvent.getRawX(), (int)paramMotionEvent.getRawY())))
    {
      return true;
    }return false;
  }
}
