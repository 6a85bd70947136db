/*
 * Forwards a click on its view to the fragment's openTrafficPage and keeps only the fragment
 * reference.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

class TrafficClickListener implements View.OnClickListener {
   final AppManageFragment host;

   TrafficClickListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.openTrafficPage();
   }
}
