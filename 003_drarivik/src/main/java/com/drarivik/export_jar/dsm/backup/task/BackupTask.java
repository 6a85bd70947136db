/*
 * Abstract base for tasks that back up one kind of data to a file and may restore it later. Each
 * subclass supplies a type name, an expected count and a backup step, and may override the empty
 * revert step. The type name selects the backup file inside the backup directory. After a backup,
 * fillReport records the sync path and that file's CRC. Before a restore, verifyCrc checks the
 * file against the expected CRC, and fileMatches tests the file's leading bytes to detect its
 * format.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.drarivik.export_jar.dsm.backup.BackupManager;
import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.dsm.backup.bean.BackupRevertInfocData;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;
import com.drarivik.export_jar.util2.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 备份与还原任务超类
 */
public abstract class BackupTask {
    protected Context context;
    /**
     * Set through setRevertInfo and used by subclasses without a null check during both backup and
     * revert, so it must be set before either runs.
     */
    protected BackupRevertInfocData revertInfo;

    public BackupTask(Context context) {
        this.context = context;
    }

    /**
     * 获取备份任务类型标识
     */
    public abstract String getType();

    /**
     * 获取备份任务预计备份数量
     */
    public abstract int getCount();

    /**
     * 开始备份
     * 
     * @param reporter 备份任务报告
     */
    public abstract void performBackup(BackupReporter reporter) throws IOException;

    /**
     * Does nothing by default, so a backup-only task leaves the reporter's status untouched on
     * revert.
     */
    public void performRevert(RevertAttrs attrs, RevertReporter reporter) throws IOException {
    }

    /**
     * 设置还原信息缓存
     */
    public final void setRevertInfo(BackupRevertInfocData data) {
        revertInfo = data;
    }

    /**
     * 获取还原信息缓存
     */
    public final BackupRevertInfocData getRevertInfo() {
        return revertInfo;
    }

    protected final ContentResolver getResolver() {
        return context.getContentResolver();
    }

    /**
     * The file is named after getType, for example "sms" inside the backup directory; fillReport
     * computes its CRC from this same file.
     */
    protected final File getBackupFile() {
        File dir = BackupManager.getBackupDir();
        return new File(dir, getType());
    }

    protected final void fillReport(BackupReporter reporter) {
        // For type "sms" this gives "/api/sync/sms".
        String path = String.format("%s/%s", "/api/sync", getType());
        reporter.setPath(path);

        File file = getBackupFile();
        String crc = StorageUtil.getFileCrc(file);
        reporter.setCrc(crc);

        reporter.setStatus(BackupReporter.STATUS_DONE);
    }

    public void onFinish() {
    }

	protected static void verifyCrc(RevertAttrs ra) {
		final File file = ra.getRevertFile();
		final String localCrc = StorageUtil.getFileCrc(file);
		final String remoteCrc = ra.getCrc();
		// TextUtils.equals treats two nulls as equal, so a null local CRC fails only when the
		// remote CRC is non-null.
		if (!TextUtils.equals(localCrc, remoteCrc)) {
			throw new IllegalStateException(String.format("待还原文件Crc校验失败，local：%s，remote：%s", localCrc, remoteCrc));
		}
	}
    
	protected static boolean fileMatches(File backup, String query) {
	    // The buffer holds query.length() bytes, and they are decoded with the platform default
	    // charset before the comparison.
	    byte[] buf = new byte[query.length()];
	    FileInputStream fis = null;
	    int read;
	    try {
	        fis = new FileInputStream(backup);
	        read = fis.read(buf);
	        // A single read that returns fewer bytes gives false; for "COUNT", a file under 5
	        // bytes (read returns -1 when empty) never matches.
	        return read < buf.length ? false : new String(buf).equals(query);
	    } catch (Exception exc) {
	        // Any failure to open or read the file counts as no match rather than an error.
	        return false;
	    } finally {
	        try {
	            if (fis != null) {
	                fis.close();
	            }
	        } catch (IOException exc) {
	        }
	    }
	}
}
