package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryListener;

class RetryCallback
  implements RetryListener
{
  final HotSearchFragment owner;

  RetryCallback(HotSearchFragment paramHotSearchFragment)
  {
    this.owner = paramHotSearchFragment;
  }

  public void onRetry() {
    this.owner.retryView.hide();
    // Passing true delays a repeated no-network retry view by 500 ms.
    this.owner.reloadData(true, true);
  }
}
