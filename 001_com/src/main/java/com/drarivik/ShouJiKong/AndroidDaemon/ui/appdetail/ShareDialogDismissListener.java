/*
 * Acts on how the share dialog was dismissed. The int code picks a share target, and a choice
 * report is then sent with the app's package name and a target number. Codes 100 and 101 call
 * shareAppDetailToWeixin with first argument 1 and 0, 102 calls shareAppDetailToQQ, 103 calls
 * shareAppDetailToQzone and 104 calls shareMore. Any other code shares nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.DialogInterface;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.stat.KInfocHelper;

class ShareDialogDismissListener
  implements DialogDismissListener
{
  final AppDetailActivity activity;

  ShareDialogDismissListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void onDialogDismiss(DialogInterface paramDialogInterface, int paramInt)
  {
    if (paramInt == 100)
    {
      // For code 100 the title and description are joined into one text argument, while code 101
      // passes the title alone.
      this.activity.shareAppDetailToWeixin(1, this.activity.mShareUrl, this.activity.mShareTitle + this.activity.mShareDescription, this.activity.mShareDescription);
      // A null appBean reports an empty package name instead of failing.
      String pkname = this.activity.appBean != null ? this.activity.appBean.getPkname() : "";
      KInfocHelper.reportManageChoose(101, pkname, 2, 1, this.activity.mSource);
      return;
    }
    if (paramInt == 101)
    {
      this.activity.shareAppDetailToWeixin(0, this.activity.mShareUrl, this.activity.mShareTitle, this.activity.mShareDescription);
      String pkname = this.activity.appBean != null ? this.activity.appBean.getPkname() : "";
      KInfocHelper.reportManageChoose(101, pkname, 2, 2, this.activity.mSource);
      return;
    }
    if (paramInt == 102)
    {
      this.activity.shareAppDetailToQQ(this.activity.mShareUrl, this.activity.mShareTitle, this.activity.mShareDescription);
      String pkname = this.activity.appBean != null ? this.activity.appBean.getPkname() : "";
      KInfocHelper.reportManageChoose(101, pkname, 2, 3, this.activity.mSource);
      return;
    }
    if (paramInt == 103)
    {
      this.activity.shareAppDetailToQzone(this.activity.mShareUrl, this.activity.mShareTitle, this.activity.mShareDescription);
      String pkname = this.activity.appBean != null ? this.activity.appBean.getPkname() : "";
      // Report numbers do not follow the code order: 100 reports 1, 101 reports 2, 102 reports 3,
      // 103 reports 6 and 104 reports 4.
      KInfocHelper.reportManageChoose(101, pkname, 2, 6, this.activity.mSource);
      return;
    }
    if (paramInt == 104)
    {
      this.activity.shareMore(this.activity.mShareUrl);
      String pkname = this.activity.appBean != null ? this.activity.appBean.getPkname() : "";
      KInfocHelper.reportManageChoose(101, pkname, 2, 4, this.activity.mSource);
      return;
    }
    // Any other dismissal code still sends a report, with choice 0.
    String pkname = this.activity.appBean != null ? this.activity.appBean.getPkname() : "";
    KInfocHelper.reportManageChoose(101, pkname, 2, 0, this.activity.mSource);
  }
}
