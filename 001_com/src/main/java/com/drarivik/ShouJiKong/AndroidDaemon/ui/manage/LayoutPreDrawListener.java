/*
 * Runs before each draw of the fragment's layout and reacts once for each new positive height. The
 * first such change sets up the animation helper and adjusts the layout height, and later changes
 * reset the scroll position. The height and the done flag are kept on the fragment, so they
 * persist between calls.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   final AppManageFragment host;
   final View view;

   LayoutPreDrawListener(AppManageFragment fragment, View view) {
      this.host = fragment;
      this.view = view;
   }

   public boolean onPreDraw() {
      int measuredHeight = this.view.getMeasuredHeight();
      // Acts only when the measured height changes to a positive value.
      if(this.host.lastMeasuredHeight != measuredHeight && measuredHeight > 0) {
         this.host.lastMeasuredHeight = measuredHeight;
         if(!this.host.animationDone) {
            this.host.animationHelper.setup();
            this.host.adjustLayoutHeight(this.view);
            this.host.animationDone = true;
         } else {
            this.host.resetScrollPosition(this.view, this.host.scrollView);
         }
      }

      // Returning true lets every draw go ahead.
      return true;
   }
}
