package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

class AppDetailActivity$9
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  AppDetailActivity$9(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  public void onClick(View paramView)
  {
    // Clicks are ignored.
  }
}
