package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.ContactReport;

/**
 * Reports what the user chose in the "contact us by QQ" dialog, and whether QQ is installed.
 */
public class ActionReporter extends ContactReport {
	public static final int ACTION_WECHAT_WIFI = 1;
	public static final int ACTION_WECHAT_DOWNQQ = 2;

	public void setQqInstalled(boolean installed) {
		setPopType(installed);
	}

	public void sendDialogAction(int action, boolean confirmed) {
		setAction(action);
		putBoolean("confirm", confirmed);
		send();
	}

	public void report() {
		send();
	}
}
