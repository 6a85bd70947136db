/*
 * Maps a tap on each grid position from 0 to 9 to an action on the fragment. Positions 0 to 7 open
 * a page or start a task, then log the item's title string with a fixed code and report a grid
 * click carrying an item number and the current upgrade-list size. Position 8 starts UI target 51
 * with a "from" extra and logs through logEvent, and 9 only shows a toast. Any other position does
 * nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.KInfocHelper;

class ToolGridClickListener implements AdapterView.OnItemClickListener {
   final AppManageFragment host;

   ToolGridClickListener(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      switch(position) {
      case 0:
         this.host.openOptimizeReport();
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_optimize), 2, 4200);
         // The middle argument is the upgrade list's size at tap time, so upgradeList must be
         // non-null for every position from 0 to 8.
         KInfocHelper.reportGridClick(4, this.host.upgradeList.size(), 2);
         break;
      case 1:
         this.host.openCleanReport();
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_clean), 2, 4100);
         KInfocHelper.reportGridClick(5, this.host.upgradeList.size(), 2);
         break;
      case 2:
         this.host.openMemoryReport(0);
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_memory_report), 2, 4600);
         KInfocHelper.reportGridClick(9, this.host.upgradeList.size(), 2);
         break;
      case 3:
         // The check is strictly greater than ICE_CREAM_SANDWICH (API 14), so API 14 and below get
         // a toast and nothing is logged.
         if(Build.VERSION_CODES.ICE_CREAM_SANDWICH < Build.VERSION.SDK_INT) {
            this.host.checkThirdAppMaster();
            this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_app_master), 2, 4700);
            KInfocHelper.reportGridClick(10, this.host.upgradeList.size(), 2);
         } else {
            Toast.makeText(this.host.getActivity(), StringRes.system_version_unsupported, Toast.LENGTH_SHORT).show();
         }
         break;
      case 4:
         this.host.openStorageReport(this.host.manageTab);
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_storage), 2, 4900);
         KInfocHelper.reportGridClick(6, this.host.upgradeList.size(), 2);
         break;
      case 5:
         this.host.startScan();
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_wifi), 2, 4920);
         KInfocHelper.reportGridClick(17, this.host.upgradeList.size(), 2);
         break;
      case 6:
         this.host.openGameCenter();
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_game), 2, 4800);
         KInfocHelper.reportGridClick(13, this.host.upgradeList.size(), 2);
         break;
      case 7:
         this.host.openMemoryPage();
         this.host.logActionReport(this.host.getActivity().getString(StringRes.manage_memory), 2, 4400);
         KInfocHelper.reportGridClick(7, this.host.upgradeList.size(), 2);
         break;
      case 8:
         Bundle bundle = new Bundle();
         bundle.putString("from", "AppManageActivity");
         UiInstance.getInstance().startActivity(51, 1, bundle, null, this.host.getActivity());
         this.host.logEvent(12, this.host.upgradeList.size(), 2);
         break;
      case 9:
         this.host.showCleanToast();
         break;
      default:
         return;
      }

   }
}
