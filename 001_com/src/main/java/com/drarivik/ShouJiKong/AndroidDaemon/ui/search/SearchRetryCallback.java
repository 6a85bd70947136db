/*
 * Connects the retry view to SearchActivity.performRetry, which re-sends the request behind the
 * active panel.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import com.drarivik.ShouJiKong.AndroidDaemon.view.RetryCallback;

class SearchRetryCallback
  implements RetryCallback
{
  final SearchActivity activity;

  SearchRetryCallback(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onRetry()
  {
    this.activity.performRetry();
  }
}
