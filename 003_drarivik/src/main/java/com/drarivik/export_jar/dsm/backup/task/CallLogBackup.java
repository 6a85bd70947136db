/*
 * Backs up the device call log from the CallLog provider into the backup file through a
 * CalllogWriter. performBackup takes over the caller's reporter, clears writeError and opens a
 * fresh writer. Only then does it call loadCallLogs, which needs the writer for updateTotal and
 * writeCallLog. Each row is normalized into a CalllogBean and written. A write IOException is
 * stored in writeError, ends the loop and is rethrown by performBackup, while other per-row
 * failures are logged and skipped.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.dsm.backup.bean.CalllogBean;
import com.drarivik.export_jar.dsm.backup.utils.CalllogWriter;
import com.drarivik.export_jar.util2.AppLog;

import java.io.IOException;

public class CallLogBackup extends BackupTask {

    private CalllogWriter writer;

    /**
     * Holds the IOException that stopped loadCallLogs; it is reset at the start of each backup.
     */
    private IOException writeError;

    @Override
    public final String getType() {
        return "callLogs";
    }
    public CallLogBackup( Context context) {
        super( context);
    }

    /**
     * Default instance used until performBackup replaces it with the caller's reporter.
     */
    private BackupReporter reporter = new BackupReporter();

    @Override
    public final int getCount() {
        Cursor cursor = null;
        int total = 0;
        try {
            String projections[] = new String[]{"_id"};

            // Only _id is projected since just the row count is needed. Any failure, including a
            // null cursor, is logged and leaves the total at 0.
            cursor = getResolver().query(CallLog.Calls.CONTENT_URI, projections, null, null, null);
            if (cursor.moveToFirst()) {
                total = cursor.getCount();
            }
        } catch (Exception e) {
            AppLog.logException("BackupCalllogs",
                    "获取通话记录总量异常", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * Pushes the same total to the reporter and the writer, so the writer must already exist.
     */
    protected void updateTotal(int total) {
        reporter.setTotal(total);
        writer.setTotal(total);
    }

    @Override
    public final void performBackup(BackupReporter reporter) throws IOException {
        this.reporter = reporter;
        reporter.setStatus(BackupReporter.STATUS_INPROGRESS);
        this.writeError = null;
        this.writer = new CalllogWriter(getBackupFile());
        loadCallLogs();
        // The stored write error is thrown before finish, so finish is not called after a failed
        // write.
        if (writeError != null) {
            throw writeError;
        }
        writer.finish();
        // A cancelled run still calls finish on the writer but skips fillReport.
        if (reporter.getStatus() != BackupReporter.STATUS_CANCEL) {
            fillReport(reporter);
        }
    }
    protected void writeCallLog(CalllogBean calllogBean) throws IOException {
        writer.writeCalllog(calllogBean);
    }
    protected final void loadCallLogs() {
        Cursor cursor = null;
        try {
            cursor = getResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{
                            CallLog.Calls.NUMBER,
                            CallLog.Calls.CACHED_NAME,
                            CallLog.Calls.TYPE,
                            CallLog.Calls.DATE,
                            CallLog.Calls.DURATION,
                            CallLog.Calls._ID,
                    }, null, null, null);

            // The total counts every row, including ones later skipped, so revertInfo's succeeded
            // count can end below it.
            int total = cursor.getCount();
            revertInfo.setTote(total);
            updateTotal(total);


            if (cursor.moveToFirst()) {
                // Column indices are resolved once, before the loop, rather than per row.
                int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
                int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
                int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);

                do {
                    // Completed is counted before the cancel check and before any row is skipped.
                    revertInfo.increaseCompleted();
                    if (reporter.isCancel()) {
                        reporter.setStatus(BackupReporter.STATUS_CANCEL);
                        break;
                    }

                    String date = "";
                    String number = "";
                    String name = "";
                    String duration = "";
                    // Type defaults to 3 and is also forced to 3 whenever the stored value is
                    // outside 1 to 3.
                    int type = 3;
                    try {
                        date = cursor.getString(dateIndex);
                        // In a do-while, continue jumps to the moveToNext condition. A row whose
                        // date is not all digits is therefore skipped without being written or
                        // counted as succeeded.
                        if (!TextUtils.isDigitsOnly(date)) {
                            continue;
                        }
                        number = cursor.getString(numberIndex);
                        name = cursor.getString(nameIndex);
                        type = cursor.getInt(typeIndex);
                        duration = cursor.getString(durationIndex);

                        CalllogBean calllog = new CalllogBean();
                        calllog.setDate(date);
                        if (!TextUtils.isEmpty(number)) {
                            calllog.setNumber(number);
                        }
                        // Without a cached name the number is stored as the name
                        if (TextUtils.isEmpty(name)) {
                            name = number;
                        }
                        if (!TextUtils.isEmpty(name)) {
                            calllog.setName(name);
                        }
                        // For example, a stored type of 5 or 0 is written as "3".
                        if (type <= 0 || type > 3) {
                            type = 3;
                        }
                        calllog.setType(String.valueOf(type));
                        // A duration that is not all digits is written as "0".
                        if (!TextUtils.isDigitsOnly(duration)) {
                            duration = "0";
                        }
                        calllog.setDuration(duration);
                        writeCallLog(calllog);
                        revertInfo.increaseSucceed();
                        reporter.increaseCurrent();
                    } catch (IOException e) {
                        // A write failure stops the whole loop, and the finally block still closes
                        // the cursor.
                        writeError = e;
                        break;
                    } catch (Exception e) {
                        // Any other exception drops just this row, and the loop moves on to the
                        // next one.
                        AppLog.logFormatted("BackupCalllogs", "获取本地单条通话记录信息异常。%s",
                                AppLog.describe(e));
                    }

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
