/*
 * Forwards a click on its view to the host fragment's cleanAndHideBadge and keeps no state beyond
 * that reference.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

class BadgeCleanClickListener implements View.OnClickListener {
   final AppManageFragment host;

   BadgeCleanClickListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.cleanAndHideBadge();
   }
}
