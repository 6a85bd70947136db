/*
 * Parses the JSON app list on a posted task and passes the whole list to cancelDownloads.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;

import java.util.ArrayList;

class StopDownloadRunnable
  implements Runnable
{
  final WebViewServiceBinder binder;
  final String appInfoJsonStr;

  StopDownloadRunnable(WebViewServiceBinder binder, String appInfoJsonStr)
  {
    this.binder = binder;
    this.appInfoJsonStr = appInfoJsonStr;
  }

  @Override
  public void run()
  {
    ArrayList appList = this.binder.service.getAppList(this.appInfoJsonStr);
    // Nothing is cancelled when parsing yields null or an empty list.
    if ((appList != null) && (0 < appList.size()))
      DownloadManager.getInstance().cancelDownloads(appList);
  }
}
