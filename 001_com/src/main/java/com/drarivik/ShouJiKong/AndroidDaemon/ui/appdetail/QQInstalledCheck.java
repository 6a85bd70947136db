/*
 * Records in the activity whether a fixed package name is installed, as a Runnable so the caller
 * chooses when the check runs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.RunningAppsUtil;

class QQInstalledCheck
  implements Runnable
{
  final AppDetailActivity activity;

  QQInstalledCheck(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void run()
  {
    AppDetailActivity localAppDetailActivity = this.activity;
    // Each run overwrites mIsQQAppInstalled, and the lookup uses the application context rather
    // than the activity.
    localAppDetailActivity.mIsQQAppInstalled = RunningAppsUtil.isPackageInstalled(DaemonApplication.mContext, "com.tencent.mobileqq");
  }
}
