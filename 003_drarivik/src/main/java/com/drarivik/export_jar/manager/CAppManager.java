/*
 * Answers app-related commands from a connected PC for the installed packages. register hooks this
 * singleton into a CMsgHandler for each id in cmdIds, and getReply2 routes requests to builders
 * that copy the request headers into the reply. App lists and signatures come from AppInfoCache,
 * icons are sent as a binary frame, package sizes are handed to PackageSizeQuery with the session,
 * and a non-system app list is gated by the days since first run. The context saved by register is
 * used by every builder.
 */
package com.drarivik.export_jar.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.app.AppInfoCache;
import com.drarivik.export_jar.app.PackageSizeQuery;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.LittleEndian;
import com.drarivik.export_jar.util2.ResponseBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与应用相关功能 1. 获取已安装的应用列表 2. 获取应用的ICON 3. 获取应用的签名
 * */
public final class CAppManager implements ReplyHandler {
	/** Which apps a list holds: user-installed or system. */
	public static enum APP_LIST_TYPE {
		/**
		 * buildAppListReply maps app_type 1 to NORMAL and 2 to SYSTEM.
		 */
		NORMAL, SYSTEM
	}

	private static final CAppManager instance = new CAppManager();

	public static final CAppManager getInstance() {
		return instance;
	}

	// 设备成功连接以后 需要处理的应用命令
	private final short[] cmdIds = new short[] {
			// 获取应用列表
			CMsgPackage.CMD_GET_APP_LIST_SIMPLE_INFO,
			CMsgPackage.CMD_GET_APP_COMPLEX_INFO,
			// 获取应用图标
			CMsgPackage.CMD_GET_APP_ICON,
			// 获取安全签名
			CMsgPackage.CMD_GET_APP_SIGNATURE,
			// 获取应用size
			CMsgPackage.CMD_GET_APP_DATA_SIZE,
			// 获取更多应用列表
			CMsgPackage.CMD_GET_RECENT_NOUSE };

	/**
	 * Set by register; nothing in this class clears it.
	 */
	private Context context = null;

	private CAppManager() {
	}

	// 重置
	public static void reset() {
	}

	/**
	 * 注册cmd对应的handler
	 * 
	 * @param c
	 * @param msgHandler
	 */
	public final void register(Context c, CMsgHandler msgHandler) {
		// If either argument is null, nothing is registered and the context is unchanged.
		if (c == null || msgHandler == null)
			return;
		// 得到context
		context = c;
		// Unlike AudioManager, these ids are registered through registerCmdCallback rather than
		// the JSON variant.
		for (short cmd : cmdIds) {
			// 注册
			msgHandler.registerCmdCallback(cmd, this);
		}
	}

	// IReply
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final CMsgPackage getReply2(short cmd, IoSession jIoSession, CMsgPackage recvMsg)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
		AppLog.Logger.debug("CAppManager", "getReply() cmd = " + cmd);
		CMsgPackage replyMsg = null;
		if (recvMsg == null) {
			// nothing
		} else {
			// A null request or an id with no case gives a null reply. The size command also
			// returns null here; its work is handed to PackageSizeQuery.
			switch (cmd) {
			case CMsgPackage.CMD_GET_APP_ICON:// 获取应用图标
				replyMsg = buildIconReply(context, recvMsg);
				break;
			case CMsgPackage.CMD_GET_APP_LIST_SIMPLE_INFO:// 获取应用列表
				replyMsg = buildAppListReply(context, recvMsg);
				break;
			case CMsgPackage.CMD_GET_APP_SIGNATURE:// 获取安全签名
				replyMsg = getAppSignatures(context, recvMsg);
				break;
			case CMsgPackage.CMD_GET_APP_DATA_SIZE:// 获取应用size
				replyMsg = getAppSizes(context, jIoSession, recvMsg);
				break;
			case CMsgPackage.CMD_GET_RECENT_NOUSE:// 获取更多应用列表2
				replyMsg = getNoUseAppList2(recvMsg);
				break;
			default:
				break;
			}
		}
		return replyMsg;
	}

	/**
	 * 获取更多应用列表：根据请求的 dayNum 与可用天数返回非系统应用列表
	 * 
	 * @param recvMsg
	 */
	private CMsgPackage getNoUseAppList2(CMsgPackage recvMsg) {
		// Depends on register having stored a context.
		if (recvMsg == null || this.context == null) {
			AppLog.Logger.error("CAppManager", "getNoUseAppList() null return");
			return null;
		}

		CMsgPackage backMsg = new CMsgPackage();
		backMsg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
		backMsg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
		backMsg.setMsgHeadVer(recvMsg.getMsgHeadVer());

		JSONObject jsonObject = recvMsg.getJsonData();
		JSONObject jsonResult = new JSONObject();
		JSONArray jsonApps = null;
		// These -1 values are what the PC receives when "dayNum" is missing or no start time is
		// stored.
		int recvDay = -1;
		int funUseDay = -1;
		int backDayNum = -1;
		try {
			if (jsonObject != null && jsonObject.has("dayNum")) {
				recvDay = jsonObject.getInt("dayNum");
				funUseDay = getFunUseDay(context);
				backDayNum = funUseDay;
				// backDayNum is always the available day count, but appList is added only for 1 ≤
				// dayNum ≤ funUseDay. For example, a first run 3.5 days ago gives funUseDay 4:
				// dayNum 4 gets the list, while dayNum 5 gets only {"dayNum":4}.
				if (recvDay > 0 && recvDay <= funUseDay) {
					jsonApps = getNoUseAppJson(context, recvDay);
				}
			}
			jsonResult.put("dayNum", backDayNum);
			if (jsonApps != null) {
				jsonResult.put("appList", jsonApps);
			}
		} catch (JSONException e) {
			AppLog.Logger.logException("CAppManager", e);
		}

		AppLog.Logger.debug("CAppManager", "getNoUseAppList() recvDay = " + recvDay + " funUseDay = " + funUseDay
				+ " backDayNum = " + backDayNum + " backSize = " + (jsonApps == null ? 0 : jsonApps.length()));
		// Sent as a success result even after a JSON error, in which case it holds only what was
		// put before the failure.
		backMsg.setJsonData(ResponseBuilder.jsonResult(true, jsonResult));
		return backMsg;
	}

	/**
	 * 获取可用天数
	 */
	private int getFunUseDay(Context context) {
		// Stays -1 when there is no context, no stored start time, or the clock reads earlier than
		// the start time.
		int backDays = -1;
		if (context == null) {
			return backDays;
		}
		final SharedPreferences sharedPreferences = context.getSharedPreferences("appmarketpreferences",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			long startTime = sharedPreferences.getLong("run_stat_start_time", 0L);// 第一次启动应用时的时间
			if (startTime > 0) {
				long diffMs = System.currentTimeMillis() - startTime;
				if (diffMs > 0) {
					// Days are rounded up. 36 hours gives 1 plus a remainder, so 2; exactly 48
					// hours gives 2 with no remainder.
					backDays = (int) (diffMs / (24 * 60 * 60 * 1000));
					if (diffMs % (24 * 60 * 60 * 1000) > 0) {
						backDays++;
					}
				}
			}
		}
		return backDays;
	}

	/**
	 * 构造非系统应用的包名、名称与大小列表
	 */
	private JSONArray getNoUseAppJson(Context ctx, int sevenDay) throws JSONException {
		ArrayList<PackageInfo> apps = new ArrayList<PackageInfo>();// 过滤掉系统应用
		// The list comes from AppHelper.collectNonSystemPackages using the field context rather
		// than ctx, and every entry gets lastUseTime "0".
		AppHelper.collectNonSystemPackages(apps, context);
		int nAllApp = apps.size();
		JSONArray array = new JSONArray();
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < nAllApp; ++i) {
			PackageInfo pi = apps.get(i);
			if (pi == null || pi.packageName == null) {
				continue;
			}

			JSONObject json = new JSONObject();
			json.put("pkName", pi.packageName);
			try {
				// If the label cannot be loaded for any reason, the package name stands in as
				// appName.
				json.put("appName", pi.applicationInfo.loadLabel(pm).toString());
			} catch (Exception e) {
				json.put("appName", pi.packageName);
			}
			// The size is the length of the APK at publicSourceDir; File.length gives 0 for a
			// missing file.
			json.put("appSize", new File(pi.applicationInfo.publicSourceDir).length());
			json.put("lastUseTime", "0");
			array.put(json);
		}

		return array;
	}

	/**
	 * 获取应用的size
	 * 
	 * @param recvMsg
	 * @return
	 */
	private static CMsgPackage getAppSizes(Context context, IoSession jIoSession, CMsgPackage recvMsg)
			throws JSONException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// Returns null on every path, so getReply2 sends no direct reply for this command. The
		// session, request and package count go to PackageSizeQuery.
		if (context == null || jIoSession == null || recvMsg == null)
			return null;
		PackageSizeQuery appSizeCalculator = null;
		JSONObject jsonObject = recvMsg.getJsonData();
		// A missing "pkg_name_list" throws JSONException out to the caller of getReply2.
		JSONArray jsonArray = jsonObject.getJSONArray("pkg_name_list");
		ArrayList<String> pkgNameList = parsePkgNames(jsonArray);
		final PackageManager packageManager = context.getPackageManager();
		if (pkgNameList != null) {
			// 计算应用大小
			appSizeCalculator = new PackageSizeQuery(jIoSession, recvMsg, packageManager, pkgNameList.size());
			appSizeCalculator.queryPackageSizes(pkgNameList);
		}
		return null;
	}

	// =============================================
	/**
	 * 构造Json形式的应用列表Reply
	 * 
	 * @param recvMsg
	 * @return
	 */
	private static CMsgPackage buildAppListReply(Context context, CMsgPackage recvMsg) {
		if (context == null || recvMsg == null) {
			return null;
		}

		CMsgPackage replyMsg = new CMsgPackage();
		replyMsg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
		replyMsg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
		replyMsg.setMsgHeadVer(recvMsg.getMsgHeadVer());

		// If "app_type" is absent, it stays 0. Any value other than 1 or 2 leaves the JSON data
		// null, so the reply carries headers only.
		int appType = 0;
		try {
			appType = recvMsg.getJsonData().getInt("app_type");
		} catch (JSONException e) {
		}

		JSONObject replyMsgObject = null;
		if (1 == appType) {

			if (context != null) {
				final JSONArray jsonArray = AppInfoCache.getInstance().getAppList(context,
						APP_LIST_TYPE.NORMAL);
				replyMsgObject = ResponseBuilder.successWithData(jsonArray);
			}

		} else if (2 == appType) {
			if (context != null) {
				final JSONArray jsonArray = AppInfoCache.getInstance().getAppList(context,
						APP_LIST_TYPE.SYSTEM);
				replyMsgObject = ResponseBuilder.successWithData(jsonArray);
			}
		}
		replyMsg.setJsonData(replyMsgObject);
		return replyMsg;
	}

	/**
	 * 解析jsonarray对象中的应用
	 * 
	 * @param pkgNames
	 * @return
	 */
	private static ArrayList<String> parsePkgNames(JSONArray pkgNames) {
		// Entries without a "pkg_name" are skipped with a stack trace, so the list can be shorter
		// than the array or empty.
		if (pkgNames == null) {
			return null;
		}
		ArrayList<String> pkgNameList = new ArrayList<String>();
		for (int i = 0; i < pkgNames.length(); ++i) {
			try {
				JSONObject tempJson = pkgNames.getJSONObject(i);
				if (tempJson != null) {
					String tempPkg = tempJson.getString("pkg_name");
					pkgNameList.add(tempPkg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return pkgNameList;
	}

	/**
	 * 获取应用签名
	 * 
	 * @param recvMsg
	 * @return
	 */
	private static CMsgPackage getAppSignatures(Context context, CMsgPackage recvMsg) {
		if (context == null || recvMsg == null)
			return null;
		try {
			JSONObject jsonObject = recvMsg.getJsonData();
			JSONArray jsonArray = jsonObject.getJSONArray("pkg_name_list");
			ArrayList<String> pkgNameList = parsePkgNames(jsonArray);
			HashMap<String, String[]> singMap = null;
			if (context != null && pkgNameList != null) {
				singMap = new HashMap<String, String[]>();
				for (String pkgName : pkgNameList) {
					// Packages whose signature lookup returns null are left out of the reply.
					String[] signature = AppInfoCache.getInstance().getAppSignature2(context, pkgName);
					if (signature != null) {
						singMap.put(pkgName, signature);
					}
				}
			}
			if (singMap != null) {
				AppLog.Logger.debug("CAppManager", "_getAppSignature() singMap size = " + singMap.size());
			} else {
				AppLog.Logger.debug("CAppManager", "_getAppSignature() singMap == null");
			}
			// On a JSON error the method falls through and returns null, so no reply is sent.
			return buildSignatureReply(recvMsg, singMap);
		} catch (JSONException e) {
			AppLog.Logger.logException("CAppManager", e);
		}
		return null;
	}

	/**
	 * 构造Json形式的应用签名Reply
	 * 
	 * @param recvMsg
	 * @param singMap
	 * @return
	 */
	private static CMsgPackage buildSignatureReply(CMsgPackage recvMsg, HashMap<String, String[]> singMap) {
		if (recvMsg == null || singMap == null) {
			return null;
		}
		CMsgPackage replayMsg = new CMsgPackage();
		JSONArray retJsonArray = new JSONArray();
		replayMsg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
		replayMsg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
		replayMsg.setMsgHeadVer(recvMsg.getMsgHeadVer());

		Set<Entry<String, String[]>> entrySet = singMap.entrySet();
		// The value array is read as [0] = signature and [1] = MD5 signature. The HashMap gives no
		// particular order of packages in the reply.
		for (Entry<String, String[]> entry : entrySet) {
			try {
				JSONObject tempObject = new JSONObject();
				tempObject.put("pkg_name", entry.getKey());
				tempObject.put("sign", entry.getValue()[0]);
				// MD5签名
				tempObject.put("md5_sign", entry.getValue()[1]);
				retJsonArray.put(tempObject);
			} catch (JSONException e) {
				AppLog.Logger.error("CAppManager", e.toString());
			}
		}
		replayMsg.setJsonData(ResponseBuilder.successWithData(retJsonArray));
		return replayMsg;
	}

	// =================================================================

	/**
	 * 获取接收到的消息中的包名
	 * 
	 * @param recvMsg
	 * @return
	 */
	private static String getPkgName(CMsgPackage recvMsg) {
		String returnStr = null;
		if (recvMsg != null) {
			JSONObject json = recvMsg.getJsonData();
			try {
				// Returns null when the request has no "pkg_name"; buildIconReply then sends no
				// reply.
				returnStr = json.getString("pkg_name");
			} catch (JSONException e) {
			}
		}
		return returnStr;
	}

	/**
	 * 构造Bytes形式的应用图标Reply
	 * 
	 * @param context
	 * @param recvMsg
	 * @return
	 */
	private static CMsgPackage buildIconReply(Context context, CMsgPackage recvMsg) {
		if (context == null || recvMsg == null) {
			// nothing
		} else {
			String pkgName = getPkgName(recvMsg);
			Drawable drawable = AppHelper.getAppIcon(context, pkgName);
			Bitmap bitmap = null;
			if (drawable == null) {
				// nothing
			} else {
				int w = drawable.getMinimumWidth();
				int h = drawable.getMinimumHeight();
				// ARGB_8888 keeps alpha for drawables that are not opaque; opaque ones use
				// RGB_565, which takes half the memory per pixel.
				Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				bitmap = Bitmap.createBitmap(w, h, config);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				drawable.draw(canvas);
			}
			byte[] iconBytes = null;// 描述图标的bytearray
			if (bitmap == null) {
				// nothing
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				iconBytes = baos.toByteArray();
			}
			// 没有包名或图标时不回复
			if (pkgName == null || iconBytes == null) {
				// A missing package name or icon means no reply at all rather than an empty one.
				return null;
			}
			CMsgPackage replayMsg = new CMsgPackage();
			replayMsg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
			replayMsg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
			replayMsg.setMsgHeadVer(recvMsg.getMsgHeadVer());

			try {
				byte[] pkgNameBytes = null;
				try {
					pkgNameBytes = pkgName.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (pkgNameBytes != null) {
					// The frame is [4-byte little-endian name length][UTF-8 name][4-byte
					// little-endian total length][PNG bytes]. For "a.b" and a 100-byte icon the
					// total is 111: the name sits at offsets 4–6, the length 111 at 7–10 and the
					// icon from 11.
					byte[] mergedBytes = new byte[4 + 4 + pkgNameBytes.length + iconBytes.length];
					byte[] pkgLen = LittleEndian.toBytes(pkgNameBytes.length);// 包名字符串长度
					byte[] mergedLen = LittleEndian.toBytes(mergedBytes.length);// 总发送包的长度
					System.arraycopy(pkgLen, 0, mergedBytes, 0, 4);// 包名字符串长度写入
					System.arraycopy(pkgNameBytes, 0, mergedBytes, 4, pkgNameBytes.length);// 包名字符串写入
					System.arraycopy(mergedLen, 0, mergedBytes, 4 + pkgNameBytes.length, 4);// 总发送包的长度写入
					System.arraycopy(iconBytes, 0, mergedBytes, 8 + pkgNameBytes.length, iconBytes.length);// 图标字节流写入

					replayMsg.setBytesData(mergedBytes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If encoding the name failed, the reply is still returned, with headers only and no
			// bytes.
			return replayMsg;
		}
		// A null context or request gives a null reply.
		return null;
	}
}
