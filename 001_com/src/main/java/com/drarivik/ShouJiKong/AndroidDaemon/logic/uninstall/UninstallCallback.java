/*
 * Callbacks that start uninstalling one app or a list, either after root is granted or through the
 * system uninstall path.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.util.ArrayList;

/**
 * 卸载回调接口
 */
public interface UninstallCallback {

	void onStartUninstall(AppInfo pkgInfo);

	void onStartSysUninstall(AppInfo pkgInfo);

	void onStartUninstallList(ArrayList<AppInfo> pkgInfos);

	void onStartSysUninstallList(ArrayList<AppInfo> pkgInfos);

}
