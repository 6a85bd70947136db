/*
 * Toggles the app description between a two-line preview and its full text on each click. Each
 * toggle also swaps the arrow icon and label and reports 11/6 on expand and 12/7 on collapse
 * through sendActionTabShow. The expanded flag belongs to this listener and starts false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class DescriptionExpandClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;
  boolean expanded;

  DescriptionExpandClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
    this.expanded = false;
  }

  @Override
  public void onClick(View paramView)
  {
    // Blank description text is ignored, so the flag only flips when there is text to show.
    if (!StringUtil.isBlank(this.activity.mAppDescribe.getText().toString()))
    {
      if (this.expanded)
      {
        this.activity.mAppDescribe.setMaxLines(2);
        this.expanded = false;
        this.activity.mPointer1.setImageResource(DrawableRes.arrow_expand);
        this.activity.mUnfold1.setText(StringRes.expand);
        this.activity.sendActionTabShow(12, 7);
      }
      else
      {
        // A cap of 1000 lines acts as an effectively unlimited height for the full text.
        this.activity.mAppDescribe.setMaxLines(1000);
        this.expanded = true;
        this.activity.mPointer1.setImageResource(DrawableRes.arrow_collapse);
        this.activity.mUnfold1.setText(StringRes.collapse);
        this.activity.sendActionTabShow(11, 6);
      }
      // Every toggle clears the activity's description link-click flag.
      this.activity.isAppDescribeSuperLinkClicked = false;
    }
  }
}
