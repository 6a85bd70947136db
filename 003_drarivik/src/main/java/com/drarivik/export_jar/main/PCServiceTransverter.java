/*
 * Implements ITransverter by passing device calls (connect, disconnect, active device and trust
 * changes) through to one CMicroService held in a field. onAppServe creates that service and must
 * run before any other method, because mMicroService stays null until then. onAppOff shuts down
 * the plugin manager and then the service.
 */
package com.drarivik.export_jar.main;

import android.content.Context;

import com.drarivik.pcservice.ITransverter;
import com.ryg.dynamicload.internal.DLPluginManager;

/**
 * 
 *         连接PC到手机
 * 
 */
public class PCServiceTransverter implements ITransverter {

	private CMicroService mMicroService;

	/**
	 * 应用启动 初始化无线模块
	 * 
	 * @param context
	 *            应用的context 产品的启动函数里，实现这个函数，传入上下文
	 */
	@Override
	public synchronized void onAppServe(Context context) {
		// Each call replaces the previous instance and runs onCreate before onStart on the new
		// one.
		mMicroService = new CMicroService(context);
		mMicroService.onCreate();
		mMicroService.onStart();
	}

	/**
	 * 提供函数实现，应用退出的时候，执行销毁态动作
	 * 
	 * @param context
	 *            应用的context 产品的退出函数里，实现这个函数
	 */
	@Override
	public synchronized void onAppOff(Context context) {
		// The plugin manager is destroyed before the service itself.
		DLPluginManager.onDestroy();
		mMicroService.onDestroy();
	}

	@Override
	public int connectDevice(String ip, String identity) {

		return mMicroService.connectDevice(ip, identity);
	}

	@Override
	public void disconnectDevice() {

		mMicroService.disconnectDevice();
	}

	@Override
	public void setActiveDevice(String ip, String identity, String name) {

		mMicroService.setActiveDevice(ip, identity, name);
	}

	@Override
	public void notifyTrustInfoChanged(String devIdentity, boolean isTrust) {
		mMicroService.notifyTrustInfoChanged(devIdentity, isTrust);
	}

	/**
	 * 提供获取jar版本号信息接口
	 * 
	 * @return 获取jar版本号信息 return 返回版本号
	 */
	@Override
	public int getJarVerCode() {

		// A fixed -1 is returned; nothing is read to produce it.
		return -1;
	}

}
