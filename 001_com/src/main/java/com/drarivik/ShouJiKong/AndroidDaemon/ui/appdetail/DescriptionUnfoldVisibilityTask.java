/*
 * Shows the description's unfold control only when the description wraps past two lines, and hides
 * it otherwise.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;

class DescriptionUnfoldVisibilityTask
  implements Runnable
{
  final AppDetailActivity activity;

  DescriptionUnfoldVisibilityTask(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  @Override
  public void run()
  {
    // getLineCount returns 0 until the text has been laid out, so this check only gives its real
    // answer after layout.
    if ((this.activity.mAppDescribe != null) && (this.activity.mAppDescribe.getLineCount() > 2))
    {
      this.activity.mUnfoldDescriptionText.setVisibility(View.VISIBLE);
      return;
    }
    // On the hide path, the layout is looked up by id if the field is still null.
    if (this.activity.mUnfoldDescriptionText == null)
      this.activity.mUnfoldDescriptionText = ((RelativeLayout)this.activity.findViewById(IdRes.unfold_description_layout));
    this.activity.mUnfoldDescriptionText.setVisibility(View.GONE);
  }
}
