/*
 * Worker that sorts installed apps into the owner's optional and suggested groups, posting
 * progress after each item is added. It first gathers the installed apps, lock packages, saved
 * clean times and running packages, then resets the groups. It checks isRunning before every item
 * and returns without a finish message when stopped; otherwise it ends with sendFinish.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PowerSaveScanThread extends Thread {
	final PowerSaveScanTask owner;

	public PowerSaveScanThread(PowerSaveScanTask ownerTask) {
		owner = ownerTask;
	}

	@Override
	public void run() {
		owner.log("doInBackground");
		ArrayList<AppInfo> installedApps = owner.loadApps();
		HashSet<String> lockPkgs = owner.getLockPkgs();
		HashMap<String, Long> lastCleanTimes = PowerSaveDataHelper.getInstance().getSelectedCleanTimes();
		HashSet<String> runningPkgs = PowerSaveDataHelper.getInstance().getRunningPkgs(owner.context);
		// A null map means no saved bean exists, so the scan treats this as a first run.
		boolean isNotFirstRun = lastCleanTimes != null;
		PowerSaveItem item;
		String pkgname;
		boolean isSelected, isLocked;
		int currIndex;
		String pkgTime;
		long lastUseTime;

		owner.resetLists();

		if(owner.isRunning()) {
			for(AppInfo info : installedApps) {
				if(owner.isRunning()) {
					item = owner.createItem(info);
					pkgname = item.getName();
					// An item counts as selected only after a first run and only when its package
					// has a saved clean time.
					isSelected = isNotFirstRun && lastCleanTimes.containsKey(pkgname) ? true : false;

					// Lock packages go to the optional group. On a first run they start
					// unselected; after that they restore the saved choice.
					if(lockPkgs != null && lockPkgs.contains(pkgname)) {
						item.setSelected(isNotFirstRun ? isSelected : false);
						item.setType(1);
						currIndex = owner.addItem(owner.optionalGroup, item);

						// The count minus 1 is the new item's index; it becomes -1 if the task was
						// stopped.
						owner.sendProgress(1, currIndex - 1);

						owner.log("doInBackground_OPTIONAL");
					} else {
						// A running package is marked locked and shows the running-now text in
						// place of an elapsed time.
						isLocked = runningPkgs != null && runningPkgs.contains(pkgname);
						lastUseTime = owner.getLastCleanTime(lastCleanTimes, pkgname);
						// On a first run, every suggested item starts selected.
						isSelected = isNotFirstRun ? isSelected : true;

						// Example: a package that is not running, with a saved time 2 h old, gets
						// the elapsed format filled with "2" plus the hour unit. With no saved
						// time, the summary is empty.
						pkgTime = isLocked ?
								owner.context.getString(StringRes.runningNow) :
									(lastUseTime != 0 ? owner.formatElapsed(lastUseTime) : "");

					    item.setLocked(isLocked);
					    // The size carries the last clean time, which buildGroupBean writes back
					    // as lastCleanTime.
					    item.setSize(lastUseTime);
					    item.setSummary(pkgTime);
					    item.setSelected(isSelected);
					    item.setType(0);

					    currIndex = owner.addItem(owner.suggestGroup, item);

						owner.sendProgress(0, currIndex - 1);

					    owner.log("doInBackground_SUGGEST");
					}
				} else {
					// cancelled: stop without notifying completion
					return;
				}
			}

			// sendFinish checks isRunning as well, so a scan cancelled after the loop posts
			// nothing.
			owner.sendFinish();
		}
	};
}
