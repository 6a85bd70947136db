/*
 * Keeps the user's power-save choices in the shared-preferences file "lockPowerSaveUserCfg" and
 * supplies the package sets the scan uses. saveSelection writes the selected items as JSON under
 * "userCfgPkg", then each group's expanded flag, then the on/off switch. The readers fetch the
 * preferences object again before reading, so a write made by another process can be seen where
 * multi-process mode is used. getLockPkgNames takes names from cloud config and falls back to a
 * built-in list, and getRunningPkgs collects the packages of running processes. One lazily created
 * instance is shared, while the preferences handle lives in a static field.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cleanmaster.activitymanagerhelper.RunningAppProcessInfo;
import com.cleanmaster.process.util.ProcessUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.CloudCfgManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean.PowerSaveCloudCfgAppGroupBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean.PowerSaveCloudCfgAppInfoBean;
import com.alibaba.fastjson.JSON;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.jsonbean.PowerSaveJsonAppGroupBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.jsonbean.PowerSaveJsonAppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PowerSaveDataHelper {

	/**
	 * Static handle set by initPrefs in the constructor and again before each read; the write
	 * paths use whatever handle is current, so getInstance must run before any save.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * Fallback names, used only when the cloud config gives no package at all.
	 */
	private static String[] defaultPkgs = { "com.cleanmaster.security_cn", "com.drarivik.kbatterydoctor",
			"com.cleanmaster.mguard_cn", "com.drarivik.browser_fast", "com.tencent.mm", "com.tencent.mobileqq",
			"com.zdworks.android.zdclock", "com.clocktalent", "com.storm.smart", "com.qiyi.video","com.qvod.player",
			"com.xunlei.downloadprovider", "com.tencent.qqlive", "com.sohu.sohuvideo", "com.tencent.qqmusic","com.kugou.android"
			 };
	private static PowerSaveDataHelper instance = null;

	private ArrayList<Object> entries = null;

	private PowerSaveDataHelper() {
		initPrefs();
		entries = new ArrayList<Object>();
	}

	private void initPrefs() {
		Context ctx = DaemonApplication.mContext;

		// MODE_MULTI_PROCESS is used above API 10, and MODE_PRIVATE is used below that; both open
		// the same file name, so the stored data is the same either way.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			prefs = ctx.getSharedPreferences("lockPowerSaveUserCfg", Context.MODE_MULTI_PROCESS);
		} else {
			prefs = ctx.getSharedPreferences("lockPowerSaveUserCfg", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Synchronized so that the UI and the scan thread, calling at the same time on first use,
	 * still get a single instance.
	 */
	public synchronized static PowerSaveDataHelper getInstance() {
		if (instance == null) {
			instance = new PowerSaveDataHelper();
		}

		return instance;
	}

	/**
	 * Null groups writes nothing. The three steps commit separately, so a failure partway leaves
	 * the earlier writes in place.
	 */
	public void saveSelection(ArrayList<PowerSaveGroup> groups, boolean switchStatus) {
		if(groups != null) {
			persistBean(buildGroupBean(groups));
			saveGroupSelects(groups);
			saveUserCfgSwitch(switchStatus);
		}
	}

	/**
	 * Only selected items are written, so select is always 1 in this bean, and lastCleanTime comes
	 * from the item's size, where the scan thread stored it. Example: a selected item named "a"
	 * with size 5000 becomes {pkgName "a", select 1, lastCleanTime 5000}. Every child must be a
	 * PowerSaveItem or the cast throws.
	 */
	private static PowerSaveJsonAppGroupBean buildGroupBean(ArrayList<PowerSaveGroup> groups) {
		PowerSaveJsonAppGroupBean bean = new PowerSaveJsonAppGroupBean();
		PowerSaveItem item;
		PowerSaveJsonAppInfo info;

		for(PowerSaveGroup group : groups) {
			for(Object e : group.getChildren()) {
				item = (PowerSaveItem)e;

				if(item.isSelected()) {
					info = new PowerSaveJsonAppInfo();
					info.setPkgName(item.getName());
					info.setSelect(item.isSelected() ? 1 : 0);
					info.setLastCleanTime(item.getSize());

					bean.getLockPowerSaveCfg().add(info);
				}
			}
		}

		return bean;
	}

	/**
	 * Returns null when nothing is saved, which the scan thread reads as a first run. If a bean is
	 * saved but holds no select==1 entries, it returns an empty map instead. A repeated package
	 * keeps the time of its last entry.
	 */
	public HashMap<String, Long> getSelectedCleanTimes() {
		HashMap<String, Long> map = null;
		PowerSaveJsonAppGroupBean bean = loadSavedBean();

		if (bean != null) {
			map = new HashMap<String, Long>();
			for(PowerSaveJsonAppInfo appBean : bean.getLockPowerSaveCfg()) {
				if(appBean.getSelect() == 1) {
					map.put(appBean.getPkgName(), Long.valueOf(appBean.getLastCleanTime()));
				}
			}
		}

		return map;
	}
	
	public PowerSaveJsonAppGroupBean getSavedBean() {
		PowerSaveJsonAppGroupBean bean = loadSavedBean();
		return bean == null ? null : bean;
	}

	/**
	 * Reads back the expanded flags stored by saveGroupSelects. If nothing was stored, order 0
	 * gives true and order 1 gives false; any other order gives false.
	 */
	public boolean isGroupSelected(int sortOrder) {
		boolean flag = false;

		initPrefs();

		switch(sortOrder) {
		case 0:
			flag = prefs.getBoolean("suggestGroupSelect", true);
			break;

		case 1:
			flag = prefs.getBoolean("optionalGroupSelect", false);
			break;

		default:
			break;
		}

		return flag;
	}

	public boolean isUserCfgEnabled() {
		initPrefs();
		boolean flag = prefs.getBoolean("userCfgSwitch", false);
		log("loadUserCfgSwitch" + Boolean.toString(flag));
		return flag;
	}

	/**
	 * Writes nothing when serialisation gives null or an empty string. commit is synchronous, and
	 * its result is logged together with the JSON.
	 */
	private void persistBean(PowerSaveJsonAppGroupBean bean) {
		String json = JSON.toJSONString(bean);

		if(json != null && !json.isEmpty()) {
			boolean success = prefs.edit().putString("userCfgPkg", json).commit();
			log("saveUserCfgSelectBean_" + Boolean.toString(success) + "_" + json);
		}
	}

	/**
	 * Returns null when the key is missing or holds an empty string.
	 */
	private PowerSaveJsonAppGroupBean loadSavedBean() {
		initPrefs();

		PowerSaveJsonAppGroupBean bean = null;
		String json = prefs.getString("userCfgPkg", "");

		if (json != null && !json.isEmpty()) {
			bean = JSON.parseObject(json, PowerSaveJsonAppGroupBean.class);
			log("loadCfgBean" + json);
		}

		return bean;
	}

	/**
	 * Stores each group's isExpanded state, not its item selection, keyed by sort order. Orders
	 * other than 0 and 1 are ignored, and a repeated order keeps the last group's value.
	 */
	private void saveGroupSelects(ArrayList<PowerSaveGroup> groups) {
		if (groups != null) {
			boolean expanded;

			for (PowerSaveGroup group : groups) {
				expanded = group.isExpanded();

				if (group.getSortOrder() == 0) {
					prefs.edit().putBoolean("suggestGroupSelect", expanded).commit();
				} else if (group.getSortOrder() == 1) {
					prefs.edit().putBoolean("optionalGroupSelect", expanded).commit();
				}
			}
		}
	}

	private void saveUserCfgSwitch(boolean status) {
		boolean committed = prefs.edit().putBoolean("userCfgSwitch", status).commit();
		log("saveUserCfgSwitch" + Boolean.toString(committed) + "_" + Boolean.toString(status));
	}

	/**
	 * Returns a new set on each call and never returns null. The default list is added when the
	 * cloud bean is null or contributes no names.
	 */
	public HashSet<String> getLockPkgNames() {
		HashSet<String> names = new HashSet<String>();
		PowerSaveCloudCfgAppGroupBean bean = CloudCfgManager.getInstance(DaemonApplication.mContext).getPowerSaveCfg();

		if (bean != null) {
			for (PowerSaveCloudCfgAppInfoBean appBean : bean.getLockPowerSaveCfg()) {
				names.add(appBean.getPkgName());
			}
		}

		if(names.isEmpty()) {
			names.addAll(Arrays.asList(defaultPkgs));
		}

		return names;
	}

	/**
	 * A null context gives null, and the scan thread tolerates that. Only the first package of
	 * each process is taken, and the set removes duplicates.
	 */
	public HashSet<String> getRunningPkgs(Context context) {
		if(context == null) {
			return null;
		}

		HashSet<String> pkgs = new HashSet<String>();

		List<RunningAppProcessInfo> procs = ProcessUtils.getRunningAppProcesses(context);

		for(RunningAppProcessInfo proc : procs) {
			if(proc.pkgList.length != 0) {
				final String pkgname = proc.pkgList[0];
				if(pkgname != null) {
					pkgs.add(pkgname);
				}
			}
		}

		return pkgs;
	}

	/**
	 * Persists a bean built elsewhere; the switch and the group flags are left untouched.
	 */
	public void saveBean(PowerSaveJsonAppGroupBean bean) {
		this.persistBean(bean);
	}

	private void log(String s) {
		Logger.e("PowerSaveDataHelper", s);
	}
}
