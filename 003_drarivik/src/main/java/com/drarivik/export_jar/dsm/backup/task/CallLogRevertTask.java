/*
 * Restores call log entries from a backup file into the CallLog provider, skipping entries whose
 * key already exists on the device. performRevert first verifies the file CRC. It then collects
 * keys of the existing entries through the overridden updateTotal and writeCallLog hooks into
 * existingKeys, which is created just before loadCallLogs and read right after it. A file that
 * starts with "COUNT" goes to CalllogReader; any other file is parsed as a JSON list. Both paths
 * go through onCount and onCalllog, which buffer new rows and bulk-insert them 20 at a time. The
 * reporter and revertInfo track totals, duplicates and successes.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarivik.export_jar.dsm.backup.bean.CalllogBean;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;
import com.drarivik.export_jar.dsm.backup.utils.CalllogListener;
import com.drarivik.export_jar.dsm.backup.utils.CalllogReader;
import com.drarivik.export_jar.util2.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CallLogRevertTask extends CallLogBackup implements CalllogListener {
	private RevertReporter revertReporter;
	private List<ContentValues> pendingValues;
	/**
	 * A plain list, so each contains check in onCalllog scans every existing key.
	 */
	private ArrayList<String> existingKeys;

	public CallLogRevertTask(Context context) {
		super(context);
	}

	@Override
	protected final void updateTotal(int total) {
		// This only pre-sizes the list; it relies on performRevert having created existingKeys
		// first.
		existingKeys.ensureCapacity(total);
	}

	@Override
	protected final void writeCallLog(CalllogBean calllogBean) {
		// Only the key is kept; existing entries are never rewritten.
		existingKeys.add(calllogBean.generateKey());
	}

	@Override
	public final void performRevert(RevertAttrs attrs, RevertReporter reporter) throws IOException {
		// A CRC mismatch throws before the reporter status or any other state changes.
		verifyCrc(attrs);

		revertReporter = reporter;
		revertReporter.setStatus(RevertReporter.STATUS_INPROGRESS);

		final long start = System.currentTimeMillis();

		existingKeys = new ArrayList<String>();
		loadCallLogs();

		// The counters start from zero, with the initial count set to the number of entries
		// already on the device.
		revertInfo.reset();
		revertInfo.setInitial(existingKeys.size());
		// The initial capacity matches the flush threshold of 20 used in onCalllog.
		pendingValues = new ArrayList<ContentValues>(20);

		boolean complete = true;

		File dat = attrs.getRevertFile();
		boolean legacy = fileMatches(dat, "COUNT");
		if (legacy) {
			AppLog.Logger.debug("RevertCalllogs", "[performRevert] vcard file");
			CalllogReader reader = new CalllogReader(dat, this);
			// This branch does not flush itself, so a final partial batch depends on onFinished
			// being invoked.
			complete = reader.readCalllog();

		} else {
			AppLog.Logger.debug("RevertCalllogs", "[performRevert] json file");
			// No charset is given, so the file is decoded with the platform default.
			String json = org.apache.commons.io.FileUtils.readFileToString(dat);
			try {
				List<CalllogBean> beans = JSON.parseObject(json,
						new TypeReference<List<CalllogBean>>() {
						});
				onCount(beans.size());
				for (CalllogBean bean : beans) {
					if (!onCalllog(bean)) {
						complete = false;
						AppLog.Logger.debug("RevertCalllogs", "[performRevert] interrupt");
						break;
					} else {
						// complete reflects only the last entry; after a break it stays false.
						complete = true;
					}
				}
			} finally {
				// The last batch of fewer than 20 rows is flushed even if the loop throws.
				flushPending();
			}
		}

		// Whole seconds, truncated; 2.9 s is logged as 2.
		long cost = (System.currentTimeMillis() - start) / 1000;
		AppLog.Logger.info("RevertCalllogs", "Total=%d, Success=%d, Cost=%ds, Result=%s",
				revertReporter.getTotal(), revertReporter.getCurrent(), cost, (complete ? "SUCCESS"
						: "CANCEL"));

		// A cancel set in onCalllog is kept; otherwise the result is success even if some batches
		// failed to insert.
		if (revertReporter.getStatus() != RevertReporter.STATUS_CANCEL) {
			revertReporter.setStatus(RevertReporter.STATUS_SUCCESS);
		}
	}

	@Override
	public final void onCount(int count) {
		AppLog.Logger.info("RevertCalllogs", "[onBegin] count=%d", count);
		revertReporter.setTotal(count);
		revertInfo.setTote(count);
	}

	@Override
	public final boolean onCalllog(CalllogBean bean) {
		boolean next = true;

		// Counted before the cancel check, so the entry that triggers a cancel also counts as
		// completed.
		revertInfo.increaseCompleted();

		if (revertReporter.isCancel()) {
			AppLog.Logger.debug("RevertCalllogs", "[performRevert] CANCEL");
			revertReporter.setStatus(RevertReporter.STATUS_CANCEL);
			next = false;

		} else if (existingKeys.contains(bean.generateKey())) {
			// A duplicate advances progress as if it were restored and is also counted as a
			// repeat.
			revertReporter.increaseCurrent();
			revertInfo.increaseRepeat();

		} else {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, bean.getNumber());
			values.put(CallLog.Calls.CACHED_NAME, bean.getName());
			values.put(CallLog.Calls.TYPE, bean.getType());
			values.put(CallLog.Calls.DATE, bean.getDate());
			// "new" set to 0 marks the restored calls as already seen.
			values.put("new", "0");
			values.put(CallLog.Calls.DURATION, bean.getDuration());
			pendingValues.add(values);

			// With 45 new entries, batches go out at 20 and 40, and the remaining 5 go out in the
			// final flush.
			if (pendingValues.size() == 20) {
				flushPending();
			}
		}

		return next;
	}

	@Override
	public final void onFinished() {
		flushPending();
	}

	private void flushPending() {
		// The empty check makes repeated flush calls (from finally and onFinished) harmless.
		if (pendingValues.size() == 0) {
			return;
		}

		try {
			ContentValues[] cvs = pendingValues.toArray(new ContentValues[pendingValues.size()]);
			int succ = getResolver().bulkInsert(CallLog.Calls.CONTENT_URI, cvs);
			// Progress grows by the number of rows the provider reports as inserted, not by the
			// batch size.
			revertReporter.addCurrent(succ);
			revertInfo.increaseSucceed(succ);

		} catch (Exception e) {
			// A failed batch is logged and dropped; its rows are neither counted nor retried.
			AppLog.Logger.warn("RevertCalllogs", "[flushRevert] Error=%s", e.getMessage());

		} finally {
			// Cleared in finally so the same rows are never sent twice.
			pendingValues.clear();
		}
	}

}
