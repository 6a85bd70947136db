package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.MotionEvent;
import android.view.View;

class AppDetailActivity$19
  implements View.OnTouchListener
{
  final AppDetailActivity activity;

  AppDetailActivity$19(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Returning true consumes every touch, so the view passes none of them on.
    return true;
  }
}
