/*
 * Handles the main install button on the detail screen. It picks an action from the current bean's
 * download type and reports the resulting action code. After a 600 ms click guard and an id check,
 * it stamps the bean's path, tab and action from mMapPath, then branches. Type -2 downloads or
 * shows a signature notice dialog. Type 2 shows an install notice or calls startDownloadTask. Type
 * 3 launches the app or falls back to a download task. Types -1 and 0 remove the download, and
 * types 1 and -3 restart it. Search reports are also sent when the search listener holds a click
 * position and a keyword.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;

class InstallButtonClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;

  InstallButtonClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    long now = System.currentTimeMillis();
    // ignore clicks that come within 600 ms of the previous one
    if ((0L != this.activity.lastClickTime) && (now - this.activity.lastClickTime < 600L))
      return;
    // The click time is recorded before the id check, so a click on a bean with id 0 still starts
    // the 600 ms window.
    this.activity.lastClickTime = System.currentTimeMillis();
    // Beans with id 0 are ignored entirely, and no action code is reported.
    if (this.activity.currentListBean.getId() == 0)
      return;
    // Path and tab are stamped before branching so that every path below sees them; branches that
    // change tab2 stamp them again afterwards.
    if (this.activity.mMapPath != null)
    {
      this.activity.currentListBean.setPath(this.activity.buildPathTab2(this.activity.mMapPath.getPath()));
      this.activity.currentListBean.setTab1(this.activity.mMapPath.getTab1());
    }
    // Action is set to 4 for upgrade beans and 2 otherwise.
    if (this.activity.currentListBean.isUpgradeListbean())
      this.activity.currentListBean.setAction(4);
    else
      this.activity.currentListBean.setAction(2);
    // i is the action code sent to sendActionTabShow at the end, and every branch below assigns
    // it.
    int i;
    if (this.activity.currentListBean.getDownLoadType() == -2)
    {
      // Upgrades with signature type 1 or 2 do not download directly: after a minimum SDK check
      // they show a notice dialog instead.
      if ((this.activity.currentListBean.getSignatureType() == 1) && (this.activity.currentListBean.isUpgradeListbean()))
      {
        // Example: a bean needing minimum SDK 21 on a device reporting 19 gets only a toast, with
        // no dialog and no download.
        if (this.activity.currentListBean.getmMinsdkVersion() > SystemInfo.getSdkVersion())
        {
          Toast.makeText(DaemonApplication.mContext, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
        }
        else
        {
          if (this.activity.mMapPath != null)
          {
            // Tab2 is set to 12 before the path is rebuilt, so the stamped path carries it.
            this.activity.mMapPath.setTab2(12);
            this.activity.currentListBean.setPath(this.activity.buildPathTab2(this.activity.mMapPath.getPath()));
            this.activity.currentListBean.setTab1(this.activity.mMapPath.getTab1());
          }
          this.activity.showNotifyDialog(this.activity.currentListBean, StringRes.signature_type1_download_notice);
        }
      }
      else if ((this.activity.currentListBean.getSignatureType() == 2) && (this.activity.currentListBean.isUpgradeListbean()))
      {
        if (this.activity.currentListBean.getmMinsdkVersion() > SystemInfo.getSdkVersion())
        {
          Toast.makeText(DaemonApplication.mContext, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
        }
        else
        {
          if (this.activity.mMapPath != null)
          {
            this.activity.mMapPath.setTab2(12);
            this.activity.currentListBean.setPath(this.activity.buildPathTab2(this.activity.mMapPath.getPath()));
            this.activity.currentListBean.setTab1(this.activity.mMapPath.getTab1());
          }
          this.activity.showNotifyDialog(this.activity.currentListBean, StringRes.signature_type2_download_notice);
        }
      }
      else if (this.activity.currentListBean.getmMinsdkVersion() > SystemInfo.getSdkVersion())
      {
        Toast.makeText(DaemonApplication.mContext, StringRes.min_sdk_not_supported, Toast.LENGTH_SHORT).show();
      }
      else
      {
        // Tab2 is 12 for upgrades and 10 otherwise, and the path is rebuilt from it before the
        // download starts.
        if (this.activity.mMapPath != null)
        {
          if (this.activity.currentListBean.isUpgradeListbean())
            this.activity.mMapPath.setTab2(12);
          else
            this.activity.mMapPath.setTab2(10);
          this.activity.currentListBean.setPath(this.activity.buildPathTab2(this.activity.mMapPath.getPath()));
          this.activity.currentListBean.setTab1(this.activity.mMapPath.getTab1());
        }
        this.activity.showRcmList();
        DownloadManager.getInstance().startAppDownloadWithPopup(this.activity.currentListBean, null, null, null);
      }
      // Code 10 is reported for upgrades and 8 otherwise, even when the SDK check stopped the
      // download.
      i = this.activity.currentListBean.isUpgradeListbean() ? 10 : 8;
    }
    else if (2 == this.activity.currentListBean.getDownLoadType())
    {
      // Same signature rule as for type -2, but these dialogs use the install notices; all other
      // beans go straight to startDownloadTask.
      if ((this.activity.currentListBean.getSignatureType() == 1) && (this.activity.currentListBean.isUpgradeListbean()))
        UpgradeDialogHelper.showDialogForApp(this.activity.currentListBean, StringRes.signature_type1_install_notice, StringRes.dialog_left_button, StringRes.dialog_right_button, null, null, null, this.activity.mMapPath, null);
      else if ((this.activity.currentListBean.getSignatureType() == 2) && (this.activity.currentListBean.isUpgradeListbean()))
        UpgradeDialogHelper.showDialogForApp(this.activity.currentListBean, StringRes.signature_type2_install_notice, StringRes.dialog_left_button, StringRes.dialog_right_button, null, null, null, this.activity.mMapPath, null);
      else
        DownloadManager.getInstance().startDownloadTask(this.activity, this.activity.currentListBean, false, true, null, null, null, true);
      i = 9;
    }
    else if (3 == this.activity.currentListBean.getDownLoadType())
    {
      // If the launch fails, the app is handed to startDownloadTask instead.
      if (!AppInstallHelper.launchApp(this.activity.currentListBean.getPkname(), this.activity))
        DownloadManager.getInstance().startDownloadTask(this.activity, this.activity.currentListBean, false, true, null, null, null, true);
      i = 11;
    }
    else if ((this.activity.currentListBean.getDownLoadType() == -1) || (this.activity.currentListBean.getDownLoadType() == 0))
    {
      DownloadManager.getInstance().removeDownload(this.activity.currentListBean);
      i = 8;
    }
    else
    {
      // Types other than 1 and -3 reach this point with no action taken, but they still report
      // code 8.
      if ((this.activity.currentListBean.getDownLoadType() == 1) || (this.activity.currentListBean.getDownLoadType() == -3))
      {
        if (this.activity.currentListBean.getDownLoadType() == -3)
          KInfocHelper.updateReportApp(this.activity.currentListBean.getId(), 5, 0, this.activity.currentListBean.getReportData());
        DownloadManager.getInstance().startAppDownloadWithPopup(this.activity.currentListBean, null, null, null);
      }
      i = 8;
    }
    // Search reports are sent only when the search listener holds a non-negative click position
    // and a non-null keyword.
    if ((com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getClickPosition() >= 0) && (com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceKeyword() != null))
    {
      KInfocHelper.reportAppSearchDetail(3, com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceType(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceKeyword(), this.activity.currentListBean.getPkname(), this.activity.currentListBean.getName(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getClickPosition(), this.activity.currentListBean.getId(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceArea());
      // j is 4 for upgrades, 7 for type 3 and 2 otherwise; the upgrade check comes first, so an
      // upgrade bean of type 3 reports 4.
      int j = 2;
      if (this.activity.currentListBean.isUpgradeListbean())
        j = 4;
      else if (3 == this.activity.currentListBean.getDownLoadType())
        j = 7;
      KInfocHelper.reportSearchResultList(com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceKeyword(), this.activity.currentListBean.getName(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceExtra(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceArea(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceType(), com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener.getSourceRank(), 0, j, this.activity.currentListBean.getId());
    }
    // Example: a type-3 bean reports 11 whether or not the launch succeeded.
    this.activity.sendActionTabShow(10000, i);
  }
}
