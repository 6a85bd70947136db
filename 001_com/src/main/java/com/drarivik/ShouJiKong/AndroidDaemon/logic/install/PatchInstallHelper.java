/*
 * Installs a downloaded app, either by first rebuilding the full APK from a patch or by installing
 * the downloaded file directly. upgrade runs the patch path in order: track start, check free
 * space (except in one backup mode), apply the patch against the current APK, report whether the
 * APK file exists, install, then track the end. checkAndInstall skips patching and goes straight
 * to installPackage. The base APK is looked up first in the download manager's app record and then
 * in the package manager. Every step reports tags to the InstallTracker when one is given, and
 * user messages are shown as toasts posted through ActionDispatcher.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch.ApkPatchHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppDeleteManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.statistics.install.InstallTracker;
import com.drarivik.statistics.install.InstallTrackerManager;
import com.drarivik.stat.report.StatReporter;
import com.drarivik.statistics.install.TaskInfo;

import java.io.File;

public class PatchInstallHelper {
	
	/**
	 * Returns false with no tracking when context, downloadInfo, taskInfo or taskKey is null;
	 * taskStat may be null, and then every track call is skipped.
	 */
	public static boolean upgrade(Context context, final DownloadInfo downloadInfo,
			InstallTracker taskStat, final TaskInfo taskInfo, String taskKey) {
		
		boolean ret = false;
		
		if(context != null && downloadInfo != null && taskInfo != null && taskKey != null)
		{
			if(taskStat != null)
			{
				taskStat.track(taskKey, "4");
			}
			
			String result[];
			// Backup mode 102 skips the free-space check and uses the first tag pair; any other
			// mode checks space first and uses the second pair.
			if(102 == downloadInfo.getBackupApkPathMode())
			{
				final String resultStr[] = {"5", "6"};
				result = resultStr;
			}
			else
			{
				final String resultStr[] = {"8", "9"};
				result = resultStr;
				
				// checkSpace has already shown the toast and tracked the failure, so returning
				// here skips both the patch and the install.
				if(!checkSpace(context, downloadInfo, taskStat, taskInfo, taskKey))
				{
					return false;
				}
			}
			
			// Install runs only after a successful patch; on failure ret is still false.
			if (!patchApk(context, downloadInfo, taskStat, taskInfo))
			{
				return ret;
			}
			
			reportApkExists(downloadInfo, taskStat, taskInfo, taskKey, result[0]);
			
			ret = installPackage(downloadInfo, taskStat, taskInfo);
			
			if(taskStat != null)
			{
				// The closing tag is tracked whatever the install result was.
				taskStat.track(taskKey, result[1]);
			}
		}
		
		return ret;
	}
	
	/**
	 * Same null guard as upgrade except that no context is needed; it reports whether the APK file
	 * exists under "12", then installs without patching.
	 */
	public static boolean checkAndInstall(final DownloadInfo downloadInfo, 
			InstallTracker taskStat, final TaskInfo taskInfo, String taskKey)
	{
		boolean ret = false;
		
		if(downloadInfo != null && taskInfo != null && taskKey != null)
		{
			if(taskStat != null)
			{
				final String fileName = CConstant.getFilePath(downloadInfo, CConstant.EnumSuffixType.GET_APK_SUFFIX, taskInfo);
				// Existence is reported only when a tracker is given and the APK path resolves.
				if(fileName != null)
				{
					File reportFile = new File(fileName);
					
					if(reportFile.exists())
					{
						taskStat.track(taskKey, "12", String.valueOf(true));
					}
					else
					{
						taskStat.track(taskKey, "12", String.valueOf(false));
					}
				}
			}
			
			ret = installPackage(downloadInfo, taskStat, taskInfo);
			
			if(taskStat != null)
			{
				taskStat.track(taskKey, "13");
			}
		}
		
		return ret;
	}

	/**
	 * Tracker events here use the fixed key "b" rather than the caller's task key.
	 */
	private static boolean patchApk(final Context context, final DownloadInfo downloadInfo,
			InstallTracker taskStat, final TaskInfo taskInfo) {
		
		boolean ret = false;
		
		if(taskStat != null)
		{
			taskStat.track("b", "1");
		}
		
		String sourceFilePath = null;
		final String packageName = downloadInfo.getPkname();
		
		sourceFilePath = getSourceApkUrl(packageName, taskStat, "b");
		
		// The package manager is queried only when the download manager gave a null or empty
		// source path.
		if(TextUtils.isEmpty(sourceFilePath))
		{
			sourceFilePath = getInstalledApkPath(context, packageName, taskStat, "b");
		}
				
		if (!TextUtils.isEmpty(sourceFilePath))
		{
			final String targetFilePath = CConstant.getFilePath(downloadInfo, CConstant.EnumSuffixType.GET_TEM_SUFFIX, taskInfo);
			// Traffic saved is the total size minus the downloaded file size; for example, an
			// allSize of 40,000,000 and a fileSize of 5,000,000 gives 35,000,000.
			final long saveFlow = downloadInfo.getAllSize() - downloadInfo.getFileSize();
			// The patch is applied onto the temp-suffix path built from the download and task
			// info.
			ret = ApkPatchHelper.applyPatch(taskStat, sourceFilePath, targetFilePath);
			if (ret)
			{
				final String message = downloadInfo.getAppname() + " " + 
						context.getString(StringRes.patch_saved_traffic, StringUtils.toMegabytes(saveFlow) + "M");
				// The toast is built inside a Runnable posted to ActionDispatcher, using the
				// captured final context and message.
				ActionDispatcher.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
				// The saved amount is added to a running total kept in AppSettings.
				AppSettings.addCutDownFlow(saveFlow);

				if (taskStat != null)
					taskStat.track("b", "8");
			}
			else
			{
				if(taskStat != null)
				{
					taskStat.track("b", "7");
				}
				//失败原因
				InstallTracker trackerPatch = InstallTrackerManager.getInstance().createTracker(InstallTrackerManager.TYPE_PATCH, "", (byte) 0);
				// This patch-type tracker is created whether or not taskStat exists, and it is
				// null-checked because createTracker may return null.
				if(trackerPatch != null) {
					trackerPatch.track("b", "1");
				}
			}
		}
		
		return ret;
	}

	/**
	 * The apk-suffix path is passed to the installer as is; its existence is only reported, never
	 * required.
	 */
	private static boolean installPackage(final DownloadInfo downloadInfo,
			InstallTracker taskStat, final TaskInfo taskInfo) {
		
		boolean install = false;
		
		if(taskStat != null)
		{
			taskStat.track("d", "1", String.valueOf(downloadInfo.signatureType));
		}
			
		String reportPath = CConstant.getFilePath(downloadInfo, CConstant.EnumSuffixType.GET_APK_SUFFIX, taskInfo);
		if(reportPath != null)
		{
			File reportFile = new File(reportPath);
			if(taskStat != null)
			{
				taskStat.track("d", "4", String.valueOf(reportFile.exists()));
			}
		}
		// Signature type 1 or 2 together with isupgrade equal to 1 installs with the
		// different-signature flag set and tracks "2"; any other case, such as type 2 with
		// isupgrade 0, clears the flag and tracks "3".
		if ((downloadInfo.signatureType == 1 || downloadInfo.signatureType == 2) && downloadInfo.getIsupgrade() == 1) 
		{
			install = AppInstallChecker.installApp(DaemonApplication.mContext, new InstallInfo(downloadInfo.getAppid(), 
					reportPath, downloadInfo.getPkname(), true), false);
			
			if(taskStat != null)
			{
				taskStat.track("d", "2", String.valueOf(downloadInfo.getAppid()), String.valueOf(install));
			}
		}
		else{
			install = AppInstallChecker.installApp(DaemonApplication.mContext, new InstallInfo(downloadInfo.getAppid(), 
					reportPath, downloadInfo.getPkname(), false), false);
			
			if(taskStat != null)
			{
				taskStat.track("d", "3", String.valueOf(downloadInfo.getAppid()), String.valueOf(install));
			}
		}
		
		
		return install;
	}

	/**
	 * Requires twice the total size, converted by toMegabytes and truncated to int. If the doubled
	 * size converts to 60, then 59 available fails and 60 passes, because the test is strictly
	 * less-than.
	 */
	private static boolean checkSpace(final Context context, final DownloadInfo downloadInfo, 
			InstallTracker taskStat, final TaskInfo taskInfo, String taskKey) {
		
		boolean ret = false;
		
		final int needSpace = (int) StringUtils.toMegabytes(downloadInfo.getAllSize() * 2);
		final int spaceSize = AppDeleteManager.getAvailableSpace(downloadInfo, taskInfo);
		
		if (spaceSize < needSpace)
		{
			ActionDispatcher.getInstance().post(new Runnable()
			{
				@Override
				public void run() 
				{
					Toast.makeText(context, context.getString(StringRes.no_enough_space, needSpace, spaceSize), Toast.LENGTH_LONG).show();
				}
			});
			
			// The failure is tracked and reported only when a tracker exists; the toast is posted
			// either way.
			if(taskStat != null)
			{
				taskStat.track(taskKey, "11");
				StatReporter.report(taskStat, (short) 6, 0, 0, 0, true);
			}
		}
		else
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns null when the download manager has no record for the package; the record's own
	 * source path may also be null or empty, and the caller treats that the same way.
	 */
	private static String getSourceApkUrl(String packageName, InstallTracker taskStat, String taskKey)
	{
		String sourceFilePath = null;
		final AppInfo2 appInfo = DownloadManager.getInstance().findAppInfo(packageName);
		if (appInfo != null)
		{
			sourceFilePath = appInfo.getSoureApkUrl();
			
			if(taskStat != null)
			{
				taskStat.track(taskKey, "2", appInfo.getVersion(), String.valueOf(appInfo.getVersioncode()));
			}
		}
		else
		{
			if(taskStat != null)
			{
				taskStat.track(taskKey, "3");
			}
		}
		
		return sourceFilePath;
	}
	
	private static String getInstalledApkPath(Context context, String packageName, InstallTracker taskStat, String taskKey)
	{
		String sourceFilePath = null;
		PackageInfo info = null;
		// Any exception from the package manager, such as a package that is not installed, tracks
		// its message under "4" and returns null.
		try
    	{
    		info = context.getPackageManager().getPackageInfo(packageName, 0);
    	}
    	catch (Exception e)
    	{
    		if(taskStat != null)
        	{
        		taskStat.track(taskKey, "4", e.getMessage());
        	}
    		return sourceFilePath;
    	}
			
		if (info == null)
		{
			if(taskStat != null)
			{
				taskStat.track(taskKey, "5");
			}
		}
		else
		{
			// The installed APK's sourceDir becomes the base file for the patch.
			sourceFilePath = info.applicationInfo.sourceDir;
			
			if(taskStat != null)
			{
				taskStat.track(taskKey, "6", info.versionName, String.valueOf(info.versionCode));
			}
		}
			
		return sourceFilePath;
	}
	
	/**
	 * Does nothing without a tracker or when the path resolves to null; otherwise it tracks the
	 * given tag with true or false for whether the file exists.
	 */
	private static void reportApkExists(DownloadInfo downloadInfo, InstallTracker taskStat, TaskInfo taskInfo, String taskKey, String tag)
	{
		String reportPath;
		if(taskStat != null)
		{
			reportPath = CConstant.getFilePath(downloadInfo, CConstant.EnumSuffixType.GET_APK_SUFFIX, taskInfo);
			
			if(reportPath != null)
			{
				File reportFile = new File(reportPath);
				if(reportFile.exists())
				{
					taskStat.track(taskKey, tag, String.valueOf(true));
				}
				else
				{
					taskStat.track(taskKey, tag, String.valueOf(false));
				}
			}
		}
	}
}
