/*
 * Shows the update notes' unfold control when the notes wrap past two lines, and hides it
 * otherwise, including when mUpdateInfo is null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

class UpdateInfoUnfoldVisibilityTask
  implements Runnable
{
  final AppDetailActivity activity;

  UpdateInfoUnfoldVisibilityTask(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void run()
  {
    // The line count is 0 until the text is laid out, so running this before layout hides the
    // control.
    if ((this.activity.mUpdateInfo != null) && (this.activity.mUpdateInfo.getLineCount() > 2))
    {
      this.activity.mAppVersionUnfoldDescriptionText.setVisibility(View.VISIBLE);
      return;
    }
    this.activity.mAppVersionUnfoldDescriptionText.setVisibility(View.GONE);
  }
}
