package com.drarivik.export_jar.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.drarivik.export_jar.sysinfo.SystemInfo;
import com.drarivik.export_jar.util2.StringDecoder;
import com.drarivik.export_jar.util2.StringUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/** 应用服务类 */
public final class AppHelper {

	/**
	 * Sums the APK file sizes of the installed packages.
	 * 
	 * @param isOnlyUserApp
	 *            true for packages not on external storage, false for
	 *            packages on external storage
	 * @return The final result is the returned value
	 */
	public static long getInstalledAppsSize(Context context,
			boolean isOnlyUserApp) {
		long lnTotalAppSize = 0;
		if (null == context) {
			return lnTotalAppSize;
		}
		try {
			PackageManager manager = context.getPackageManager();
			List<PackageInfo> apps = null;
			if (null != manager) {
				apps = manager.getInstalledPackages(0);
			}

			if (null == apps) {
				return lnTotalAppSize;
			}

			for (PackageInfo packageInfo : apps) {
				File file = new File(packageInfo.applicationInfo.publicSourceDir);
				if (isOnlyUserApp) {
					if (0 == (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)) {
						lnTotalAppSize += file.length();
					}
				} else {
					if (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)) {
						lnTotalAppSize += file.length();
					}

				} // else
			} // for
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return lnTotalAppSize;
	}

	/**
	 * 根据包名获取该应用的PackageInfo信息。
	 * 
	 * @param context
	 *            应用程序的上下文对象
	 * @param strPackageName
	 *            应用程序的包名称
	 * @return 该应用对应的PackageInfo信息
	 */
	public static PackageInfo getPackageInfo2(Context context,
			String strPackageName) {
		if (null == context || null == strPackageName) {
			return null;
		}

		try {
			PackageManager pm = context.getPackageManager();
			if (null != pm) {
				return pm.getPackageInfo(strPackageName, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 得到相机拍摄照片的存储路径 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static String getDcimPath() {
		if (SystemInfo.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
			return Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).toString();
		} else {
			return Environment.getExternalStorageDirectory().getPath() + "/DCIM";
		}
	}

	/**
	 * 获取文件的MimeType
	 */
	public static String getMimeType(String fileName) {
		int dotIndex = fileName.lastIndexOf('.');
		String extension = fileName.substring(dotIndex + 1, fileName.length());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension.toLowerCase());
	}

	/** 获取能够使用intent启动应用列表 */
	public static ArrayList<String> queryActivityPackages(Intent intent,
			Context appContext) {
		ArrayList<String> arrayList = new ArrayList<String>();

		PackageManager pm = appContext.getPackageManager();
		List<android.content.pm.ResolveInfo> resolveInfoList = pm
				.queryIntentActivities(intent,
						android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
		for (android.content.pm.ResolveInfo resolveInfo : resolveInfoList) {
			arrayList.add(resolveInfo.activityInfo.packageName);
		}

		return arrayList;
	}

	/**
	 * 获取已安装的应用包列表
	 * 
	 * @return
	 */
	public static List<PackageInfo> getInstalledPackages(Context context) {
		if (context == null) {
			return null;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				return packageManager.getInstalledPackages(0);
			} else {
				return null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 判断最前面的Activity 是否属于指定的应用程序 */
	public static boolean isTopActivityIn(ArrayList<String> packageNameList,
			Context context) {
		ActivityManager am;
		List<ActivityManager.RunningTaskInfo> runningTasks;

		am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			runningTasks = am.getRunningTasks(1);
		} catch (Exception e) {
			runningTasks = null;
			e.printStackTrace();
		}
		if (runningTasks == null || runningTasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo rti = runningTasks.get(0);
		if (rti != null) {
			return packageNameList.contains(rti.topActivity.getPackageName());
		}

		return false;
	}

	/**
	 * 获取非系统应用列表
	 * 
	 * @param outPackageInfoList
	 *            应用列表
	 * @param context
	 *            应用上下文对象
	 */
	public static void collectNonSystemPackages(
			ArrayList<PackageInfo> outPackageInfoList, Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
				if (packageInfos == null) {
					return;
				}

				for (PackageInfo pkgInfo : packageInfos) {
					if (pkgInfo == null) {
						continue;
					}

					// 排除守护进程包
					if (!pkgInfo.packageName
							.equals("com.drarivik.ShouJiKong.AndroidDaemon")) {
						// 非系统包
						boolean isSystemApp = 1 == (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
						if (!isSystemApp) {
							outPackageInfoList.add(pkgInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error("CAppHelper", e);
		}
	}
	
	private static final String CLASS_NAME = "CAppHelper"; 

	/**
	 * getAppSignatures
	 * 
	 * @param context
	 *            The application's Context.
	 * @param packageName
	 *            The full name (i.e. com.google.apps.contacts) of an
	 *            application package.
	 */
	public static String[] getAppSignatures(Context context, String packageName) {
		String[] signArray = new String[] { "", "" };
		if (context == null || packageName == null) {
			return signArray;
		}
		int index = 0;
		byte[] rawbytes = null;
		try {
			int flag = PackageManager.GET_SIGNATURES;
			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(
					packageName, flag);

			String signtures = mPackageInfo.signatures[0].toCharsString();
			if (signtures != null && !signtures.equals("")) {
				int sigLength = signtures.length();

				ByteBuffer byteBuf = ByteBuffer.allocate(sigLength / 2);
				for (index = 0; index < sigLength; index += 2) {
					Integer i = Integer.valueOf(
							signtures.substring(index, index + 2), 16);

					byteBuf.put((byte) i.intValue());
				}

				rawbytes = byteBuf.array();
			}

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			signArray[1] = StringUtil.toHexString(md.digest(rawbytes));
			md = MessageDigest.getInstance("SHA1");
			md.reset();

			String toMD5 = StringDecoder.decodeToString(rawbytes);
			toMD5 = toMD5.replaceAll("\r\n", "");
			toMD5 = toMD5.replaceAll("\n", "");
			byte[] msgDigest = toMD5.getBytes();

			signArray[0] = StringUtil.toHexString(md.digest(msgDigest));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info(CLASS_NAME, e.toString());
		} catch (NoSuchAlgorithmException e) {
			Logger.info(CLASS_NAME, e.toString());
		} catch (RuntimeException e) {
			Logger.info(CLASS_NAME, e.toString());
		}

		return signArray;
	}

	/**
	 * 获取APP的Icon
	 * 
	 * @param genPkgName
	 * @return
	 */
	public static Drawable getAppIcon(Context context, String genPkgName) {
		Drawable appIcon = null;
		try {
			if (context == null || genPkgName == null) {
				return null;
			}
			PackageManager packageManager = context.getPackageManager();

			if (packageManager != null) {
				appIcon = packageManager.getApplicationIcon(genPkgName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.debug(CLASS_NAME, e.getMessage());
		} catch (RuntimeException e) {
			Logger.debug(CLASS_NAME, e.getMessage());
		}
		return appIcon;
	}

}
