/*
 * When run, binds the fragment's upgrade list into its upgrade layout, reading both fields at that
 * moment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

class UpgradeListBindRunnable implements Runnable {
   final AppManageFragment host;

   UpgradeListBindRunnable(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void run() {
      this.host.upgradeLayout.bindUpgradeList(this.host.upgradeList);
   }
}
