package com.drarivik.ShouJiKongService.selfupgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import android.content.Context;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;
import com.drarivik.ShouJiKongService.selfupgrade.service.SelfUpgradeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/****************************************************************************************
 * @ClassName: SelfUpgradeApplication
 * @Description: 
 * 自升级模块使用
 *****************************************************************************************/
public class SelfUpgradeApplication extends DaemonApplication {

	private static Context mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();

		if (isUIProcess(getCurProcessName())) {
			mInstance = this;
			Logger.debug("SelfUpgrade", "SelfUpgradeApplication->onCreate");
			com.cmcm.network.base.init.NetworkInit.init(this);

			PreferenceStore.init(this);
			UpgradePrefs.init(this);
			
			SelfUpgradeService.triggerAutoSelfUpgrade(this, "SelfUpgradeApplication");
			

		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public boolean isUIProcess(String process) {
		return process != null && process.indexOf(":") == -1;
	}

	public String getCurProcessName() {
		String pkgName = "";
		File f = new File("/proc/self/cmdline");
		if (!f.exists() || f.isDirectory()) {
			return getApplicationInfo().processName;
		}

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			pkgName = in.readLine();
			if (TextUtils.isEmpty(pkgName)) {
				return getApplicationInfo().processName;
			}
			return pkgName.split("\u0000")[0].trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return getApplicationInfo().processName;
	}

	public static Context getInstance() {
		return mInstance;
	}
	
	
}
