/*
 * Runs one backup or restore job at a time. backup and restore each build four BackupTask
 * candidates and pick the one whose getType equals the requested key. That task's reporter is
 * reserved in runningReporters and the task runs on a new thread through BackupRunnable or
 * RevertTask, which call onTaskFinished to move the reporter into finishedReporters. getProgress
 * reads the reporter from either map; cancel flags matching reporters and waits for the running
 * map to empty. gatherInfo and prepare go through the data stores step by step, arming a
 * five-second push timer before each step. The shared cancelled flag lets cancel skip their
 * remaining steps.
 */
package com.drarivik.export_jar.dsm.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarivik.export_jar.dsm.backup.bean.BackupBrief;
import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.dsm.backup.bean.CancelResponse;
import com.drarivik.export_jar.dsm.backup.bean.DeployResponse;
import com.drarivik.export_jar.dsm.backup.bean.GatherInfoResponse;
import com.drarivik.export_jar.dsm.backup.bean.PreparingResponse;
import com.drarivik.export_jar.dsm.backup.bean.ProgressResponse;
import com.drarivik.export_jar.dsm.backup.bean.Reporter;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;
import com.drarivik.export_jar.dsm.backup.task.AppBackup;
import com.drarivik.export_jar.dsm.backup.task.BackupProgress;
import com.drarivik.export_jar.dsm.backup.task.BackupTask;
import com.drarivik.export_jar.dsm.backup.task.CallLogBackup;
import com.drarivik.export_jar.dsm.backup.task.CallLogRevertTask;
import com.drarivik.export_jar.dsm.backup.task.ContactsRestorer;
import com.drarivik.export_jar.dsm.backup.task.NoopRevertTask;
import com.drarivik.export_jar.dsm.backup.task.SmsBackupTask;
import com.drarivik.export_jar.dsm.backup.task.SmsRevertTask;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.util.StorageUtils;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份还原管理器
 */
public final class BackupManager {

    /**
     * 取消标志位
     */
    private volatile boolean cancelled = false;

    /**
     * 正执行中的备份与还原任务
     */
    private final Map<String, Reporter> runningReporters = new HashMap<String, Reporter>();

    /**
     * 已执行完毕的备份与还原任务
     */
    private final Map<String, Reporter> finishedReporters = new HashMap<String, Reporter>();

    /**
     * 延迟推送进度
     */
    private Timer timer;

    /**
     * 单例
     */
    private static volatile BackupManager instance;

    /**
     * 单例
     *
     * @return 单例对象
     */
    public static BackupManager getInstance() {
        // Double-checked locking. The volatile field makes an instance built inside the lock
        // visible to threads that read it outside the lock.
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    private BackupManager() {
    }

    /**
     * 获取备份临时存储目录
     *
     * @return file of backup dir
     */
    public static File getBackupDir() {
        // Missing directories, including parents, are created on each call.
        File dir = new File(StorageUtils.getStorageDir() + "/ShouJiKong/backup");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 响应取消备份或还原的请求
     *
     * @return full json string
     */
    public final String cancel(List<String> types) {

        // Flags only reporters whose key is listed in types. Because reserveTask admits a single
        // running entry, at most one reporter is flagged.
        synchronized (runningReporters) {
            for (Map.Entry<String, Reporter> reporter : runningReporters.entrySet()) {
                String key = reporter.getKey();
                for (String type : types) {
                    if (TextUtils.equals(key, type)) {
                        // Stops scanning types once this key has matched.
                        runningReporters.get(key).setCancel(true);
                        break;
                    }
                }
            }
        }

        // Also drops any pending permission push. Setting cancelled makes gatherInfo and prepare
        // skip their remaining steps.
        cancelPendingPush();
        cancelled = true;

        try { // 不超过120秒
            int seconds = 0;
            // Polls every 100 ms for at most 1200 rounds, about 120 seconds, until onTaskFinished
            // empties runningReporters. The response is returned after that wait even if the task
            // has not finished, and size() is read here without the lock.
            while (seconds < 1200 && runningReporters.size() > 0) {
                seconds++;
                Thread.sleep(100);
            }
        } catch (Throwable t) {
            Logger.error("DataSyncManager", "waiting cancel error", t);
        }

        // The response echoes the requested types whether or not anything was running.
        return JSON.toJSONString(new CancelResponse(types));
    }

    /**
     * 开始备份
     *
     * @param actionKey actionKey
     * @return full json string
     */
    public final String backup(String actionKey, Context ctx) {
        // Only the task whose getType equals actionKey is run by startBackup; the other three are
        // discarded.
        BackupTask futureTask1 = new BackupProgress(ctx);
        BackupTask futureTask2 = new SmsBackupTask(ctx);
        BackupTask futureTask3 = new CallLogBackup(ctx);
        BackupTask futureTask4 = new AppBackup(ctx);
        return JSON.toJSONString(startBackup(actionKey, futureTask1,futureTask2 ,futureTask3, futureTask4));
    }

    /**
     * 开始还原
     * @param attrs
     * @return json
     */
    public final String restore(RevertAttrs attrs, Context ctx) {
        // As with backup, only the task matching attrs.getAction() runs.
        BackupTask futureTask1 = new ContactsRestorer(ctx);
        BackupTask futureTask2 = new SmsRevertTask(ctx);
        BackupTask futureTask3 = new CallLogRevertTask(ctx);
        BackupTask futureTask4 = new NoopRevertTask(ctx);
        return JSON.toJSONString(startRevert(attrs, futureTask1,futureTask2 ,futureTask3, futureTask4));
    }

    /**
     * 取得当前进度
     * 如果备份或还原已经完成则返回上次运行时的进度
     *
     * @param actionKey 操作类型
     * @return 进度响应实体类JSON对象
     */
    public final String getProgress(String actionKey) {

        ProgressResponse response = new ProgressResponse(actionKey);

        Reporter reporter;
        // The running map is checked first, so a live reporter takes precedence over an earlier
        // finished one under the same key.
        synchronized (runningReporters) {
            reporter = runningReporters.get(actionKey);
            if (reporter == null) {
                reporter = finishedReporters.get(actionKey);
            }
        }

        if (reporter != null) {
            response.setData(reporter);
        } else {
            // A key absent from both maps has never been reserved since this manager was created;
            // this is reported as errorCode 2, result 1.
            response.setErrorCode(2);
            response.setResult(1);
            response.setMessage("task has never deployed!");
        }

        return JSON.toJSONString(response);
    }

    /**
     * 5秒后再推送json
     *
     * @param action  actionKey
     * @param opType  opType
     * @param trigger trigger
     */
    private synchronized void scheduleDelayedPush(final String action, final int opType, final int trigger) {
        // Only one push can be pending. Arming a new one cancels the previous one, so when each
        // step finishes within 5 seconds no push is sent.
        cancelPendingPush();
        final Timer pushTimer = new Timer();
        timer = pushTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("action", action);
                    ret.put("opType", opType);
                    ret.put("trigger", trigger);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PERMISSION_GRANT_NOTIFY, ret);
                // The field is cleared only if it still refers to this timer, so a newer timer
                // armed in the meantime is not lost.
                synchronized (BackupManager.this) {
                    if (timer == pushTimer) {
                        timer = null;
                    }
                }
                // Cancelling the Timer ends its background thread after this single run.
                pushTimer.cancel();
            }
        }, 5000L);
    }

    /**
     * 对actionKey保留
     *
     * @param actionKey key
     * @param reporter  reporter
     * @return 保留成功/失败
     */
    private boolean reserveTask(String actionKey, Reporter reporter) {
        // Succeeds only when nothing is running, which allows one job at a time across both backup
        // and restore. For example, a restore requested while a backup runs gets false, and the
        // caller reports errorCode 1.
        synchronized (runningReporters) {
            if (runningReporters.size() == 0) {
                runningReporters.put(actionKey, reporter);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 收尾工作
     */
    final synchronized void onTaskFinished() {
        // Moves the single running reporter into finishedReporters, replacing any earlier result
        // under that key; getProgress then returns it. Nothing happens when the running map is
        // empty or holds more than one entry.
        synchronized (runningReporters) {
            if (runningReporters.size() == 1) {
                for (Map.Entry<String, Reporter> entry : runningReporters.entrySet()) {
                    String key = entry.getKey();
                    finishedReporters.put(key, runningReporters.get(key));
                }
                runningReporters.clear();
            }
        }
    }

    /**
     * 执行备份
     *
     * @param actionkey actionkey
     * @param items     task items to perform
     * @return 响应实体类
     */
    private DeployResponse startBackup(String actionkey, BackupTask... items) {
        DeployResponse response = new DeployResponse(actionkey);

        try {
            BackupReporter reporter = new BackupReporter();

            for (BackupTask task : items) {
                // The first task whose type matches is used, and the method returns inside the
                // loop for it.
                if (TextUtils.equals(actionkey, task.getType())) {
                    boolean init_success = reserveTask(task.getType(), reporter);
                    if (init_success) {
                        // The reporter is reserved before the thread starts, so getProgress sees
                        // it at once and a second request is rejected.
                        new Thread(new BackupRunnable(BackupManager.this, task, reporter)).start();
                        response.setErrorCode(0);
                        response.setResult(0);
                    } else {
                        response.setErrorCode(1);
                        response.setResult(1);
                    }
                    return response;
                }
            }

            // Reached only when no task type matches. The catch below turns this into errorCode 2
            // with the stack trace as the message.
            throw new IllegalStateException(String.format("unknown actionKey : %s", actionkey));

        } catch (Throwable t) {
            response.setErrorCode(2);
            response.setResult(1);
            response.setMessage(Logger.getStackTrace(t));
            Logger.errorFormat("DataSyncManager", "备份出错，%s", response.getMessage());
        }
        return response;
    }

    /**
     * 执行还原
     *
     * @param attrs actionkey
     * @param items task items to perform
     * @return 响应实体类
     */
    private DeployResponse startRevert(RevertAttrs attrs, BackupTask... items) {
        // Same flow as startBackup, but the key comes from attrs and attrs is passed on to
        // RevertTask.
        DeployResponse response = new DeployResponse(attrs.getAction());

        try {
            RevertReporter reporter = new RevertReporter();
            for (BackupTask task : items) {
                if (TextUtils.equals(attrs.getAction(), task.getType())) {
                    boolean init_success = reserveTask(task.getType(), reporter);
                    if (init_success) {
                        new Thread(new RevertTask(BackupManager.this, task, attrs, reporter)).start();
                        response.setErrorCode(0);
                        response.setResult(0);
                    } else {
                        response.setErrorCode(1);
                        response.setResult(1);
                    }
                    return response;
                }
            }
            throw new IllegalStateException(String.format("unknown actionKey : %s", attrs.getAction()));

        } catch (Throwable t) {
            response.setErrorCode(2);
            response.setResult(1);
            response.setMessage(Logger.getStackTrace(t));
            Logger.errorFormat("DataSyncManager", "还原出错，%s", response.getMessage());
        }
        return response;
    }

    /**
     * 取得总量信息
     *
     * @return json
     */
    public final String gatherInfo(Context ctx) {
        GatherInfoResponse response = new GatherInfoResponse();
        // Clears any earlier cancel so this run starts fresh. A cancel during the run skips the
        // remaining steps, but data already filled in stays in the response.
        cancelled = false;

        try {
            BackupBrief data = new BackupBrief();
            response.setData(data);

            if (!cancelled) {
                // Each step arms a 5-second push with opType 1 and trigger 1 before building its
                // task. If the constructor takes longer than that, a notification for this item is
                // sent.
                scheduleDelayedPush("sms", 1, 1);
                data.setSms(new SmsRevertTask(ctx));
            }
            if (!cancelled) {
                scheduleDelayedPush("callLogs", 1, 1);
                data.setCallLog(new CallLogRevertTask(ctx));
            }
            if (!cancelled) {
                scheduleDelayedPush("contacts", 1, 1);
                data.setContacts(new ContactsRestorer(ctx));
            }

            // The app count is taken even after a cancel.
            data.setApp(new NoopRevertTask(ctx).getCount());
            // Drops the push armed by the last step once all steps are done.
            cancelPendingPush();
        } catch (Exception e) {
            response.setErrorCode(2);
            response.setResult(1);
            response.setMessage(Logger.getStackTrace(e));
            Logger.errorFormat("DataSyncManager", "获取总量信息出错，%s", response.getMessage());
        }

        return JSON.toJSONString(response);
    }

    /**
     * 取消推送定时器
     */
    final synchronized void cancelPendingPush() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 返回执行中的actionKey
     *
     * @return actionKey
     */
    public final String getRunningKey() {
        synchronized (runningReporters) {
            try {
                // With at most one running entry, the first key is the running one. An empty map
                // makes next() throw, and that is caught to return "".
                return runningReporters.keySet().iterator().next();
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * 查询进度
     *
     * @param actionKey actionKey
     * @return 进度json
     */
    public final String queryProgress(String actionKey) {
        return getProgress(actionKey);
    }

    /**
     * Produces a string of the form {"action": running key or "", "trigger": trigger}.
     */
    public final String buildTriggerJson(String trigger) {
        JSONObject t = new JSONObject();
        try {
            t.put("action", getRunningKey());
            t.put("trigger", trigger);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return t.toString();
    }

    /**
     * For each requested entity, tries a read (opType 1) and then a write (opType 2) on the
     * matching provider. A push is armed before each call, so a notification is sent if that call
     * takes longer than 5 seconds. entityIndex records the last step reached: 1/2 for contacts
     * read/write, 3/4 for sms, 5/6 for callLogs. Unrecognised entity names are skipped.
     */
    public final String prepare(List<String> entities, Context ctx) {
        cancelled = false;
        int entityIndex = -1;
        // 检查相应备份项，是否可读写
        for (String entity : entities) {
            if("contacts".equals(entity)) {
                if(!cancelled) {
                    scheduleDelayedPush(entity, 1, 2);
                    try{
                        //查询通讯录数据库
                        Cursor c1 = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                                null);
                        // Set whether the query succeeds or throws, so the stop point counts
                        // attempted steps rather than successful ones.
                        entityIndex = 1;
                        if(c1 != null) {
                            c1.close();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        entityIndex = 1;
                    }
                }
                if(!cancelled) {
                    scheduleDelayedPush(entity, 2, 2);
                    try{
                        //写入通讯录数据库
                        Uri uri = ContactsContract.Data.CONTENT_URI;
                        // The insert is made with null values. A failure is caught and logged, and
                        // the step still counts as reached.
                        ctx.getContentResolver().insert(uri, null);
                        entityIndex = 2;
                    }catch(Exception e){
                        e.printStackTrace();
                        entityIndex = 2;
                    }
                }
            } else if("sms".equals(entity)) {
                if(!cancelled) {
                    scheduleDelayedPush(entity, 1, 2);
                    try {
                        //查询短信数据库
                        Cursor c3 = ctx.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null);
                        entityIndex = 3;
                        if (c3 != null) {
                            c3.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        entityIndex = 3;
                    }
                }
                if(!cancelled) {
                    scheduleDelayedPush(entity, 2, 2);
                    try {
                        //写入短信数据库
                        Uri uri = Uri.parse("content://sms");
                        ctx.getContentResolver().insert(uri, null);
                        entityIndex = 4;
                    } catch (Exception e) {
                        e.printStackTrace();
                        entityIndex = 4;
                    }
                }
            } else if("callLogs".equals(entity)) {
                if(!cancelled) {
                    scheduleDelayedPush(entity, 1, 2);
                    try {
                        //查询通话记录数据库
                        Cursor c5 = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
                        entityIndex = 5;
                        if (c5 != null) {
                            c5.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        entityIndex = 5;
                    }
                }
                if(!cancelled) {
                    // Set before the call here, unlike the other steps; the outcome is the same
                    // because the catch leaves it unchanged.
                    entityIndex = 6;
                    scheduleDelayedPush(entity, 2, 2);
                    try {
                        //写入通话记录数据库
                        Uri uri = CallLog.Calls.CONTENT_URI;
                        ctx.getContentResolver().insert(uri, null);
                        entityIndex = 6;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        cancelPendingPush();

        PreparingResponse data = new PreparingResponse();
        // After a cancel, stopPoint is the last step reached: a cancel during the sms write leaves
        // 4, and -1 means no step ran. Without a cancel, stopPoint and result are both 0.
        // errorCode is 0 either way.
        if(cancelled) { //取消了
            data.setStopPoint(entityIndex);
            data.setResult(2);
        }else {
            data.setStopPoint(0);
            data.setResult(0);
        }

        data.setErrorCode(0);

        return JSON.toJSONString(data);
    }
}
