/*
 * Takes the same steps as the other memory-clean listener, but uses focus state 3 and logs page
 * view 5.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

class MemoryCleanClickListenerB implements View.OnClickListener {
   final AppManageFragment host;

   MemoryCleanClickListenerB(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.focusState = 3;
      this.host.itemCount++;
      this.host.tryShowDeferredContent();
      this.host.logPageView(5);
   }
}
