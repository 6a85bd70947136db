package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

class AppManageFragment$8 implements Runnable {
   final AppManageFragment host;

   AppManageFragment$8(AppManageFragment fragment) {
      this.host = fragment;
   }

   /**
    * Pushes the current upgradeList into upgradeLayout when run.
    */
   public void run() {
      this.host.upgradeLayout.bindUpgradeList(this.host.upgradeList);
   }
}
