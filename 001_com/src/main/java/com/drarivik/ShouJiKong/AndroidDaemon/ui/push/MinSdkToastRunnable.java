/*
 * Shows a short toast with the minimum-SDK-unsupported string; StartDownloadRunnable posts it for
 * each app whose minimum SDK exceeds the device's.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class MinSdkToastRunnable
  implements Runnable
{
  final StartDownloadRunnable task;

  MinSdkToastRunnable(StartDownloadRunnable task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    Toast.makeText(DaemonApplication.mContext, StringRes.min_sdk_unsupported, Toast.LENGTH_SHORT).show();
  }
}
