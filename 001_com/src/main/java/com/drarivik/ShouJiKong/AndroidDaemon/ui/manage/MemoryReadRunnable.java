/*
 * Reads available memory, using the host activity as context, and total memory, then passes them
 * in that order to the fragment's sendMemoryMessage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;

class MemoryReadRunnable implements Runnable {
   final AppManageFragment host;

   MemoryReadRunnable(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void run() {
      long availableMemory = SystemInfo.getAvailableMemory(this.host.getActivity());
      long totalMemory = SystemInfo.getTotalMemory();
      this.host.sendMemoryMessage(availableMemory, totalMemory);
   }
}
