/*
 * On click, sets the fragment's focus state to 2, increments its item count, tries to show
 * deferred content and logs page view 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

class MemoryCleanClickListenerA implements View.OnClickListener {
   final AppManageFragment host;

   MemoryCleanClickListenerA(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.focusState = 2;
      this.host.itemCount++;
      this.host.tryShowDeferredContent();
      this.host.logPageView(2);
   }
}
