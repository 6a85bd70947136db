/*
 * Reports action 38 through sendActionTabShow, then opens the share dialog for the current app.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

class ShareClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  ShareClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    this.activity.sendActionTabShow(0, 38);
    this.activity.showAppDetailShareDialog();
  }
}
