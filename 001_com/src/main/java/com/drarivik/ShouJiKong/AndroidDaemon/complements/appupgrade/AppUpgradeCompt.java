package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAlarmUpdateReceiverCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IApkCheckMd5Callback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeNetDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradePopCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-upgrade component that AppUpgradeManager2 loads by name: keeps the table of installed
 * apps, has the host ask the market which of them have newer versions, compares each answer with
 * the installed version and signature, stores the upgrades in the market app list, tells the
 * host's listeners and, after a background check, notifies the user.
 */
public class AppUpgradeCompt {
	private static final long CHECK_PERIOD = 24L * 3600 * 1000;

	private Context context;
	private SharedPreferences prefs;
	private ILogCallback log;
	private IDdDataCallback db;
	private INetWorkStateCallback net;
	private IUiHandleCallback ui;
	private IApkCheckMd5Callback md5;
	private IAlarmUpdateReceiverCallback alarm;
	private IAppUpgradeNetDataCallback netData;
	private IAppUpgradePopCallback pop;
	private final Map<String, AppInfo> apps = new ConcurrentHashMap<String, AppInfo>();
	private volatile boolean running;
	private int loadType;

	public int getVersion() {
		return 1;
	}

	public int supportedMinCallbackVersion() {
		return 1;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init() {
		prefs = context.getSharedPreferences("appupgrade_compt", Context.MODE_PRIVATE);
	}

	public void unInit() {
		apps.clear();
	}

	public boolean getIsRunning() {
		return running;
	}

	public void setLogIter(ILogCallback callback) {
		log = callback;
	}

	public void setDbDataIter(IDdDataCallback callback) {
		db = callback;
	}

	public void setNetWorkStateIter(INetWorkStateCallback callback) {
		net = callback;
	}

	public void setCallbackVersion(ICallbackVersion callback) {
	}

	public void setUiHandleCallback(IUiHandleCallback callback) {
		ui = callback;
	}

	public void setApkCheckMd5CallbackIter(IApkCheckMd5Callback callback) {
		md5 = callback;
	}

	public void setAlarmUpdateReceiverIter(IAlarmUpdateReceiverCallback callback) {
		alarm = callback;
	}

	public void setAppUpgradeNetDataIter(IAppUpgradeNetDataCallback callback) {
		netData = callback;
	}

	public void setAppUpgradeCallback(IAppUpgradeCallback callback) {
	}

	public void setAppUpgradePopCallback(IAppUpgradePopCallback callback) {
		pop = callback;
	}

	/** Stamps the first start and plans the first background check one period later. */
	public void setInitUpgradeUpdateTime() {
		if (prefs.getLong("init_time", 0) == 0) {
			long now = System.currentTimeMillis();
			prefs.edit().putLong("init_time", now).apply();
			alarm.setNextAlarm(context, now + CHECK_PERIOD);
		}
	}

	public boolean isHasApp(String pkName) {
		return apps.containsKey(pkName);
	}

	public Object getApp(String pkName) {
		return apps.get(pkName);
	}

	public void putApp(String pkName, Object appInfo) {
		apps.put(pkName, (AppInfo) appInfo);
	}

	public void removeApp(String pkName) {
		apps.remove(pkName);
	}

	public boolean getIsNotifyUpdateApp() {
		return prefs.getBoolean("notify_update", true);
	}

	/** Switches the upgrade tips on or off (the settings toggle). */
	public void setIsNotifyUpdateApp() {
		prefs.edit().putBoolean("notify_update", !getIsNotifyUpdateApp()).apply();
	}

	public void setLastClickUpdAllAppTime() {
		prefs.edit().putLong("last_click_all", System.currentTimeMillis()).apply();
	}

	public int getLocalAppSize() {
		return apps.size();
	}

	/**
	 * Compares one market answer with the installed app: 1 (and the upgrade stored, with a tip when
	 * isNotify and tips are on) when the market has a higher version the app may take, 0 when not,
	 * -1 for missing data.
	 */
	public int checkBean(Object cloudBean, Object localBean, boolean isNotify) {
		if (!(cloudBean instanceof AppScanResult) || !(localBean instanceof AppInfo)) {
			return -1;
		}
		AppInfo upgrade = upgradeOf((AppScanResult) cloudBean, (AppInfo) localBean);
		if (upgrade == null) {
			return 0;
		}
		db.handleSQL("AppDbAdapter.UPGRADE_OR_INSERT_APP", upgrade, (short) 1, "TABLE_NAME_MARKETAPPLIST");
		pop.notifyUpdateCurAppHashMap();
		if (isNotify && getIsNotifyUpdateApp()) {
			String text = context.getString(StringRes.app_upgraded, upgrade.getNewversion());
			ui.upgradeAppNotification(text, upgrade.getName(), upgrade.getPkname());
		}
		return 1;
	}

	/**
	 * The market's answer to the request of loadData: the upgrades found replace the stored ones,
	 * the host's listeners hear the outcome and a background check notifies the count.
	 */
	public void onResult(boolean success, ArrayList listData, ArrayList toListEntry) {
		ArrayList<AppInfo> upgrades = new ArrayList<AppInfo>();
		if (listData != null) {
			for (Object results : listData) {
				for (Object cloud : (ArrayList) results) {
					AppInfo local = apps.get(((AppScanResult) cloud).getPkname());
					AppInfo upgrade = local == null ? null : upgradeOf((AppScanResult) cloud, local);
					if (upgrade != null) {
						upgrades.add(upgrade);
					}
				}
			}
		}
		if (success) {
			db.handleSQL("AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST", null, (short) 2, "TABLE_NAME_MARKETAPPLIST");
			db.handleSQL("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL", upgrades, (short) 1, "TABLE_NAME_MARKETAPPLIST");
			pop.notifyUpdateCurAppHashMap();
			saveUpgradeNumToDB(upgrades, upgrades.size(), false);
		}
		running = false;
		md5.allFinished();
		netData.notifyCollectResult(success);
		if (success && loadType == -1 && upgrades.size() > 0 && getIsNotifyUpdateApp()) {
			String title = context.getString(StringRes.upgrade_count_format, upgrades.size());
			ui.sendUpgradeNumNotification(title, context.getString(StringRes.upgrade_notify_title, upgrades.get(0).getName()), upgrades.size());
		}
		alarm.setNextAlarm(context, System.currentTimeMillis() + CHECK_PERIOD);
	}

	/** The upgrades by name (case ignored); isFilterEight leaves out those queued for download (type 8). */
	public ArrayList<Object> sortUpgradeList(ArrayList beans, boolean isFilterEight) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (beans != null) {
			for (Object o : beans) {
				if (o != null && !(isFilterEight && ((AppInfo) o).getDownLoadType() == 8)) {
					list.add(o);
				}
			}
		}
		Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				return String.valueOf(((AppInfo) a).getName()).compareToIgnoreCase(String.valueOf(((AppInfo) b).getName()));
			}
		});
		return list;
	}

	/**
	 * Keeps the number of upgrades (counted in the stored list less the ignored apps when
	 * needWriteDb, else the given list) and tells the host.
	 */
	public void saveUpgradeNumToDB(ArrayList beans, int upgradeNum, boolean needWriteDb) {
		int num = beans != null ? beans.size() : 0;
		if (needWriteDb) {
			Object all = db.handleSQL("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, (short) 5, "TABLE_NAME_MARKETAPPLIST");
			Object ignored = db.handleSQL("AppDbAdapter.QUERY_IGNORED_APP_ALL", null, (short) 5, "TABLE_NAME_MARKETAPPLIST");
			num = 0;
			for (Object o : all instanceof ArrayList ? (ArrayList) all : new ArrayList()) {
				if (!(ignored instanceof HashMap) || !((HashMap) ignored).containsKey(((AppInfo) o).getPkname())) {
					num++;
				}
			}
		}
		prefs.edit().putInt("upgrade_num", num).apply();
		pop.updateNumFromGetUpgradeChange(num);
	}

	/** An app the user lets upgrade by itself: one with a stored upgrade while that push is allowed. */
	public boolean isSuperStarApp(String pName) {
		return prefs.getInt("super_app_pca", 0) == 1 && apps.containsKey(pName)
				&& db.handleSQL("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", pName, (short) 5, "TABLE_NAME_MARKETAPPLIST") != null;
	}

	public void setSuperAppPCA(int value) {
		prefs.edit().putInt("super_app_pca", value).apply();
	}

	public void setAppListPCA(int value) {
		prefs.edit().putInt("app_list_pca", value).apply();
	}

	/** Collects the installed apps with their signatures and MD5 checks, then asks the market. */
	public void loadData(int upgradeType, boolean forceLoad) {
		load(upgradeType, true);
	}

	public void loadDataWithNoSignatureMd5() {
		load(0, false);
	}

	private void load(int type, boolean signatures) {
		if (running) {
			return;
		}
		running = true;
		loadType = type;
		ArrayList<AppInfo> installed = new ArrayList<AppInfo>();
		PackageUtils.loadInstalledApps(installed, 0, context);
		apps.clear();
		Object md5s = signatures ? db.handleSQL("AppMD5Adapter.QUERY_ALL_APP_MD5", null, (short) 5, "TABLE_NAME_MARKETMD5APPLIST") : null;
		for (AppInfo app : installed) {
			if (signatures) {
				AppInfo signed = PackageUtils.getAppInfo(app.getPkname(), context);
				if (signed != null) {
					app.setSignatureSha1(signed.getSignatureSha1());
				}
				Object known = md5s instanceof HashMap ? ((HashMap) md5s).get(app.getPkname()) : null;
				if (known instanceof AppInfo && !TextUtils.isEmpty(((AppInfo) known).getMD5())) {
					app.setMD5(((AppInfo) known).getMD5());
				} else {
					md5.requestApkMd5Check(app, known != null);
				}
			}
			apps.put(app.getPkname(), app);
		}
		if (signatures) {
			md5.isOverDone();
		}
		if (installed.isEmpty() || !net.isNetworkAvailable(context)) {
			running = false;
			// Listeners hear of it on the main thread, as they do of an answer.
			ui.postRunnableDelayedToHandler(new Runnable() {
				@Override
				public void run() {
					netData.notifyCollectResult(false);
				}
			}, 0);
			return;
		}
		log.log(1, "AppUpgradeCompt", "asking for upgrades of " + installed.size() + " apps");
		netData.postAppUpdReq(new ArrayList<Object>(installed));
	}

	/**
	 * The upgrade the market offers for the installed app, or null: a higher version code, and
	 * for a different signature (as the detail page judges it) only a user app outside the games
	 * catalog, marked type 1, or 2 when the market's build carries the official signature.
	 */
	private AppInfo upgradeOf(AppScanResult cloud, AppInfo local) {
		if (cloud.getVersionCode() <= local.getVersioncode() || !TextUtils.equals(cloud.getPkname(), local.getPkname())) {
			return null;
		}
		int signatureType = 0;
		if (!TextUtils.isEmpty(local.getSignatureSha1()) && !TextUtils.isEmpty(cloud.getSignatureSha1())
				&& !local.getSignatureSha1().equalsIgnoreCase(cloud.getSignatureSha1())) {
			if (local.getIsSysApp() || cloud.getCatalog() == 2) {
				return null;
			}
			signatureType = cloud.getSignatureSha1().equals(cloud.getOfficialSigSha1()) ? 2 : 1;
		}
		AppInfo up = new AppInfo();
		up.setId(cloud.getId());
		up.setPkname(local.getPkname());
		up.setName(TextUtils.isEmpty(cloud.getName()) ? local.getName() : cloud.getName());
		up.setVersion(local.getVersion());
		up.setVersioncode(local.getVersioncode());
		up.setNewversion(cloud.getVersion());
		up.setNewversioncode(cloud.getVersionCode());
		up.setSignatureSha1(cloud.getSignatureSha1());
		up.setSignatureType(signatureType);
		up.setDownloadUrl(cloud.getDownloadUrl());
		up.setLogoUrl(cloud.getLogoUrl());
		up.setSize(cloud.getSize());
		up.setUpdateInfo(cloud.getUpdateInfo());
		up.setLastUpdateTime(cloud.getLastUpdateTime());
		up.setCatalog(cloud.getCatalog());
		up.setSubCatalog(cloud.getSubCatalog());
		up.setMarketname(cloud.getMarketName());
		up.setPatchLoadUrl(cloud.getPatchLoadUrl());
		up.setPatchSize(cloud.getPatchSize());
		up.setmMarketAppId(cloud.getmMarketAppId());
		up.setIsSysApp(local.getIsSysApp());
		up.setUpgradeListbean(true);
		return up;
	}
}
