/*
 * Hands every app parsed from the JSON string to startDownloadTask after attaching report data, as
 * a posted task. Unlike StartDownloadRunnable, it sets no action, path, tab or listener and makes
 * no SDK check.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;

import java.util.ArrayList;

class StartInstallRunnable
  implements Runnable
{
  final WebViewServiceBinder binder;
  final String appInfoJsonStr;
  final String vt;

  StartInstallRunnable(WebViewServiceBinder binder, String appInfoJsonStr, String vt)
  {
    this.binder = binder;
    this.appInfoJsonStr = appInfoJsonStr;
    this.vt = vt;
  }

  @Override
  public void run()
  {
    ArrayList<AppInfo> appList = this.binder.service.getAppList(this.appInfoJsonStr);
    // Null or empty results do nothing, and null entries are skipped.
    if ((appList != null) && (0 < appList.size()))
    {
      for (AppInfo appInfo : appList)
      {
        if (appInfo != null)
        {
          ReportData reportData = new ReportData();
          reportData.setArea(500);
          // A blank vt becomes "n" in content1, matching the download path's report data.
          if (StringUtil.isBlank(this.vt))
            reportData.setContent1("n");
          else
            reportData.setContent1(this.vt);
          reportData.setContent2("n");
          reportData.setApppage("n");
          reportData.setSite(0);
          appInfo.setReportData(reportData);
          // Same arguments as the type-2 branch of StartDownloadRunnable.
          DownloadManager.getInstance().startDownloadTask(DaemonApplication.mContext, appInfo, false, true, null, null, null, true);
        }
      }
    }
  }
}
