/*
 * Touch listener that swallows every touch on the view it is attached to.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener
  implements View.OnTouchListener
{
  final AppDetailActivity activity;

  ConsumeTouchListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Returning true marks the event as consumed, so the view's own touch handling never sees it.
    return true;
  }
}
