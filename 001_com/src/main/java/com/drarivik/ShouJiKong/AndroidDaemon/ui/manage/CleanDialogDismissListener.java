/*
 * Handles the choice made in a clean dialog. A which value of 1 needs a network: with one, it
 * opens the clean report or requests the cleaner app; without one, it shows a toast. Every path
 * records a dialog-click event, whose last argument is 3 after the which == 1 branch and 4 for any
 * other value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.content.DialogInterface;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogDismissListener;
import com.drarivik.stat.KInfocHelper;

class CleanDialogDismissListener implements DialogDismissListener {
   final AppManageFragment host;

   CleanDialogDismissListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onDialogDismiss(DialogInterface dialog, int which) {
      // Only which == 1 starts the clean flow; every other value only records the event.
      if(which == 1) {
         if(NetworkUtils.isNetworkAvailable(this.host.getActivity())) {
            // Open the clean page directly when the cleaner app is installed, otherwise fetch it first.
            if(PackageUtils.isPackageInstalled(this.host.getActivity(), "com.cleanmaster.mguard_cn")) {
               this.host.openCleanReport();
            } else {
               this.host.requestCleanMaster();
            }
         } else {
            // With no network, nothing is opened or requested, but the click event below is still
            // recorded.
            Toast.makeText(this.host.getActivity(), StringRes.network_unavailable, Toast.LENGTH_SHORT).show();
         }

         KInfocHelper.reportDialogClick(2, 2, false, 3);
      } else {
         KInfocHelper.reportDialogClick(2, 2, false, 4);
      }

   }
}
