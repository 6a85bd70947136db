/*
 * Drives the memory-scan animation. It posts percent 0, waits, sends message 2, posts percents 1
 * to 100 about 10 ms apart, then counts back down to the used-memory percentage about 8 ms apart.
 * Because it sleeps between steps, it blocks whatever thread runs it. Message 3 is sent from
 * finally, so the UI reaches its done state even after an exception.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

class MemorySweepRunnable implements Runnable {
   final AppManageFragment host;

   MemorySweepRunnable(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void run() {
      try {
         this.host.sendPercentMessage(0);

         try {
            // The first wait is 650 ms when resumedOnce is set and 200 ms otherwise; the flag is
            // cleared either way, so later runs use the short wait.
            Thread.sleep(this.host.resumedOnce ? 650L : 200L);
            this.host.resumedOnce = false;
         } catch (InterruptedException e) {
            this.host.resumedOnce = false;
            e.printStackTrace();
         }

         this.host.uiHandler.sendEmptyMessage(2);

         // Sweep the progress up to 100, then back down to the used-memory percentage.
         for(int progress = 1; progress <= 100; progress++) {
            this.host.sendPercentMessage(progress);

            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            if(100 == progress) {
               long totalMemory = this.host.memoryScanner.getTotalMemory();
               long availableMemory = this.host.memoryScanner.getAvailMemory();
               this.host.availableMemory = availableMemory;
               // Float division keeps the fraction: total 4000 and available 1000 give 0.75 × 100
               // = 75, so values 100 down to 75 are posted.
               int usedPercent = (int)((float)(totalMemory - availableMemory) / totalMemory * 100.0F);

               for(int value = 100; value >= usedPercent; value--) {
                  this.host.sendPercentMessage(value);

                  try {
                     Thread.sleep(8L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         this.host.uiHandler.sendEmptyMessage(3);
      }

   }
}
