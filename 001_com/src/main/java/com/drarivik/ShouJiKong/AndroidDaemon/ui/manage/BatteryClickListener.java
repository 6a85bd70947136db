/*
 * Forwards a click on its view to the host fragment's openBatteryPage and keeps no state beyond
 * that reference.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

class BatteryClickListener implements View.OnClickListener {
   final AppManageFragment host;

   BatteryClickListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.openBatteryPage();
   }
}
