/*
 * Retry handler for the detail screen: it hides the retry view and requests the detail data again,
 * passing true to sendHttpData.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;

class DetailRetryCallback
  implements RetryCallback
{
  final AppDetailActivity activity;

  DetailRetryCallback(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onRetry()
  {
    this.activity.mRetryView.hide();
    this.activity.sendHttpData(true);
  }
}
