/*
 * Applies scan and memory updates to the fragment on the handler's thread, chosen by message.what:
 * 2 enters the scan state, 3 finishes it, 5 sets progress, 6 updates memory texts and 7 checks
 * scrolling. Messages 2 and 3 are skipped once the fragment is destroyed, while 5, 6 and 7 have no
 * such check.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class ScanUiHandler extends Handler {
   final AppManageFragment host;

   ScanUiHandler(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void handleMessage(Message message) {
      switch(message.what) {
      case 2:
         if(!this.host.destroyed) {
            this.host.visibleFlag = false;
            this.host.setVisibleToUser(false);
            this.host.showHint(StringRes.scan_hint);
         }
         break;
      case 3:
         if(!this.host.destroyed) {
            this.host.showCleanDone();
            this.host.reportScanResult(1, this.host.focusState);
            long totalMemory = this.host.memoryScanner.getTotalMemory();
            long availableMemory = this.host.memoryScanner.getAvailMemory();
            // This is integer math with the multiplication by 100 done first: total 4000 and
            // available 1000 give 300000 / 4000 = 75.
            this.host.usedMemoryPercent = (int)(100L * (totalMemory - availableMemory) / totalMemory);
            this.host.visibleFlag = true;
         }
         break;
      case 5:
         // Message 5 must carry an Integer, 6 a long array and 7 a View; any other what value is
         // ignored.
         int progress = ((Integer)message.obj).intValue();
         this.host.scanProgressView.setProgress((float)progress);
         this.host.setPercentText(progress);
         break;
      case 6:
         long[] memory = (long[])message.obj;
         if(memory.length >= 2) {
            this.host.updateMemoryTexts(memory[0], memory[1]);
         }
         break;
      case 7:
         View view = (View)message.obj;
         this.host.checkScrollState(view);
      }

   }
}
