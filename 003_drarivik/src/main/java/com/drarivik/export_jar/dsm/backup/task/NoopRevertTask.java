/*
 * Revert task that restores nothing and reports success immediately; backup behaviour comes from
 * AppBackup.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.content.Context;

import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;

public final class NoopRevertTask extends AppBackup {

	public NoopRevertTask(Context context) {
		super(context);
	}

	@Override
	public final void performRevert(RevertAttrs attrs, RevertReporter reporter) {
		reporter.setStatus(RevertReporter.STATUS_SUCCESS);
	}
}
