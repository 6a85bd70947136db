/*
 * Runs DaemonUtil.startDaemon off the calling thread with the code path and package name given at
 * construction and a fixed service class name. Any exception is printed and dropped, so callers
 * never learn of a failure.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

 class DaemonStartThread extends Thread {
 	 final  DaemonUtil owner;
     final /* synthetic */ String codePath;
     final /* synthetic */ String packageName;

     DaemonStartThread( final DaemonUtil owner, final String codePath, final String packageName) {
         super();
         this.owner = owner;
         this.codePath = codePath;
         this.packageName = packageName;
     }

    @Override
     public void run() {
         try {
             this.owner.startDaemon(this.codePath, this.packageName, "com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService");
         }
         catch (Exception ex) {
             ex.printStackTrace();
         }
     }
 }
