/*
 * On click, opens the fragment's storage report with argument 4, whereas the tool grid passes the
 * fragment's manageTab.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.view.View;

class StorageReportClickListener implements View.OnClickListener {
   final AppManageFragment host;

   StorageReportClickListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onClick(View view) {
      this.host.openStorageReport(4);
   }
}
