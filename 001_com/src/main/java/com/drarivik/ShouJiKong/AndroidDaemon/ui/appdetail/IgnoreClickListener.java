/*
 * Click listener with an empty handler: attaching it makes a view accept taps while nothing
 * happens.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

class IgnoreClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  IgnoreClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  public void onClick(View paramView)
  {
    // Clicks are ignored.
  }
}
