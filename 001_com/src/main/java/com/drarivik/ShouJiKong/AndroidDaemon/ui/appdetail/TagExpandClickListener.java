/*
 * Toggles the second row of extra-item tags between hidden and shown. Each toggle swaps the arrow
 * icon and label and reports 13/6 on expand and 14/7 on collapse through sendActionTabShow.
 * appBean must be set before any click.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class TagExpandClickListener
  implements View.OnClickListener
{
  final AppDetailActivity activity;
  boolean expanded;

  TagExpandClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
    this.expanded = false;
  }

  @Override
  public void onClick(View paramView)
  {
    // With no extra items, or three or fewer, clicks do nothing and the flag stays false.
    if ((this.activity.appBean.getExtraItems() == null) || (this.activity.appBean.getExtraItems().size() <= 3))
      return;
    if (this.expanded)
    {
      // The collapse path returns early, so the expand steps below run only when the row was
      // hidden.
      this.expanded = false;
      this.activity.mPointer3.setImageResource(DrawableRes.arrow_expand);
      this.activity.mUnfold3.setText(StringRes.expand);
      this.activity.mSecondTagLayout.setVisibility(View.GONE);
      this.activity.sendActionTabShow(14, 7);
      return;
    }
    this.expanded = true;
    this.activity.mPointer3.setImageResource(DrawableRes.arrow_collapse);
    this.activity.mUnfold3.setText(StringRes.collapse);
    this.activity.mSecondTagLayout.setVisibility(View.VISIBLE);
    this.activity.sendActionTabShow(13, 6);
  }
}
