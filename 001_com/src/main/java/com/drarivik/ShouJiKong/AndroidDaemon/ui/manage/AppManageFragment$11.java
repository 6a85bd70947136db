package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

/**
 * Click handler that opens the battery page on the host.
 */
class AppManageFragment$11 implements View.OnClickListener {
   final AppManageFragment host;

   AppManageFragment$11(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.openBatteryPage();
   }
}
