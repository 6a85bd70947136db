/*
 * Receives the result of a root-permission request for one app and starts its uninstall. A code of
 * 0 records root as granted, then after a 1.2-second delay on the UI instance it marks the button
 * as uninstalling, disables it, runs AppInstallHelper.uninstallApp and shows a toast. A code of 1
 * records root as denied and hands the package name to AppInstallHelper.uninstallPackage; any
 * other code is ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.root.core.RootListener;

public class RootGrantHandler implements RootListener {

	Context context;
	AppInfo pkgInfo;
	/**
	 * May be null; the granted path then skips the button update.
	 */
	Button button;

	public RootGrantHandler(Context context, AppInfo pkgInfo, Button button) {
		this.context = context;
		this.pkgInfo = pkgInfo;
		this.button = button;
	}
	
	@Override
	public void onRootListener(int nRet) {
		if (nRet == 0) {
			AppConfig.setGetRoot(true);
			// 获取root权限
			UiInstance.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					// With no app set, the granted path does nothing beyond recording root as
					// granted.
					if(pkgInfo != null){
						if(button != null){
							button.setText(StringRes.uninstallingButtonText);
							button.setEnabled(false);
						}  
						AppInstallHelper.uninstallApp(context, pkgInfo, null);
						Toast.makeText(context, StringRes.rootGrantedToast, Toast.LENGTH_SHORT).show();
					}
				}
			}, 1200L);
		} else if(nRet == 1){
			AppConfig.setGetRoot(false);
			// 未获取root权限
			UiInstance.getInstance().post(new Runnable() {
				@Override
				public void run() {
					AppInstallHelper.uninstallPackage(context, pkgInfo.getPkname());
					Toast.makeText(context, StringRes.rootDeniedToast, Toast.LENGTH_SHORT).show();
				}
			});
		}	
	}

}
