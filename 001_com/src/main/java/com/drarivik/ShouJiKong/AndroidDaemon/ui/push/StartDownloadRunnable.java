/*
 * Starts downloads for the apps described in a JSON string, run as a posted task rather than
 * inside the binder call. Each app gets report data and then takes one of three paths. Type 2 goes
 * straight to startDownloadTask. An app needing a newer SDK than the device gets a toast instead.
 * The rest are tagged with action 6, an optional path and tab, and the binder's task listener
 * before startAppDownloadSimple.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.List;

class StartDownloadRunnable
  implements Runnable
{
  final WebViewServiceBinder binder;
  final String appInfoJsonStr;
  final String vt;
  final String path;
  final String tab;

  StartDownloadRunnable(WebViewServiceBinder binder, String appInfoJsonStr, String vt, String path, String tab)
  {
    this.binder = binder;
    this.appInfoJsonStr = appInfoJsonStr;
    this.vt = vt;
    this.path = path;
    this.tab = tab;
  }

  @Override
  public void run()
  {
    List<AppInfo> appList = this.binder.service.getAppList(this.appInfoJsonStr);
    // A null or empty parse result does nothing, and null entries in the list are skipped.
    if ((appList != null) && (0 < appList.size()))
    {
      for (AppInfo appInfo : appList)
      {
        if (appInfo != null)
        {
          ReportData reportData = new ReportData();
          reportData.setArea(500);
          // A blank vt is reported as "n", the same filler used for content2 and apppage.
          if (StringUtil.isBlank(this.vt))
            reportData.setContent1("n");
          else
            reportData.setContent1(this.vt);
          reportData.setContent2("n");
          reportData.setApppage("n");
          reportData.setSite(0);
          appInfo.setReportData(reportData);
          // Type 2 skips the action, path, tab and listener setup below.
          if (2 == appInfo.getDownLoadType())
          {
            DownloadManager.getInstance().startDownloadTask(DaemonApplication.mContext, appInfo, false, true, null, null, null, true);
            continue;
          }
          appInfo.setAction(6);
          if (!StringUtil.isBlank(this.path))
            appInfo.setPath(this.path);
          if (!StringUtil.isBlank(this.tab))
            appInfo.setTab1(this.tab);
          Logger.e("JavascriptInterface", "startDownloadTask id:" + appInfo.getId() + " downloadType：" + appInfo.getDownLoadType() + " signatureType" + appInfo.getSignatureType());
          appInfo.setDownloadTask(this.binder.downloadTaskListener);
          // The SDK check comes after the listener is set, so a rejected app still carries the
          // listener but no download starts.
          if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion())
          {
            UiInstance.getInstance().post(new MinSdkToastRunnable(this));
            continue;
          }
          DownloadManager.getInstance().startAppDownloadSimple(appInfo);
        }
      }
    }
  }
}
