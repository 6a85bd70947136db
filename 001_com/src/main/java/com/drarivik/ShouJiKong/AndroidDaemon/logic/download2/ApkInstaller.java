/*
 * Runs the install step for a finished download. installApp checks free space in every path mode
 * except 102. It then patches an APK found from the cloud upgrade record or from the installed
 * package, and hands the result to AppInstallHelper. prepareInstall skips the space check and the
 * patch and installs directly. Every step sends progress items to an optional InstallReporter,
 * which may be null. All methods are static and share no state, and any failed step returns false
 * before installation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant.EnumSuffixType;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch.ApkPatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadFileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.ConnectionStats;
import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.ReportManager;

import java.io.File;

/**
 * Apk安装执行器
 */
public class ApkInstaller {

	/**
	 * 安装应用
	 */
	public static boolean installApp(Context context, DownloadInfo downloadInfo, InstallReporter reporter,
			ConnectionStats connStats, String sessionId) {
		// Returns false at once when any argument except reporter is null. installFlows holds the
		// items reported before and after installation: "5"/"6" for path mode 102, "8"/"9"
		// otherwise. patchApk runs in both modes, and a false result from it stops the install.
		boolean result = false;
		if (context == null || downloadInfo == null || connStats == null || sessionId == null) {
			return result;
		}
		if (reporter != null) {
			reporter.report(sessionId, "4");
		}
		String[] installFlows;
		if (102 == downloadInfo.getApkPathMode()) {
			installFlows = new String[] { "5", "6" };
		} else {
			installFlows = new String[] { "8", "9" };
			if (!checkFreeSpace(context, downloadInfo, reporter, connStats, sessionId)) {
				return result;
			}
		}
		if (!patchApk(context, downloadInfo, reporter, connStats)) {
			return result;
		}
		reportApkExists(downloadInfo, reporter, connStats, sessionId, installFlows[0]);
		// The closing item is reported whatever installPackage returns, so callers must read the
		// boolean to learn the outcome.
		result = installPackage(downloadInfo, reporter, connStats);
		if (reporter != null) {
			reporter.report(sessionId, installFlows[1]);
		}
		return result;
	}

	/**
	 * 调起安装
	 */
	public static boolean prepareInstall(DownloadInfo downloadInfo, InstallReporter reporter, ConnectionStats connStats,
			String sessionId) {
		// Reports "12" with whether the APK file exists, but only when a reporter is given and the
		// path resolves. It then installs and reports "13" regardless of the result.
		boolean result = false;
		if (downloadInfo == null || connStats == null || sessionId == null) {
			return result;
		}
		if (reporter != null) {
			String apkPath = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_APK_SUFFIX, connStats);
			if (apkPath != null) {
				File installApk = new File(apkPath);
				if (installApk.exists()) {
					reporter.report(sessionId, "12", String.valueOf(true));
				} else {
					reporter.report(sessionId, "12", String.valueOf(false));
				}
			}
		}
		result = installPackage(downloadInfo, reporter, connStats);
		if (reporter != null) {
			reporter.report(sessionId, "13");
		}
		return result;
	}

	private static boolean checkFreeSpace(final Context context, DownloadInfo downloadInfo, InstallReporter reporter,
			ConnectionStats connStats, String sessionId) {
		// Demands twice the download size, in whole megabytes, since the cast drops any fraction.
		// Example: allSize of 50 MB means 100 MB required; with 80 MB free, the toast shows 100
		// and 80 and the method returns false.
		int downloadSize = (int) StringUtil.bytesToMb(downloadInfo.getAllSize() * 2L);
		int freeSpaceSize = DownloadFileUtils.getAvailableMegabytes(downloadInfo, connStats);
		if (freeSpaceSize < downloadSize) {
			// Copies held in final locals so the anonymous Runnable can capture them.
			final int _downloadSize = downloadSize;
			final int _freeSpaceSize = freeSpaceSize;
			// The toast is posted and not awaited, so false is returned before it appears.
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, context.getString(StringRes.space_insufficient, _downloadSize, _freeSpaceSize), Toast.LENGTH_LONG).show();
				}
			});
			if (reporter != null) {
				reporter.report(sessionId, "11");
				KInfocHelper.reportInstallError(reporter, (short) 6, 0, 0, 0, true);
			}
			return false;
		}
		return true;
	}

	/**
	 * Reports under the fixed session "b" instead of the caller's sessionId. The patch reads the
	 * resolved source APK and writes to the GET_TEM_SUFFIX path. cutdownSize is total size minus
	 * downloaded size. Example: 40 MB minus 10 MB gives 30 MB, shown as "30M" and added to
	 * AppConfig's running total.
	 */
	private static boolean patchApk(final Context context, DownloadInfo downloadInfo, InstallReporter reporter, ConnectionStats connStats) {
		boolean result = false;
		if (reporter != null) {
			reporter.report("b", "1");
		}
		String sourceApk = resolveSourcePath(context, downloadInfo, reporter, "b");
		// No source APK means no patch, so installApp gives up here without installing.
		if (TextUtils.isEmpty(sourceApk)) {
			return result;
		}
		String targetApk = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_TEM_SUFFIX,
				connStats);
		long cutdownSize = downloadInfo.getAllSize() - downloadInfo.getFileSize();
		result = ApkPatcher.applyPatch(reporter, sourceApk, targetApk);
		if (result) {
			final String msg = downloadInfo.getAppname() + " " + context.getString(StringRes.cutdown_flowsize, StringUtil.bytesToMb(cutdownSize) + "M");
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
			AppConfig.addCutDownFlow(cutdownSize);
			if (reporter != null) {
				reporter.report("b", "8");
			}
		} else {
			if (reporter != null) {
				reporter.report("b", "7");
			}
			// On failure a second reporter with the default tag and type byte 0 also receives
			// "b","1".
			InstallReporter tempReporter = ReportManager.getInstance().createReporter(
					ReportManager.defaultTag, "", (byte) 0);
			if (tempReporter != null) {
				tempReporter.report("b", "1");
			}
		}
		return result;
	}

	/**
	 * Prefers the path from the cloud upgrade record and falls back to the installed package's
	 * sourceDir when that is null or empty. The result may still be null.
	 */
	private static String resolveSourcePath(Context context, DownloadInfo downloadInfo, InstallReporter reporter,
			String sessionId) {
		String sourceApk = null;
		String packageName = downloadInfo.getPkname();
		sourceApk = queryCloudApkPath(packageName, reporter, sessionId);
		if (TextUtils.isEmpty(sourceApk)) {
			sourceApk = queryInstalledApkPath(context, packageName, reporter, sessionId);
		}
		return sourceApk;
	}

	/**
	 * Reports the signature type, then whether the APK file exists. diffSig in InstallInfo is true
	 * only when signatureType is 1 or 2 and getIsupgrade() is 1; the two branches report "d","2"
	 * and "d","3" respectively. Installation uses DaemonApplication.mContext, not a caller's
	 * Context, and apkPath may be null when passed on.
	 */
	private static boolean installPackage(DownloadInfo downloadInfo, InstallReporter reporter,
			ConnectionStats connStats) {
		boolean result = false;
		if (reporter != null) {
			reporter.report("d", "1", String.valueOf(downloadInfo.signatureType));
		}
		String apkPath = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_APK_SUFFIX, connStats);
		if (apkPath != null) {
			File installApk = new File(apkPath);
			if (reporter != null) {
				reporter.report("d", "4", String.valueOf(installApk.exists()));
			}
		}
		if (((downloadInfo.signatureType == 1) || (downloadInfo.signatureType == 2)) && downloadInfo.getIsupgrade() == 1) {
			result = AppInstallHelper.installDownloaded(DaemonApplication.mContext, new InstallInfo(
					downloadInfo.getAppid(), apkPath, downloadInfo.getPkname(), true), false);
			if (reporter != null) {
				reporter.report("d", "2", String.valueOf(downloadInfo.getAppid()), String.valueOf(result));
			}
		} else {
			result = AppInstallHelper.installDownloaded(DaemonApplication.mContext, new InstallInfo(
					downloadInfo.getAppid(), apkPath, downloadInfo.getPkname(), false), false);
			if (reporter != null) {
				reporter.report("d", "3", String.valueOf(downloadInfo.getAppid()), String.valueOf(result));
			}
		}
		return result;
	}

	/**
	 * Returns the source URL from AppUpgradeManager2's record for the package. Item "2" carries
	 * that record's version name and code, and "3" is reported when no record exists.
	 */
	private static String queryCloudApkPath(String packageName, InstallReporter reporter, String sessionId) {
		String oldVersionPath = null;
		AppInfo oldAppInfo = AppUpgradeManager2.getInstance().getApp(packageName);
		if (oldAppInfo != null) {
			oldVersionPath = oldAppInfo.getSoureApkUrl();
			if (reporter != null) {
				reporter.report(sessionId, "2", oldAppInfo.getVersion(), String.valueOf(oldAppInfo.getVersioncode()));
			}
		} else {
			if (reporter != null) {
				reporter.report(sessionId, "3");
			}
		}
		return oldVersionPath;
	}

	/**
	 * PackageManager.getPackageInfo throws NameNotFoundException for a package that is not
	 * installed. Here any exception is reported as "4" with its message and yields null. A null
	 * PackageInfo reports "5", and a found one returns sourceDir and reports "6" with its version.
	 */
	private static String queryInstalledApkPath(Context context, String packageName, InstallReporter reporter,
			String sessionId) {
		String installedPath = null;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			if (reporter != null) {
				reporter.report(sessionId, "4", e.getMessage());
			}
			return installedPath;
		}
		if (packageInfo == null) {
			if (reporter != null) {
				reporter.report(sessionId, "5");
			}
		} else {
			installedPath = packageInfo.applicationInfo.sourceDir;
			if (reporter != null) {
				reporter.report(sessionId, "6", packageInfo.versionName, String.valueOf(packageInfo.versionCode));
			}
		}
		return installedPath;
	}

	/**
	 * Sends reportItem with whether the install APK exists. Nothing is sent when reporter is null
	 * or the path does not resolve.
	 */
	private static void reportApkExists(DownloadInfo downloadInfo, InstallReporter reporter,
			ConnectionStats connStats, String sessionId, String reportItem) {
		if (reporter != null) {
			String apkPath = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_APK_SUFFIX, connStats);
			if (apkPath != null) {
				File installApk = new File(apkPath);
				if (installApk.exists()) {
					reporter.report(sessionId, reportItem, String.valueOf(true));
				} else {
					reporter.report(sessionId, reportItem, String.valueOf(false));
				}
			}
		}
	}
}
