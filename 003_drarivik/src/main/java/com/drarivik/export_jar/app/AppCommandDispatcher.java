package com.drarivik.export_jar.app;

import android.content.Context;
import android.os.Vibrator;

import com.drarivik.export_jar.adapter.AppAdapter;
import com.drarivik.export_jar.framework.server.tcp.CTcpSocketWrapper;
import com.drarivik.export_jar.util2.SocketPack;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

/** forward the specified kind of command */
public final class AppCommandDispatcher {
	public static boolean dispatch(Socket socket, int nCmdNum,
			SocketPack pkt, Context appContext) {

		boolean handled = false;

		switch (nCmdNum) {

			// 获取普通应用列表
		case 12297:
			Logger.info("CAppShunt", "get normal app info");
			AppAdapter.getInstance().dispatchRequest(appContext, null, socket,
					7, nCmdNum);
			break;
		// 获取系统应用列表
		case 12304:
			Logger.info("CAppShunt", "get system app ifno ");

			AppAdapter.getInstance().dispatchRequest(appContext, null, socket,
					8, nCmdNum);
			break;
		// 获取所有应用列表
		case 12289:
			Logger.info("CAppShunt", "get all app info");
			AppAdapter.getInstance().dispatchRequest(appContext, null, socket,
					0, nCmdNum);
			break;
		// 获取图片
		case 12290:
			Logger.info("CAppShunt", "get app image");

			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					1, nCmdNum);
			handled = true;
			break;
		case 12306:
			// 获取删除应用列表
			Logger.info("CAppShunt", "get app del");

			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					2, nCmdNum);
			break;
		case 12292: // 移动应用
			Logger.info("CAppShunt", "get move app!");
			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					3, nCmdNum);
			handled = true;
			break;
		case 12293: // 获取应用的签名信息
			Logger.info("CAppShunt", "get App Signature");
			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					4, nCmdNum);
			break;
		case 12294:
			Logger.info("CAppShunt", "APP_INSTALL");
			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					5, nCmdNum);
			break;
		case 12295:
			Logger.info("CAppShunt", "APP_UNINSTALL");
			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					6, nCmdNum);
			break;
		case 12305:
			Logger.info("CAppShunt", "APP_PACKAGE_INFO");
			AppAdapter.getInstance().dispatchRequest(appContext, pkt, socket,
					9, nCmdNum);
			break;
		case 12308:
			// 获取手机root状态
			Logger.info("CAppShunt", "APP_GET_ROOTTYPE");
			if (socket == null || socket.isClosed()) {
				Logger.info("CAppShunt", "sendPhoneRootType() null return");
				break;
			}
			try {
				SocketPack pktSend = new SocketPack();
				pktSend.setType(12309);
				CTcpSocketWrapper.send(socket, pktSend);
				Logger.info("CAppShunt", "sendPhoneRootType() sended");
			} catch (IOException e) {
				Logger.info("CAppShunt",
						"sendPhoneRootType() e = " + e.getMessage());
			}
			break;
		case 12311:
			// 获取手机root权限
			Logger.info("CAppShunt", "APP_GET_ROOTAUTH");
			break;
		case 12310:
			Logger.info("CAppShunt", "APP_NEW_INSTALL");
			if (appContext == null) {
				Logger.info("CAppShunt", "installApk() null return");
				break;
			}
			int nDataSize = pkt.getLength();
			if (nDataSize <= 0) {
				Logger.info("CAppShunt", "installApk() nDataSize <= 0");
				break;
			}

			byte abyMessage[] = new byte[nDataSize];
			pkt.copyPayload(abyMessage);
			try {
				String strJson = new String(abyMessage, "utf-8");
				JSONObject jsonObj = new JSONObject(strJson);
				String strApkPath = jsonObj.getString("strApkPath");
				if (jsonObj.has("strPackageName")) {
					jsonObj.getString("strPackageName");
				}
				if (strApkPath == null) {
					Logger.info("CAppShunt", "installApk() strApkPath == null");
					break;
				}
				int cmd2 = pkt.getFlags();
				// 收到系统程序安装
				if (cmd2 == 1 || cmd2 == 0) {
					Logger.info("CAppShunt", "installApk() sys install apk = "
							+ strApkPath);

					AppInstaller.installApk(strApkPath, appContext);
				}
			} catch (Exception e) {
				Logger.error("CAppShunt", e);
			}
			break;
		case 12313:
			// 执行手机震动
			Logger.info("CAppShunt", "APP_PHONE_VIBRATE");
			if (appContext == null) {
				Logger.info("CAppShunt", "setPhoneVibrate() null return");
				break;
			}
			int vibrateTime = pkt.getFlags();
			Logger.info("CAppShunt", "setPhoneVibrate() vibrateTime = "
					+ vibrateTime);
			if (vibrateTime > 0) {
				Vibrator vibrator;
				try {
					vibrator = (Vibrator) appContext
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(vibrateTime);
				} catch (Exception e) {
					Logger.info("CAppShunt",
							"setPhoneVibrate() e = " + e.getMessage());
				}
			}
			break;
		default:
			break;
		}
		return handled;
	}
}
