/*
 * Forwards each animation frame to the fragment's updateOptimizeText together with the position
 * fixed at construction, so each instance serves a single position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.animation.ValueAnimator;

class OptimizeTextUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   final AppManageFragment host;
   final int position;

   OptimizeTextUpdateListener(AppManageFragment fragment, int position) {
      this.host = fragment;
      this.position = position;
   }

   public void onAnimationUpdate(ValueAnimator animator) {
      this.host.updateOptimizeText(animator, this.position);
   }
}
