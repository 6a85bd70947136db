/*
 * Acts as a process-wide bridge between the app's screens and a remote IDownloadService,
 * forwarding start, queue, cancel and remove requests as CListAppBean or CDownloadInfo values. It
 * also keeps a local mirror of the service's download list, `downloadingApps`, and updates it from
 * service callbacks. Every service-backed method is a no-op or returns a default value until
 * setDownloadService supplies the binder, and after any RemoteException. Start requests are routed
 * by the current network state: they are queued, added directly, or wrapped in a confirm dialog or
 * a root-install prompt. The install entry points either run the installer on a downloaded apk or
 * first rebuild the apk from a patch, and redownload it if patching fails. As a
 * NetworkChangeListener it shows a retry dialog on a mobile network and dismisses the last dialog
 * in state 3.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch.ApkPatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.DownloadRecommend;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.RootInstallTask;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.view.LoadingDialog;
import com.drarivik.ShouJiKong.service.download.CDownloadInfo;
import com.drarivik.ShouJiKong.service.download.CListAppBean;
import com.drarivik.ShouJiKong.service.download.DownloadCallbackStub;
import com.drarivik.ShouJiKong.service.download.IDownloadService;
import com.drarivik.root.core.RootChecker;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for network changes when constructed, so the single instance receives
 * NetworkChangeNotify for as long as it stays registered.
 */
public class DownloadManager implements NetworkChangeListener {
	private static final String logTag = DownloadManager.class.getSimpleName();

	/**
	 * Receives the active-task count pushed by the service; addListener and removeListener keep it
	 * free of duplicates, judged by equals.
	 */
	private ArrayList<DownloadProgressListener> listeners = new ArrayList<DownloadProgressListener>();

	/**
	 * Created lazily by getInstance under the class lock and never cleared.
	 */
	private static DownloadManager instance = null;

	/**
	 * Holds the dialog most recently shown by a start method or by a network change, replacing any
	 * earlier one; only NetworkChangeNotify reads it back, to dismiss it.
	 */
	private SoftReference<LoadingDialog> dialogRef = null;

	/**
	 * The last network state seen, seeded in the constructor, so NetworkChangeNotify can ignore a
	 * repeat of the same state.
	 */
	private int networkState = 0;

	/**
	 * Local copy of the service's download entries; every access locks on the list itself because
	 * binder callbacks and UI calls reach it from different threads.
	 */
	private ArrayList<DownloadInfo> downloadingApps = new ArrayList<DownloadInfo>();

	/**
	 * The method is synchronized so that two threads can't each build an instance, because each
	 * instance would register its own network listener.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * The network state is read right after registering, so the first NetworkChangeNotify carrying
	 * the current state does nothing.
	 */
	private DownloadManager() {
		ConnectionChangedReceiver.registerNetworkListener(this);
		networkState = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
	}

	/**
	 * Null entries are skipped; the service callback posts this call to the UI thread.
	 */
	private void notifyTaskCount(int count) {
		for (DownloadProgressListener listener : listeners) {
			if (listener != null) {
				listener.notifyDownloading(count);
			}
		}
	}

	public void addListener(DownloadProgressListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DownloadProgressListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Sends a system broadcast that receivers match on action plus the "id" extra; the sibling
	 * method sends "pkname" instead. Both do nothing while the application context is null.
	 */
	public static void broadcastProgressById(int appId, int downloadStatus,
			int allProgress) {
		if (null != DaemonApplication.mContext) {
			Logger.debug(logTag, "download data progress:" + allProgress);
			Intent intent = new Intent();
			intent.setAction("download.app.DOWNLOAD_APP");
			intent.putExtra("progress", allProgress);
			intent.putExtra("id", appId);
			intent.putExtra("download_status", downloadStatus);
			DaemonApplication.mContext.sendBroadcast(intent);
		}
	}

	public static void broadcastProgressByPkname(String pkname,
			int downloadStatus, int allProgress) {
		if (null != DaemonApplication.mContext) {
			Logger.debug(logTag, "download data progress:" + allProgress);
			Intent intent = new Intent();
			intent.setAction("download.app.DOWNLOAD_APP");
			intent.putExtra("progress", allProgress);
			intent.putExtra("pkname", pkname);
			intent.putExtra("download_status", downloadStatus);
			DaemonApplication.mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Stays null until setDownloadService; each method that uses it checks for null first and
	 * falls back to a no-op or a default result.
	 */
	private IDownloadService downloadService = null;

	/**
	 * Registering the callback also reloads the local list, so the mirror matches the new service.
	 * A null service skips both steps and leaves the old entries in place.
	 */
	public void setDownloadService(IDownloadService service) {
		downloadService = service;
		registerCallback();
	}

	/**
	 * The reload runs only after setCallback succeeds; if setCallback throws a RemoteException,
	 * both the callback and the reload are skipped without any error.
	 */
	private void registerCallback() {
		if (downloadService != null) {
			try {
				downloadService.setCallback(new DownloadCallbackStub() {
					@Override
					public void updateAppProgress(final int appid, final int downloadstate,
							final int progress) {
						// The service calls back on its download thread; the per-item listeners are
						// screens' views, so they are told on the UI thread.
						UiInstance.getInstance().post(new Runnable() {

							@Override
							public void run() {
								DownloadManager.this.updateAppProgress(appid,
										downloadstate, progress);
							}
						});
					}

					// This runs on the calling binder thread, not the UI thread; the lock inside
					// reloadDownloadingApps covers the list swap.
					@Override
					public void reloadDownloadingApps() {
						DownloadManager.this.reloadDownloadingApps();
					}

					// The count is posted to the UI thread, as progress updates are, before the
					// listeners are told.
					@Override
					public void notifyTaskCount(final int count) {
						UiInstance.getInstance().post(new Runnable() {

							@Override
							public void run() {
								DownloadManager.this.notifyTaskCount(count);
							}
						});
					}

					@Override
					public void onAppInfoReceived(CListAppBean appInfo) {
						if (null != appInfo) {
							AppInfo bean = appInfo.toAppInfo();

							// If the cache hasn't been created, the bean is dropped and the
							// upgrade manager isn't notified.
							if (null == AppUpgradeManager2.appCache) {
								return;
							}
							AppUpgradeManager2.appCache
									.put(bean.getPkname(), bean);

							UiInstance.getInstance().post(new Runnable() {

								@Override
								public void run() {
									AppUpgradeManager2.getInstance()
											.notifyCollectResult(true);
								}
							});
						}
					}
				});
				// Pulls the service's current list immediately, so entries that existed before the
				// callback was set are mirrored too.
				reloadDownloadingApps();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The list is replaced after the remote call. A RemoteException, or a null or empty result,
	 * leaves it empty rather than holding the old entries.
	 */
	final void reloadDownloadingApps() {
		if (downloadService != null) {
			ArrayList<DownloadInfo> loaded = new ArrayList<DownloadInfo>();
			try {
				List<CDownloadInfo> list = downloadService.getDownloadList();
				if (null != list && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						DownloadInfo downloadinfo = list.get(i).toDbRecord();
						loaded.add(downloadinfo);
					}
				}
			} catch (RemoteException e) {
			}
			// The remote call runs outside the lock; only the clear-and-fill is locked, so readers
			// never see a half-built list.
			synchronized (downloadingApps) {
				downloadingApps.clear();
				downloadingApps.addAll(loaded);
			}
		}
	}

	public void unregisterCallback() {
		if (downloadService != null) {
			try {
				downloadService.setCallback(null);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	protected void finalize() {
		ConnectionChangedReceiver.unregisterNetworkListener(this);
	}

	/**
	 * Forwards progress to the first entry whose app id matches. An entry without a downloadTask,
	 * or an id not in the list, drops the update silently.
	 */
	final void updateAppProgress(int appid, int downloadstate, int progress) {
		synchronized (downloadingApps) {
			for (int i = 0; i < downloadingApps.size(); i++) {
				DownloadInfo bean = downloadingApps.get(i);
				if (bean != null && bean.getAppid() == appid) {
					if (null != bean.downloadTask) {
						bean.downloadTask.onProgress(appid, downloadstate, progress);
					}
					break;
				}
			}
		}
	}

	/**
	 * Linear search that returns the first entry with the id, or null if none matches.
	 */
	public DownloadInfo findDownloadingApp(int appId) {
		DownloadInfo ret = null;
		synchronized (downloadingApps) {
			for (int i = 0; i < downloadingApps.size(); i++) {
				DownloadInfo downloadedInfo = downloadingApps.get(i);
				if (downloadedInfo != null
						&& downloadedInfo.getAppid() == appId) {
					ret = downloadedInfo;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the service's formatted speed text, or "0K/s" when there is no service or the remote
	 * call fails.
	 */
	public String getDownloadSpeed(int appId) {
		if (downloadService != null) {
			try {
				return downloadService.getSpeedText(appId);
			} catch (RemoteException e) {
			}
		}
		return "0K/s";
	}

	/**
	 * Removes only the first entry with the id; each non-matching entry passed on the way is
	 * logged with the current list size.
	 */
	private void removeDownloadingApp(int appId) {
		synchronized (downloadingApps) {
			for (int i = 0; i < downloadingApps.size(); i++) {
				DownloadInfo downloadedInfo = downloadingApps.get(i);
				if (downloadedInfo.getAppid() == appId) {
					downloadingApps.remove(i);
					break;
				} else {
					Logger.debug(logTag, "downloaded removeFrom bean is"
							+ downloadedInfo.getAppname() + "  list size-->"
							+ downloadingApps.size());
				}
			}
		}
	}

	/**
	 * Decrementing i after a removal re-examines the index that the next element shifts into. For
	 * example, with [A, B, C] and ids {A, B}: A is removed at index 0, i goes back to -1, then B,
	 * now at index 0, is also removed.
	 */
	private void removeDownloadingApps(List<Integer> appIds) {
		synchronized (downloadingApps) {
			for (int i = 0; i < downloadingApps.size(); i++) {
				DownloadInfo downloadedInfo = downloadingApps.get(i);
				if (appIds.contains(Integer.valueOf(downloadedInfo.getAppid()))) {
					downloadingApps.remove(i);
					i--;
				}
				Logger.debug(logTag, "downloaded removeFrom bean is"
						+ downloadedInfo.getAppname() + "  list size-->"
						+ downloadingApps.size());
			}
		}
	}

	/**
	 * Rebuilds a full apk from a downloaded patch and returns true on success. The base apk comes
	 * from the upgrade manager's AppInfo source URL or, failing that, from the installed package's
	 * sourceDir. On patch failure it deletes the record's files, restarts the download and returns
	 * false.
	 */
	private boolean applyPatchOrRedownload(final Context context,
			DownloadInfo appBean, InstallReporter reporter) {
		if (reporter != null)
			reporter.record("b", "1");
		String soureDir = null;
		AppInfo appInfo = AppUpgradeManager2.getInstance().getApp(
				appBean.getPkname());
		if (null != appInfo) {
			soureDir = appInfo.getSoureApkUrl();
			if (reporter != null)
				reporter.record("b", "2", appInfo.getVersion(), String
						.valueOf(appInfo.getVersioncode()));
		} else {
			if (reporter != null)
				reporter.record("b", "3");
		}
		// With no source URL, the installed copy of the package serves as the base; if the package
		// can't be found, the method returns false before any patching.
		if (TextUtils.isEmpty(soureDir)) {
			PackageInfo installPackage;
			try {
				installPackage = context.getPackageManager().getPackageInfo(
						appBean.getPkname(), 0);
			} catch (Exception e) {
				if (reporter != null)
					reporter.record("b", "4", e.getMessage());
				return false;
			}
			if (null == installPackage) {
				if (reporter != null) {
					reporter.record("b", "5");
				}
				return false;
			}
			soureDir = installPackage.applicationInfo.sourceDir;
			if (reporter != null) {
				reporter
						.record("b", "6", installPackage.versionName, String
								.valueOf(installPackage.versionCode));
			}
		}

		boolean result = false;
		// The patched output goes to the temp-suffix path, which is the same path the install
		// entry points check for the downloaded patch file.
		String targetDir = CConstant.getApkPath(appBean,
				CConstant.EnumSuffixType.GET_TEM_SUFFIX);
		// Traffic saved is the full size minus the downloaded file size. For example, allSize
		// 20,000,000 and fileSize 5,000,000 give 15,000,000 bytes, which is shown in the toast and
		// added to AppConfig.
		long patchSize = appBean.getAllSize() - appBean.getFileSize();
		if (ApkPatcher.applyPatch(reporter, soureDir, targetDir)) {
			String text = appBean.getAppname()
					+ " "
					+ context.getString(StringRes.patch_saved_traffic, StringUtil
							.bytesToMb(patchSize) + "M");
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					android.widget.Toast.makeText(context, text,
							android.widget.Toast.LENGTH_SHORT).show();
				}
			});
			AppConfig.addCutDownFlow(patchSize);
			if (reporter != null)
				reporter.record("b", "8");
			result = true;
		} else {
			if (reporter != null) {
				reporter.record("b", "7");
			}
			InstallReporter patchReporter = ReportManager.getInstance().createReporter(
					ReportManager.PATCH_REPORT_KEY, "", (byte) 0);
			if (null != patchReporter)
				patchReporter.record("b", "1");
			// The old record files are deleted before restarting, so the service doesn't resume
			// from a corrupt partial file.
			DownloadFileUtils.deleteRecordFiles(appBean);
			// In network state 3, the download restarts with ignoreSdCard set to true. In any
			// other state, the record is reset to state -3 with zero start position and progress,
			// then restarted with ignoreSdCard set to false.
			if (3 == ConnectionChangedReceiver
					.getNetworkState(DaemonApplication.mContext)) {
				UiInstance.getInstance().post(new Runnable() {
					@Override
					public void run() {
						android.widget.Toast.makeText(context,
								context.getString(StringRes.patch_failed_redownload),
								android.widget.Toast.LENGTH_SHORT).show();
					}
				});
				startServiceDownload(appBean, true);
			} else {
				UiInstance.getInstance().post(new Runnable() {
					@Override
					public void run() {
						android.widget.Toast.makeText(
								DaemonApplication.mContext,
								StringRes.patch_failed,
								android.widget.Toast.LENGTH_LONG).show();
					}
				});
				appBean.setDownloadstate(-3);
				appBean.setDownloadSuccessTime(0L);
				appBean.setStartPos(0L);
				appBean.setProgress(0);
				startServiceDownload(appBean, false);
			}
			// Reported in both restart branches, but only when patching has failed.
			KInfocHelper.updateReportApp(appBean.getAppid(), 6, 0, null);
		}
		return result;
	}

	/**
	 * Runs the installer on the record's apk path. The last InstallInfo flag is true only when the
	 * signature type is 1 or 2 and isupgrade is 1; otherwise it is false. The installer's result
	 * is returned.
	 */
	private boolean installDownloadedApk(DownloadInfo info,
			InstallReporter reporter) {
		String appPath = null;
		boolean result;
		if (reporter != null)
			reporter.record("d", "1", String.valueOf(info.signatureType));
		appPath = CConstant.getApkPath(info,
				CConstant.EnumSuffixType.GET_APK_SUFFIX);
		// The apk's existence is only recorded here; a missing file still goes to the installer.
		if (null != appPath) {
			File apkFile = new File(appPath);
			if (reporter != null && apkFile != null)
				reporter.record("d", "4", String.valueOf(apkFile.exists()));
		}
		if ((info.signatureType == 1 || info.signatureType == 2)
				&& info.getIsupgrade() == 1) {
			result = AppInstallHelper.installDownloaded(
					DaemonApplication.mContext, new InstallInfo(
							info.getAppid(), appPath, info.getPkname(), true),
					false);
			if (reporter != null)
				reporter.record("d", "2", String.valueOf(info.getAppid()),
						String.valueOf(result));
		} else {
			result = AppInstallHelper.installDownloaded(
					DaemonApplication.mContext, new InstallInfo(
							info.getAppid(), appPath, info.getPkname(), false),
					false);
			if (reporter != null)
				reporter.record("d", "3", String.valueOf(info.getAppid()),
						String.valueOf(result));
		}
		return result;
	}

	/**
	 * Installs an app whose download already has a database record, rebuilding it from a patch
	 * first when needed. If nothing was installed, showDownloadTip is set and no low-space toast
	 * appeared, it falls back to startAppDownloadWithPopup.
	 */
	public boolean startDownloadTask(Context context, AppInfo app,
			boolean isUpdate, boolean noCheck, PopupWindowHost popupHost,
			IAnimationPosParam posParam,
			ListItemCallback itemCallback,
			boolean showDownloadTip) {
		boolean installResult = false;

		if (null == app) {
			return installResult;
		}

		if (noCheck) {
			KInfocHelper.updateReportApp(app.getId(), 10, 0,
					app.getReportData());
		}

		boolean wantPopupTip = false;
		DownloadInfo downloadInfo = (DownloadInfo) DbInvokeManager
				.getInstance().runSql(
						"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
						Integer.valueOf(app.getId()), SQLType.QUERY,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		// With no database record, the method returns false before the fallback download, so no
		// download is started.
		if (null == downloadInfo) {
			return installResult;
		}

		int reportFlag = noCheck ? 2 : 1;
		InstallReporter reporter = ReportManager.getInstance().createReporter(
				downloadInfo.getPkname(), downloadInfo.getAppname(),
				(byte) reportFlag);
		if (null != reporter) {
			reporter.record("na", "0", String.valueOf(downloadInfo.getIsupgrade()),
					downloadInfo.getDownlaodurl());
			reporter.record("na", "1", String.valueOf(AppConfig.isGetRoot()));
		}

		// A null apk path also returns early, skipping the fallback download.
		String appPath = CConstant.getApkPathForBean(app,
				CConstant.EnumSuffixType.GET_APK_SUFFIX);
		if (appPath == null) {
			if (reporter != null)
				reporter.record("na", "2", String.valueOf(AppConfig.isGetRoot()));
			return installResult;
		}

		File appFile = new File(appPath);
		// The do/while(false) block lets each outcome break straight to the fallback check shared
		// at the end.
		do {
			// A missing apk with signature type 4 is installed from a patch
			if (appFile == null
					|| appFile.exists()
					|| 4 != downloadInfo
							.getSignatureType()) {
				// A present apk, or any signature type other than 4, goes straight to the
				// installer, even when the file is missing.
				installResult = AppInstallHelper.installDownloaded(context,
						new InstallInfo(app.getId(), appPath, app.getPkname(),
								isUpdate), noCheck);
				break;
			}
			appPath = CConstant.getApkPath(downloadInfo,
					CConstant.EnumSuffixType.GET_TEM_SUFFIX);
			// If a patch is already being applied to this temp path, the method breaks with false;
			// with showDownloadTip set, this reaches startAppDownloadWithPopup.
			if (appPath == null || ApkPatcher.isPatching(appPath)) {
				break;
			}
			File patchApkFile = new File(appPath);
			// If the patch file is also missing, the block ends with installResult false.
			if (null != patchApkFile && patchApkFile.exists()) {
				// Apk path mode 102 patches without a free-space check; every other mode checks
				// for space first.
				if (102 == downloadInfo.getApkPathMode()) {
					if (applyPatchOrRedownload(context, downloadInfo, reporter)) {
						if (null != reporter)
							reporter.record("na", "3");
						installResult = installDownloadedApk(downloadInfo,
								reporter);
						if (null != reporter)
							reporter.record("na", "4");
						break;
					} else {
						if (null != reporter) {
							reporter.record("na", "5");
							KInfocHelper.reportInstallError(reporter,
									(short) 6, 0, 0, 0, true);
						}
						break;
					}
				} else {
					// The required space is twice the full size, converted by bytesToMb. For
					// example, if that gives 60 and getAvailableMegabytes returns 60 or less, a
					// toast shows both numbers and the method stops without patching.
					int patchtotalSize = (int) StringUtil
							.bytesToMb(downloadInfo.getAllSize() * 2L);
					int baseYuncun = DownloadFileUtils
							.getAvailableMegabytes(downloadInfo, null);
					if (baseYuncun <= patchtotalSize) {
						// Setting this flag stops the fallback download after the low-space toast.
						wantPopupTip = true;
						UiInstance.getInstance().post(new Runnable() {
							@Override
							public void run() {
								android.widget.Toast.makeText(
										context,
										context.getString(StringRes.patch_no_space,
												patchtotalSize, baseYuncun),
										android.widget.Toast.LENGTH_LONG)
										.show();
							}
						});
						if (null != reporter) {
							reporter.record("na", "9");
							KInfocHelper.reportInstallError(reporter,
									(short) 6, 0, 0, 0, true);
						}
						break;
					}
					if (applyPatchOrRedownload(context, downloadInfo, reporter)) {
						if (null != reporter)
							reporter.record("na", "6");
						installResult = installDownloadedApk(downloadInfo,
								reporter);
						if (null != reporter)
							reporter.record("na", "7");
						break;
					} else {
						if (null != reporter) {
							reporter.record("na", "8");
							KInfocHelper.reportInstallError(reporter,
									(short) 6, 0, 0, 0, true);
						}
						break;
					}
				}
			}
		} while (false);
		// The fallback starts a fresh download whenever installation didn't happen, including
		// after a patch failure that has already restarted a download in applyPatchOrRedownload.
		if (showDownloadTip && !installResult && !wantPopupTip) {
			DownloadManager.getInstance().startAppDownloadWithPopup(app,
					popupHost, posParam, itemCallback);
		}

		return installResult;
	}

	/**
	 * Follows the same install-or-patch flow as startDownloadTask, but takes the apk path and
	 * InstallInfo from the caller. It has no isPatching check and never falls back to a download.
	 */
	public boolean startInstallTask(final Context context,
			IInstallInfo installInfo, boolean noCheck) {
		boolean installResult = false;
		if (null == installInfo) {
			return installResult;
		}

		if (noCheck) {
			KInfocHelper.updateReportApp(installInfo.getAppId(), 10, 0, null);
		}
		DownloadInfo appBean = (DownloadInfo) DbInvokeManager.getInstance()
				.runSql(
						"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
						Integer.valueOf(installInfo.getAppId()), SQLType.QUERY,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		if (null == appBean) {
			return installResult;
		}
		int reportFlag = noCheck ? 2 : 1;
		InstallReporter reporter = ReportManager.getInstance().createReporter(
				appBean.getPkname(), appBean.getAppname(), (byte) reportFlag);
		if (null != reporter) {
			reporter.record("nb", "0", String.valueOf(appBean.getIsupgrade()),
					appBean.getDownlaodurl());
			reporter.record("nb", "1", String.valueOf(AppConfig.isGetRoot()));
		}

		// A null path from the caller ends the method with false, after the reporter records it.
		String appPath = installInfo.getDownloadPath();
		if (appPath == null) {
			if (reporter != null)
				reporter.record("nb", "2", String.valueOf(AppConfig.isGetRoot()));
			return installResult;
		}
		File appFile = new File(appPath);
		do {
			if (appFile == null
					|| appFile.exists()
					|| 4 != appBean
							.getSignatureType()) {
				installResult = AppInstallHelper
						.installDownloaded(context, installInfo, noCheck);
				break;
			}
			appPath = CConstant.getApkPath(appBean,
					CConstant.EnumSuffixType.GET_TEM_SUFFIX);
			if (appPath == null) {
				break;
			}
			File patchApkFile = new File(appPath);
			if (null != patchApkFile && patchApkFile.exists()) {
				if (102 == appBean.getApkPathMode()) {
					if (applyPatchOrRedownload(context, appBean, reporter)) {
						if (null != reporter)
							reporter.record("nb", "3");
						installResult = installDownloadedApk(appBean, reporter);
						if (null != reporter)
							reporter.record("nb", "4");
						break;
					} else {
						if (null != reporter) {
							reporter.record("nb", "5");
							KInfocHelper.reportInstallError(reporter,
									(short) 6, 0, 0, 0, true);
						}
						break;
					}
				} else {
					int patchtotalSize = (int) StringUtil
							.bytesToMb(appBean.getAllSize() * 2L);
					int baseYuncun = DownloadFileUtils
							.getAvailableMegabytes(appBean, null);
					// Running out of space here only shows the toast and reports the error; there
					// is no download to suppress.
					if (baseYuncun <= patchtotalSize) {
						UiInstance.getInstance().post(new Runnable() {
							@Override
							public void run() {
								android.widget.Toast.makeText(
										context,
										context.getString(StringRes.patch_no_space,
												patchtotalSize, baseYuncun),
										android.widget.Toast.LENGTH_LONG)
										.show();
							}
						});
						if (null != reporter) {
							reporter.record("nb", "9");
							KInfocHelper.reportInstallError(reporter,
									(short) 6, 0, 0, 0, true);
						}
						break;
					}
					if (applyPatchOrRedownload(context, appBean, reporter)) {
						if (null != reporter)
							reporter.record("nb", "6");
						installResult = installDownloadedApk(appBean, reporter);
						if (null != reporter)
							reporter.record("nb", "7");
						break;
					} else {
						if (null != reporter) {
							reporter.record("nb", "8");
							KInfocHelper.reportInstallError(reporter,
									(short) 6, 0, 0, 0, true);
						}
						break;
					}
				}
			}
		} while (false);

		return installResult;
	}

	/**
	 * Returns 0 when there is no service or the remote call fails.
	 */
	public int getActiveDownloadCount() {
		try {
			if (downloadService != null) {
				return downloadService.getActiveCount();
			}
		} catch (RemoteException e) {
		}
		return 0;
	}

	/**
	 * Stamps the request time in seconds, for example 1,700,000,000,123 ms becomes 1,700,000,000.
	 * It saves a report row when the download type is -2 or no row exists yet, then routes by
	 * network state.
	 */
	public void startAppDownload(AppInfo app, int downloadType) {
		if (null == app) {
			return;
		}
		int appId = app.getId();
		if (appId <= 0) {
			return;
		}
		app.setDownloadTime(System.currentTimeMillis() / 1000);
		if (app.getDownLoadType() == -2
				|| DbInvokeManager
						.getInstance()
						.runSql(
								"AppReportAdapter.QUERY_REPORT_APP_BY_ID",
								Integer.valueOf(app.getId()),
								SQLType.QUERY,
								"TABLE_NAME_MARKETREPORTSAPPLIST") == null) {

			KInfocHelper.saveReportApp(app);
		}

		int networkState = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
		// States 4 and 0 are treated as having no network: the app is queued instead of added, a
		// toast says the network is unavailable, and the main tab switches to index 3.
		if (networkState == 4 || networkState == 0) {
			queueDownload(app, false);
			BasicActivity.showToast(
					DaemonApplication.mContext.getString(StringRes.network_unavailable),
					android.widget.Toast.LENGTH_SHORT);
			MainTabActivity activity = UiInstance.getInstance()
					.getMainTabActivity();
			if (activity != null) {
				activity.setMainTabCurrentTab(3);
			}
		} else if (NetworkUtils.isMobileNetworkType(networkState)) {
			// isDownloadAllowed returns false without a service, so on a mobile network without a
			// service this path always shows the size dialog.
			if (isDownloadAllowed()) {
				addDownloadingApp(app);
				MainTabActivity activity = UiInstance.getInstance()
						.getMainTabActivity();
				if (activity != null) {
					activity.setMainTabCurrentTab(3);
				}
			} else {
				LoadingDialog dialog = DialogUtil.showDownloadSizeDialog(app);
				if (dialog != null) {
					dialogRef = new SoftReference<LoadingDialog>(dialog);
					dialog.show();
				}
			}
		} else {
			// Any other state adds the download directly and switches to tab index 3.
			addDownloadingApp(app);
			MainTabActivity activity = UiInstance.getInstance()
					.getMainTabActivity();
			if (activity != null) {
				activity.setMainTabCurrentTab(3);
			}
		}
	}

	/**
	 * Follows the same routing as startAppDownload, but also stamps the upgrade time and source,
	 * and starts the caller's popup instead of switching tabs. On non-mobile networks it may offer
	 * root installation first.
	 */
	public void startAppDownloadWithPopup(AppInfo app,
			PopupWindowHost popupHost, IAnimationPosParam posParam,
			ListItemCallback itemCallback) {
		if (null == app) {
			return;
		}
		int appId = app.getId();
		if (appId <= 0) {
			return;
		}

		recordUpgradeOperateTime(app);

		app.setDownloadTime(System.currentTimeMillis() / 1000);
		app.setSource(UpgradeBadgeView.getDisplayType());
		if (app.getDownLoadType() == -2
				|| DbInvokeManager
						.getInstance()
						.runSql(
								"AppReportAdapter.QUERY_REPORT_APP_BY_ID",
								Integer.valueOf(app.getId()),
								SQLType.QUERY,
								"TABLE_NAME_MARKETREPORTSAPPLIST") == null) {
			KInfocHelper.saveReportApp(app);
		}

		int networkState = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
		if (networkState == 4 || networkState == 0) {
			queueDownload(app, false);
			BasicActivity.showToast(
					DaemonApplication.mContext.getString(StringRes.network_unavailable),
					android.widget.Toast.LENGTH_SHORT);
		} else if (NetworkUtils.isMobileNetworkType(networkState)) {
			if (isDownloadAllowed()) {
				addDownloadingApp(app);
				if (null != popupHost) {
					popupHost.startPopupwindow(posParam, itemCallback);
				}
			} else {
				LoadingDialog dialog = DialogUtil.showDownloadConfirmDialog(app, popupHost,
						posParam, null, false, itemCallback);
				if (dialog != null) {
					dialogRef = new SoftReference<LoadingDialog>(dialog);
					dialog.show();
				}
			}
		} else {
			// The root prompt is offered only when root is possible, hasn't been obtained yet, and
			// the tips setting allows it; RootChecker.init runs before isRooted is read.
			if (RootChecker.canRoot()
					&& !AppConfig.isGetRoot()
					&& AppConfig.shouldShowRootTips()) {
				RootInstallTask task = new RootInstallTask(app, popupHost,
						posParam);
				task.setOwner(itemCallback);
				RootChecker.init();
				if (!RootChecker.isRooted()) {
					task.show();
				} else {
					// In the already-rooted case, the app isn't added here; what happens next is
					// left to the task's notifyCallbacks.
					new DownloadRecommend(app).show();
					task.notifyCallbacks();
				}
			} else {
				new DownloadRecommend(app).show();
				addDownloadingApp(app);
				if (null != popupHost) {
					popupHost.startPopupwindow(posParam, itemCallback);
				}
			}
		}
	}

	/**
	 * Uses the same routing without a popup or tab switch. The source is still set, because
	 * addDownloadingApp calls markAppSource.
	 */
	public void startAppDownloadSimple(AppInfo app) {
		if (null == app) {
			return;
		}
		int appId = app.getId();
		if (appId <= 0) {
			return;
		}

		recordUpgradeOperateTime(app);

		app.setDownloadTime(System.currentTimeMillis() / 1000);
		if (app.getDownLoadType() == -2
				|| DbInvokeManager
						.getInstance()
						.runSql(
								"AppReportAdapter.QUERY_REPORT_APP_BY_ID",
								Integer.valueOf(app.getId()),
								SQLType.QUERY,
								"TABLE_NAME_MARKETREPORTSAPPLIST") == null) {
			KInfocHelper.saveReportApp(app);
		}

		int networkState = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
		if (networkState == 4 || networkState == 0) {
			queueDownload(app, false);
			BasicActivity.showToast(
					DaemonApplication.mContext.getString(StringRes.network_unavailable),
					android.widget.Toast.LENGTH_SHORT);
			return;
		}
		if (NetworkUtils.isMobileNetworkType(networkState)) {
			if (isDownloadAllowed()) {
				addDownloadingApp(app);
				return;
			}
			LoadingDialog dialog = DialogUtil.showDownloadConfirmDialog(app, null,
					null, null, false, null);
			if (dialog != null) {
				dialogRef = new SoftReference<LoadingDialog>(dialog);
				dialog.show();
			}
		} else {
			addDownloadingApp(app);
		}
	}

	/**
	 * The timestamp is written at most once per batch: the first upgrade-list app stamps it and
	 * the loop stops.
	 */
	private void updateUpgradeTime(List<AppInfo> apps) {
		for (AppInfo myApp : apps) {
			if (myApp.isUpgradeListbean()) {
				AppConfig.setLong("LastUpgradeOperateTime",
						System.currentTimeMillis());
				break;
			}
		}
	}

	private void recordUpgradeOperateTime(AppInfo app) {
		if (app.isUpgradeListbean()) {
			AppConfig.setLong("LastUpgradeOperateTime",
					System.currentTimeMillis());
		}
	}

	/**
	 * A null or empty list does nothing. Otherwise it follows the same network routing as the
	 * single-app methods, but uses the one-key root-tips setting and the PopupCallback.
	 */
	public void startBatchDownload(ArrayList<AppInfo> myApps,
			PopupCallback callback) {
		if (null == myApps || myApps.size() < 1) {
			return;
		}

		updateUpgradeTime(myApps);
		int networkState = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
		if (networkState == 4 || networkState == 0) {
			queueDownloadList(myApps, false);
			BasicActivity.showToast(
					DaemonApplication.mContext.getString(StringRes.network_unavailable),
					android.widget.Toast.LENGTH_SHORT);
		} else if (NetworkUtils.isMobileNetworkType(networkState)) {
			if (isDownloadAllowed()) {
				// After adding the batch, the callback is invoked with four nulls.
				replaceDownloadList(myApps);
				if (null != callback) {
					callback.onItemAction(null, null, null, null);
				}
			} else {
				LoadingDialog dialog = DialogUtil.showDownloadConfirmDialog(myApps, null,
						null, callback, true, null);
				if (dialog != null) {
					dialogRef = new SoftReference<LoadingDialog>(dialog);
					dialog.show();
				}
			}
		} else if (RootChecker.canRoot()
				&& !AppConfig.isGetRoot()
				&& AppConfig.shouldShowRootTipsOnekey()) {
			RootChecker.init();
			if (!RootChecker.isRooted()) {
				// When the device isn't rooted, the RootInstallTask takes over the batch and
				// nothing is added here.
				new RootInstallTask(myApps, callback).show();
			} else {
				new DownloadRecommend(myApps).show();
				if (null != callback) {
					callback.onItemsChanged(myApps);
				}
			}
		} else {
			new DownloadRecommend(myApps).show();
			replaceDownloadList(myApps);
			if (null != callback) {
				callback.onItemAction(null, null, null, null);
			}
		}
	}

	/**
	 * Ids of 0 or less are ignored. The report is updated only for download type -2 when isShow is
	 * true, and only if queue didn't throw.
	 */
	public void queueDownload(AppInfo app, boolean isShow) {
		if (null == app) {
			return;
		}
		int appId = app.getId();
		if (appId <= 0) {
			return;
		}

		recordUpgradeOperateTime(app);

		if (null != downloadService) {
			try {
				downloadService.queue(new CListAppBean(app), isShow);
				if (app.getDownLoadType() == -2 && isShow) {
					KInfocHelper.updateReportApp(appId, 0, 0,
							app.getReportData());
				}
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The local list gains an entry only when the service accepts the app. The upgrade time and
	 * source are set on the bean before the service is asked, even if it then refuses.
	 */
	public void addDownloadingApp(AppInfo app) {
		if (null == app) {
			return;
		}
		int appId = app.getId();
		if (appId <= 0) {
			return;
		}

		recordUpgradeOperateTime(app);
		markAppSource(app);

		boolean ret = false;
		if (downloadService != null) {
			try {
				ret = downloadService.addApp(new CListAppBean(app));
			} catch (RemoteException e) {
			}
		}
		if (ret) {
			synchronized (downloadingApps) {
				downloadingApps.add(new DownloadInfo(app));
			}
			if (app.getDownLoadType() == -2) {
				KInfocHelper.updateReportApp(appId, 0, 0, app.getReportData());
			}
		}
	}

	/**
	 * Only queues the apps remotely; the local list is left unchanged.
	 */
	public void queueDownloadList(ArrayList<AppInfo> myApps, boolean isShow) {
		if (null == myApps) {
			return;
		}
		if (0 == myApps.size()) {
			return;
		}

		updateUpgradeTime(myApps);
		if (downloadService != null) {
			try {
				ArrayList<CListAppBean> array = new ArrayList<CListAppBean>();
				for (int i = 0; i < myApps.size(); i++) {
					array.add(new CListAppBean(myApps.get(i)));
				}
				downloadService.queueList(array, isShow);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Appends every app to the local list first, without clearing it and whatever the service
	 * returns, then sends the whole batch in one addApps call.
	 */
	public void replaceDownloadList(ArrayList<AppInfo> myApps) {
		if (null == myApps) {
			return;
		}
		if (0 == myApps.size()) {
			return;
		}

		updateUpgradeTime(myApps);
		markSources(myApps);

		synchronized (downloadingApps) {
			for (int i = 0; i < myApps.size(); i++) {
				downloadingApps.add(new DownloadInfo(myApps.get(i)));
			}
		}
		if (downloadService != null) {
			try {
				ArrayList<CListAppBean> array = new ArrayList<CListAppBean>();
				for (int i = 0; i < myApps.size(); i++) {
					array.add(new CListAppBean(myApps.get(i)));
				}
				downloadService.addApps(array);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Drops the entry from the local list first, then asks the service to remove it.
	 */
	public void removeDownload(AppInfo app) {
		if (null == app) {
			return;
		}

		int appId = app.getId();
		removeDownloadingApp(appId);

		if (downloadService != null) {
			try {
				downloadService.removeApp(new CListAppBean(app));
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Builds the id list and the bean list in one pass so both follow the input order; local
	 * entries are removed before the remote cancel.
	 */
	public void cancelDownloads(ArrayList<AppInfo> myApps) {
		if (null == myApps) {
			return;
		}
		if (0 == myApps.size()) {
			return;
		}
		List<Integer> ids = new ArrayList<Integer>();
		ArrayList<CListAppBean> array = new ArrayList<CListAppBean>();
		for (int i = 0; i < myApps.size(); i++) {
			ids.add(Integer.valueOf(myApps.get(i).getId()));
			array.add(new CListAppBean(myApps.get(i)));
		}

		removeDownloadingApps(ids);
		if (downloadService != null) {
			try {
				downloadService.cancelApps(array);
			} catch (RemoteException e) {
			}
		}
	}

	public void cancelDownload(AppInfo app) {
		if (null == app) {
			return;
		}

		// The status-2 report is skipped for download types 3 and 2.
		if (3 != app.getDownLoadType()
				&& 2 != app.getDownLoadType()) {
			KInfocHelper.updateReportApp(app.getId(), 2, 0,
					app.getReportData());
		}
		removeDownloadingApp(app.getId());

		if (downloadService != null) {
			try {
				downloadService.cancelApp(new CListAppBean(app));
			} catch (RemoteException e) {
			}
		}
	}

	public void removeDownloads(ArrayList<AppInfo> myApps) {
		if (null == myApps) {
			return;
		}
		if (0 == myApps.size()) {
			return;
		}

		List<Integer> ids = new ArrayList<Integer>();
		ArrayList<CListAppBean> array = new ArrayList<CListAppBean>();
		for (int i = 0; i < myApps.size(); i++) {
			ids.add(Integer.valueOf(myApps.get(i).getId()));
			array.add(new CListAppBean(myApps.get(i)));
		}

		removeDownloadingApps(ids);
		if (downloadService != null) {
			try {
				downloadService.removeApps(array);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The setting is dropped silently when no service is attached.
	 */
	public void setAutoDownload(boolean enable) {
		if (downloadService != null) {
			try {
				downloadService.setAutoDownload(enable);
			} catch (RemoteException e) {
			}
		}
	}

	public void setDownloadOnWifiOnly(boolean enable) {
		if (downloadService != null) {
			try {
				downloadService.setDownloadOnWifiOnly(enable);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Returns false when there is no service or the call fails, which sends mobile-network
	 * requests to the confirm dialogs.
	 */
	boolean isDownloadAllowed() {
		if (downloadService != null) {
			try {
				return downloadService.isDownloadAllowed();
			} catch (RemoteException e) {
			}
		}
		return false;
	}

	/**
	 * The CDownloadInfo is built from the record's current fields, so the resets done in
	 * applyPatchOrRedownload must come before this call.
	 */
	private void startServiceDownload(DownloadInfo bean, boolean ignoreSdCard) {
		if (downloadService != null) {
			try {
				downloadService.startDownload(new CDownloadInfo(bean),
						ignoreSdCard);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Returns 0.0 without a service or on failure.
	 */
	private double getTotalSpeed() {
		double speed = 0.0;
		if (downloadService != null) {
			try {
				speed = downloadService.getTotalSpeed();
			} catch (RemoteException e) {
			}
		}
		return speed;
	}

	/**
	 * A result of 0, including when there is no service, means NetworkChangeNotify shows no retry
	 * dialog.
	 */
	private int getDownloadingCount() {
		int count = 0;
		if (downloadService != null) {
			try {
				count = downloadService.getDownloadingCount();
			} catch (RemoteException e) {
			}
		}
		return count;
	}

	/**
	 * A repeated state is ignored. A switch to a mobile network shows a retry dialog when
	 * downloads are running. State 3 dismisses the last stored dialog and notifies the upgrade
	 * manager on the UI thread. Any other state is only recorded.
	 */
	@Override
	public void NetworkChangeNotify(int networkState) {
		if (this.networkState == networkState) {
			return;
		}
		this.networkState = networkState;

		if (NetworkUtils.isMobileNetworkType(networkState)) {
			int downloadingCount = getDownloadingCount();
			if (downloadingCount > 0) {
				LoadingDialog dialog = DialogUtil.showRetryDialog(
						downloadingCount, getTotalSpeed());
				if (dialog != null) {
					dialogRef = new SoftReference<LoadingDialog>(dialog);
					dialog.show();
				}
			}
		} else if (networkState == 3) {
			// The soft reference may already be cleared, and the dialog may already be closed, so
			// both are checked before dismissing.
			if (dialogRef != null) {
				LoadingDialog dialog = dialogRef.get();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			UiInstance.getInstance().post(new Runnable() {

				@Override
				public void run() {
					AppUpgradeManager2.getInstance().notifyCollectResult(true);
				}
			});
		}
	}

	/**
	 * Only removes the callback; the service reference stays set, so later calls still reach it.
	 */
	public void detachService() {
		unregisterCallback();
	}

	/**
	 * The source is read from the upgrade badge's current display type when the app is added.
	 */
	private void markAppSource(AppInfo app) {
		if (app != null) {
			app.setSource(UpgradeBadgeView.getDisplayType());
		}
	}

	/**
	 * A null list is ignored, and markAppSource skips null elements.
	 */
	private void markSources(ArrayList<AppInfo> apps) {
		if (apps != null) {
			for (AppInfo app : apps) {
				markAppSource(app);
			}
		}
	}

}
