/*
 * Handler that runs a report's onAfterReport on its looper's thread when it receives message 1
 * with the report in obj.
 */
package com.drarivik.transfer.common.fastpass.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ReportHandler extends Handler {

	public ReportHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// An Exception thrown by the hook is caught, printed and logged under tag report, so
			// it doesn't escape handleMessage.
			try {
				((BaseReport) msg.obj).onAfterReport();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("report", "onAfterReport() 出现异常, 请检查 : " + e.getLocalizedMessage());
			}
			break;
		default:
			break;
		}
	}
}
