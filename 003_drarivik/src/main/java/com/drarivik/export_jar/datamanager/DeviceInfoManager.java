/*
 * Answers device-information requests. handleData stores the request context, and HandleObject
 * then picks a reader by getAction() using that stored context rather than its own argument.
 * Action 0 collects full mobile info, 1 only SD-card state, and 3 fills a MobileInfo with
 * installed-app, image and audio sizes for internal and external storage. Any other action goes to
 * DataManager.
 */
package com.drarivik.export_jar.datamanager;

import android.content.Context;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.deviceinfo.DeviceInfoCollector;
import com.drarivik.export_jar.deviceinfo.MobileInfo;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.framework.searchcore.DataManager.HandleDataListener;
import com.drarivik.export_jar.sysinfo.SystemInfo;

import java.io.IOException;
import java.net.Socket;

/**
 * 设备信息管理器
 * <p>继承自{@code DataManager}，用来处理手机设备相关的信息。</p>
 */
public final class DeviceInfoManager extends DataManager {
	@Override
	public final Object HandleObject(Object object, Context context) {
		// Each reader returns null when the stored context is null. Readers 0 and 1 also return
		// null after an exception, which is only printed.
		switch (getAction()) {
			case 0:
				return readDeviceInfo(mContext);
			case 1:
				return readLocalInfo(mContext);
			case 3:
				return readSimplyInfo(mContext);
			default:
				break;
		}
		return super.HandleObject(object, context);
	}
	
	/**
	 * 读取系统信息
	 */
	private static MobileInfo readDeviceInfo(Context ctx) {
		MobileInfo mobileInfo = null;
		try {
			if (ctx != null) {
				mobileInfo = DeviceInfoCollector.collectMobileInfo(ctx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mobileInfo;
	}
	
	/**
	 * 仅仅读取SD信息
	 */
	private static MobileInfo readLocalInfo(Context ctx){
	    MobileInfo mobileInfo = null;
	    try {
            if (ctx != null) {
                mobileInfo = DeviceInfoCollector.createSdStateInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileInfo;
	}
	
	/**
	 * 读取SD卡分类信息
	 */
	private MobileInfo readSimplyInfo(Context context){
	    
	    if (context == null) return null;

		MobileInfo mobileInfo = new MobileInfo();
		// Passing true fills the in* field and false the ex* field, matching the image and audio
		// pairs below.
		mobileInfo.inAllAppSize = context == null ? 0 : AppHelper.getInstalledAppsSize(context, true);
		mobileInfo.exAllAppSize = context == null ? 0 : AppHelper.getInstalledAppsSize(context, false);
		mobileInfo.inAllImageSize = SystemInfo.getInternalImagesSize(context);
		mobileInfo.exAllImageSize = SystemInfo.getExternalImagesSize(context);
		mobileInfo.inAllMusicSize = SystemInfo.getInternalAudioSize(context);
		mobileInfo.exAllMusicSize = SystemInfo.getExternalAudioSize(context);
		return mobileInfo;
		
	}
	
	/**
	 * Written by handleData on every request and read by HandleObject, so HandleObject depends on
	 * handleData having run first for the same request.
	 */
	private Context mContext;
	
	@Override
	public final void handleData(final Context mContext,
			final HandleDataListener listener, Object msImageInfo,
			final Socket socket, int msAction, int msFunCode) {

		this.mContext = mContext;
		
		super.handleData(mContext, listener, msImageInfo, socket, msAction,
				msFunCode);
	}
}
