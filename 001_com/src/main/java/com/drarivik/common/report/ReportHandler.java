/*
 * Runs BaseReport.onAfterReport on the looper given at construction, for messages with what 1
 * whose obj must be the report. Exceptions are logged so the looper keeps running.
 */
package com.drarivik.common.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class ReportHandler extends Handler {
	public ReportHandler(Looper looper) {
		super(looper);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			try {
				((BaseReport)msg.obj).onAfterReport();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("report", "onAfterReport() 出现异常, 请检查 : " + e.getLocalizedMessage());
			}
			break;
		}
	}
}
