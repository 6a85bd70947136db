/*
 * Acts on a success flag fixed at construction: true opens the fragment's Wi-Fi page, and false
 * shows a long toast with the wifi_open_failed string.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class WifiOpenResultRunnable implements Runnable {
   final AppManageFragment host;
   final boolean success;

   WifiOpenResultRunnable(AppManageFragment fragment, boolean success) {
      this.host = fragment;
      this.success = success;
   }

   public void run() {
      if(this.success) {
         this.host.openWifiPage();
      } else {
         Toast.makeText(this.host.getActivity(), this.host.getString(StringRes.wifi_open_failed), Toast.LENGTH_LONG).show();
      }

   }
}
