/*
 * Reads installed-package and APK-archive data through the Context's PackageManager and turns it
 * into AppInfo beans, icons, labels and a signature digest, and also starts apps or URLs by
 * intent. Every method is static and keeps no shared state, so each call asks the PackageManager
 * afresh. getAppInfo is the fullest path: it fills an AppInfo, adds a SHA-1 built by
 * getSignatureSha1 and hexToBytes, then hands the bean to ApkMd5Engine and saves that engine's
 * list. Many methods answer null, false or nothing on missing input or a failed lookup instead of
 * throwing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ApkMd5Engine;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

	/**
	 * Appends one AppInfo per installed package to appList, so entries already in the list are
	 * kept; any exception part-way stops the loop but leaves the entries added so far.
	 */
	public static void loadInstalledApps(ArrayList<AppInfo> appList, int filterApp, Context con) {
		if (appList == null || con == null) {
			return;
		}

		try {
			PackageManager pm = con.getPackageManager();
			if (pm == null) {
				return;
			}

			List<PackageInfo> pkgInfos = pm.getInstalledPackages(0);

			if (null == pkgInfos) {
				return;
			}

			for (PackageInfo pkgInfo : pkgInfos) {
				if (pkgInfo == null) {
					continue;
				}

				// The service's own package is never reported.
				if (pkgInfo.packageName.equals("com.drarivik.ShouJiKongService")) {
					continue;
				}

				// FLAG_SYSTEM is the lowest bit, so comparing the masked value to 1 tests it;
				// flags 0x81 gives 1, a system app.
				boolean isSystemApp = ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				// filterApp 1 skips system apps, 2 skips non-system apps
				if ((isSystemApp && (1 == filterApp))
						|| (!isSystemApp && (2 == filterApp))) {
					continue;
				}

				AppInfo tempInfo = new AppInfo();
				tempInfo.setVersioncode(pkgInfo.versionCode);
				tempInfo.setPkname(pkgInfo.packageName);
				tempInfo.setVersion(pkgInfo.versionName);
				// Non-breaking spaces are dropped from the label.
				tempInfo.setName(pkgInfo.applicationInfo.loadLabel(pm).toString().replace("\u00a0", ""));
				tempInfo.setSoureApkUrl(pkgInfo.applicationInfo.sourceDir);
				// Install time and size come from the installed APK file's modified time and
				// length.
				File apkFile = new File(pkgInfo.applicationInfo.sourceDir);
				tempInfo.setDownloadTime(apkFile.lastModified());
				tempInfo.setOldSize(apkFile.length());

				tempInfo.setIsSysApp(isSystemApp);
				appList.add(tempInfo);
			}

		} catch (Exception e) {
			Logger.error("AppGetManager", e);
		}
	}

	/**
	 * 填充AppInfo的字段
	 * 
	 * @param appInfo
	 *            要填充的AppInfo对象
	 * @param packageName
	 *            app包名
	 */
	public static void fillAppInfo(AppInfo appInfo, String packageName, Context con) {
		// Any null argument leaves appInfo untouched.
		if (packageName == null || con == null || null == appInfo) {
			return;
		}

		PackageManager pm = con.getPackageManager();
		if (pm == null) {
			return;
		}

		PackageInfo pkgInfo;
		try {
			// An unknown package throws NameNotFoundException, which is logged and leaves appInfo
			// as it was; unlike loadInstalledApps this path never sets the old size.
			pkgInfo = pm.getPackageInfo(packageName, 0);
			boolean isSystemApp = ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);

			appInfo.setVersioncode(pkgInfo.versionCode);
			appInfo.setPkname(pkgInfo.packageName);
			appInfo.setVersion(pkgInfo.versionName);
			appInfo.setName(pkgInfo.applicationInfo.loadLabel(pm).toString().replace("\u00a0", ""));
			appInfo.setSoureApkUrl(pkgInfo.applicationInfo.sourceDir);
			File apkFile = new File(pkgInfo.applicationInfo.sourceDir);
			appInfo.setDownloadTime(apkFile.lastModified());

			appInfo.setIsSysApp(isSystemApp);
		} catch (NameNotFoundException e) {
			Logger.error("AppGetManager", e);
		}
	}

	/**
	 * 根据包名获取APP信息
	 * 
	 * @param packageName
	 *            app包名
	 * 
	 * @return 返回"APP信息",包不存在时返回null
	 */
	public static AppInfo getAppInfo(String packageName, Context con) {

		// Stays null for the excluded service package, so that case returns null without an
		// exception, just like an unknown package.
		AppInfo appInfo = null;

		PackageManager PM = con.getPackageManager();
		PackageInfo PackInfo;
		try {
			PackInfo = con.getPackageManager().getPackageInfo(packageName, 0);
			if (PackInfo != null && !PackInfo.packageName.equals("com.drarivik.ShouJiKongService")) {
				appInfo = new AppInfo();
				boolean isSysApp = ((PackInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				// The system flag is only ever set to true here, so a non-system app keeps
				// whatever AppInfo starts with.
				if (isSysApp) {
					appInfo.setIsSysApp(true);

				}
				appInfo.setVersioncode(PackInfo.versionCode);
				appInfo.setPkname(PackInfo.packageName);
				appInfo.setVersion(PackInfo.versionName);
				appInfo.setVersioncode(PackInfo.versionCode);
				appInfo.setName(PackInfo.applicationInfo.loadLabel(PM).toString().replace("\u00a0", ""));
				// Stores the hex form of the signature digest computed by getSignatureSha1.
				appInfo.setSignatureSha1(StringUtil.toHex((getSignatureSha1(appInfo.getPkname(), con))));
				String sourcePath = PackInfo.applicationInfo.sourceDir;
				appInfo.setSoureApkUrl(sourcePath);

				File sourceFile = new File(sourcePath);
				long size = sourceFile.length();
				appInfo.setOldSize(size);
				// The bean is queued first and the list saved second, so the save includes this
				// app.
				ApkMd5Engine.getInstance().enqueue(appInfo, false);
				ApkMd5Engine.getInstance().saveAppList();
			}
			return appInfo;
		} catch (NameNotFoundException e) {
			Logger.error("AppGetManager", e);
			return null;
		}
	}

	/**
	 * An empty name skips the lookup and returns null; an OutOfMemoryError while loading the icon
	 * is swallowed and also gives null.
	 */
	public static Drawable getAppIcon(String pkg, Context context) {
		Drawable icon = null;
		if (!pkg.equals("")) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
				if (appInfo != null) {
					icon = appInfo.loadIcon(pm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError err) {
			}
		}
		return icon;
	}

	/**
	 * Returns null for an empty name or when the package lookup fails.
	 */
	public static String getAppLabel(String pkg, Context context) {
		String label = null;
		if (!pkg.equals("")) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
				if (appInfo != null) {
					label = pm.getApplicationLabel(appInfo).toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return label;
	}

	public static Bitmap getAppIconBitmap(String packageName, Context context) {
		Bitmap bitmap = null;
		if (packageName != null && packageName.length() > 0) {
			try {
				PackageManager pm = context.getPackageManager();
				Drawable drawable = pm.getApplicationIcon(packageName);
				// An icon that is not a BitmapDrawable fails this cast, is caught below, and the
				// method returns null.
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = null;
					return bitmap;
				}
			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
				// After running out of memory the bitmap is still null, so null is returned.
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static Bitmap getArchiveIconBitmap(String apkPath, Context context) {
		if (TextUtils.isEmpty(apkPath)) {
			return null;
		}
		if (null == context) {
			return null;
		}

		Bitmap bmp = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (pkgInfo == null) {
				return null;
			}
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			if (null == appInfo) {
				return null;
			}

			// Pointing both source paths at the archive lets loadIcon read resources from an APK
			// that is not installed.
			appInfo.publicSourceDir = apkPath;
			appInfo.sourceDir = apkPath;
			Drawable pDrawable = null;
			pDrawable = appInfo.loadIcon(pm);
			if (pDrawable == null) {
				return null;
			}
			// A non-bitmap icon throws here; the catch then falls through to return null.
			BitmapDrawable bmpDrawable = (BitmapDrawable) pDrawable;
			bmp = bmpDrawable.getBitmap();
			return bmp;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static byte[] getSignatureSha1(String appPkgName, Context context) {
		if (null == appPkgName) {
			return null;
		}
		byte[] result = null;
		try {
			// Only the first signature of the package is used.
			Signature sign = context.getPackageManager().getPackageInfo(appPkgName, PackageManager.GET_SIGNATURES).signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.reset();
			// The signature's hex text is turned back into raw bytes, Base64-encoded with line
			// breaks removed, and the SHA-1 is taken over that text's bytes; any failure leaves
			// result null.
			result = md.digest(Base64Utils.encode(hexToBytes(sign.toCharsString())).replaceAll("\r\n", "").replaceAll("\n", "").getBytes());
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Each pair of hex digits becomes one byte: "0aff" has length 4, giving a 2-byte buffer
	 * holding 10 and then -1 (255 cast to byte).
	 */
	private static byte[] hexToBytes(String sig) {
		if (null == sig || sig.equals("")) {
			return null;
		}

		int sigStrLen = sig.length();
		// The buffer holds half the string length, one byte per digit pair.
		ByteBuffer bf = ByteBuffer.allocate(sigStrLen / 2);
		for (int i = 0; i < sigStrLen; i += 2) {
			bf.put((byte) Integer.valueOf(sig.substring(i, i + 2), 16).intValue());
		}

		return bf.array();
	}

	/**
	 * Uses the NameNotFoundException from getPackageInfo as the not-installed signal.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {

		if (TextUtils.isEmpty(packageName) || context == null) {
			return false;
		}

		boolean installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(packageName, 0);
			installed = true;

		} catch (NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	public static void launchApp(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return;
		}

		PackageManager packageManager = context.getPackageManager();
		// Null when the package has no launcher activity, in which case nothing is started.
		Intent mIntent = packageManager.getLaunchIntentForPackage(packageName);
		if (mIntent == null) {
			return;
		}
		try {
			ComponentName cn = mIntent.getComponent();
			// Starts from a fresh intent carrying only the launch component, with MAIN and
			// LAUNCHER set explicitly.
			Intent mainIntent = new Intent();
			mainIntent.setComponent(cn);
			mainIntent.setAction(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the start work from a Context that is not an Activity;
			// RESET_TASK_IF_NEEDED brings an existing task to front as a launcher would.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(mainIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent marketIntent = new Intent();
		marketIntent.setAction(Intent.ACTION_VIEW);
		// Any URI scheme is handed to the system, which picks an activity that can view it.
		marketIntent.setData(Uri.parse(url));
		context.startActivity(marketIntent);
	}

}
