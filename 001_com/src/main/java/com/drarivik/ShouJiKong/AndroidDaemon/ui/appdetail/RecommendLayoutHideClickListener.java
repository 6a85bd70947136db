/*
 * Hides the detail activity's recommendation layout on click, then starts the activity's unfold
 * animation on that same view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

class RecommendLayoutHideClickListener
  implements View.OnClickListener
{
  /**
   * onClick reads this activity's layout_rcm and unfold fields each time, so it sees whatever
   * values they hold at click time.
   */
  final AppDetailActivity activity;

  RecommendLayoutHideClickListener(AppDetailActivity paramAppDetailActivity)
  {
    this.activity = paramAppDetailActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.layout_rcm.setVisibility(View.GONE);
    this.activity.layout_rcm.startAnimation(this.activity.unfold);
  }
}
