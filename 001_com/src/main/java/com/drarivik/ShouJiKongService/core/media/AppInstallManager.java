/*
 * Installs APK files one at a time on the queue worker that BaseQueueManager provides, dropping
 * requests for files that are already queued or being installed. enqueue filters incoming tasks by
 * APK path and then passes the accepted ones to the base queue, which starts a worker thread. That
 * worker calls doAction2 for each task, and doAction2 runs the install through CSuExec.
 * currentApkPath is shared between the worker and enqueue callers, and it is cleared again in
 * onQueueEmpty.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.CAppInstallInfo;
import com.drarivik.ShouJiKongService.root.CSuExec;
import com.drarivik.common.utils.log.Logger;

import java.io.File;

public final class AppInstallManager
  extends BaseQueueManager
{
  private static AppInstallManager instance = null;
  
  private String currentApkPath = null;
  private IPackageInstallObserver observer = null;
  
  /**
   * Creates the instance lazily with no locking.
   */
  public static AppInstallManager getInstance()
  {
    if (instance == null) {
      instance = new AppInstallManager();
    }
    return instance;
  }
  
  /**
   * Accepts only CAppInstallInfo tasks. If the queue is empty, the task is always added, even when
   * its path is null or matches the install in progress. If the queue is not empty, the task is
   * dropped when its path is null, equals currentApkPath, or equals the path of any queued
   * CAppInstallInfo. For example, with a.apk queued, a new a.apk is dropped and b.apk is added.
   */
  @Override
  public void enqueue(BaseQueue task, Context context)
  {
    if ((task != null) && ((task instanceof CAppInstallInfo))) {
      // Defaults to true, so only the branches below that prove the path is new let the task
      // through.
      boolean isTaskHasIn = true;
      if ((this.queue != null) && (this.queue.size() > 0))
      {
        if ((task != null) && ((task instanceof CAppInstallInfo)))
        {
          String otherFilePath = ((CAppInstallInfo)task).getApkFilePath();
          if (otherFilePath == null)
          {
            Logger.debug("CAppInstallManager", "isTaskHasIn() null 3");
          }
          else if ((this.currentApkPath != null) && (otherFilePath.equals(this.currentApkPath)))
          {
            isTaskHasIn = true;
            Logger.debug("CAppInstallManager", "isTaskHasIn() cur is install");
          }
          else
          {
            isTaskHasIn = false;
            int size = this.queue.size();
            for (int k = 0; k < size; k++)
            {
              BaseQueue temp = this.queue.get(k);
              if ((temp != null) && ((temp instanceof CAppInstallInfo)))
              {
                String filePath = ((CAppInstallInfo)temp).getApkFilePath();
                if ((filePath != null) && (filePath.equals(otherFilePath)))
                {
                  isTaskHasIn = true;
                  break;
                }
              }
            }
          }
        }
        else {
          Logger.debug("CAppInstallManager", "isTaskHasIn() null 2");
        }
      }
      else
      {
        isTaskHasIn = false;
        Logger.debug("CAppInstallManager", "isTaskHasIn() null 1");
      }
      if (!isTaskHasIn) {
        super.enqueue(task, context);
      } else {
        Logger.debug("CAppInstallManager", "handleQueue() task hasIn");
      }
    }
    else {
      Logger.debug("CAppInstallManager", "handleQueue() null return");
    }
  }
  
  /**
   * Returns false for a wrong type, a null context, a null path or a missing file. Once the
   * install call has been attempted it returns true, even if it threw.
   */
  @Override
  public boolean doAction2(Object action, Context context)
  {
    // Cleared on entry so that a stale path from an earlier failed task cannot block duplicates.
    this.currentApkPath = null;
    if ((action != null) && ((action instanceof CAppInstallInfo)) && (context != null)) {
      try
      {
        CAppInstallInfo temp = (CAppInstallInfo)action;
        String apkFilePath = temp.getApkFilePath();
        String apkPkName = temp.getApkPkName();
        if (apkFilePath == null)
        {
          Logger.debug("CAppInstallManager", "doAction() apkFilePath null");
          return false;
        }
        else
        {
          File apkFile = new File(apkFilePath);
          if (apkFile.exists())
          {
            // Set only around the install call, so a matching enqueue is rejected only while
            // installPackage is running.
            this.currentApkPath = apkFilePath;
            // One observer is created on first use and reused for every later install; it only
            // logs the package name and result code.
            if (this.observer == null) {
              this.observer = new IPackageInstallObserver.Stub()
              {
                @Override
                public void packageInstalled(String pkgName, int result)
                {
                  if (pkgName != null) {
                    Logger.debug("CAppInstallManager", "pkName =" + (pkgName == null ? "null" : pkgName) + " result = " + result);
                  }
                }
              };
            }
            CSuExec.getInstance().installPackage(apkFilePath, this.observer, apkPkName);
            this.currentApkPath = null;
            Logger.debug("CAppInstallManager", "doAction() install " + apkFilePath);
          }
          else
          {
            Logger.debug("CAppInstallManager", "doAction() apkFile not exist");
            return false;
          }
        }
      }
      catch (Exception e)
      {
        Logger.debug("CAppInstallManager", "doAction() e = " + e.getMessage());
      }
      return true;
    }
    Logger.debug("CAppInstallManager", "doAction() null return");
    return false;
  }
  
  @Override
  public void onQueueEmpty()
  {
    super.onQueueEmpty();
    // The base behaviour runs first; the current path is then reset once the worker has drained
    // the queue.
    this.currentApkPath = null;
  }
}
