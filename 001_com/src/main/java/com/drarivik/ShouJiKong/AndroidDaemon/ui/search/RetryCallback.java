/*
 * Retry handler for HotSearchFragment's retry view: it hides the view, then reloads with the 500
 * ms offline delay.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;


class RetryCallback
  implements com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback
{
  final HotSearchFragment owner;

  RetryCallback(HotSearchFragment paramHotSearchFragment)
  {
    this.owner = paramHotSearchFragment;
  }

  public void onRetry() {
    this.owner.retryView.hide();
    this.owner.reloadData(true, true);
  }
}
