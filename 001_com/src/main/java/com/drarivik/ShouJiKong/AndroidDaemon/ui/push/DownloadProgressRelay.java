package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

/**
 * Hands the progress of a download started from a web page to the page's registered callback.
 */
class DownloadProgressRelay
  implements DownloadProgressListener
{
  final WebViewServiceBinder binder;

  DownloadProgressRelay(WebViewServiceBinder binder)
  {
    this.binder = binder;
  }

  @Override
  public void onProgress(int id, int state, int progress)
  {
    if (this.binder.callBack != null)
    {
      try
      {
        this.binder.callBack.onDownLoadProgressChange(id, state, progress);
      }
      catch (RemoteException e)
      {
      }
    }
  }
}
