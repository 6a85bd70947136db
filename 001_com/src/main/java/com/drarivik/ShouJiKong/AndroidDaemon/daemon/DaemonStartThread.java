package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

 /**
  * Runs startDaemon off the caller's thread, so the caller never waits for the daemon to start.
  */
 class DaemonStartThread extends Thread {
 	 final  DaemonUtil this$0;
     final /* synthetic */ String val$codePath;
     final /* synthetic */ String val$packageName;

     DaemonStartThread( final DaemonUtil this$0, final String val$codePath, final String val$packageName) {
         super();
         this.this$0 = this$0;
         this.val$codePath = val$codePath;
         this.val$packageName = val$packageName;
     }

    @Override
     public void run() {
         try {
             this.this$0.startDaemon(this.val$codePath, this.val$packageName, "com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService");
         }
         catch (Exception ex) {
             ex.printStackTrace();
         }
     }
 }
