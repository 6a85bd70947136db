/*
 * Cancels the current app's download on click, resets the TV_installed view and reports action
 * code 15 through sendActionTabShow.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;

class CancelDownloadClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  CancelDownloadClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // Both controls are disabled before the cancel runs, so repeated taps cannot act on the
    // download while it is being cancelled.
    this.activity.layout_cancel.setEnabled(false);
    this.activity.layout_Button.setEnabled(false);
    DownloadManager.getInstance().cancelDownload(this.activity.currentListBean);
    this.activity.TV_installed.reset();
    this.activity.sendActionTabShow(10000, 15);
  }
}
