/*
 * Runs one restore task on its own thread. A fresh BackupRevertInfocData is attached and tagged as
 * operation type 2 with a content code for the task type, then performRevert receives the caller's
 * attrs and reporter. In finally, the code records whether the reporter was cancelled and whether
 * completed items equal successes plus repeats. onFinish lets the task clean up, and
 * onTaskFinished then frees the manager's single running slot.
 */
package com.drarivik.export_jar.dsm.backup;

import com.drarivik.export_jar.dsm.backup.bean.BackupRevertInfocData;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;
import com.drarivik.export_jar.dsm.backup.task.BackupTask;
import com.drarivik.export_jar.util2.AppLog.Logger;

final class RevertTask implements Runnable {
    RevertReporter reporter;
    RevertAttrs attrs;

    RevertTask(BackupManager backupManager, BackupTask backupTask,
            RevertAttrs revertAttrs, RevertReporter revertReporter) {
        manager = backupManager;
        item = backupTask;
        attrs = revertAttrs;
        reporter = revertReporter;
    }

    @Override
    public final void run() {
        BackupRevertInfocData data = new BackupRevertInfocData();
        try {
            item.setRevertInfo(data);
            item.getRevertInfo().setActionType(1);
            // Operation type 2 selects the check in finally that counts repeated items as handled.
            item.getRevertInfo().setOperationtype(2);
            if ("contacts".equals(item.getType())){
                item.getRevertInfo().setContent(1);
            }else if ("sms".equals(item.getType())){
                item.getRevertInfo().setContent(2);
            }else if ("callLogs".equals(item.getType())){
                item.getRevertInfo().setContent(3);
            }else if ("apps".equals(item.getType())){
                item.getRevertInfo().setContent(4);
            }
            // A failure marks the reporter STATUS_FAILED with the stack trace, which getProgress
            // then reports.
            item.performRevert(attrs, reporter);
        } catch (Throwable t) {
            reporter.setStatus(RevertReporter.STATUS_FAILED);
            reporter.setMessage(Logger.getStackTrace(t));
            data.setErrorCode(t.getMessage());
            Logger.errorFormat("DataSyncManager", "还原出错，%s", reporter.getMessage());
        } finally {
            // 记录任务结束状态与结果
            if (reporter.isCancel()) {
                data.setActionType(2);
            } else {
                data.setActionType(3);
            }
            
            int completed = data.getCompleted();
            int succeed = data.getSucceed();
            
            if (data.getOperationtype() == 2) {
                // Repeats count as handled: completed 10, succeed 7, repeat 3 gives result 1,
                // while repeat 2 gives 0.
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

        // The task's onFinish runs before the manager frees the running slot, so its cleanup is
        // done before a new job can be reserved.
        item.onFinish();

        manager.onTaskFinished();
    }

    final BackupManager manager;
    BackupTask item;

}
