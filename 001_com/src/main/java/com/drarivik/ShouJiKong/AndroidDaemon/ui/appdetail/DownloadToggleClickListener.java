/*
 * Stops or restarts the current app's download on click, depending on its download type. Types -1
 * and 0 remove the download and stop the progress display. Types 1 and -3 start it again through
 * the popup variant. Any other type does nothing and reports nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.stat.KInfocHelper;

class DownloadToggleClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  DownloadToggleClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    if ((this.activity.currentListBean.getDownLoadType() == -1) || (this.activity.currentListBean.getDownLoadType() == 0))
    {
      DownloadManager.getInstance().removeDownload(this.activity.currentListBean);
      this.activity.sendActionTabShow(10000, 13);
      this.activity.setCurProgressStop();
      return;
    }
    if ((this.activity.currentListBean.getDownLoadType() == 1) || (this.activity.currentListBean.getDownLoadType() == -3))
    {
      // Type -3 also sends an update report for the app before the download restarts.
      if (this.activity.currentListBean.getDownLoadType() == -3)
        KInfocHelper.updateReportApp(this.activity.currentListBean.getId(), 5, 0, this.activity.currentListBean.getReportData());
      DownloadManager.getInstance().startAppDownloadWithPopup(this.activity.currentListBean, null, null, null);
      // Action codes 13 and 14 tell the remove and restart outcomes apart.
      this.activity.sendActionTabShow(10000, 14);
    }
  }
}
