/*
 * Queues app downloads, runs them on a pool of two worker threads, and keeps a downloading-app
 * database table, status broadcasts and one notification in step with that work, all through a
 * single lazily created instance. Public calls put entries into pendingInfos, which workerLoop
 * drains by turning each entry into a DownloadTask that executes with the lock released. Stopped
 * and waiting entries sit in two maps keyed by app id until resumeStoppedDownloads requeues them.
 * One ReentrantLock guards all four collections, and idle workers wait on its condition until an
 * enqueue signals them. NetworkChangeNotify either moves queued and unfinished running downloads
 * into the stopped map or requeues the stopped ones.
 */
package com.drarivik.ShouJiKong.service.download;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NamedThreadFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadFileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadServiceImpl extends DownloadServiceStub implements NetworkChangeListener {
   /**
    * Created lazily by getInstance; the private constructor leaves that method as the only way to
    * obtain it.
    */
   private static DownloadServiceImpl instance = null;
   /**
    * Set by a worker when a task finishes without success while downloadTasks is not empty, and
    * cleared by stopAllDownloads.
    */
   private boolean pendingRetry = false;
   /**
    * Last state given to NetworkChangeNotify, seeded in the constructor so that a callback
    * repeating the current state does nothing.
    */
   private int networkState = 0;
   /**
    * False until the first enqueue; wakeWorkers flips it with compareAndSet so the pool is built
    * once, and workerLoop keeps looping only while it is true.
    */
   private final AtomicBoolean running = new AtomicBoolean(false);
   /**
    * Written under lock and handed to each DownloadTask that createTask builds, which is why
    * setDownloadListener must also push a new listener to tasks that already exist.
    */
   private DownloadListener progressListener = null;
   /**
    * Together with lastPauseTime this forms a pause flag that isPaused lets lapse 30 minutes after
    * the last setPaused call.
    */
   private final AtomicBoolean paused = new AtomicBoolean(false);
   private long lastPauseTime = System.currentTimeMillis();
   /**
    * Guards downloadTasks, pendingInfos, stoppedInfos, waitingInfos and progressListener. The
    * private helpers below read and change those collections without locking, so their callers
    * must hold it; being reentrant, it lets stopAllDownloads lock again when called under the
    * lock.
    */
   private Lock lock = new ReentrantLock();
   /**
    * Workers block on this in workerLoop and wakeWorkers signals it; a Condition from a
    * ReentrantLock throws IllegalMonitorStateException if signalled without holding that lock.
    */
   private final Condition condition;
   /**
    * Null until startWorkers builds the pool on the first enqueue.
    */
   private ThreadPoolExecutor executor;
   /**
    * Tasks a worker is running or about to run; workerLoop adds them before execute and removes
    * them afterwards, and pause, cancel and stop paths also remove them.
    */
   private final List<DownloadTask> downloadTasks;
   /**
    * FIFO of downloads waiting for a worker: enqueueInfo and enqueueInfos append, and workerLoop
    * takes from index 0.
    */
   private final List<DownloadInfo> pendingInfos;
   /**
    * Workers not blocked on the condition; workerLoop reports a task count of 0 when a decrement
    * brings it to zero.
    */
   final AtomicInteger activeWorkers;
   /**
    * Downloads halted by stopAllDownloads, by createTask when there is no network, or through
    * addStoppedInfo; resumeStoppedDownloads requeues those under 100 percent and then empties the
    * map.
    */
   private final Map<Integer, DownloadInfo> stoppedInfos;
   /**
    * Entries from queueWaitingDownload and queueWaitingDownloads that no worker picks up until
    * resumeStoppedDownloads(true) folds them into stoppedInfos.
    */
   private final Map<Integer, DownloadInfo> waitingInfos;
   private final DownloadNotificationManager notificationManager;

   /**
    * The condition comes from the same lock the workers hold. After registering for network
    * callbacks and reading the current state, it runs the stop-all status update on the
    * downloading table, because no task of this instance exists yet and no row should stay marked
    * as running.
    */
   private DownloadServiceImpl() {
      this.condition = this.lock.newCondition();
      this.executor = null;
      this.downloadTasks = new ArrayList<DownloadTask>();
      this.pendingInfos = new ArrayList<DownloadInfo>();
      this.activeWorkers = new AtomicInteger(0);
      this.stoppedInfos = new HashMap<Integer, DownloadInfo>();
      this.waitingInfos = new HashMap<Integer, DownloadInfo>();
      ConnectionChangedReceiver.registerNetworkListener(this);
      this.networkState = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
      this.notificationManager = new DownloadNotificationManager();
      this.resetDownloadingStatus();
   }

   /**
    * Synchronized so that concurrent first calls create only one instance.
    */
   public static synchronized DownloadServiceImpl getInstance() {
      if(instance == null) {
         instance = new DownloadServiceImpl();
      }

      return instance;
   }

   /**
    * Swaps the listener under lock and gives it to every running task, so downloads already in
    * flight report to the new listener; tasks created later receive it from createTask.
    */
   @Override
   public void setDownloadListener(DownloadListener listener) {
      this.lock.lock();

      try {
         this.progressListener = listener;
         Iterator taskIterator = this.downloadTasks.iterator();

         while(taskIterator.hasNext()) {
            DownloadTask task = (DownloadTask)taskIterator.next();
            if(task != null) {
               task.setProgressListener(listener);
            }
         }
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Returns false for a null bean, a bean id of 0 or less, an app that is already pending or
    * running, or an AppInfo whose id is 0 or less. Otherwise it reuses or creates the app's
    * database row through prepareDownloadInfo with status -1 and appends it to the queue.
    */
   @Override
   public boolean startDownload(CListAppBean bean) {
      if(bean != null && bean.getId() > 0) {
         AppInfo appInfo = bean.getAppInfo();
         this.lock.lock();

         boolean started;
         try {
            if(this.isAppQueued(appInfo.getId())) {
               return false;
            }

            int appId;
            if(appInfo.getId() > 0) {
               appId = appInfo.getId();
               Object queried = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(appId), com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
               DownloadInfo dbInfo = null;
               if(queried != null) {
                  dbInfo = (DownloadInfo)queried;
               }

               // prepareDownloadInfo runs before the broadcast because it sets the app's temporary
               // progress: a reusable row at 40 percent broadcasts 40, while a new or rebuilt one
               // broadcasts 0.
               DownloadInfo info = this.prepareDownloadInfo(appInfo, dbInfo, -1, true);
               broadcastProgress(appInfo.getId(), -1, appInfo.getTempprogressdata());
               // Called under lock because enqueueInfo may signal the worker condition.
               this.enqueueInfo(info);
               started = true;
               return started;
            }

            started = false;
         } finally {
            this.lock.unlock();
         }

         return started;
      } else {
         return false;
      }
   }

   /**
    * Nothing happens when the app's running task already shows 100 percent. Pending and waiting
    * entries are not checked for progress, since findDownloadInfo looks only at running tasks.
    * Otherwise the app leaves the queue and both maps, its task is cancelled and removed, its row
    * is marked stopped, and status 1 is broadcast with the app's temporary progress.
    */
   @Override
   public void pauseDownload(CListAppBean bean) {
      AppInfo appInfo = bean.getAppInfo();
      this.lock.lock();

      try {
         DownloadInfo runningInfo = appInfo != null ? this.findDownloadInfo(appInfo.getId()) : null;
         if(runningInfo != null && runningInfo.getProgress() == 100) {
            return;
         }

         if(appInfo != null) {
            this.removeFromPending(appInfo.getId());
            this.removeFromMaps(appInfo.getId());
            // Unlike cancelTask, pauseTask calls only cancel on the task before removing it.
            this.pauseTask(appInfo.getId());
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID", Integer.valueOf(appInfo.getId()), SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            broadcastProgress(appInfo.getId(), 1, appInfo.getTempprogressdata());
         }
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Does nothing when the bean has no AppInfo. Otherwise it drops the app from both maps, the
    * queue and the running tasks, deletes its files, and then removes its rows and reports action
    * qf through deleteDownloadRecord.
    */
   @Override
   public void deleteDownload(CListAppBean bean) {
      AppInfo appInfo = bean.getAppInfo();
      if(appInfo != null) {
         this.lock.lock();

         try {
            this.removeAppTasks(appInfo.getId());
            DownloadFileUtils.deleteDownloadFiles(appInfo);
            this.deleteDownloadRecord(appInfo.getId(), "qf");
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Works like deleteDownload but starts from a stored record, deletes files through
    * deleteRecordFiles, and reports action qg. A record whose state is neither 2 nor 3 and whose
    * isSend is 0 first gets an updateReportApp call, made outside the lock. A null item does
    * nothing.
    */
   public void removeDownloadInfo(DownloadInfo item) {
      if(item != null) {
         int appid = item.getAppid();
         if(3 != item.getDownloadstate() && 2 != item.getDownloadstate() && item.getIsSend() == 0) {
            KInfocHelper.updateReportApp(appid, 2, 0, (Object)null);
         }

         this.lock.lock();

         try {
            this.removeAppTasks(appid);
            DownloadFileUtils.deleteRecordFiles(item);
            this.deleteDownloadRecord(appid, "qg");
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Batch form of startDownload. updateDownloadStates drops apps that are already queued or have
    * an id of 0 or less and prepares rows in status -1, and the remaining entries are queued
    * together; a null or empty list does nothing.
    */
   @Override
   public void startDownloads(List<CListAppBean> data) {
      if(data != null && data.size() != 0) {
         ArrayList apps = new ArrayList();

         for(int i = 0; i < data.size(); ++i) {
            apps.add(data.get(i).getAppInfo());
         }

         this.lock.lock();

         try {
            // Runs inside the lock so the queued check in updateDownloadStates and the enqueue see
            // the same queue.
            List infos = this.updateDownloadStates(apps, -1, true);
            if(!infos.isEmpty()) {
               this.enqueueInfos(infos);
            }
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Running app ids are captured before the loop. Apps that are not running are unqueued and
    * their files deleted at once. Running ones are cancelled after the loop, and their files are
    * deleted only after that. Each non-null app is reported with action qh, the rows are deleted
    * in one batch statement, and the report update runs after the lock is released.
    */
   @Override
   public void deleteDownloads(List<CListAppBean> data) {
      ArrayList apps = new ArrayList();

      for(int i = 0; i < data.size(); ++i) {
         apps.add(data.get(i).getAppInfo());
      }

      ArrayList runningApps = new ArrayList();
      this.lock.lock();

      try {
         Set activeIds = this.collectActiveAppIds();

         for(int index = 0; index < apps.size(); ++index) {
            AppInfo appInfo = (AppInfo)apps.get(index);
            if(appInfo != null) {
               this.removeFromMaps(appInfo.getId());
               if(activeIds.contains(Integer.valueOf(appInfo.getId()))) {
                  runningApps.add(appInfo);
               } else {
                  broadcastProgress(appInfo.getId(), -2, 0);
                  this.removeFromPending(appInfo.getId());
                  DownloadFileUtils.deleteDownloadFiles(appInfo);
               }

               InstallReporter reporter = ReportManager.getInstance().getReporter(ReportManager.DEFAULT_PKNAME, "", (byte)0);
               if(reporter != null) {
                  reporter.report("qh", "1", String.valueOf(appInfo.getId()));
               }
            }
         }

         Iterator runningIterator = runningApps.iterator();

         while(runningIterator.hasNext()) {
            AppInfo info = (AppInfo)runningIterator.next();
            this.cancelTask(info.getId());
            broadcastProgress(info.getId(), -2, 0);
            DownloadFileUtils.deleteDownloadFiles(info);
         }

         DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPIDS", apps, SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
      } finally {
         this.lock.unlock();
      }

      KInfocHelper.batchUpdateReportApps(apps, 2);
   }

   /**
    * Batch pause: each non-null app leaves the queue and both maps, has its running task
    * cancelled, and gets a status 1 broadcast; then one batch update marks the rows stopped.
    * Unlike pauseDownload, it does not skip a task that is at 100 percent.
    */
   @Override
   public void pauseDownloads(List<CListAppBean> data) {
      ArrayList apps = new ArrayList();

      CListAppBean bean;
      for(Iterator beanIterator = data.iterator(); beanIterator.hasNext(); apps.add(bean.getAppInfo())) {
         bean = (CListAppBean)beanIterator.next();
      }

      this.lock.lock();

      try {
         Iterator appIterator = apps.iterator();

         while(appIterator.hasNext()) {
            AppInfo info = (AppInfo)appIterator.next();
            if(info != null) {
               this.removeFromPending(info.getId());
               this.removeFromMaps(info.getId());
               if(this.isRunning(info.getId())) {
                  this.pauseTask(info.getId());
               }

               broadcastProgress(info.getId(), 1, info.getTempprogressdata());
            }
         }

         DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS", apps, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Works like startDownload but uses status 1 and the caller's interactive flag, and it stores
    * the entry in waitingInfos instead of the queue, so no worker starts it yet. The duplicate
    * check covers only queued and running apps, so queueing an app that is already waiting
    * replaces its map entry.
    */
   @Override
   public void queueWaitingDownload(CListAppBean data, boolean interactive) {
      if(data != null && data.getId() > 0) {
         AppInfo appInfo = data.getAppInfo();
         this.lock.lock();

         try {
            if(this.isAppQueued(appInfo.getId())) {
               return;
            }

            if(appInfo.getId() > 0) {
               int appId = appInfo.getId();
               // The query result is cast directly here; a null result takes the insert path in
               // prepareDownloadInfo.
               DownloadInfo dbInfo = (DownloadInfo)DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(appId), com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
               DownloadInfo downloadInfo = this.prepareDownloadInfo(appInfo, dbInfo, 1, interactive);
               if(downloadInfo != null) {
                  this.waitingInfos.put(Integer.valueOf(downloadInfo.getAppid()), downloadInfo);
               }

               broadcastProgress(appInfo.getId(), 1, appInfo.getTempprogressdata());
            }
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Batch form of queueWaitingDownload: rows are prepared in status 1 by updateDownloadStates,
    * and entries with app id 0 are not put in the map.
    */
   @Override
   public void queueWaitingDownloads(List<CListAppBean> data, boolean interactive) {
      if(data != null && data.size() != 0) {
         ArrayList apps = new ArrayList();
         Iterator iterator = data.iterator();

         while(iterator.hasNext()) {
            CListAppBean bean = (CListAppBean)iterator.next();
            apps.add(bean.getAppInfo());
         }

         this.lock.lock();

         try {
            List dbInfos = this.updateDownloadStates(apps, 1, interactive);
            if(!dbInfos.isEmpty()) {
               iterator = dbInfos.iterator();

               while(iterator.hasNext()) {
                  DownloadInfo downloadInfo = (DownloadInfo)iterator.next();
                  if(downloadInfo != null && downloadInfo.getAppid() != 0) {
                     this.waitingInfos.put(Integer.valueOf(downloadInfo.getAppid()), downloadInfo);
                  }
               }
            }
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * When clearWaitingQueue is true, waiting entries are first merged into stoppedInfos, keeping
    * any stopped entry that already exists for the same app, and waitingInfos is emptied. Each
    * stopped entry below 100 percent is then marked started in the database, broadcast with status
    * -1 and queued. The map is cleared even when nothing was queued.
    */
   @Override
   public void resumeStoppedDownloads(boolean clearWaitingQueue) {
      this.lock.lock();

      try {
         Iterator entryIterator;
         Map.Entry entry;
         if(clearWaitingQueue) {
            entryIterator = this.waitingInfos.entrySet().iterator();

            while(entryIterator.hasNext()) {
               entry = (Map.Entry)entryIterator.next();
               if(!this.stoppedInfos.containsKey(entry.getKey())) {
                  this.stoppedInfos.put((Integer)entry.getKey(), (DownloadInfo)entry.getValue());
               }
            }

            this.waitingInfos.clear();
         }

         if(this.stoppedInfos.isEmpty()) {
            return;
         }

         // The reporter comes from the last running task that has an info. Stopped entries already
         // at 100 percent are reported as qn only when such a task exists; otherwise they are
         // dropped without a report.
         InstallReporter reporter = null;
         Iterator iterator = this.downloadTasks.iterator();

         DownloadInfo info;
         while(iterator.hasNext()) {
            DownloadTask task = (DownloadTask)iterator.next();
            if(task != null) {
               info = task.getDownloadInfo();
               if(info != null) {
                  reporter = ReportManager.getInstance().getReporter(info.getPkname(), info.getAppname(), (byte)1);
               }
            }
         }

         ArrayList toResume = new ArrayList();
         iterator = this.stoppedInfos.values().iterator();

         while(iterator.hasNext()) {
            info = (DownloadInfo)iterator.next();
            if(info != null) {
               if(info.getProgress() < 100) {
                  toResume.add(info);
                  broadcastProgress(info.getAppid(), -1, info.getProgress());
               } else if(reporter != null) {
                  reporter.report("qn", "1", String.valueOf(info.getAppid()));
               }
            }
         }

         if(!toResume.isEmpty()) {
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS", toResume, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            this.enqueueInfos(toResume);
         }

         this.stoppedInfos.clear();
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Converts the item to a database record and hands it to restoreDownloadInfo.
    */
   @Override
   public void restoreDownload(CDownloadInfo item, boolean check) {
      this.restoreDownloadInfo(item.toDbRecord(), check);
   }

   /**
    * Proceeds only when an app with the record's package name exists and has the record's app id.
    * The app's signature type and patch size are reset to 0. Its downloading row is deleted and
    * rebuilt from the app, in state -1 when bInsert is true or -3 otherwise, and the app row is
    * upserted. The listener is then told about the app, and a RemoteException from it is printed
    * and ignored.
    */
   public void restoreDownloadInfo(DownloadInfo item, boolean bInsert) {
      this.lock.lock();

      try {
         AppInfo appInfo = (AppInfo)DbInvokeManager.getInstance().runSql("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", item.getPkname(), SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
         if(appInfo == null) {
            return;
         }

         if(appInfo.getId() != item.getAppid()) {
            return;
         }

         appInfo.setSignatureType(0);
         appInfo.setPatchSize(0L);
         DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", Integer.valueOf(appInfo.getId()), SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         DownloadInfo downloadInfo = new DownloadInfo(appInfo);
         if(bInsert) {
            downloadInfo.setDownloadstate(-1);
         } else {
            downloadInfo.setDownloadstate(-3);
         }

         DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", downloadInfo, SQLType.INSERT, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         DbInvokeManager.getInstance().runSql("AppDbAdapter.UPGRADE_OR_INSERT_APP", appInfo, SQLType.OTHER, "TABLE_NAME_MARKETAPPLIST");
         // Only the insert path restarts the download; any pending entry or running task for the
         // app is removed first so that a second one is not added. Entries in state -3 are stored
         // but not queued.
         if(bInsert) {
            this.removeFromPending(downloadInfo.getAppid());
            this.cancelTask(downloadInfo.getAppid());
            this.enqueueInfo(downloadInfo);
         }

         try {
            if(this.progressListener != null) {
               this.progressListener.onAppUpdated(new CListAppBean(appInfo));
            }
         } catch (RemoteException ex) {
            ex.printStackTrace();
         }
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Lists queued entries first and then running tasks, each wrapped in a new CDownloadInfo. A
    * running task is skipped when its app id is already listed, so an app that is both queued and
    * running appears once, at its queue position. Queue entries are not deduplicated among
    * themselves.
    */
   @Override
   public List<CDownloadInfo> getDownloadInfos() {
      ArrayList infos = new ArrayList();
      HashSet seenIds = new HashSet();
      this.lock.lock();

      try {
         Iterator iterator = this.pendingInfos.iterator();

         while(iterator.hasNext()) {
            DownloadInfo downloadInfo = (DownloadInfo)iterator.next();
            if(downloadInfo != null) {
               infos.add(new CDownloadInfo(downloadInfo));
               seenIds.add(Integer.valueOf(downloadInfo.getAppid()));
            }
         }

         iterator = this.downloadTasks.iterator();

         while(iterator.hasNext()) {
            DownloadTask task = (DownloadTask)iterator.next();
            if(task != null) {
               DownloadInfo taskInfo = task.getDownloadInfo();
               if(taskInfo != null && !seenIds.contains(Integer.valueOf(taskInfo.getAppid()))) {
                  infos.add(new CDownloadInfo(taskInfo));
                  seenIds.add(Integer.valueOf(taskInfo.getAppid()));
               }
            }
         }

         return infos;
      } finally {
         this.lock.unlock();
      }
   }

   /**
    * Counts running tasks only, not the queue or either map.
    */
   @Override
   public int getRunningCount() {
      this.lock.lock();

      int count;
      try {
         count = this.downloadTasks.size();
      } finally {
         this.lock.unlock();
      }

      return count;
   }

   /**
    * Counts stoppedInfos only; waiting entries are counted only after resumeStoppedDownloads(true)
    * merges them.
    */
   @Override
   public int getStoppedCount() {
      this.lock.lock();

      int count;
      try {
         count = this.stoppedInfos.size();
      } finally {
         this.lock.unlock();
      }

      return count;
   }

   /**
    * Sums getRemainingMb over stopped entries and returns 0.0 when there are none. For example,
    * 12.34 plus 5.0 gives 17.34, which becomes 173.4 after multiplying by 10, rounds to 173, and
    * ends as 17.3.
    */
   @Override
   public double getStoppedSizeMb() {
      double totalMb = 0.0D;
      this.lock.lock();

      try {
         if(!this.stoppedInfos.isEmpty()) {
            double sum = 0.0D;

            DownloadInfo item;
            for(Iterator iterator = this.stoppedInfos.values().iterator(); iterator.hasNext(); sum += item.getRemainingMb()) {
               item = (DownloadInfo)iterator.next();
            }

            // Rounded to one decimal place.
            totalMb = (double)Math.round(sum * 10.0D) / 10.0D;
         }
      } finally {
         this.lock.unlock();
      }

      return totalMb;
   }

   /**
    * The timestamp is refreshed on every call, including calls that clear the flag.
    */
   @Override
   public void setPaused(boolean pauseAll) {
      this.paused.set(pauseAll);
      this.lastPauseTime = System.currentTimeMillis();
   }

   /**
    * Expiry is checked only when this method is read: a pause set at time t and read at t plus
    * 1800001 ms is cleared by that read, and the read returns false.
    */
   @Override
   public boolean isPaused() {
      // A pause expires after 30 minutes.
      if(this.paused.get() && System.currentTimeMillis() - this.lastPauseTime > 1800000L) {
         this.setPaused(false);
      }

      return this.paused.get();
   }

   /**
    * Returns the speed of the first running task for the app, or "0K/s" when the app is only
    * queued or not present.
    */
   @Override
   public String getSpeedText(int appId) {
      this.lock.lock();

      String speed;
      try {
         Iterator iterator = this.downloadTasks.iterator();

         while(iterator.hasNext()) {
            DownloadTask task = (DownloadTask)iterator.next();
            if(task != null) {
               DownloadInfo info = task.getDownloadInfo();
               if(info != null && info.getAppid() == appId) {
                  speed = task.getSpeedText();
                  return speed;
               }
            }
         }

         speed = "0K/s";
      } finally {
         this.lock.unlock();
      }

      return speed;
   }

   /**
    * Acts only when the state differs from the last one, and a value outside 1 to 5 is only
    * recorded. States 1, 2 and 5 resume stopped downloads, leaving waiting entries alone, if a
    * pause is active; otherwise they stop all downloads, but only when nothing is already stopped.
    * State 3 resumes after merging waiting entries, and state 4 stops all downloads.
    */
   @Override
   public void NetworkChangeNotify(int netTypeStatus) {
      if(this.networkState != netTypeStatus) {
         this.networkState = netTypeStatus;
         switch(netTypeStatus) {
         case 1:
         case 2:
         case 5:
            // isPaused may itself clear an expired pause, which sends control to the stop branch.
            boolean wasPaused = this.isPaused();
            if(wasPaused) {
               this.resumeStoppedDownloads(false);
            } else {
               this.lock.lock();

               try {
                  // The lock is taken only to read stoppedInfos; stopAllDownloads locks again
                  // reentrantly.
                  if(this.stoppedInfos.isEmpty()) {
                     this.stopAllDownloads();
                  }
               } finally {
                  this.lock.unlock();
               }
            }
            break;
         case 3:
            this.resumeStoppedDownloads(true);
            break;
         case 4:
            this.stopAllDownloads();
         }

      }
   }

   /**
    * Shows this download's progress only while at most one download is queued or running; with
    * more, the name list set by updateNotification stays.
    */
   public void showProgressNotification(DownloadInfo info, String speedText) {
      this.lock.lock();

      try {
         if(this.getTaskCount() <= 1) {
            this.notificationManager.showProgress(info, speedText);
         }
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Replaces any stopped entry for the same app id; null is ignored.
    */
   public void addStoppedInfo(DownloadInfo info) {
      if(info != null) {
         this.lock.lock();

         try {
            this.stoppedInfos.put(info.getAppid(), info);
         } finally {
            this.lock.unlock();
         }

      }
   }

   /**
    * Queue length plus running tasks; the caller holds lock.
    */
   private int getTaskCount() {
      int pendingCount = this.pendingInfos.size();
      int runningCount = this.downloadTasks.size();
      return pendingCount + runningCount;
   }

   private void resetDownloadingStatus() {
      DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", (Object)null, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
   }

   /**
    * A RemoteException from the listener is swallowed, so callers such as workerLoop do not
    * receive it.
    */
   private void notifyStatus(int count) {
      if(this.progressListener != null) {
         try {
            this.progressListener.onTaskCountChanged(count);
         } catch (RemoteException ex) {
            ;
         }
      }

   }

   // Broadcasts the download status and progress of an app.
   public static void broadcastProgress(int appid, int status, int transfered) {
      // Sends nothing before the application context is set. This file broadcasts statuses -2, -1
      // and 1, as well as the newState given to updateDownloadStates.
      if(DaemonApplication.mContext != null) {
         Intent intent = new Intent();
         intent.setAction("download.app.DOWNLOAD_APP");
         intent.putExtra("progress", transfered);
         intent.putExtra("id", appid);
         intent.putExtra("download_status", status);
         DaemonApplication.mContext.sendBroadcast(intent);
      }

   }

   /**
    * Returns one DownloadInfo, in input order, for each app that is neither queued nor running and
    * has an id above 0; null or empty input gives an empty list. A matching row in a state below 2
    * is reused along with its progress, a row in state 2 or higher is rebuilt from the app with
    * progress 0, and an app with no row gets a new one. The database writes run as at most four
    * batch statements after the loop.
    */
   private List<DownloadInfo> updateDownloadStates(List<AppInfo> apps, int newState, boolean interactive) {
      if(apps != null && apps.size() != 0) {
         ArrayList toStart = new ArrayList();
         ArrayList dataList = new ArrayList();
         ArrayList result = new ArrayList();
         ArrayList reportApps = new ArrayList();
         ArrayList toUpdate = new ArrayList();
         // Every downloading row is loaded once and searched linearly for each app.
         ArrayList dbInfos = (ArrayList)DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", (Object)null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

         int i;
         for(i = 0; i < apps.size(); ++i) {
            AppInfo appInfo = apps.get(i);
            boolean isNewer = true;
            if(this.isAppQueued(appInfo.getId()) || appInfo.getId() <= 0) {
               isNewer = false;
            }

            if(isNewer) {
               isNewer = true;
               DownloadInfo info;
               if(dbInfos != null) {
                  for(int j = 0; j < dbInfos.size(); ++j) {
                     info = (DownloadInfo)dbInfos.get(j);
                     if(appInfo.getId() == info.getAppid()) {
                        // For example, a row in state 1 at 60 percent is reused, broadcast with 60
                        // and sent to the start update, while a row in state 2 becomes a new info
                        // that is broadcast with 0 and rewritten in all columns.
                        if(info.getDownloadstate() < 2) {
                           toStart.add(info);
                           info.setDownloadstate(newState);
                           broadcastProgress(info.getAppid(), newState, info.getProgress());
                        } else {
                           info = new DownloadInfo(appInfo);
                           info.setDownloadstate(newState);
                           broadcastProgress(info.getAppid(), newState, 0);
                           toUpdate.add(info);
                           reportApps.add(appInfo);
                        }

                        result.add(info);
                        isNewer = false;
                        break;
                     }
                  }
               }

               if(isNewer) {
                  info = new DownloadInfo(appInfo);
                  // Only new rows get isSend 1 when not interactive; rebuilt rows keep the default
                  // from the DownloadInfo constructor.
                  if(!interactive) {
                     info.setIsSend(1);
                  }

                  info.setDownloadstate(newState);
                  appInfo.setTempprogressdata(0);
                  // Stored in seconds, not milliseconds.
                  appInfo.setDownloadTime(System.currentTimeMillis() / 1000L);
                  reportApps.add(appInfo);
                  dataList.add(info);
                  result.add(info);
                  broadcastProgress(info.getAppid(), newState, 0);
               }
            }
         }

         // Reports for new and rebuilt apps go through KInfocHelper when interactive; otherwise
         // they are inserted directly into the report table.
         if(reportApps.size() > 0) {
            if(interactive) {
               KInfocHelper.batchUpdateReportApps(reportApps, 0);
            } else {
               DbInvokeManager.getInstance().runSql("AppReportAdapter.INSERT_ALL_REPORT_APP_BY_ONETIME", reportApps, SQLType.INSERT, "TABLE_NAME_MARKETREPORTSAPPLIST");
            }
         }

         if(dataList.size() > 0) {
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME", dataList, SQLType.INSERT, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         }

         if(toStart.size() > 0) {
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS", toStart, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         }

         if(toUpdate.size() > 0) {
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS", toUpdate, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         }

         return result;
      } else {
         return new ArrayList();
      }
   }

   /**
    * Single-app counterpart of updateDownloadStates. A row with an app id above 0 and a state
    * below 2 is reused: its progress is copied into the app's temporary progress, and its state
    * becomes status. A row in state 2 or higher is replaced by a new info built from the app,
    * written over all columns, with progress reset to 0. With no row, a new info is inserted. New
    * infos get isSend 1 when not interactive, and the result is non-null in every branch.
    */
   private DownloadInfo prepareDownloadInfo(AppInfo data, DownloadInfo dbInfo, int status, boolean interActiveFlag) {
      DownloadInfo downloadInfo;
      if(dbInfo != null && dbInfo.getAppid() > 0) {
         if(dbInfo.getDownloadstate() < 2) {
            data.setTempprogressdata(dbInfo.getProgress());
            dbInfo.setDownloadstate(status);
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", dbInfo, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            downloadInfo = dbInfo;
         } else {
            // With signature type 4 and an empty patch URL, the stored row's download URL is
            // copied to the app before the new info is built from it.
            if(data.getSignatureType() == 4 && TextUtils.isEmpty(data.getPatchLoadUrl())) {
               data.setPatchLoadUrl(dbInfo.getDownlaodurl());
            }

            downloadInfo = new DownloadInfo(data);
            if(!interActiveFlag) {
               downloadInfo.setIsSend(1);
            }

            downloadInfo.setDownloadstate(status);
            DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS", downloadInfo, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            data.setTempprogressdata(0);
         }
      } else {
         downloadInfo = new DownloadInfo(data);
         if(!interActiveFlag) {
            downloadInfo.setIsSend(1);
         }

         downloadInfo.setDownloadstate(status);
         DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.INIT_DOWNLOAD_APP", downloadInfo, SQLType.INSERT, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         data.setTempprogressdata(0);
      }

      return downloadInfo;
   }

   /**
    * Takes the lock itself. collectStoppedTasks must run before the two lists are cleared because
    * it reads both; then queued and running entries get status 1 broadcasts, running tasks are
    * cancelled, the notification is refreshed, and the rows are marked stopped.
    */
   private void stopAllDownloads() {
      this.lock.lock();

      try {
         if(DaemonApplication.mContext != null) {
            // pendingRetry is reset only when a context exists and something was queued or running
            // or a retry was pending.
            if(this.getTaskCount() > 0 || this.pendingRetry) {
               this.pendingRetry = false;
               UiInstance.getInstance().post(new Runnable() {
                  @Override
                  public void run() {
                  }
               });
            }
         }

         this.collectStoppedTasks();
         this.clearPendingInfos();
         this.clearTasks();
         this.updateNotification();
         DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", (Object)null, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
      } finally {
         this.lock.unlock();
      }

   }

   /**
    * Running tasks with an app id above 0 and progress under 100 percent are kept, while finished
    * ones are only reported as qm. Every queued entry is kept, whatever its progress. Each kept
    * entry replaces any stopped entry for the same app.
    */
   private void collectStoppedTasks() {
      Iterator taskIterator = this.downloadTasks.iterator();

      while(taskIterator.hasNext()) {
         DownloadTask task = (DownloadTask)taskIterator.next();
         if(task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if(info != null && info.getAppid() > 0) {
               if(info.getProgress() < 100) {
                  this.stoppedInfos.put(Integer.valueOf(info.getAppid()), info);
               } else {
                  InstallReporter reporter = ReportManager.getInstance().getReporter(info.getPkname(), info.getAppname(), (byte)1);
                  if(reporter != null) {
                     reporter.report("qm", "1", String.valueOf(info.getAppid()));
                  }
               }
            }
         }
      }

      Iterator pendingIterator = this.pendingInfos.iterator();

      while(pendingIterator.hasNext()) {
         DownloadInfo pending = (DownloadInfo)pendingIterator.next();
         if(pending != null) {
            this.stoppedInfos.put(Integer.valueOf(pending.getAppid()), pending);
         }
      }

   }

   /**
    * Drops the app from both maps, removes its first matching queue entry, and cancels its running
    * task; the caller holds lock.
    */
   private void removeAppTasks(int appId) {
      this.removeFromMaps(appId);
      this.removeFromPending(appId);
      this.cancelTask(appId);
   }

   /**
    * Deletes the app's downloading and report rows, broadcasts status -2, and reports the given
    * action through the default reporter when one is returned.
    */
   private void deleteDownloadRecord(int appId, String action) {
      DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", Integer.valueOf(appId), SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
      DbInvokeManager.getInstance().runSql("AppReportAdapter.DEL_REPORT_APP_BY_APPID", Integer.valueOf(appId), SQLType.DELETE, "TABLE_NAME_MARKETREPORTSAPPLIST");
      broadcastProgress(appId, -2, 0);
      InstallReporter reporter = ReportManager.getInstance().getReporter(ReportManager.DEFAULT_PKNAME, "", (byte)0);
      if(reporter != null) {
         reporter.report(action, "1");
      }

   }

   /**
    * Cancels and removes the app's running task; an app with no task is ignored.
    */
   private void pauseTask(int appId) {
      DownloadTask task = this.findTask(appId);
      if(task != null) {
         task.cancel();
         this.removeTask(task);
      }

   }

   /**
    * Same as pauseTask, except that pause is also called on the task after cancel.
    */
   private void cancelTask(int appId) {
      DownloadTask task = this.findTask(appId);
      if(task != null) {
         task.cancel();
         task.pause();
         this.removeTask(task);
      }

   }

   /**
    * Cancels each running task and broadcasts status 1 with its progress, then empties the list
    * without refreshing the notification; stopAllDownloads refreshes it afterwards.
    */
   private void clearTasks() {
      Iterator iterator = this.downloadTasks.iterator();

      while(iterator.hasNext()) {
         DownloadTask task = (DownloadTask)iterator.next();
         if(task != null) {
            task.cancel();
            DownloadInfo info = task.getDownloadInfo();
            if(info != null) {
               broadcastProgress(info.getAppid(), 1, info.getProgress());
            }
         }
      }

      this.downloadTasks.clear();
   }

   /**
    * Broadcasts status 1 for each queued entry, then empties the queue without a notification
    * refresh.
    */
   private void clearPendingInfos() {
      Iterator iterator = this.pendingInfos.iterator();

      while(iterator.hasNext()) {
         DownloadInfo info = (DownloadInfo)iterator.next();
         broadcastProgress(info.getAppid(), 1, info.getProgress());
      }

      this.pendingInfos.clear();
   }

   /**
    * Looks only at running tasks, so a queued app gives null.
    */
   private DownloadInfo findDownloadInfo(int appId) {
      DownloadTask task = this.findTask(appId);
      return task != null?task.getDownloadInfo():null;
   }

   /**
    * App ids of running tasks that have an info, as a set.
    */
   private Set<Integer> collectActiveAppIds() {
      HashSet result = new HashSet();
      Iterator iterator = this.downloadTasks.iterator();

      while(iterator.hasNext()) {
         DownloadTask task = (DownloadTask)iterator.next();
         if(task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if(info != null) {
               result.add(Integer.valueOf(info.getAppid()));
            }
         }
      }

      return result;
   }

   /**
    * Returns the first running task whose info has the app id, skipping null entries and tasks
    * without an info; null if there is none.
    */
   private DownloadTask findTask(int appId) {
      Iterator iterator = this.downloadTasks.iterator();

      while(true) {
         DownloadTask task;
         do {
            if(!iterator.hasNext()) {
               return null;
            }

            task = (DownloadTask)iterator.next();
         } while(task == null);

         DownloadInfo info = task.getDownloadInfo();
         if(info != null && info.getAppid() == appId) {
            return task;
         }
      }
   }

   /**
    * A task already in the list (by equals) is not added again, and the notification changes only
    * when the list did.
    */
   private void addTask(DownloadTask task) {
      boolean changed = false;
      if(!this.downloadTasks.contains(task)) {
         changed = this.downloadTasks.add(task);
      }

      if(changed) {
         this.updateNotification();
      }

   }

   /**
    * A null or absent task leaves the list and the notification unchanged.
    */
   private void removeTask(DownloadTask task) {
      boolean changed = this.downloadTasks.remove(task);
      if(changed) {
         this.updateNotification();
      }

   }

   /**
    * Removes only the first queue entry for the app and refreshes the notification only when
    * something was removed.
    */
   private void removeFromPending(int appId) {
      boolean changed = false;

      for(int i = 0; i < this.pendingInfos.size(); ++i) {
         if(this.pendingInfos.get(i).getAppid() == appId) {
            if(this.pendingInfos.remove(i) != null) {
               changed = true;
            }
            break;
         }
      }

      if(changed) {
         this.updateNotification();
      }

   }

   private void removeFromMaps(int appId) {
      this.stoppedInfos.remove(Integer.valueOf(appId));
      this.waitingInfos.remove(Integer.valueOf(appId));
   }

   /**
    * Checks the queue and running tasks; the waiting and stopped maps are not consulted.
    */
   private boolean isAppQueued(int appId) {
      return this.isPending(appId) || this.isRunning(appId);
   }

   private boolean isPending(int appId) {
      Iterator iterator = this.pendingInfos.iterator();

      DownloadInfo info;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         info = (DownloadInfo)iterator.next();
      } while(info.getAppid() != appId);

      return true;
   }

   private boolean isRunning(int appId) {
      Iterator iterator = this.downloadTasks.iterator();

      DownloadTask task;
      do {
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            task = (DownloadTask)iterator.next();
         } while(task == null);

         DownloadInfo info = task.getDownloadInfo();
         if(info != null && info.getAppid() == appId) {
            return true;
         }
      } while(true);
   }

   // Shows the single download's progress, or else the names of all queued and running downloads.
   private void updateNotification() {
      ArrayList names = new ArrayList();
      Iterator iterator = this.pendingInfos.iterator();

      DownloadInfo taskInfo;
      while(iterator.hasNext()) {
         DownloadInfo pending = (DownloadInfo)iterator.next();
         if(pending != null) {
            names.add(pending.getAppname());
         }
      }

      iterator = this.downloadTasks.iterator();

      while(iterator.hasNext()) {
         DownloadTask task = (DownloadTask)iterator.next();
         if(task != null) {
            taskInfo = task.getDownloadInfo();
            if(taskInfo != null) {
               names.add(taskInfo.getAppname());
            }
         }
      }

      // With exactly one name, a running task shows its own speed and a lone queued entry shows
      // "0K/s"; if that entry's info is null, the single-name list is shown instead. An empty list
      // is passed on unchanged.
      if(names.size() == 1) {
         DownloadInfo single = null;
         String speedText = null;
         if(this.downloadTasks.size() == 1) {
            DownloadTask singleTask = this.downloadTasks.get(0);
            if(singleTask != null) {
               single = singleTask.getDownloadInfo();
               speedText = singleTask.getSpeedText();
            }
         } else if(this.pendingInfos.size() == 1) {
            single = this.pendingInfos.get(0);
            speedText = "0K/s";
         }

         if(single != null && speedText != null) {
            this.notificationManager.showProgress(single, speedText);
            return;
         }
      }

      this.notificationManager.updatePendingNames(names);
   }

   /**
    * Runs only while executor is null. It builds a pool of exactly two threads with a queue of
    * capacity two and submits two long-lived DownloadCountTask runnables, each given this service.
    */
   private void startWorkers() {
      if(this.executor == null) {
         this.activeWorkers.set(0);
         this.executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(2), new NamedThreadFactory("DownloadApk"));

         for(int index = 0; index < 2; ++index) {
            this.executor.execute(new DownloadCountTask(this));
         }

      }
   }

   /**
    * The first call starts the pool instead of signalling. Later calls wake one waiting worker for
    * a single item or all of them for a batch, and the caller must hold lock.
    */
   private void wakeWorkers(boolean singleItem) {
      if(this.running.compareAndSet(false, true)) {
         this.startWorkers();
      } else if(singleItem) {
         this.condition.signal();
      } else {
         this.condition.signalAll();
      }

   }

   /**
    * Null is ignored; unlike enqueueInfos, this does not call onDownloadsQueued.
    */
   private void enqueueInfo(DownloadInfo info) {
      if(info != null) {
         this.pendingInfos.add(info);
         this.wakeWorkers(true);
         this.updateNotification();
      }
   }

   /**
    * Wakes every worker when more than one entry is added, then tells the listener, ignoring a
    * RemoteException.
    */
   private void enqueueInfos(List<DownloadInfo> infos) {
      if(infos != null && !infos.isEmpty()) {
         boolean singleItem = infos.size() == 1;
         this.pendingInfos.addAll(infos);
         this.wakeWorkers(singleItem);
         this.updateNotification();
         if(this.progressListener != null) {
            try {
               this.progressListener.onDownloadsQueued();
            } catch (RemoteException ex) {
               ;
            }
         }

      }
   }

   // Run by each worker thread: takes queued downloads one at a time while the service runs.
   final void workerLoop() {
      boolean wasWaiting = false;
      DownloadTask task = null;

      boolean waitingOnExit;
      while(this.running.get()) {
         this.lock.lock();

         try {
            // A worker that finds the queue empty leaves the active count; the one that brings it
            // to zero reports a task count of 0.
            if(this.pendingInfos.isEmpty()) {
               if(this.activeWorkers.decrementAndGet() == 0) {
                  this.onWorkersIdle();
               }

               wasWaiting = true;
               // await releases the lock while blocked and reacquires it before returning, so
               // enqueue calls can run meanwhile.
               this.condition.await();
               wasWaiting = false;
               // On this break and on the continue below, the finally block still releases the
               // lock.
               if(!this.running.get()) {
                  break;
               }

               this.activeWorkers.incrementAndGet();
            }

            DownloadInfo info = null;
            // Checked again because another worker may have taken the entry after this one woke.
            if(!this.pendingInfos.isEmpty()) {
               info = this.pendingInfos.remove(0);
            }

            if(info != null) {
               // createTask reads the row again from the database, so the queued info is used only
               // for its app id; a null result leaves task null and nothing runs.
               task = this.createTask(info.getAppid());
               if(task != null) {
                  this.addTask(task);
                  this.notifyStatus(this.getTaskCount());
               }
            }
         } catch (InterruptedException ex) {
            wasWaiting = true;
            continue;
         } finally {
            this.lock.unlock();
         }

         // The download runs with the lock released, so API calls and the other worker are not
         // blocked during a transfer.
         if(task != null) {
            task.execute(DaemonApplication.mContext);
         }

         if(task != null && this.downloadTasks.size() > 0 && !task.isSucceeded()) {
            this.pendingRetry = true;
         }

         this.lock.lock();

         try {
            // Removes the task even when a pause or stop already removed it, in which case
            // removeTask changes nothing.
            this.removeTask(task);
            this.notifyStatus(this.getTaskCount());
         } finally {
            this.lock.unlock();
         }

         // Reset so that a later pass that dequeues nothing does not run this task again.
         task = null;

         try {
            Thread.sleep(10L);
         } catch (InterruptedException ex) {
            ;
         }
      }

      // wasWaiting is true here only when the last pass ended in an interrupted wait, and the
      // active count was already decremented before that wait.
      waitingOnExit = wasWaiting;

      if(!waitingOnExit) {
         this.activeWorkers.decrementAndGet();
      }

   }

   /**
    * Returns null for an id of 0 or less, for no matching row, or for a row without a download
    * URL. Otherwise the app is dropped from both maps; with no network the row is kept in
    * stoppedInfos in state 1, broadcast and saved, and null is returned. The caller holds lock.
    */
   private DownloadTask createTask(int appId) {
      if(appId <= 0) {
         return null;
      } else {
         DownloadInfo dbInfo = (DownloadInfo)DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(appId), com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
         if(dbInfo != null && appId == dbInfo.getAppid() && !TextUtils.isEmpty(dbInfo.getDownlaodurl())) {
            this.removeFromMaps(appId);
            if(!NetworkUtils.isNetworkAvailable(DaemonApplication.mContext)) {
               // No network: keep it as stopped so it can be resumed later.
               this.stoppedInfos.put(Integer.valueOf(appId), dbInfo);
               dbInfo.setDownloadstate(1);
               broadcastProgress(dbInfo.getAppid(), 1, dbInfo.getProgress());
               DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", dbInfo, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
               return null;
            } else {
               return new DownloadTask(dbInfo, this.progressListener);
            }
         } else {
            return null;
         }
      }
   }

   /**
    * Reports a task count of 0 once no worker is active.
    */
   private void onWorkersIdle() {
      this.notifyStatus(0);
   }
}
