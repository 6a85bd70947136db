package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports what a send request carries: photo and image counts, the transfer mode and when it was
 * asked.
 */
public class SettingsManager extends BaseReport {
	private static SettingsManager instance = null;

	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	private SettingsManager() {
		super("mobile_m_fastpass_send_request");
	}

	public void setPhotoCount(int count) {
		putInt("photos", count);
	}

	public void setImageCount(int count) {
		putInt("images", count);
	}

	public void setTransferMode(int mode) {
		putInt("mode", mode);
	}

	public void markRequestTime() {
		putLong("time", System.currentTimeMillis());
	}

	public void save() {
		send();
	}
}
