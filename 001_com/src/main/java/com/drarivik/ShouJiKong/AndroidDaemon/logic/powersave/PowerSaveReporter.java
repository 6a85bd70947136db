/*
 * Sends power-save usage statistics through KInfocHelper: a clean report with a root flag, the
 * item count of each group, and one user action mapped to numeric codes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveGroup;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.root.core.FeatureSwitch;
import com.drarivik.root.core.RootChecker;

import java.util.ArrayList;

public class PowerSaveReporter {

	public static void reportClean(int type, int num) {
		boolean isRoot;

		RootChecker.getInstance();

		// The flag is true on a rooted device; otherwise the feature switch decides it.
		if(RootChecker.isRooted()) {
			isRoot = true;
		} else {
			isRoot = FeatureSwitch.getInstance().isEnabled();
		}

		Logger.e("PowerSaveInfocRpt", "reportPowerSaveClean_" + Boolean.toString(isRoot));

		KInfocHelper.reportLockscreenClean(type, num, isRoot);
	}

	/**
	 * groups must not be null. A missing group leaves its count at 0, and when several groups
	 * share an order, the last one wins.
	 */
	public static void reportGroupStats(boolean switchOn, int type, ArrayList<PowerSaveGroup> groups, int cleanTime) {
		int suggestCount = 0, optionalCount = 0;

		for(PowerSaveGroup group : groups) {
			if(group.getSortOrder() == 0) {
				suggestCount = group.getChildCount();
			} else if(1 == group.getSortOrder()) {
				optionalCount = group.getChildCount();
			}
		}

		KInfocHelper.reportLockscreenSet(switchOn, type, suggestCount, optionalCount, cleanTime);
	}

	public static void reportAction(int type, String pkgname, boolean keepEdit) {
		// The first code is fixed at 1. keepEdit maps true to 1 and false to 2; type 0 maps to 1
		// and any other type to 2.
		KInfocHelper.reportAppCommonSet(1, keepEdit ? 1 : 2, type == 0 ? 1 : 2, pkgname);
	}
}
