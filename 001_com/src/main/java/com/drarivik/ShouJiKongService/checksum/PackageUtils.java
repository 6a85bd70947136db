/*
 * Static helpers around PackageManager, ActivityManager, MimeTypeMap and Environment. Many return
 * null, zero, empty strings or a partly filled result instead of throwing. The signature lookup
 * hashes the first signing certificate with MD5 and SHA1. Other helpers sum APK sizes by a flag
 * bit, list the packages of activities that resolve an intent, test whether the top task belongs
 * to a given set, and collect installed packages into a caller's list.
 */
package com.drarivik.ShouJiKongService.checksum;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.drarivik.common.utils.ByteArrayConverter;
import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class PackageUtils {

	/**
	 * Null arguments, an unknown package or a runtime error from the package manager all yield
	 * null.
	 */
	public static PackageInfo getPackageInfo2(final Context context, final String packageId) {
		if (context == null || packageId == null) {
			return null;
		}
		PackageInfo pi = null;
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				pi = pm.getPackageInfo(packageId, 0);
			}
		} catch (PackageManager.NameNotFoundException ex) {
		} catch (RuntimeException ex2) {
			ex2.printStackTrace();
		}
		return pi;
	}

	/**
	 * A null context or a runtime error yields null, not an empty list.
	 */
	public static List<PackageInfo> getInstalledPackages(final Context context) {
		List<PackageInfo> php = null;
		if (context == null) {
			return null;
		}
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				php = pm.getInstalledPackages(0);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();

		}
		return php;
	}

	/**
	 * Index 1 gets the MD5 hex of the signature bytes. Index 0 gets the SHA1 hex of those bytes
	 * turned back into a string with line breaks removed. A failure leaves any unfilled slot as
	 * "", so index 1 can be set while index 0 is empty.
	 */
	public static String[] getSignatureHashes(final Context context, final String packageId) {
		final String[] hashs = { "", "" };
		if (context == null || packageId == null) {
			return hashs;
		}
		try {
			final PackageManager pm = context.getPackageManager();
			// Flag 64 requests signatures. Only the first entry is used, and a missing array
			// surfaces as a RuntimeException caught below.
			final String signature = pm.getPackageInfo(packageId, 64).signatures[0].toCharsString();
			final byte[] bytes = StringUtils.hexToBytes(signature);

			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			hashs[1] = StringUtils.bytesToHex(messageDigest.digest(bytes));

			final MessageDigest messageDigest2 = MessageDigest.getInstance("SHA1");
			messageDigest2.reset();

			// Removing CRLF first and then lone LF strips both line-ending styles. getBytes then
			// uses the platform default charset.
			final String tmpstr = new String(ByteArrayConverter.bytesToString(bytes).replaceAll("\r\n", "").replaceAll("\n", ""));
			hashs[0] = StringUtils.bytesToHex(messageDigest2.digest(tmpstr.getBytes()));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.debug("CAppHelper", e.toString());
		} catch (NoSuchAlgorithmException exn) {
			Logger.debug("CAppHelper", exn.toString());
		} catch (RuntimeException exn2) {
			Logger.debug("CAppHelper", exn2.toString());
		}
		return hashs;
	}

	public static Drawable getAppIcon(final Context context, final String packageId) {
		if (context == null || packageId == null) {
			return null;
		}
		Drawable icon = null;
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				icon = pm.getApplicationIcon(packageId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("CAppHelper", e.getMessage());
		} catch (RuntimeException ex) {
			Logger.error("CAppHelper", ex.getMessage());
		}
		return icon;
	}

	public static String getMimeType(final String path) {

		// The extension is the text after the last dot, lowercased, so "a/b.JPG" gives "jpg". With
		// no dot, lastIndexOf is -1 and the whole path is looked up. A null path throws.
		final String extension = path.substring(path.lastIndexOf('.') + 1, path.length());
		final MimeTypeMap mime = MimeTypeMap.getSingleton();
		final String type = mime.getMimeTypeFromExtension(extension.toLowerCase());

		return type;
	}

	public static String getDcimPath() {
		// SDK level 8 and above use the public DCIM directory. Older levels append "/DCIM" to the
		// external storage root.
		if (DeviceInfo.getSdkVersion() >= 8) {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
		}
		return Environment.getExternalStorageDirectory().getPath() + "/DCIM";
	}

	/**
	 * With isSysApp true, this sums the APK sizes of packages whose flags lack bit 0x40000; with
	 * false, it sums those that have the bit. File.length gives 0 for a path it cannot read, and a
	 * runtime error returns the partial sum.
	 */
	public static long getAppsTotalSize(final Context context, final boolean isSysApp) {
		long total = 0L;
		if (context == null) {
			return 0L;
		}
		try {
			final PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = null;
			if (pm != null) {
				packages = pm.getInstalledPackages(0);
			}

			if (packages != null) {
				for (final PackageInfo pack : packages) {
					final File file = new File(pack.applicationInfo.publicSourceDir);
					if (isSysApp) {
						if (0 == (pack.applicationInfo.flags & 0x40000)) {
							total += file.length();
						}
					} else if (0 != (pack.applicationInfo.flags & 0x40000)) {
						total += file.length();
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return total;
	}

	/**
	 * A package with several matching activities is added once per activity. The context must be
	 * non-null.
	 */
	public static ArrayList<String> queryPackageNames(final Intent launcherIntent, final Context context) {
		final ArrayList<String> homeLauncherPackageNames = new ArrayList<String>();
		final PackageManager pm = context.getPackageManager();

		final List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (final ResolveInfo info : resolveinfoList) {
			homeLauncherPackageNames.add(info.activityInfo.packageName);
		}
		return homeLauncherPackageNames;
	}

	/**
	 * Only the most recent running task is checked, and a failed or empty query gives false.
	 * packageNames must be non-null once a task is found.
	 */
	public static boolean isTopAppIn(final ArrayList<String> packageNames, final Context context) {
		boolean result = false;

		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = null;
		try {
			taskList = am.getRunningTasks(1);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (taskList == null || taskList.isEmpty()) {
			result = false;
		} else {
			final ActivityManager.RunningTaskInfo task = taskList.get(0);
			if (task != null) {
				final String otherPackageName = task.topActivity.getPackageName();
				result = packageNames.contains(otherPackageName);
			}
		}
		return result;
	}

	/**
	 * Appends each installed package except this app's own and those with flag bit 0x1 set. On an
	 * exception, which includes a null context, the entries added so far stay in appList.
	 */
	public static void collectUserApps(final ArrayList<PackageInfo> appList, final Context context) {
		if (appList == null) {
			return;
		}
		boolean isSystem = false;
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				final List<PackageInfo> packList = pm.getInstalledPackages(0);
				if (packList != null) {
					for (final PackageInfo pi : packList) {
						if (pi != null) {
							if (pi.packageName.equals("com.drarivik.ShouJiKongService")) {
								continue;
							}
							isSystem = (1 == (pi.applicationInfo.flags & 0x1));
							if (isSystem) {
								continue;
							}
							appList.add(pi);
						}
					}
				}

			}
		} catch (Exception ex) {
			Logger.logException("CAppHelper", ex);
		}

	}
}
