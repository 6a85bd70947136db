/*
 * Toggles the update notes between a two-line preview and their full text on each click, swapping
 * the arrow icon and label. It reports 13/6 on expand and 14/7 on collapse, the same codes the tag
 * toggle uses, so the two cannot be told apart by code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class UpdateInfoExpandClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;
  boolean expanded;

  UpdateInfoExpandClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
    this.expanded = false;
  }

  @Override
  public void onClick(View paramView)
  {
    // Blank notes are ignored, so the flag only flips when there is text to show.
    if (!StringUtil.isBlank(this.activity.mUpdateInfo.getText().toString()))
    {
      if (this.expanded)
      {
        this.activity.mUpdateInfo.setMaxLines(2);
        this.expanded = false;
        this.activity.mPointer2.setImageResource(DrawableRes.arrow_expand);
        this.activity.mUnfold2.setText(StringRes.expand);
        this.activity.sendActionTabShow(14, 7);
      }
      else
      {
        // A cap of 1000 lines acts as an effectively unlimited height.
        this.activity.mUpdateInfo.setMaxLines(1000);
        this.expanded = true;
        this.activity.mPointer2.setImageResource(DrawableRes.arrow_collapse);
        this.activity.mUnfold2.setText(StringRes.collapse);
        this.activity.sendActionTabShow(13, 6);
      }
      // Every toggle clears the activity's update-info link-click flag.
      this.activity.isUpdateInfoSuperLinkClicked = false;
    }
  }
}
