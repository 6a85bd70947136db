/*
 * Runs one backup task on its own thread. A fresh BackupRevertInfocData is attached to the task
 * and tagged with the operation and a content code for the task type, then performBackup runs. In
 * finally, the code records whether the reporter was cancelled and whether every completed item
 * succeeded. onTaskFinished then frees the manager's single running slot.
 */
package com.drarivik.export_jar.dsm.backup;

import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.dsm.backup.bean.BackupRevertInfocData;
import com.drarivik.export_jar.dsm.backup.task.BackupTask;
import com.drarivik.export_jar.util2.AppLog.Logger;

final class BackupRunnable implements Runnable {
    BackupReporter reporter;

    BackupRunnable(BackupManager backupManager, BackupTask backupTask,
            BackupReporter backupReporter) {
        manager = backupManager;
        item = backupTask;
        reporter = backupReporter;
    }

    @Override
    public final void run() {
        BackupRevertInfocData data = new BackupRevertInfocData();
        try {
            item.setRevertInfo(data);
            // finally overwrites this action type with 2 when the reporter was cancelled and 3
            // otherwise.
            item.getRevertInfo().setActionType(1);
            item.getRevertInfo().setOperationtype(1);
            // Content codes are contacts 1, sms 2, callLogs 3 and apps 4; any other type leaves
            // content unset.
            if ("contacts".equals(item.getType())){
                item.getRevertInfo().setContent(1);
            }else if ("sms".equals(item.getType())){
                item.getRevertInfo().setContent(2);
            }else if ("callLogs".equals(item.getType())){
                item.getRevertInfo().setContent(3);
            }else if ("apps".equals(item.getType())){
                item.getRevertInfo().setContent(4);
            }
            item.performBackup(reporter);
        } catch (Throwable t) {
            // The error is stored on the reporter, where getProgress can show it, and is not
            // rethrown.
            reporter.setStatus(BackupReporter.STATUS_ERROR);
            reporter.setMessage(Logger.getStackTrace(t));
            data.setErrorCode(t.getMessage());
            Logger.errorFormat("DataSyncManager", "备份出错，%s", reporter.getMessage());
        } finally {
            // 记录任务结束状态与结果
            if (reporter.isCancel()) {
                data.setActionType(2);
            } else {
                data.setActionType(3);
            }

            int completed = data.getCompleted();
            int succeed = data.getSucceed();

            // Operation type is set to 1 above, so the else branch applies unless performBackup
            // changes it. Completed 10 with succeed 10 gives result 1; succeed 9 gives 0.
            if (data.getOperationtype() == 2) {
                if (completed == (succeed + data.getRepeat())) {
                    data.setResult(1);
                } else {
                    data.setResult(0);
                }
            } else {
                if (completed == succeed) {
                    data.setResult(1);
                } else {
                    data.setResult(0);
                }
            }
        }

        // Also reached after a failure, because the catch absorbs every Throwable.
        manager.onTaskFinished();
    }

    final BackupManager manager;
    BackupTask item;

}
