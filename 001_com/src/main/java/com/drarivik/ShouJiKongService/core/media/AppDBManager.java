/*
 * Answers remote requests about installed apps. process picks a branch by request id: build app
 * lists, load an icon, remove a system app through a root helper, report an app's flags, hash its
 * signing certificate, install or uninstall an APK, or describe one package. Request bodies arrive
 * as SocketPack objects and hold a package name, read as a plain packet, UTF-8 JSON or Unicode
 * text. The three list requests share fillAppList, which filters installed packages by
 * AppListType, and toJsonArray, which wraps the entries for the reply. Branches that break instead
 * of returning fall through to the superclass's process.
 */
package com.drarivik.ShouJiKongService.core.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.ApkInstaller;
import com.drarivik.ShouJiKongService.core.RequestTask;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.AppInfo;
import com.drarivik.ShouJiKongService.root.CSuExec;
import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.ByteArrayConverter;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取android设备已经安装的App信息.
 */

public final class AppDBManager extends RequestTask {
	private static final String TAG = "AppDBManager";

	/**
	 * Set in execute and read by the delete, list and per-package helpers, so those branches
	 * depend on execute having run first.
	 */
	private Context appContext;

	@Override
	public final void execute(final Context context, final ResponseListener listener,
			final Object o, final Socket socket, final int serverVer, final int packageVer) {
		// Stored before delegating so appContext is already set for any later call into process.
		appContext = context;
		super.execute(context, listener, o, socket, serverVer, packageVer);
	}

	@Override
	public final Object process(final Object data, final Context context) {

		// Branches that return hand back the reply. The ones that break (2, 3, 5, 6, or 2 and 3 on
		// bad input) end in super.process.
		switch (this.getRequestId()) {
		case 0:
			return this.getAllAppList();
		case 1: {

			if (data == null) {
				return null;
			}
			final SocketPack pack = (SocketPack) data;
			// The packet body is read as the package name; an empty name gets a null icon from
			// loadAppIcon.
			final String strPackage = (String)SocketUtils.readPacket(pack);

			return this.loadAppIcon(strPackage, context);
		}
		case 2:
			if (data == null) {
				return null;
			}

			final SocketPack tempPack = (SocketPack) data;
			final int bodyLength = tempPack.getWord4();
			// A length outside 0..maxDataSize skips the request instead of allocating an unchecked
			// buffer.
			if (bodyLength < 0 || bodyLength > SocketPack.maxDataSize) {
				break;
			}
			final byte[] dataBuffer2 = new byte[bodyLength];
			tempPack.copyBodyTo(dataBuffer2);
			try {
				final String strPackName = new String(dataBuffer2,
						"utf-8");
				final JSONObject json = new JSONObject(strPackName);
				// Only a non-empty "packagename" triggers removal; JSON or encoding errors fall
				// through to super.process.
				final String strRealName = json.getString("packagename");
				if (strRealName != null && !"".equals(strRealName)) {
					return this.deleteSysApp2(strRealName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
			}
			break;
		case 3:
			try {

				// The buffer is sized at the maximum, but readUnicode only consumes getWord4()
				// bytes of it.
				final byte[] dataBuffer = new byte[SocketPack.maxDataSize];
				final SocketPack tempData1 = (SocketPack) data;
				if (tempData1.getWord4() < 0
						|| tempData1.getWord4() > SocketPack.maxDataSize) {
					break;
				}
				tempData1.copyBodyTo(dataBuffer);

				final String strPkgName = SocketUtils.readUnicode(dataBuffer,
						tempData1.getWord4());
				final PackageInfo pkg = context.getPackageManager()
						.getPackageInfo(strPkgName, 0);
				final int nFlags = pkg.applicationInfo.flags;
				JSONObject atJson = new JSONObject();
				// The reply is sent on the socket here rather than returned, and the flags go as a
				// decimal string. An unknown package sends nothing.
				atJson.put("nFlags", String.format("%d", nFlags));
				SocketUtils.sendJson(this.getSocket(), 12292,
						16383, atJson);

			} catch (PackageManager.NameNotFoundException e) {
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
			break;
		case 4: {
			if (data == null) {
				return null;
			}
			final SocketPack pack = (SocketPack) data;
			final String strPackName = (String) SocketUtils
					.readPacket(pack);

			return getSignatureHash(strPackName, context);
		}

		case 5: {
			if (data == null) {
				return null;
			}
			ApkInstaller in = new ApkInstaller();
			in.installApkFromRequest((SocketPack)data, context);
		}break;

			case 6:{
			if (data == null) {
				return null;
			}
			ApkInstaller uni = new ApkInstaller();
			uni.uninstallPackageFromRequest((SocketPack)data, context);
		}break;
		case 7:
			return this.getNormalAppList();
		case 8:
			return this.getSystemAppList();
		case 9: {
			final SocketPack pack = (SocketPack) data;
			if (pack == null || pack.getBody() == null) {
				return null;
			}
			String strPackName = "";
			try {
				// If decoding or the "strPackageName" lookup fails, the name stays as the initial
				// value and the lookup below still runs.
				strPackName = new JSONObject(new String(pack.getBody(), "utf-8")).getString("strPackageName");
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {}
			if (strPackName == null) {
                return null;
            }
			final PackageInfo packageInfo = PackageUtils.getPackageInfo2(this.appContext,
					strPackName);
			final AppInfo appInfo = new AppInfo(packageInfo, this.appContext);
			return appInfo.toJson();

		}
		default:
			break;
		}

		return super.process(data, context);
	}

	private JSONObject deleteSysApp2(String strRealName) {
		// Stays 1 when the lookup or the root helper throws, so the caller always gets a
		// "delsysres" value alongside the name.
		int result = 1;
		JSONObject atJson = new JSONObject();
		try {
			atJson.put("packagename", strRealName);
			PackageInfo pkg = appContext.getPackageManager()
					.getPackageInfo(strRealName, 0);
			Logger.debug(TAG, "deleteSysApp() pkgName = " + pkg.packageName);
			if (pkg != null) {
				boolean isSysUPdate = false;
				// Tells the root helper whether the system app carries an installed update, which
				// it gets as isSysUPdate.
				if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
					isSysUPdate = true;
				}
				Logger.debug(TAG, "deleteSysApp() isSysUPdate = " + isSysUPdate + " pkg.flags = " + pkg.applicationInfo.flags);
				result = CSuExec.getInstance().delSysApp(appContext,
						pkg.packageName, isSysUPdate);
			}

		} catch (Exception ex) {
			Logger.logException(TAG, ex);
		}

		try {
			atJson.put("delsysres", result);
		} catch (JSONException e) {
		}

		Logger.debug(TAG, "deleteSysApp() result = " + result);
		return atJson;
	}

	private static Drawable loadAppIcon(final String strPkgName, Context context) {
		try {
			// Only a NameNotFoundException is caught here. A missing package is logged and gives
			// null, as an empty name does.
			if (!strPkgName.equals("")) {
				final PackageManager pm = context.getPackageManager();
				final ApplicationInfo appInfo = pm.getApplicationInfo(
						strPkgName, 0);

				if (appInfo != null) {
					final Drawable icon = appInfo.loadIcon(pm);
					return icon;
				}
			}
		} catch (PackageManager.NameNotFoundException ne) {
			Logger.debug(TAG, ne.toString());
			return null;
		}
		return null;
	}

	private JSONObject getAllAppList() {
		final ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		this.fillAppList(AppListType.APP_LIST_TYPE_ALL, result);

		try {
			return toJsonArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private JSONObject getNormalAppList() {
		final ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		this.fillAppList(AppListType.APP_LIST_TYPE_NORMAL, result);

		try {
			return toJsonArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private JSONObject getSystemAppList() {
		final ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		this.fillAppList(AppListType.APP_LIST_TYPE_SYSTEM, result);

		try {
			return toJsonArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static JSONObject toJsonArray(final ArrayList<AppInfo> result)
			throws JSONException {
		// Each list reply is an object with one key, "json", holding the array. Entries whose
		// toJson is null are dropped.
		if (result == null) {
			return null;
		}

		final JSONArray jsonArray = new JSONArray();
		for (final AppInfo value : result) {
			final JSONObject atJson = value.toJson();
			if (null != atJson) {
				jsonArray.put(atJson);
			}

		}
		final JSONObject jsonObjResult = new JSONObject();
		jsonObjResult.put("json", jsonArray);
		return jsonObjResult;

	}

	/**
	 * Returns the SHA-1 digest (20 bytes) of the first signing certificate after a
	 * hex-to-bytes-to-string round trip, or null on any failure, including a missing package or no
	 * signatures.
	 */
	private static byte[] getSignatureHash(final String strPackName, final Context context) {

		try {
			if (strPackName == null) {
                return null;
            }
			final PackageManager pm = context.getPackageManager();
			PackageInfo info;
			Signature signatures[];
			info = pm.getPackageInfo(strPackName, PackageManager.GET_SIGNATURES);

			signatures = info.signatures;
			final Signature sig = signatures[0];
			final MessageDigest md = MessageDigest.getInstance("SHA1");
			md.reset();

			// toCharsString gives two hex characters per byte, so the buffer is half the string
			// length.
			final String sigHexStr = sig.toCharsString();

			byte[] sigBytes = null;
			if (sigHexStr != null && !sigHexStr.equals("")) {
				final int length = sigHexStr.length();
				final ByteBuffer buf = ByteBuffer.allocate(length / 2);
				for (int i = 0; i < length; i += 2) {
					// Each pair is parsed base 16 and narrowed to a byte. For example "82" parses
					// to 130 and is stored as -126.
					buf.put((byte) Integer.valueOf(
							sigHexStr.substring(i, i + 2), 16).intValue());
				}
				sigBytes = buf.array();
			}
			String sigStr = ByteArrayConverter
					.bytesToString(sigBytes);
				// Line breaks are stripped before hashing so the digest covers only the converted
				// text.
				sigStr = sigStr.replaceAll("\r\n", "");
				sigStr = sigStr.replaceAll("\n", "");
			final byte[] sigArray = sigStr.getBytes();

			// The platform default charset encodes the text for the digest.
			final byte[] bSignature = md.digest(sigArray);
			return bSignature;
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * Walks every installed package and appends one AppInfo per kept package. Packages this
	 * service is not named in are skipped, and the service's own package is skipped too.
	 */
	private void fillAppList(final AppListType listType, final ArrayList<AppInfo> result) {
		Logger.debug(TAG, "getAllAppList start!");

		final List<PackageInfo> packageInfo = this.appContext.getPackageManager()
				.getInstalledPackages(0);
		Logger.debug(TAG, "getAllAppInfo getpackageInfo list!");

		final PackageManager pm = this.appContext.getPackageManager();

		for (final PackageInfo info : packageInfo) {

			// the normal list leaves out system apps
			if ((AppListType.APP_LIST_TYPE_NORMAL == listType)
					&& (1 == (info.applicationInfo.flags & 1))){
				continue;
			}

			// the system list leaves out non-system apps
			if ((AppListType.APP_LIST_TYPE_SYSTEM == listType)
					&& (1 != (info.applicationInfo.flags & 1))){
				continue;
			}
			if ("com.drarivik.ShouJiKongService".equals(info.packageName)) {
				continue;
			}

			final AppInfo appInfo = new AppInfo();
			appInfo.versionCode = info.versionCode;
			appInfo.packageName = info.packageName;
			appInfo.versionName = info.versionName;
			appInfo.userId = info.sharedUserId;
			// The hidden getPackageSizeInfo method is reached by reflection, and its result goes
			// to the observer, not to this loop. If the call fails, the package is still listed.
			try {
				pm.getClass().getMethod("getPackageSizeInfo",
						String.class, IPackageStatsObserver.class)
						.invoke(pm, info.packageName,
								new PackageSizeObserver(this));
			} catch (Exception e) {
				JSONObject atJson = new JSONObject();
				try {
					atJson.put("packageName", info.packageName);
					atJson.put("dataSize", "-1");

				} catch (JSONException e1) {
				}
			}
			appInfo.appName = info.applicationInfo.loadLabel(pm).toString();
			// The APK size and modification time both come from the file at publicSourceDir.
			appInfo.apkSize = new File(
					info.applicationInfo.publicSourceDir)
					.length();
			appInfo.flags = info.applicationInfo.flags;
			// The time is converted from milliseconds to whole seconds and narrowed to int. For
			// example 1,600,000,000,123 ms becomes 1,600,000,000.
			appInfo.lastUpdateTime = (int) (new File(
					info.applicationInfo.publicSourceDir)
					.lastModified() / 1000);
			result.add(appInfo);
		}
		Logger.debug(TAG, "getAllAppInfo getpackageInfo list end......!");
	}

}
