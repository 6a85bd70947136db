/*
 * Handles the server reply for a one-app upgrade check queued by handleAppRequest. Each inner list
 * of AppScanResult is checked against the single AppInfo in requestList, first silently. If that
 * pass ends with 0, the first result is rechecked with notification on. A check result of 1 marks
 * the app as upgradable: it is put into the shared appCache, the upgrade count is saved with a
 * database write, and listeners get upgradefinish plus a third-app event.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.UpgradeCallback;

import java.util.ArrayList;
import java.util.Iterator;

class UpgradeResultHandler
  implements UpgradeCallback
{
  final AppUpgradeManager2 outer;
  /**
   * Only element 0 is read; checkUpgradeAsync always builds this list with one AppInfo.
   */
  final ArrayList requestList;

  UpgradeResultHandler(AppUpgradeManager2 outer, ArrayList requestList)
  {
    this.outer = outer;
    this.requestList = requestList;
  }

  @Override
  public void onAppListResult(Response response, ArrayList<AppInfo> toListEntry)
  {
    // Null responses, failure codes and missing data are ignored, and no listener is told.
    if ((response != null) && (Response.ResponseCode.Succeed == response.getResponseCode()) && (response.getData() != null))
    {
      ArrayList<ArrayList<AppScanResult>> resList = (ArrayList)response.getData();

      if ((resList != null) && (resList.size() > 0))
      {
        for (ArrayList<AppScanResult> resultList : resList)
        {
          if (resultList != null) {
            // Starts at 0 so the loop below is entered; any positive value ends the scan.
            Integer mType = 0;

            Iterator<AppScanResult> iterator = resultList.iterator();

            // Stop at the first result that the local app matches
            while ((iterator.hasNext()) && ((mType == null) || (mType.intValue() <= 0))) {
              AppScanResult bean = iterator.next();
              if (bean == null) {
                continue;
              }
              // Silent pass with isNotify false. A -1 from a missing component keeps the loop
              // going but later blocks the fallback.
              mType = Integer.valueOf(AppUpgradeManager2.getInstance().checkBean(bean, 
                (AppInfo)this.requestList.get(0), false));
              if ((mType == null) || (mType.intValue() <= 0)) {
                continue;
              }

              // Values above 1 also end the scan but change nothing, and they skip the fallback
              // too.
              if (mType.intValue() == 1) {
                AppInfo info = (AppInfo)this.requestList.get(0);
                if (info != null) {
                  info.setUpgradeListbean(true);
                  AppUpgradeManager2.appCache.put(info.getPkname(), info);
                  AppUpgradeManager2.getInstance().saveUpgradeNum(null, 3, true);
                  AppUpgradeManager2.getInstance().notifyCollectResult(true);
                  AppUpgradeManager2.getInstance().notifyThirdAppUpgrade(info.getPkname(), false);
                }
              }
            }

            // Fallback only when the scan ended at exactly 0. Example: two results both returning
            // 0 recheck the first with isNotify true. Unlike the first pass, a hit here caches the
            // info without setting the upgrade-list flag.
            if (((mType == null) || (mType.intValue() == 0)) && (resultList.size() > 0)) {
              AppScanResult bean = resultList.get(0);
              mType = Integer.valueOf(this.outer.checkBean(bean, (AppInfo)this.requestList.get(0), true));
              if ((mType != null) && (mType.intValue() > 0) && 
                (mType.intValue() == 1)) {
                AppInfo info = (AppInfo)this.requestList.get(0);
                if (info != null) {
                  AppUpgradeManager2.appCache.put(info.getPkname(), info);
                  AppUpgradeManager2.getInstance().saveUpgradeNum(null, 3, true);
                  AppUpgradeManager2.getInstance().notifyCollectResult(true);
                  AppUpgradeManager2.getInstance().notifyThirdAppUpgrade(
                    ((AppInfo)this.requestList.get(0)).getPkname(), false);
                }
              }
            }
          }
        }
      }
    }
  }
}
