/*
 * Runs a batch of silent uninstalls through the inherited queue, one app per handleItem call.
 * enqueueAll resets the counters and records the batch size before passing the items to the base
 * queue. handleItem then reports progress to an optional UninstallListener, attempts the
 * uninstall, and hands the result to the listener; without a listener, a failure is shown as a
 * toast posted to the UI thread. Callers share one instance obtained through pollItem, and its
 * listener stays set across batches.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.queue.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.queue.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.Collection;

/**
 * 批量卸载管理者
 *
 */
public class AppUninstallManager extends BaseQueueManager {

    private static AppUninstallManager instance = null;
    private int totalCount = 0; //总共需要卸载多少个应用
    private int uninstalledCount = 0; //已经卸载多少个应用
    private boolean autoUninstalling = false;
    private UninstallListener listener = null;

    public AppUninstallManager() {
        totalCount = 0;
        uninstalledCount = 0;
    }

    /**
     * Returns the shared instance, creating it on the first call; there is no locking around the
     * creation.
     */
    public static AppUninstallManager pollItem() {
        if (instance == null) {
            instance = new AppUninstallManager();
        }
        return instance;
    }

    @Override
    public void enqueueAll(Collection<AppDownloadManager> items, Context context) {
        // The counters are reset even for a null collection, so a null batch leaves totalCount at
        // 0 and enqueues nothing.
        totalCount = 0;
        uninstalledCount = 0;
        if (items != null) {
            totalCount = items.size();
            super.enqueueAll(items, context);
        }
    }

    @Override
    public boolean handleItem(Object item, Context context) {
        boolean retValue = false;
        if (item != null && item instanceof AppInfo && context != null) {
            int remain = size();//始终是size里剩余的，当前执行时是空闲的，所以 remain 是当前正在执行的
            // size() no longer includes the item being handled, so in a batch of 5 with 4 still
            // queued remain = 5 - 4 - 1 = 0 for the first item and 4 for the last. The clamp stops
            // it going negative if the queue holds more than totalCount.
            remain = totalCount - remain - 1;
            if(remain < 0) remain = 0;
            if(listener != null) {
                listener.onPreUninstall(totalCount, remain);
            }
            final AppInfo appInfo = (AppInfo) item;
            //判断应用是否安装在设备上
            if (AppInstallHelper.isPackageInstalled(appInfo.getPkname())) {
                try {
                    boolean result = AppInstallHelper.silentUninstall(appInfo.getPkname());
                    // This flag is true only after clear() has been called, and it is applied to
                    // the item whether or not the uninstall succeeded.
                    if (autoUninstalling) {
                        appInfo.setIsAtuoUninstalling(true);
                    }
                    //如果卸载成功则对已经卸载应用数+1
                    if (result) {
                        uninstalledCount++;
                    }
                    retValue = result;
                } catch (Exception ex) {
                    Logger.error("AppUninstallManager", ex);
                }
            } else {
                retValue = true;
            }
            // With a listener set, failures are left to it to present; the toast appears only when
            // no listener is set.
            if(listener != null){
                listener.onResult(totalCount, remain, retValue);
            } else if(!retValue){
                UiInstance.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        //Toast提示
                        if (appInfo.getName() != null && context != null) {
                            String sShowMessage = context.getString(StringRes.uninstall_failed, appInfo.getName());
                            Toast.makeText(context, sShowMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        return retValue;
    }



    @Override
    public void onQueueEmpty() {
        super.onQueueEmpty();
    }

    @Override
    public void clear() {
        autoUninstalling = true;
        super.clear();
    }
    
    public int getUninstalledCount() {
        return uninstalledCount;
    }

    public void setListener(UninstallListener listener) {
        this.listener = listener;
    }
}
