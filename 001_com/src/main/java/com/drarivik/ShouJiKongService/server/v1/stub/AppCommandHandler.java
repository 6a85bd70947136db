/*
 * Routes one application request, chosen by its command number, to the matching action. The list,
 * icon, location, signature, install, uninstall and package-info commands all go through
 * AppAdapter's singleton dispatch with a mode number per command. Root checks, vibration and
 * installs from an APK path are handled inline. Those inline replies go back over the caller's
 * socket as a new SocketPack whose word2 is a reply code and word6 the result. The method returns
 * true only for APP_IMAGE and APP_PLACE; every other command, known or unknown, returns false.
 */
package com.drarivik.ShouJiKongService.server.v1.stub;

import android.content.Context;
import android.os.Vibrator;

import com.drarivik.ShouJiKongService.core.ApkInstaller;
import com.drarivik.ShouJiKongService.core.bean.CAppInstallInfo;
import com.drarivik.ShouJiKongService.core.media.AppAdapter;
import com.drarivik.ShouJiKongService.core.media.AppInstallManager;
import com.drarivik.ShouJiKongService.root.CSuExecUtil;
import com.drarivik.ShouJiKongService.root.OnRootListenerInter;
import com.drarivik.ShouJiKongService.server.v1.CTcpSocketWrapper;
import com.drarivik.ShouJiKongService.server.v1.ClientSession;
import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public class AppCommandHandler {

	static final String TAG = AppCommandHandler.class.getSimpleName();
	
	static public boolean handleCommand(
			final ClientSession clientSession,
			final Socket socket, 
			int command, 
			SocketPack sockPack, 
			Context context) 
	{
		boolean handled = false;
		
		switch (command) {
			case 12289: {
				Logger.debug(TAG, "code => APP_LIST_ALL");
				
				// The three list commands pass a null packet because they read no request body;
				// only the mode number (0, 7 or 8) differs between them.
				AppAdapter.getInstance().dispatch(context, null, socket, 0, command);
			}
			break;
			case 12297: {
				Logger.debug(TAG, "code => APP_LIST_NORMAL");
				
				AppAdapter.getInstance().dispatch(context, null, socket, 7, command);
			}
			break;
			case 12304: {
				Logger.debug(TAG, "code => APP_LIST_SYSTEM");
				
				AppAdapter.getInstance().dispatch(context, null, socket, 8, command);
			}
			break;
			case 12290: {
				Logger.debug(TAG, "code => APP_IMAGE");
				
				// Only this case and APP_PLACE set handled; the other AppAdapter cases are
				// dispatched the same way but still report false.
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 1, command);
				handled = true;
			}
			break;
			case 12292: {
				Logger.debug(TAG, "code => APP_PLACE");
				
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 3, command);
				handled = true;
			}
			break;
			case 12293: {
				Logger.debug(TAG, "code => APP_SIGNATURE");
				
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 4, command);
			}
			break;
			case 12294: {
				Logger.debug(TAG, "code => APP_INSTALL");
				
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 5, command);
			}
			break;
			case 12295: {
				Logger.debug(TAG, "code => APP_UNINSTALL");
				
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 6, command);
			}
			break;
			case 12306: {
				Logger.debug(TAG, "code => APP_SYS_DELE");
				
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 2, command);
			}
			break;
			case 12305: {
				Logger.debug(TAG, "code => APP_PACKAGE_INFO");
				
				AppAdapter.getInstance().dispatch(context, sockPack, socket, 9, command);
			}
			break;
			
			case 12311: {
				Logger.debug(TAG, "code => APP_GET_ROOTAUTH");
				
				// The listener acts on 0 or 1: 0 sends an auth result of 2 and 1 sends 1, each
				// under reply code 12312. Any other value sends nothing and leaves the session
				// open.
				CSuExecUtil.getInstance().EnterRoot(new OnRootListenerInter() {
					
					@Override
					public final void onRootListener(int arg0) {
						Logger.debug(TAG, "onRootListener() arg0 = " + arg0);
						
						if (arg0 == 0) {
							boolean isHaveRootAuth = true;
							
							if (null != socket && !socket.isClosed()) {
								try {
									SocketPack newSockPack = new SocketPack();
									int nAuthResult = (isHaveRootAuth) ? 2 : 1;
									newSockPack.setWord2(12312);
									newSockPack.setWord6(nAuthResult);
									CTcpSocketWrapper.sendPacket(socket, newSockPack);
									
									Logger.debug(TAG, "sendRootAuthResult() sended result = " + nAuthResult);
								} catch (Exception e) {
									Logger.debug(TAG, "sendRootAuthResult() e = " + e.getMessage());
								} finally {
									if (null != clientSession) {
										// Closing in finally ends the session after the reply
										// whether the send worked or threw; a null or closed
										// socket skips both the reply and the close.
										clientSession.close();
									} 
								} 
							} else {
								Logger.debug(TAG, "sendRootAuthResult() null return");
							} 
							
						} else if (arg0 == 1) {
							boolean isHaveRootAuth = false;
							
							if (null != socket && !socket.isClosed()) {
								try {
									SocketPack newSockPack = new SocketPack();
									int nAuthResult = (isHaveRootAuth) ? 2 : 1;
									newSockPack.setWord2(12312);
									newSockPack.setWord6(nAuthResult);
									CTcpSocketWrapper.sendPacket(socket, newSockPack);
									
									Logger.debug(TAG, "sendRootAuthResult() sended result = " + nAuthResult);
								} catch (Exception e) {
									Logger.debug(TAG, "sendRootAuthResult() e = " + e.getMessage());
								} finally {
									if (null != clientSession) {
										clientSession.close();
									} 
								} 
							} else {
								Logger.debug(TAG, "sendRootAuthResult() null return");
							} 
						}
					}
				}, context);
				
				// Called as soon as EnterRoot returns; the listener above closes the session
				// separately once it has sent a result.
				clientSession.stop();
			}
			break;
			
			case 12308: {
				Logger.debug(TAG, "code => APP_GET_ROOTTYPE");
				
				if (null != socket && !socket.isClosed()) {
					try {
						SocketPack newSockPack = new SocketPack();
						// Reply 12309 carries 2 when CSuExecUtil reports the phone as rooted and 1
						// otherwise; an IOException while sending is only logged.
						int nRootType = (CSuExecUtil.IsMobileRoot()) ? 2 : 1;
						newSockPack.setWord2(12309);
						newSockPack.setWord6(nRootType);
						CTcpSocketWrapper.sendPacket(socket, newSockPack);
						
						Logger.debug(TAG, "sendPhoneRootType() sended");
					} catch (IOException e) {
						Logger.debug(TAG, "sendPhoneRootType() e = " + e.getMessage());
					}
				} else {
					Logger.debug(TAG, "sendPhoneRootType() null return");
				} 
			}
			break;
			
			case 12313: {
				Logger.debug(TAG, "code => APP_PHONE_VIBRATE");
				
				if (null != sockPack && null != context) {
					int nCallingVibrate = sockPack.getWord6();
					Logger.debug(TAG, "setPhoneVibrate() vibrateTime = " + nCallingVibrate);
					// word6 is the length in milliseconds handed to Vibrator.vibrate; zero or
					// negative values skip vibrating, and a missing vibrator service ends in the
					// catch.
					if (nCallingVibrate > 0) {
						try {
							Vibrator phoneVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							phoneVibrator.vibrate(nCallingVibrate);
						} catch (Exception e) {
							Logger.debug(TAG, "setPhoneVibrate() e = " + e.getMessage());
						}
					} 
					
				} else {
					Logger.debug(TAG, "setPhoneVibrate() null return");
				}
			}
			break;
			
			case 12310: {
				Logger.debug(TAG, "code => APP_NEW_INSTALL");
				
				if (null != context && null != sockPack) {
					// word4 gives the body length; the body is JSON with a required "strApkPath"
					// and an optional "strPackageName".
					int nDataSize = sockPack.getWord4();
					if (nDataSize <= 0) {
						Logger.debug(TAG, "installApk() nDataSize <= 0");
						// This break leaves the whole switch, so a request with an empty body
						// returns false without reading the packet.
						break;
					} 
					
					byte bData[] = new byte[nDataSize];
					sockPack.copyBodyTo(bData);
				
					try {
						String strApkPath = null;
						String strJsonData = new String(bData, "utf-8");
						
						JSONObject jsonObject = new JSONObject(strJsonData); 
						// org.json's getString throws when the key is absent, so a request without
						// "strApkPath" ends in the catch below rather than in the null check.
						strApkPath = jsonObject.getString("strApkPath");
						
						String strPackageName = null; 
						if (jsonObject.has("strPackageName")) {
							strPackageName = jsonObject.getString("strPackageName");
						}
						
						if (null == strApkPath) {
							Logger.debug(TAG, "installApk() strApkPath == null");
							break;
						} else {
							// word6 picks the route: 0 or 1 hands the path to ApkInstaller at
							// once, 2 queues it with AppInstallManager along with the package name
							// (which may be null), and any other value is ignored.
							int nInstallType = sockPack.getWord6();
							if ((nInstallType == 1)  
								|| (nInstallType == 0)) // 系统安装
							{
								// 安装apk
								Logger.debug(TAG, "installApk() sys install apk = " + strApkPath);
								ApkInstaller.installApk(strApkPath, context);
								
							} else if(nInstallType == 2) { // 自动安装
								Logger.debug(TAG, "installApk() add auto install apk = " + strApkPath);
								CAppInstallInfo newInstallInfo = new CAppInstallInfo();
								newInstallInfo.setApkFilePath(strApkPath);
								newInstallInfo.setApkPkName(strPackageName);
								AppInstallManager.getInstance().enqueue(newInstallInfo, context);
								
							}
						} 
					} catch (Exception e) {
						// Malformed JSON or an exception from the installer is logged, and the
						// method still returns false.
						Logger.logException(TAG, e);
					} 
					
				} else {
					Logger.debug(TAG, "installApk() null return");
				}
			}
		}
		
		return handled;
	}
}
