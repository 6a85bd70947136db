/*
 * Answers two network JSON commands about a home-screen shortcut: one reports whether the shortcut
 * is already there, the other asks the launcher to create it. register must run first, because it
 * stores the Context that every later call uses and binds both command codes to this singleton
 * through the CMsgHandler. getReply2 then sends each request to checkShortcutState or
 * createShortcut. Both copy the request's header into the reply and wrap a JSON body with
 * ResponseBuilder. Creation replies with success at once and pushes the checked outcome later as a
 * separate status message.
 */
package com.drarivik.export_jar.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.export_jar.manager.ReplyHandler;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.common.shortcut.LauncherHelper;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.ResponseBuilder;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutManager implements ReplyHandler {
	final String logTag = ShortcutManager.class.getSimpleName();
	/**
	 * Set only by register, which must be called before any command is handled.
	 */
	Context context = null;

	private static ShortcutManager instance = null;
	/**
	 * Values written under the "ret" key: 1 means created or present, 0 means failed or absent.
	 */
	private final int retOk = 1;
	private final int retFail = 0;
	private final int flagTrue = 1;
	private final int flagFalse = 0;

	private final String keyUrl = "url";
	private final String keyTitle = "title";
	private final String keyRet = "ret";
	private final String keyApk = "apk";
	private final String keyApkVer = "apk_ver";
	private final String keyLocal = "local";
	private final String keyDesktopExist = "desktop_exist";

	// CMD_BAIDU_CREATE_SHORTCUT, CMD_BAIDU_IS_NEED_TO_CREATED_SHORTCUT
	private short[] commandCodes = {
			CMsgPackage.CMD_BAIDU_CREATE_SHORTCUT,
			CMsgPackage.CMD_BAIDU_IS_NEED_TO_CREATED_SHORTCUT 
	};

	/**
	 * Private, so the only instance is the one handed out by getInstance.
	 */
	private ShortcutManager() {
	}

	/*******************************************************
	 * Function to get package info of this app
	 * 
	 * @param context
	 * @return
	 *******************************************************/
	private static PackageInfo getPackageInfo(Context context) {
		// Stays null when context is null or the lookup throws. Flag 0 asks for no optional
		// extras, so only basic fields such as versionCode are filled.
		PackageInfo pi = null;
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				pi = pm.getPackageInfo(context.getPackageName(), 0);
				return pi;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/*******************************************************
	 * Function to get instance of object
	 * 
	 * @return
	 *******************************************************/
	public static ShortcutManager getInstance() {
		// The outer check skips locking once the instance exists. The inner check, under the class
		// lock, keeps two racing threads from each building one.
		if (null == instance) {
			synchronized (ShortcutManager.class) {
				if (null == instance) {
					instance = new ShortcutManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 创建百度快捷方式
	 * 
	 * @param passedMsg
	 * @return
	 */
	private CMsgPackage createShortcut(CMsgPackage passedMsg) {
		CMsgPackage ret = new CMsgPackage();
		// Copying command, sequence and version into the reply lets the client match it to its
		// request.
		ret.setMsgHeadCmd(passedMsg.getMsgHeadCmd());
		ret.setMsgHeadSeq(passedMsg.getMsgHeadSeq());
		ret.setMsgHeadVer(passedMsg.getMsgHeadVer());

		JSONObject jsonData = passedMsg.getJsonData();
		String title = jsonData.optString(keyTitle);
		String url = jsonData.optString(keyUrl);
		Logger.log(logTag, "[CreateShortcut] Title=" + (title != null ? title
				: "null"));
		Logger.log(logTag, "[CreateShortcut] URL=" + (url != null ? url : "null"));

		// create shortcut
		LauncherHelper.getInstance();
		// The request goes to the launcher helper, and the reply built below does not wait for the
		// outcome.
		LauncherHelper.createShortcut(context, title, url);

		// create response data
		JSONObject object = new JSONObject();
		try {
			// This reply always reports 1. Whether the shortcut really appeared is only known from
			// the later pushed message.
			object.put(keyRet, retOk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ret.setJsonData(ResponseBuilder.jsonResult(true, object));

		// the following is used to check for the result of shortcut creation
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Logger.log(logTag,
							"[CreateShortcut] wait for 5s to check shortcut");
					// Runs on its own thread, so the reply returns at once while the launcher gets
					// five seconds to add the shortcut before the check.
					Thread.sleep(5000);

					// To check for result
					LauncherHelper.getInstance();
					boolean isSuccess = LauncherHelper.hasShortcut(context);
					Logger.log(logTag, "[checkShortcut] success => " + isSuccess);
					// send signal to client for result of creating shortcut
					try {
						JSONObject object = new JSONObject();
						if (isSuccess) {
							object.put(keyRet, retOk);
						} else {
							object.put(keyRet, retFail);
						}
						JSONObject data = ResponseBuilder.jsonResult(true,
								object);
						// Sent as its own feedback command rather than as a reply, so it carries
						// none of the request's header values.
						CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_BAIDU_FEEDBACK_SHORTCUT_STATUS, data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					// If the sleep is interrupted, no status message is pushed at all.
					e.printStackTrace();
				}
			}
		}).start();
		return ret;
	}

	/**
	 * To check whether shortcut has been created before.
	 * 
	 * @param passedMsg
	 * @return
	 */
	private CMsgPackage checkShortcutState(CMsgPackage passedMsg) {
		CMsgPackage ret = new CMsgPackage();
		ret.setMsgHeadCmd(passedMsg.getMsgHeadCmd());
		ret.setMsgHeadSeq(passedMsg.getMsgHeadSeq());
		ret.setMsgHeadVer(passedMsg.getMsgHeadVer());

		// read the stored "created" flag
		SharedPreferences settings = context.getSharedPreferences(
				"baidu_popular_shortcut", Context.MODE_PRIVATE);
		// Reads the "created" flag from the app's private preferences, defaulting to false when it
		// was never written.
		boolean isCreatedBefore = settings.getBoolean("created", false);
		Logger.log(logTag, "[Check] isCreatedBefore => " + isCreatedBefore);

		// To check if shortcut exists on desktop
		LauncherHelper.getInstance();
		boolean isExistOnDesktop = LauncherHelper.hasShortcut(context);
		Logger.log(logTag, "[Check] isExistOnDesktop => " + isExistOnDesktop);

		JSONObject object = new JSONObject();
		try {
			// Either source is enough. For example, stored flag false and desktop check true give
			// ret 1, local false and desktop_exist true.
			if (isCreatedBefore || isExistOnDesktop) {
				object.put(keyRet, retOk);
			} else {
				object.put(keyRet, retFail);
			}
			// apk_ver is this app's versionCode, and apk is always reported as true.
			object.put(keyApkVer, getPackageInfo(context).versionCode);
			object.put(keyApk, true);
			object.put(keyLocal, isCreatedBefore);
			object.put(keyDesktopExist, isExistOnDesktop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ret.setJsonData(ResponseBuilder.jsonResult(true, object));
		return ret;
	}

	@Override
	public CMsgPackage getReply2(short cmdCode, IoSession session, CMsgPackage cmp) {
		// A null request gets a null reply, and so does any command code other than the two
		// handled below.
		if (null == cmp)
			return null;
		CMsgPackage result = null;
		switch (cmdCode) {
		case CMsgPackage.CMD_BAIDU_IS_NEED_TO_CREATED_SHORTCUT:
			Logger.log(logTag,
					"[getReply] cmd => CMD_BAIDU_IS_NEED_TO_CREATED_SHORTCUT");
			result = checkShortcutState(cmp);
			break;
		case CMsgPackage.CMD_BAIDU_CREATE_SHORTCUT:
			Logger.log(logTag, "[getReply] cmd => CMD_BAIDU_CREATE_SHORTCUT");
			result = createShortcut(cmp);
			break;
		}
		return result;
	}

	/**
	 * Stores the context even when cMsgHandler is null. Otherwise it registers every code in
	 * commandCodes so both commands reach getReply2.
	 */
	public void register(Context context, CMsgHandler cMsgHandler) {
		this.context = context;
		if (cMsgHandler != null) {
			if (commandCodes != null) {
				for (int i = 0, length = commandCodes.length; i < length; i++) {
					cMsgHandler.registerJsonCmdCallback(commandCodes[i], this);
				}
			}
		}
	}
}
