/*
 * When the finger lifts, saves the touched view's scroll offset into the fragment's scrollDelta.
 * Returning false leaves the event unconsumed, so the view still handles the touch itself.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
   final AppManageFragment host;

   ScrollTouchListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public boolean onTouch(View view, MotionEvent event) {
      // Acts only on ACTION_UP; message 7 reaches checkScrollState with this view 5 ms later.
      if(event.getAction() == MotionEvent.ACTION_UP) {
         this.host.scrollDelta = view.getScrollY();
         this.host.uiHandler.sendMessageDelayed(this.host.uiHandler.obtainMessage(7, view), 5L);
      }

      return false;
   }
}
