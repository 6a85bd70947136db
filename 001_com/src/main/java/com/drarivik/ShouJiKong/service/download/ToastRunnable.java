/*
 * Runnable that shows the StringRes.toastText message as a short Toast using the application
 * context. Toast needs a thread with a Looper, so it should run on a thread such as the main
 * thread.
 */
package com.drarivik.ShouJiKong.service.download;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class ToastRunnable implements Runnable
{
    private final DownloadServiceImpl worker;
    
    ToastRunnable(DownloadServiceImpl worker)
    {
        this.worker = worker;
    }
    
    public void run()
    {
        Toast.makeText(DaemonApplication.mContext, StringRes.toastText, Toast.LENGTH_SHORT).show();
    }
    
}
