/*
 * Reads upgradable apps from the market app database, separates out those listed in the
 * ignored-app query, orders them for display, and merges in their states from the downloading-apps
 * table. A static list of weakly held listeners lets other code be told of upgrade state changes.
 * Several methods change the lists they are given in place.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UpgradeListUtils {

	/**
	 * Weak references let a registered listener still be garbage collected; the list is null until
	 * the first addListener.
	 */
	private static List<WeakReference<UpgradeStateListener>> listeners = null;

	public static void addListener(UpgradeStateListener listener) {
		if (listeners == null) {
			listeners = new LinkedList<WeakReference<UpgradeStateListener>>();
		}
		WeakReference<UpgradeStateListener> listenerRef = new WeakReference<UpgradeStateListener>(
				listener);
		// Duplicates are not checked, so adding the same listener twice makes it be notified
		// twice.
		listeners.add(listenerRef);
	}

	public static void clearListeners() {
		if (listeners == null)
			return;
		listeners.clear();
		listeners = null;
	}

	public static void notifyListeners(int state) {
		if (listeners == null)
			return;
		// References whose listener was collected are skipped but stay in the list until
		// clearListeners.
		for (WeakReference<UpgradeStateListener> listenerRef : listeners) {
			if (listenerRef != null && listenerRef.get() != null) {
				listenerRef.get().onStateChanged(state);
			}
		}
	}

	/**
	 * Moves apps whose package name is in the ignored-app query result out of appList and returns
	 * them; e.g. appList [a, b, c] with b ignored leaves [a, c] and returns [b]. Returns null for
	 * a null appList or a null query result, and an empty list when nothing is ignored.
	 */
	public static ArrayList<AppInfo> extractIgnoredApps(
			ArrayList<AppInfo> appList) {

		if (appList == null)
			return null;

		ArrayList<AppInfo> ignoreList = null;
		HashMap<String, AppInfo> ignoreMap = null;
		Object obj = DbInvokeManager.getInstance().runSql(
				"AppDbAdapter.QUERY_IGNORED_APP_ALL", null, SQLType.QUERY,
				"TABLE_NAME_MARKETAPPLIST");
		if (obj != null) {
			ignoreMap = (HashMap<String, AppInfo>) obj;
			ignoreList = new ArrayList<AppInfo>();
			if (ignoreMap.size() > 0) {
				for (int i = 0; i < appList.size(); i++) {
					AppInfo appInfo = appList.get(i);
					if ((appInfo != null)
							&& (ignoreMap.containsKey(appInfo.getPkname()))) {
						ignoreList.add(appInfo);
					}
				}

				if (ignoreList.size() > 0) {
					appList.removeAll(ignoreList);
				}
			}
		}
		return ignoreList;
	}

	public static List<AppInfo> loadUpgradeApps() {
		Object object = DbInvokeManager.getInstance().runSql(
				"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY,
				"TABLE_NAME_MARKETAPPLIST");

		ArrayList<AppInfo> upgradeList = null;
		if (object != null) {
			upgradeList = (ArrayList<AppInfo>) object;
			// The return value is dropped; the call is made to strip ignored apps from upgradeList
			// in place.
			extractIgnoredApps(upgradeList);
		}
		return upgradeList;
	}

	/**
	 * Refills both caller-owned lists: the non-ignored upgrades sorted with the service package
	 * last, and the ignored ones sorted. Both lists must be non-null whenever the query returns
	 * data, since results are added to them directly; a null result leaves both empty.
	 */
	public static void splitUpgradeApps(
			ArrayList<AppInfo> unIgrnoreUpgradeList,
			ArrayList<AppInfo> ignoreUpgradeList) {

		if (unIgrnoreUpgradeList != null) {
			unIgrnoreUpgradeList.clear();
		}

		if (ignoreUpgradeList != null) {
			ignoreUpgradeList.clear();
		}

		Object object = DbInvokeManager.getInstance().runSql(
				"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY,
				"TABLE_NAME_MARKETAPPLIST");

		if (object != null) {

			ArrayList<AppInfo> mOriginList = (ArrayList<AppInfo>) object;
			ArrayList<AppInfo> mIgnoreList = extractIgnoredApps(mOriginList);

			ArrayList<AppInfo> mDestList = moveServiceAppLast(AppUpgradeManager2
					.getInstance().sortUpgradeList(mOriginList, false));
			if (mDestList != null && !mDestList.isEmpty() && mDestList.size() > 0) {
				unIgrnoreUpgradeList.addAll(mDestList);
			}

			ArrayList<AppInfo> mIgnoreDestList = AppUpgradeManager2
					.getInstance().sortUpgradeList(mIgnoreList, false);
			if (mIgnoreDestList != null && !mIgnoreDestList.isEmpty() && mIgnoreDestList.size() > 0) {
				ignoreUpgradeList.addAll(mIgnoreDestList);
			}
		}
	}

	/**
	 * Returns a new list without null entries and with the service package entry (case ignored)
	 * moved to the end, e.g. [svc, x, y] becomes [x, y, svc]. If several entries match, only the
	 * last is kept; a null list gives an empty list.
	 */
	private static ArrayList<AppInfo> moveServiceAppLast(ArrayList<AppInfo> list) {
		ArrayList<AppInfo> currentList = new ArrayList<AppInfo>();
		AppInfo serviceApp = null;
		if (list != null) {
			for (AppInfo info : list) {
				if (null != info) {
					if (0 == info.getPkname().compareToIgnoreCase(
							"com.drarivik.ShouJiKongService")) {
						serviceApp = info;
					} else {
						currentList.add(info);
					}
				}
			}
			if (null != serviceApp) {
				currentList.add(serviceApp);
			}
		}
		return currentList;
	}
	
	/**
	 * Removes in place only the first entry matching the service package, ignoring case.
	 */
	public static void removeServiceApp(List<AppInfo> list){
		AppInfo serviceApp = null;
		if (list != null) {
			for (AppInfo info : list) {
				if (null != info) {
					if (0 == info.getPkname().compareToIgnoreCase("com.drarivik.ShouJiKongService")) {
						serviceApp = info;
						break;
					} 
				}
			}
			if (null != serviceApp) {
				list.remove(serviceApp);
			}
		}
	}

	/**
	 * Copies each app's download state and progress from its downloading-apps record, matched by
	 * app id, and returns how many matched records are in state -1 or 0. Null or empty input, or a
	 * null query result, returns 0 and changes nothing.
	 */
	public static int updateDownloadStates(ArrayList<AppInfo> upgradeApps) {
		Object dld = null;
		int autoUpgradeCount = 0;
		ArrayList<DownloadInfo> checkableList = null;
		if (upgradeApps != null && upgradeApps.size() > 0) {
			dld = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance()
					.runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
							null, SQLType.QUERY,
							"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			if (dld != null) {
				checkableList = (ArrayList<DownloadInfo>) dld;
				for (AppInfo a : upgradeApps) {

					exit_1: for (DownloadInfo d : checkableList) {
						if (a.getId() == d.getAppid()) {

							// An app offered with signature type 4 whose record is of another
							// type: a different version code makes the record stale, while an
							// unfinished record (state below 2) of the same version switches the
							// app to type 0.
							if (a.getSignatureType() == 4) {
								if (d.signatureType != 4) {
									if (d.versionCode != a.getNewversioncode()) {
										// stale patch download: drop the record and keep scanning
										a.setDownLoadType(-2);
										a.setTempprogressdata(0);
										DbInvokeManager
												.getInstance()
												.runSql(
														"DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID",
														a.getId(),
														SQLType.DELETE,
														"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
										continue;
									} else if (d.getDownloadstate() < 2) {
										a.setSignatureType(0);
									}
								}
							}

							if (d.getDownloadstate() == -1
									|| d.getDownloadstate() == 0) {
								autoUpgradeCount++;
							}

							// State 3, or state 2 for a version other than the offered one, resets
							// the app to type -2 with no progress; the count above was already
							// taken.
							if (d.getDownloadstate() == 3
									|| (d.getDownloadstate() == 2 && d.versionCode != a
											.getNewversioncode())) {
								a.setDownLoadType(-2);
								a.setTempprogressdata(0);

								break exit_1;

							}

							// Apps in the fragment's selected-id set show type 8 whatever the
							// stored state, keeping the stored progress.
							if (AppUpgradeFragment.sSelectedIds.contains(d.appid)) {
								a.setDownLoadType(8);
								a.setTempprogressdata(d.getProgress());
							} else {
								a.setDownLoadType(d.getDownloadstate());
								a.setTempprogressdata(d.getProgress());
							}

							break exit_1;
						}

					}
				}
			}
		}
		return autoUpgradeCount;
	}
}
