/*
 * Receives the result of a request for app details. On success it casts the payload to AppInfo,
 * adds it to the download manager's downloading apps and opens the clean report. Failed responses
 * are dropped without any message, and progress updates are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;

class CleanerDetailCallback implements ResultCallback {
   final AppManageFragment host;

   CleanerDetailCallback(AppManageFragment fragment) {
      this.host = fragment;
   }

   public void onResult(int requestType, int requestId, Response response) {
      if(Response.ResponseCode.Succeed == response.getCode()) {
         // A succeeded response must carry an AppInfo, because any other payload type makes this
         // cast throw.
         AppInfo bean = (AppInfo)response.getData();
         bean.setBatchSize(4700);
         DownloadManager.getInstance().addDownloadingApp(bean);
         this.host.openCleanReport();
      }

   }

   public void onStateChange(int requestType, int requestId, int state, long current, long total) {
   }
}
