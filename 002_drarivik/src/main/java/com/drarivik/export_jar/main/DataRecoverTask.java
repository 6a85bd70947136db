package com.drarivik.export_jar.main;

import com.drarivik.export_jar.datamanager.settings.SettingsStore;
import com.drarivik.export_jar.file.FileRecycleBin;
import com.drarivik.export_jar.media.MediaManager;

final class DataRecoverTask implements Runnable {
	DataRecoverTask(CMicroService service) {
	}

	@Override
	public final void run() {
		try {
			// Set before cleanup, so it stays set even if a clear call throws.
			CMicroService.isdisconn = true;
			// update_time is stamped only when "isfirst" is 1.
			if (SettingsStore.getInt("isfirst") == 1){
				SettingsStore.putLong("update_time", System.currentTimeMillis());
			}
			FileRecycleBin.getInstance().clear();
			MediaManager.getInstance().clear();
		} catch (Exception e) {
		}
	}
}
