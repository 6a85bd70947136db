/*
 * Stores in mIsWXAppInstalled whether the activity's mWxApi reports its app as installed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

class WeixinInstalledCheck
  implements Runnable
{
  final AppDetailActivity activity;

  WeixinInstalledCheck(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void run()
  {
    AppDetailActivity localAppDetailActivity = this.activity;
    boolean installed;
    // Without an mWxApi the flag is set to false, so later checks treat the app as absent.
    if (this.activity.mWxApi != null)
      installed = this.activity.mWxApi.isWXAppInstalled();
    else
      installed = false;
    localAppDetailActivity.mIsWXAppInstalled = installed;
  }
}
