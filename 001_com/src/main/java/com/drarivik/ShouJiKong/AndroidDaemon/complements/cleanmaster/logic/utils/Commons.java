/*
 * Static helpers used by the cleaning logic: package and signature queries through PackageManager,
 * byte-size and dialog-text formatting, storage, media and network probes, activity launching,
 * shell execution and small string utilities. The methods share no state except the cached
 * own-signature string filled by getSign and a shared Random behind random(). Several helpers read
 * ComptApplication.mContext instead of taking a Context, so they only work after that field has
 * been set. Most methods catch their own exceptions and return a fallback value such as null, an
 * empty string, -1 or false rather than throwing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.utils;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.ComptApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.StorageInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class Commons {
	/**
	 * Settings action used by ShowAppSystemDetail on API 9 and later, paired with a "package:" URI
	 * that names the target app.
	 */
	public static final String APP_SDK_23 = "android.settings.APPLICATION_DETAILS_SETTINGS";
	private static final String SCHEME = "package";
	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
	 */
	private static final String APP_PKG_NAME_22 = "pkg";
	/**
	 * InstalledAppDetails所在包名
	 */
	public static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	/**
	 * InstalledAppDetails类名
	 */
	public static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	// 本应用第一个签名的字符串形式，由getSign填充
	public static String selfSign = null;
    private final static String tag = "Commons";
    
	/**
	 * Returns the caller's own versionCode as a decimal string, or null when the context is null
	 * or the package lookup fails.
	 */
	public static String getVersionCode(Context context) {
		String versionCode = null;
		if (context != null) {
			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionCode = Integer.toString(pInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return versionCode;
	}

	/**
	 * Reads the integer meta-data key "channel" from the caller's own manifest and returns it as
	 * text. Any failure, including a missing meta-data bundle, leaves the default "0".
	 */
	@SuppressLint("NewApi")
	public static String getAppInfoChanel(Context ctx) {
		String chanel = "0";
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			chanel = String.valueOf(bundle.getInt("channel"));
		} catch (Exception e) {
		}
		return chanel;
	}

	/**
	 * 判断本App属于系统应用还是用户态应用
	 * 
	 * @param context
	 * @return true表示应用安装在系统中，flase表示安装在用户态
	 */
	public static boolean isThisAppInRom(Context context, Class<?> activityClass) {
        // The ComponentName is built from the caller's context, so the lookup is always for the
        // caller's own package; the class only supplies the component. The result is true only
        // when the system flag is set, and false on any lookup error.
        boolean result = false;
		ComponentName cn = new ComponentName(context, activityClass);
        try {
            PackageInfo tempPackageInfo = context.getPackageManager().getPackageInfo(cn.getPackageName(), 0);
            if (!(null == tempPackageInfo || null == tempPackageInfo.applicationInfo || 0 == (tempPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM))) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
	}

	/**
	 * 检测当前android机器上是否存在制定apk。
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isHasPackage(Context context, String packageName) {
		// Starts at true and is cleared on null input or when getPackageInfo throws, so a
		// successful lookup is the only way to return true.
		boolean bRet = true;
		if (context == null || packageName == null) {
			bRet = false;
		} else {
			try {
				context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
			} catch (Exception e) {
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * 判断该手机上GP是否时可用的。
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGPAvailable(Context context) {
		// True only when the store package is installed and both service packages exist with the
		// system flag set; any missing or non-system service package turns the result to false.
		boolean bRet = isHasPackage(context, "com.android.vending");
		if (bRet) {
			PackageInfo pi = null;
			pi = getPackageInfo(context, "com.google.android.gsf");
			// Both Google services packages must be
			// system apps besides the store being installed.
			if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				pi = getPackageInfo(context, "com.google.android.gsf.login");
				if (pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				} else {
					bRet = false;
				}
			} else {
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Returns null instead of throwing when the context or name is null or the package is not
	 * installed, which callers such as isGPAvailable rely on.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo pi = null;
		if (context != null && packageName != null) {
			try {
				pi = context.getPackageManager().getPackageInfo(packageName,
						256);
			} catch (Exception localException) {
			}
		}
		return pi;
	}

	/**
	 * Two decimal places in binary units, e.g. 1536 gives "1.50KB".
	 */
	public static String formatSize(long size) {
		return formatSize(size, "#0.00");
	}
	
	public static String formatSizeDecimalPartOnly(long size) {
		return formatSize(size, "#0");
	}
	
	/**
	 * Above 1 GiB the value keeps two decimals; at or below it, the fraction is dropped, e.g. 1600
	 * bytes is 1.5625 KB and prints "2KB".
	 */
	public static String _formatSizeDecimalPartOnly(long size) {
        if(size > 1024*1024*1024) {
        	return formatSize(size);
        } else {
        	return formatSizeDecimalPartOnly(size);
        }
	}
	
	public static String formatSize2(long size) {
		return formatSize(size, "#0.0");
	}
	
	/**
	 * Picks decimal units only when the MIUI formatter class is present on the device; otherwise
	 * it falls back to binary units. Both paths use one decimal place.
	 */
	public static String formatSizeForMiui(long size) {
		try {
			Class.forName("miui.text.util.MiuiFormatter");
			return miuiFormatSize(size, "#0.0");
		} catch (ClassNotFoundException e) {
		}
		return formatSize(size, "#0.0");
	}

	/**
	 * 打印为人类可读的字符串（按1000进位）
	 * 
	 * @param size
	 * @return
	 */
	private static String miuiFormatSize(long size, String decimalDigits) {
		// Same steps as formatSize but with a divisor of 1000, e.g. 1500 gives "1.5KB" with
		// "#0.0"; values beyond GB stay in GB.
		float fSize;
		String suffix = null;

		if (size >= 1000l) {
			suffix = "KB";

			fSize = (float) (size / 1000.0);
			if (fSize >= 1000) {
				suffix = "MB";
				fSize /= 1000;
			}
			if (fSize >= 1000) {
				suffix = "GB";
				fSize /= 1000;
			}
		} else {
			fSize = size;
		}

		DecimalFormat df = new DecimalFormat(decimalDigits);
		StringBuilder resultBuffer = new StringBuilder(df.format(fSize));

		if (suffix != null)
			resultBuffer.append(suffix);
		else {
			resultBuffer.append("B");
		}

		return resultBuffer.toString();
	}

	/**
	 * 打印为人类可读的字符串
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(long size, String decimalDigits) {
		float fSize;
		String suffix = null;

		// Divides by 1024 at most three times, so the largest suffix is GB, e.g. 1073741824
		// becomes 1048576 KB, then 1024 MB, then 1 GB and prints "1.00GB"; values under 1024 keep
		// their byte count with suffix "B".
		if (size >= 1024l) {
			suffix = "KB";

			fSize = (float) (size / 1024.0);
			if (fSize >= 1024) {
				suffix = "MB";
				fSize /= 1024;
			}
			if (fSize >= 1024) {
				suffix = "GB";
				fSize /= 1024;
			}
		} else {
			fSize = size;
		}

		// The pattern argument sets the decimal places, so callers choose precision by passing
		// "#0", "#0.0" or "#0.00".
		DecimalFormat df = new DecimalFormat(decimalDigits);
		StringBuilder resultBuffer = new StringBuilder(df.format(fSize));

		if (suffix != null)
			resultBuffer.append(suffix);
		else {
			resultBuffer.append("B");
		}

		return resultBuffer.toString();
	}

	/**
	 * Stores the first signature of the caller's own package in selfSign; on any failure selfSign
	 * keeps its previous value.
	 */
	public static void getSign(Context context) {
		if (context != null) {
			try {
				PackageInfo sign = null;
				sign = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 64);
				if (sign != null && sign.signatures.length > 0) {
					selfSign = sign.signatures[0].toCharsString();
				}
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Colours the label before each colon in a formatted message. The format string is formatted
	 * twice: once normally for display and once with every ":" widened to "#:#", so colon
	 * positions can be found by the marker.
	 */
	public static Spannable DlgMsgformatEx(String sFtm, Object... args) {
		String sFmt_2 = sFtm.replaceAll(":", "#:#");
		String sTmp = String.format(sFmt_2, (Object[]) args);
		// The displayed text is the plain formatting, so marker positions from sTmp must be
		// shifted back by the extra characters counted in nFrmLast.
		Spannable span = new SpannableString(String.format(sFtm, args));
		span.setSpan(new AbsoluteSizeSpan(17, true), 0, span.length(), 33);
		int nFrmIndex = 0;
		int nFrmLast = 0;
		while (true) {
			// Finds the next marker from the start of the current line; a marker at index 0 or no
			// marker ends the loop.
			int nFrmIndex2 = sTmp.indexOf("#:#", nFrmIndex);
			if (nFrmIndex2 <= 0)
				break;
			// Trace for "A:%s\nB:%s" with args 1 and 2: sTmp is "A#:#1\nB#:#2". The first marker
			// is at 1, so the span is 0..1; the next line starts at 6, nFrmLast becomes 2, the
			// next marker is at 7, so the span is 4..5, which is "B" in "A:1\nB:2".
			span.setSpan(new ForegroundColorSpan(-15047512), nFrmIndex
					- nFrmLast, nFrmIndex2 - nFrmLast, 33);
			nFrmIndex = sTmp.indexOf("\n", nFrmIndex2 + 3);
			if (nFrmIndex <= 0)
				break;
			// Each processed line contributed one marker, i.e. two extra characters, so the offset
			// grows by 2 per line.
			nFrmLast += 2;
			nFrmIndex += 1;
		}
		return span;
	}

	/**
	 * Colours the text from the start of each line up to its first colon. For "Size:10\nName:x"
	 * the spans are 0..4 and 8..12. The loop stops when no further colon or newline is found.
	 */
	public static Spannable DlgMsgformat(String sFtm) {
		Spannable span = new SpannableString(sFtm);
		span.setSpan(new AbsoluteSizeSpan(17, true), 0, sFtm.length(), 33);
		int nLastIndex = 0;
		int start = 0;
		while (true) {
			nLastIndex = sFtm.indexOf(":", start);
			if (nLastIndex <= 0)
				break;
			span.setSpan(new ForegroundColorSpan(-15047512), start, nLastIndex,
					33);
			start = sFtm.indexOf("\n", nLastIndex + 1);
			if (start > 0)
				start += 1;
			else
				break;
		}
		return span;
	}

	/**
	 * Null when external storage is not mounted, so callers must check for null before reading
	 * sizes.
	 */
	public static StorageInfo getExternalStorageInfo() {
		StorageInfo storageInfo = null;
		String sdcard = Environment.getExternalStorageState();
		if (sdcard.equals("mounted")) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			storageInfo = getStorageInfo(sdcardDir);
		}
		return storageInfo;
	}

	/**
	 * Always queries the data directory; the result is null only if getStorageInfo fails for that
	 * path.
	 */
	public static StorageInfo getDeviceStorageInfo() {
		StorageInfo storageInfo = null;
		File data = Environment.getDataDirectory();// 获取data目录
		storageInfo = getStorageInfo(data);
		return storageInfo;
	}

	/**
	 * Sums total and free sizes over all given mount points, skipping those StatFs cannot read.
	 * The first readable result object is reused as the accumulator, and the method returns null
	 * when the list is null or no path is readable.
	 */
	private static StorageInfo getStorageInfo(
			ArrayList<String> mountPointPathList) {
		StorageInfo storageInfo = null;
		if (mountPointPathList == null)
			return null;
		else {
			for (int i = 0; i < mountPointPathList.size(); i++) {
				File path = new File(mountPointPathList.get(i));
				StorageInfo tmpStorageInfo = Commons.getStorageInfo(path);
				if (tmpStorageInfo == null)
					continue;
				else {
					if (storageInfo == null) {
						storageInfo = tmpStorageInfo;
					} else {
						storageInfo.allSize += tmpStorageInfo.allSize;
						storageInfo.freeSize += tmpStorageInfo.freeSize;
					}
				}
			}
		}
		return storageInfo;
	}

	/**
	 * Null for a null path or when StatFs cannot be created for it. Sizes are block counts
	 * multiplied by the block size in long arithmetic, with free space taken from the blocks
	 * available to applications.
	 */
	public static StorageInfo getStorageInfo(File path) {
		StorageInfo storageInfo = null;
		if (path != null) {
			StatFs localStatFs;
			try {
				localStatFs = new StatFs(path.getPath());
			} catch (Exception e) {
				return storageInfo;
			}
			long blockCount = localStatFs.getAvailableBlocks();
			long blockAllSize = localStatFs.getBlockCount();
			long blockSize = localStatFs.getBlockSize();
			storageInfo = new StorageInfo();
			storageInfo.allSize = blockSize * blockAllSize;
			storageInfo.freeSize = blockSize * blockCount;
		}
		return storageInfo;
	}

	/**
	 * Shared Random is synchronized so concurrent callers never use it at the same time; the
	 * generator is seeded once from the clock when the class loads.
	 */
	public static double random() {
		synchronized (mRandObj) {
			return mRandObj.nextDouble();
		}
	}

	private static Random mRandObj = new Random(System.currentTimeMillis());

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel, e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获得手机型号
	 * 
	 * @return
	 */
	public static String GetPhoneModel() {
		// Returns "unknown" when the property is absent, and the empty string only if reading the
		// property throws.
		String _sPhoneModel = "";
		try {
			_sPhoneModel = SystemProperties.get("ro.product.model", "unknown");
		} catch (Exception localException) {
		}
		return _sPhoneModel;
	}

	/**
	 * 获得手机制造商
	 * 
	 * @return
	 */
	public static String GetPhoneBrand() {
		String _sPhoneBrand = "";
		try {
			_sPhoneBrand = SystemProperties.get("ro.product.brand", "unknown");
		} catch (Exception localException) {
		}
		return _sPhoneBrand;
	}

	/**
	 * Reads the "android_id" key through Settings.System using the application-wide context; any
	 * failure leaves the empty string.
	 */
	public static String GetAndroidID() {
		String _sAndroidID = "";
		try {
			_sAndroidID = Settings.System.getString(
					ComptApplication.mContext.getContentResolver(),
					"android_id");

		} catch (Exception localException) {
		}
		return _sAndroidID;
	}

	/**
	 * 获得SDK版本
	 * 
	 * @return
	 */
	public static int GetSDKLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns the target app's manifest installLocation as an int: a numeric value is parsed,
	 * "auto" maps to 0, "internalOnly" to 1, "preferExternal" to 2. It returns -1 when the
	 * attribute is absent or unrecognised, or when the package context or parser cannot be
	 * created.
	 */
	public static int getAppLocationStatByAsset(Context context,
			String packageName) {
		int installLocation = -1;
		try {
			Context ctx = context.createPackageContext(packageName, 0);
			XmlResourceParser xmlPullParser = ctx.getAssets()
					.openXmlResourceParser("AndroidManifest.xml");
			// Walks parser events until the end of the document or until a value has been found,
			// checking attributes only on the manifest start tag.
			while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
						&& xmlPullParser.getName().endsWith("manifest")) {
					for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
						if (xmlPullParser.getAttributeName(i).equalsIgnoreCase(
								"installLocation")) {
							// 判断是否是数字
							if (TextUtils.isDigitsOnly(xmlPullParser
									.getAttributeValue(i))) {
								installLocation = Integer
										.valueOf(xmlPullParser
												.getAttributeValue(i));
								break;
							} else {
								if (xmlPullParser.getAttributeValue(i).equals(
										"auto")) {
									installLocation = 0;
									break;
								} else if (xmlPullParser.getAttributeValue(i)
										.equals("internalOnly")) {
									installLocation = 1;
									break;
								} else if (xmlPullParser.getAttributeValue(i)
										.equals("preferExternal")) {
									installLocation = 2;
									break;
								} else {
									// An unrecognised value stops the attribute scan but leaves
									// -1, so parsing continues through the rest of the document.
									break;
								}
							}
						}
					}
				}
				if (installLocation != -1) {
					break;
				}
				xmlPullParser.next();
			}
		} catch (Exception e) {
		}
		return installLocation;
	}

	/**
	 * 显示特定application的系统详情界面（系统自带界面）
	 * 
	 * @param context
	 *            调用方Context
	 * @param targetPackage
	 *            目标App的包名
	 */
	public static boolean ShowAppSystemDetail(Context context,
			String targetPackage) {
		// Returns false for null arguments, when no activity resolves the intent, or when the
		// launch throws ActivityNotFoundException.
		boolean rlt = false;
		if (null == context || null == targetPackage)
			return rlt;
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// API 9 and later use the public settings action with a package URI; older levels address
		// the settings activity by class name and pass the package in an extra whose key differs
		// between level 8 and earlier.
		if (apiLevel >= 9) {
			String packageName = SCHEME;
			intent.setAction(APP_SDK_23);
			intent.setData(Uri.fromParts(packageName, targetPackage, null));
		} else { // 2.2 or before
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, targetPackage);
		}
		// Resolving the intent first keeps the launch from being attempted on ROMs where no
		// settings activity handles it.
		List<ResolveInfo> querys = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// 可能不同ROM情况下的兼容性
		if (null == querys || querys.size() == 0) {
			return rlt;
		}
		rlt = startActivity(context, intent);
		return rlt;
	}

	/**
	 * Returns the trimmed first line of an asset file, or null when the application context is
	 * unset, the asset cannot be read, or the file is empty. The readers are closed in the finally
	 * block whatever the outcome.
	 */
	private static String readAssetsFileLineString(String fileName) {
		String strRet = null;
		Context appContext = ComptApplication.mContext;
		if (null != appContext) {
			AssetManager assetManager = appContext.getAssets();
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;
			try {
				inputStream = assetManager.open(fileName);
				if (null != inputStream) {
					inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader);
					strRet = bufferedReader.readLine();
					if (null != strRet) {
						strRet = strRet.trim();
					}
				}
			} catch (IOException e) {
			} finally {
				if (null != bufferedReader) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
					}
				}
				if (null != inputStreamReader) {
					try {
						inputStreamReader.close();
					} catch (IOException e) {
					}
				}
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return strRet;
	}

	/**
	 * Compares dotted version strings numerically part by part. Null sorts below non-null. A part
	 * that does not parse makes its own side the smaller one, checking ver1 first; e.g. "1.2.10"
	 * vs "1.2.9" returns 1 because 10 > 9.
	 */
	public static int compare(String ver1, String ver2) {
		if (ver1 == null && ver2 == null) {
			return 0;
		}
		if (ver1 == null) {
			return -1;
		}
		if (ver2 == null) {
			return 1;
		}
		String[] sVer1 = ver1.split("\\.");
		String[] sVer2 = ver2.split("\\.");
		if (sVer1 == null && sVer2 == null) {
			return 0;
		}
		if (sVer1 == null) {
			return -1;
		}
		if (sVer2 == null) {
			return 1;
		}
		for (int i = 0; i < sVer1.length && i < sVer2.length; i++) {
			long v1, v2;
			try {
				v1 = Long.parseLong(sVer1[i]);
			} catch (NumberFormatException e) {
				return -1;
			}
			try {
				v2 = Long.parseLong(sVer2[i]);
			} catch (NumberFormatException e) {
				return 1;
			}
			if (v1 > v2) {
				return 1;
			} else if (v1 < v2) {
				return -1;
			}
		}
		// 版本相同，长版本大
		return (sVer1.length - sVer2.length);
	}

	/**
	 * 获取包名为packagename的程序的名字，找不到时返回包名本身
	 * 
	 * @param packagename
	 * @return
	 */
	public static String getAppName(Context context, String packagename) {
		// Falls back to the package name itself when the package is not installed, and returns
		// null only for a null context.
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		String appname = packagename;
		try {
			info = pm.getApplicationInfo(packagename,
					PackageManager.GET_META_DATA);
			appname = pm.getApplicationLabel(info).toString();
		} catch (NameNotFoundException e) {
		}
		return appname;
	}

	/**
	 * 获取包名为packagename的程序的ApplicationInfo,这个ApplicationInfo可以用来获取源名称
	 * 
	 * @param packagename
	 * @return
	 */
	public static ApplicationInfo getAppApplication(Context context,
			String packagename) {
		// Null for a null context or a package that is not installed.
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(packagename,
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
		}
		return info;
	}

	/**
	 * 获取包名为packagename的程序的icon图片
	 * 
	 * @param packagename
	 * @return
	 */
	public static Drawable getAppIcon(Context context, String packagename) {
		// Null for a null context or a package that is not installed.
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		try {
			icon = pm.getApplicationIcon(packagename);
		} catch (NameNotFoundException e) {
		}
		return icon;
	}
	

	/**
	 * Lists installed packages that are neither system apps nor updated system apps, skipping
	 * entries without application info. Returns null if the installed-package query throws or
	 * yields null.
	 */
	public static List<PackageInfo> getUserPkgInfoList() {
		PackageManager mPm = ComptApplication.mContext.getPackageManager();
		List<PackageInfo> pkgList = null;
		try {
			pkgList = mPm.getInstalledPackages(0);
		} catch (Exception e) {
		}
		if (pkgList == null) {
			return null;
		}
		
		List<PackageInfo> allAppPkgs = new ArrayList<PackageInfo>();
		
		for(int i=0; i<pkgList.size(); i++) {
			PackageInfo pkginfo = pkgList.get(i);
			ApplicationInfo appinfo = pkginfo.applicationInfo;
			
			if(appinfo != null){
				boolean isUpdatedSystemApp = ((appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
				boolean isSystemApp = ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) !=0);
				if (!isUpdatedSystemApp && !isSystemApp) {
					allAppPkgs.add(pkginfo);
				}
			}
		}
		return allAppPkgs;
	}
	
	/**
	 * Returns the certificate fingerprint of the first installed package that shares the system
	 * uid and carries signatures, or an empty string when no such package exists.
	 */
	public static String getCertFingerprintsBySharedUid(PackageManager pm, String appUid){
		String appCert = "";
		
		List<PackageInfo> pkginfosInstalled = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
		
		// 查找第一个以系统uid共享运行且带签名的包
		for (PackageInfo pkginfo : pkginfosInstalled) {
			if(!TextUtils.isEmpty(pkginfo.sharedUserId) && pkginfo.sharedUserId.equalsIgnoreCase("android.uid.system")){
				if(pkginfo.signatures!=null){	
					appCert = Commons.getPackageCertFingerprint(pm, pkginfo.packageName);
					return appCert;
				}
			}
		}
		return appCert;
	}	
		
	/**
	 * Fingerprint of a package's first signing certificate: the signature bytes are parsed as
	 * X.509 and the SHA-1 digest of the encoded public key is rendered as lowercase hex. Returns
	 * "-" when the package or its signatures cannot be read.
	 */
	public static String getPackageCertFingerprint(PackageManager pm, String pkgName){
    	
    	PackageInfo info = null;
    	try{
    		info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
    	}
    	catch(Exception e){
    	}
    	
    	Signature[] signatures = (info!=null)?(info.signatures):(null);
    	if(signatures==null){
    		return "-";
    	}
    	
    	//从签名中解析出X509证书
		byte[] cert = signatures[0].toByteArray();
		ByteArrayInputStream certStream = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
		}
		
		X509Certificate pubKey = null;
		try {
			pubKey = (X509Certificate) cf.generateCertificate(certStream);
		} catch (CertificateException e) {
		}
		
		StringBuffer cert_id = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(pubKey.getPublicKey().getEncoded());
			for (int i = 0; i < publicKey.length; i++) {
				// Masking with 0xFF makes negative bytes print as two hex digits, and a single
				// digit gets a leading zero, e.g. byte 0x0A becomes "0a", so a 20-byte SHA-1
				// always yields 40 characters.
				String appendString = Integer.toHexString(0xFF & publicKey[i]);
				if (appendString.length() == 1)
					cert_id.append("0");
				cert_id.append(appendString);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return cert_id.toString();
	}
    
	/**
	 * Same test as getUserPkgInfoList: a user app has neither the system flag nor the
	 * updated-system flag.
	 */
	public static boolean isUserApp(ApplicationInfo appInfo) {
		return (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0));
	}	
		
	/*返回指定包名应用的缓存目录路径*/
	public static String getCacheDirPath(String packageName) {
		// Builds another package's cache path by substituting its name into this app's own cache
		// path, e.g. a cache dir under own.pkg becomes the same path under other.pkg. Returns null
		// when packageName is empty or the own name is not in the path.
		String cachePath = ComptApplication.mContext.getCacheDir().getPath();
		String pkgName = ComptApplication.mContext.getPackageName();
		// 用指定的包名替换本应用的pkgName
		if (cachePath.contains(pkgName) && !TextUtils.isEmpty(packageName)) {
			return cachePath.replace(pkgName, packageName);
		}
		return null;
	}	
	
	/**
	 * Returns true only when the webview cache database file is missing and opening or creating it
	 * fails. If the file exists the result is false, and a successful open also creates the file
	 * as a side effect.
	 */
	public static final boolean isWebViewProbablyCorrupt(Context context) {
		boolean ret = false;
		if (!new File("/data/data/" + context.getPackageName()+ "/databases/" + "webviewCache.db").exists()) {
	          SQLiteDatabase arg1=null;
		try {
			arg1 = context.openOrCreateDatabase("webviewCache.db",
					Context.MODE_PRIVATE, null);
			if (arg1 != null)
				return false;
		} catch (Exception localException) {
		} finally {
			if (arg1 != null)
				arg1.close();
		}
		  ret=true;	
	 }
		return ret;
    }
    

	/**
	 * True when at least one broadcast receiver for the action belongs to exactly the given
	 * package name.
	 */
	public static boolean hasAction(Context context, String action, String packageName){
		Intent localIntent = new Intent(action);
		List<ResolveInfo> localList = context.getPackageManager().queryBroadcastReceivers(localIntent, PackageManager.GET_RECEIVERS);
        if ((localList != null) && (localList.size() > 0)) {
    		Iterator<ResolveInfo> localIterator = localList.iterator();
	          while (localIterator.hasNext()) {
	        	  ResolveInfo tmpResolveInfo = (ResolveInfo)localIterator.next();
	        	  if(!tmpResolveInfo.activityInfo.packageName.equals(packageName)){
	        		  continue;
	        	  }
	        	  return true;
	        	  
	          }
        }
		return false;
    } 
	
    /**
     * True only for an exact match in the package's requested permissions; a package that is not
     * installed, or one with no requested permissions, gives false.
     */
    public static boolean hasPermission(Context context, String desiredPermission, String packageName) {
        boolean has = false;
    	try {
    		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			String[] permissions = info.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
				for (String tmpPermission : permissions) {
					if (tmpPermission.equals(desiredPermission)) {
						return true;
					}
        		}
    		}
    	} catch (PackageManager.NameNotFoundException e) {

		}
        return has;
    }
	/**
	 * True when the app's flags mark it as installed on external storage; an unknown package gives
	 * false.
	 */
	public static boolean isAppMoveToSd(Context context, String strTemp){
		boolean bRet = false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(strTemp, 0);
			if((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
				bRet = true;
			}
		} catch (NameNotFoundException e) {
			
		}
		return bRet;
	}
	/**
	 * Only ActivityNotFoundException is turned into false; other exceptions from startActivity
	 * still propagate to the caller.
	 */
	public static boolean startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	
	/**统计应用：-1表示ActivityNotFoundException，-2表示SecurityException*/
	public static final int START_INTENT_SUCCESS = 0;
	public static final int START_INTENT_FAILED_NO_ACTIVITY_FOUND = -1;
	public static final int START_INTENT_FAILED_NOT_EXPORTED = -2; //No Exported, 没有权限启动Activity
	
	/**
	 * Unlike startActivity, it also maps a SecurityException to its own code, so callers can tell
	 * a missing activity from one they may not launch.
	 */
	public static int startActivityByStat(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return START_INTENT_SUCCESS;
		} catch (ActivityNotFoundException e) {
			return START_INTENT_FAILED_NO_ACTIVITY_FOUND;
		} catch(SecurityException e){
			return START_INTENT_FAILED_NOT_EXPORTED;
		}
	}
	
	/**
	 * Returns the package's public source path, or an empty string for an empty name or a package
	 * that is not installed.
	 */
	public static String getSourceDir(Context context, String pkgName){
		String sourceDir="";
		if(TextUtils.isEmpty(pkgName)){
			return sourceDir;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			sourceDir = appInfo.publicSourceDir;
		} catch (NameNotFoundException e) {
		}
		return sourceDir;
	}
	
	/**
	 * Decides by path alone: only APKs under /system/app/ count, so the result depends on where
	 * the caller's own APK lives.
	 */
	public static boolean beInstalledInSystem(Context context){
		String sourceDir = getSourceDir(context,context.getPackageName());
		if(TextUtils.isEmpty(sourceDir)){
			return false;
		}
		return sourceDir.startsWith("/system/app/");
	}
	
	/**
	 * Collects every package offering a home-category main activity; the set removes duplicates,
	 * and the result is empty rather than null on any missing input.
	 */
	public static Set<String> getLaucherPackageNames(Context context){
        Set<String> laucherPackages = new HashSet<String>();
		if(context == null){
			return laucherPackages;
		}
		
        final PackageManager packageManager = context.getPackageManager();
        if(packageManager == null){
        	return laucherPackages;
        }
        
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if(apps == null || apps.isEmpty()){
        	return laucherPackages;
        }
        
        for(ResolveInfo info : apps){
        	if(info.activityInfo == null || info.activityInfo.packageName == null){
        		continue;
        	}
        	laucherPackages.add(info.activityInfo.packageName);
        }
        return laucherPackages;
	}
	
	/**
	 * Returns the label of the default home activity, null when nothing resolves, and an empty
	 * string when the resolution points to the "android" package, which the code treats as no
	 * default being set.
	 */
	public static String getCurrentLaucherName(Context context){
		if(context == null){
			return null;
		}
        final PackageManager packageManager = context.getPackageManager();
        if(packageManager == null){
        	return null;
        }
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        
        ResolveInfo info = packageManager.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(info == null || info.activityInfo == null || info.activityInfo.packageName == null){
        	return null;
        }

		if(info.activityInfo.packageName.equals("android")){ // 没有设定默认Launcher
			return "";/** NO I18N */
		}
		return info.activityInfo.loadLabel(packageManager).toString();
	}
	
	/**
	 * Runs the command without a shell and waits for it, returning the exit code or -1 on any
	 * exception. Its output is not read.
	 */
	public static int execRc(String command) {
		Process ps = null;
		try {
			ps = Runtime.getRuntime().exec(command);
			if (null != ps) {
				int ret = ps.waitFor();
				ps.destroy();
				return ret;
			}

		} catch (Exception e) {
		}
		return -1;
	}
	/**
	 * Runs the command through "sh -c" so shell syntax works, appending each stdout line to output
	 * when it is not null. It returns the exit code, or -1 for a null command, a launch failure or
	 * an interrupted wait.
	 */
	public static int execSh(String command, List<String> output) {
		if (null == command) {
			return -1;
		}
		Process ps = null;
		String[] cmd = { "sh", "-c", command };
		try {
			ps = Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != ps) {
			DataInputStream dis = new DataInputStream(ps.getInputStream());
			String line;
			// Stdout is drained to end of stream before waitFor, even when output is null, so the
			// child cannot block on a full pipe.
			while (true) {
				try {
					line = dis.readLine();
				} catch (IOException e) {
					break;
				}
				if (null != line) {
					if (null != output) {
						output.add(line);
					}
				} else {
					break;
				}
			}
			try {
				dis.close();
			} catch (IOException e) {
			}
			try {
				return ps.waitFor();
			} catch (InterruptedException e) {
				return -1;
			} finally {
				ps.destroy();
			}
		}
		return -1;
	}
    /**
     * Writes the whole string to dst, creating missing parent directories first. Returns false
     * when the directories cannot be made or writing throws, and true otherwise. The writer is
     * flushed and closed on every path.
     */
    public static boolean dump(String content, File dst) {
		File dir = dst.getParentFile();
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return false;
			}
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(dst);
			writer.write(content);
		} catch (IOException ex) {
			return false;
		} finally {
			if (null != writer) {
				try {
					writer.flush();
				} catch (IOException e) {
				} finally {
					try {
						writer.close();
					} catch (IOException e) {
					}
					writer = null;
				}
			}
		}
		return true;
	}
	
	
	/** ONLY THE VALUE OF EACH KEY=VALUE PAIR IS ENCODED*/
	public static String URLEncodeParam(String params) {
		if(TextUtils.isEmpty(params)){
			return null;
		}
		String[] strs = params.split("&");/** NO I18N */
		String ret = "";/** NO I18N */
		boolean isFirst = true;
		for (String str : strs) {
			String[] args = str.split("=", 2);/** NO I18N */
			if (args.length >= 2) {
				if (!isFirst) {
					ret += "&";/** NO I18N */
				}
				ret += args[0] + "=";/** NO I18N */
				ret += URLEncoder.encode(args[1]);
				isFirst = false;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name without a dot or
	 * ending with a dot gives an empty string.
	 */
	public static String getPostfix(String fileName){
		if(TextUtils.isEmpty(fileName)){
			return "";/** NO I18N */
		}
		int index = fileName.lastIndexOf(".");/** NO I18N */
		if(-1 == index || fileName.length() - 1 == index){
			return "";/** NO I18N */
		}
		return fileName.substring(index+1, fileName.length());
	}
	
    /**
     * Scans the system feature list for an entry whose name equals the given string exactly;
     * unnamed features are skipped.
     */
    public final static boolean isFeatureAvailable(Context context, final  String comboType) {
        FeatureInfo[] list = context.getPackageManager().getSystemAvailableFeatures();
        boolean ret = false;
        for(FeatureInfo info : list)
        {
            if(info.name!=null && info.name.equals(comboType)){
            	ret = true;
            	break;
            }
        }
        return ret;
    }
    
    /**
     * Returns the live wallpaper's package name, or an empty string when there is no manager, no
     * live wallpaper info (as for a static wallpaper) or no package name.
     */
    public final static String getPackageNameOfCurrentLiveWallpaper(final Context context) {
    	WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
    	if (wallpaperManager == null) {
    		return "";
		}
        WallpaperInfo temp = wallpaperManager.getWallpaperInfo();
        if (temp == null) {
        	return "";
		}
        String pkgName = temp.getPackageName();
        if (pkgName == null) {
        	return "";
		}
        return pkgName;
    }

    /**
     * Keeps only characters TextUtils.isGraphic accepts, so spaces, line breaks and control
     * characters are removed, e.g. "a b\n" becomes "ab". Empty or null input gives "".
     */
    public static String getPrintableString(String str){
		if(TextUtils.isEmpty(str)){
			return "";
		}
		char[] strArray = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for(char ch : strArray){
			if(TextUtils.isGraphic(ch)){
				sb.append(ch);
			}
		}
		return sb.toString();
	}
    
    /**
     * True when any network whose type name is WIFI or MOBILE, in any letter case, reports
     * connected; other network types are ignored.
     */
    public static boolean isNetworkUp(Context context)
    {
		ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
		for(NetworkInfo info : localConnectivityManager.getAllNetworkInfo()){
			if(info.getTypeName().equalsIgnoreCase("WIFI") ){
				if(info.isConnected()){
					return true;
				}
			}else if(info.getTypeName().equalsIgnoreCase("MOBILE")){
				if(info.isConnected()){
					return true;
				}
			}
		}
		return false;
    }

    /**
     * Same scan as isNetworkUp but limited to networks of type WIFI.
     */
    public static boolean isWifiNetworkUp(Context context){
		ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
		for(NetworkInfo info : localConnectivityManager.getAllNetworkInfo()){
			if(info.getTypeName().equalsIgnoreCase("WIFI") ){
				if(info.isConnected()){
					return true;
				}
			}
		}
    	return false;
    }

    /**
     * Same scan as isNetworkUp but limited to networks of type MOBILE.
     */
    public static boolean isMobileNetworkUp(Context context){
		ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
		for(NetworkInfo info : localConnectivityManager.getAllNetworkInfo()){
			if(info.getTypeName().equalsIgnoreCase("MOBILE")){
				if(info.isConnected()){
					return true;
				}
			}
		}
    	return false;
    }

    /**
     * Calls isExternalStorageEmulated by reflection on Honeycomb and later; older levels, or any
     * reflection failure, give false.
     */
    @SuppressLint("NewApi")
    public static boolean isExtStorageEmulated() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		try {
    			return ((Boolean) Environment.class.getMethod("isExternalStorageEmulated").invoke(Environment.class)).booleanValue();
    		} catch (Exception e) {
    		}
    	}
    	return false;
    }
    
    /**
     * Adds the summed _size columns of images, audio and video from both the external and the
     * internal media tables.
     */
    public static long getMediaStoreSize(){
    	long totalValue = 0L;
    	totalValue +=sumSizeByMediaStore(Images.Media.EXTERNAL_CONTENT_URI, "_size")
    			+sumSizeByMediaStore(Images.Media.INTERNAL_CONTENT_URI, "_size")
    			
    			+sumSizeByMediaStore(Audio.Media.EXTERNAL_CONTENT_URI, "_size")
    			+sumSizeByMediaStore(Audio.Media.INTERNAL_CONTENT_URI, "_size")
    			
    			+sumSizeByMediaStore(Video.Media.EXTERNAL_CONTENT_URI, "_size")
    			+sumSizeByMediaStore(Video.Media.INTERNAL_CONTENT_URI, "_size");
    	
    	return totalValue;
    }

    /**
     * Only the external tables of images, audio and video.
     */
    public static long getExternalMediaStoreSize(){
    	long totalValue = 0L;
    	totalValue +=sumSizeByMediaStore(Images.Media.EXTERNAL_CONTENT_URI, "_size")
    			
    			+sumSizeByMediaStore(Audio.Media.EXTERNAL_CONTENT_URI, "_size")
    			
    			+sumSizeByMediaStore(Video.Media.EXTERNAL_CONTENT_URI, "_size");
    	
    	return totalValue;
    }

    /**
     * Only the internal tables of images, audio and video.
     */
    public static long getInternalMediaStoreSize(){
    	long totalValue = 0L;
    	totalValue +=sumSizeByMediaStore(Images.Media.INTERNAL_CONTENT_URI, "_size")
    			
    			+sumSizeByMediaStore(Audio.Media.INTERNAL_CONTENT_URI, "_size")
    			
    			+sumSizeByMediaStore(Video.Media.INTERNAL_CONTENT_URI, "_size");
    	
    	return totalValue;
    }


    /**
     * Asks the content resolver for an aggregate "sum(column)" projection and reads the first row,
     * so one query returns the total. A null cursor, an empty result or any exception gives 0, and
     * the cursor is closed after it is read.
     */
    private static long sumSizeByMediaStore(Uri uri, String columName){
    	
    	long totalValue = 0L;
        Cursor cursor = null;
        try {
            cursor = ComptApplication.mContext.getApplicationContext().getContentResolver().query(uri, new String[]{"sum("+columName+")"},null,null,null);/** NO I18N */
            if (null != cursor) {
                try {
                    int nameindex = cursor.getColumnIndex("sum("+columName+")");/** NO I18N */
                    if (cursor.moveToFirst()) {
                        totalValue = cursor.getLong(nameindex);
                    }
                } catch (Exception e) {
                }
                finally{
                	cursor.close();
                }
            }
           
        } catch (Exception e) {
        }
        return totalValue;
    }
    /**
     * Treats null and empty alike, so callers need no separate null check.
     */
    public static boolean isCollectionEmpty( Collection<?> collection){
        return collection == null || collection.isEmpty();
    }
}
