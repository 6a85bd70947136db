/*
 * Runs 800 ms after the accept dialog stops. If the dialog is still flagged as showing and the app
 * is in the background, it sends AskBoxReport (3, 3), the same code onDestroy sends. It then
 * clears the flag so onDestroy does not report a second time.
 */
package com.drarivik.transfer.transfer.mainactivities;

import com.drarivik.transfer.common.fastpass.report.AskBoxReport;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.icon.ActivityStack;

class AcceptDlgHomeReporter implements Runnable {
	final ServerAcceptFilesDlgActivity activity;

	AcceptDlgHomeReporter(
			final ServerAcceptFilesDlgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if ((activity.mIsShowRecvDlg)
				&& (ActivityStack.getInstance().isInBackground())) {
			Logger.log("ServerAcceptFilesDlg",
					">>>>> mobile_m_fastpass_ask_box => HOME");
			AskBoxReport.reportAsync(3, 3);
			activity.mIsShowRecvDlg = false;
		}
	}
}
