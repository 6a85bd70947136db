/*
 * Keeps game-box records in step with package broadcasts: a removed package's row is deleted, and
 * an added package with a non-negative size from MemorySizeProvider is saved as type 1, raising
 * the stored max_memory if exceeded. It also derives an int key from a package name and size.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox;

import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.GameBoxBean;

public class GameBoxTracker {

	private static GameBoxTracker instance = null;

	public static GameBoxTracker getInstance() {
		synchronized (GameBoxTracker.class) {
			if (instance == null) {
				instance = new GameBoxTracker();
			}
		}
		return instance;
	}

	public void onPackageChanged(String action, String pkgName) {

		final String string_action_package_deleted = "android.intent.action.PACKAGE_REMOVED";
		final String string_action_package_added = "android.intent.action.PACKAGE_ADDED";

		if (string_action_package_deleted.equals(action)) {
			
			GameBoxRecords.deleteByPackage(pkgName);
		} else if (string_action_package_added.equals(action)) {

			// A negative result means no record is saved and max_memory is unchanged.
			int s = MemorySizeProvider.getInstance().getMemorySize(pkgName);
			if (s >= 0) {
				
				GameBoxBean bean = new GameBoxBean();
				bean.setPkname(pkgName);
				bean.setMemorySize(s);
				bean.setType(1);

				getInstance().updateMaxMemory(s);
				
				GameBoxRecords.saveBean(bean);
			}
		}
	}

	public void updateMaxMemory(int temp) {
		int oldMemory = AppConfig.getInt("max_memory");
		if (temp > oldMemory) {
			AppConfig.setInteger("max_memory", temp);
		}
	}

	private int hashString(String string) {
		// Same 31-based formula as String.hashCode, with int overflow wrapping; null or empty
		// gives 0.
		int hash = 0;
		if (string != null) {
			int lengthI = string.length();
			for (int i = 0; i < lengthI; i++) {
				hash = 31 * hash + string.charAt(i);
			}
		}
		return hash;

	}

	public int hashKey(String packagename, int rightsize) {
		int key = 0;
		// A null package gives 0; e.g. ("a", 5) hashes "a*5": 97*31+42=3049, then
		// 3049*31+53=94572.
		if (packagename != null) {
			key = hashString(packagename + "*" + rightsize);
		}
		return key;
	}
}
