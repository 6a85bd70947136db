package com.drarivik.ShouJiKong.AndroidDaemon.logic.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeListUtils;

import java.util.List;

/**
 * Shows one upgrade notification for the package set by setPendingPackage, at most twice per
 * 24-hour window.
 */
public class AppInstallPopup implements UpgradeCallback {
	public static AppInstallPopup instance;
	private Context context = null;
	private String pendingPackage = null;
	
	private AppInstallPopup(Context context){
		this.context = context;
		AppUpgradeManager2.getInstance().addListener(this);
	}
	
	/**
	 * Only the first caller's context is kept; later contexts are ignored. Creation is not
	 * synchronized.
	 */
	public static AppInstallPopup getInstance(Context context){
		if(instance == null){
			instance = new AppInstallPopup(context);
		}
		return instance;
	}

	@Override
	protected void finalize(){
		AppUpgradeManager2.getInstance().removeListener(this);
	}

	@Override
	public void update() {
		
	}

	@Override
	public void upgradefinish() {
		
	}

	@Override
	public void thirdAppupgrade(String thirdPacageName, boolean isDelete) {
		// isDelete is not used; every callback tries the popup for that package.
		showUpgradePopup(thirdPacageName);
	}
	
	public void setPendingPackage(String packageName){
		pendingPackage = packageName;
	}
	
	public void showUpgradePopup(String packageName){
		// 检查是否符合显示升级提示的条件
		if (TextUtils.isEmpty(packageName)
				|| !packageName.equals(pendingPackage)) {
			return;
		}
		
		if (packageName.equals("com.cleanmaster.security_cn")) {
			return;
		}
		
		AppMarketPreferences prefs = new AppMarketPreferences();
		long currTime = System.currentTimeMillis();
		long lastShowTime = prefs.getLong2("LastAppInstallPopTime", 0);
		int todayPopTimes = prefs.getInt2("LastAppInstallPopCount", 0);
		// 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. The window runs from the last
		// show, not from midnight.
		if (currTime - lastShowTime > 24 * 3600 * 1000) {
			if (todayPopTimes != 0) {
				// 如果有过弹出并且不是今天则清零
				prefs.getEditor().putInt("LastAppInstallPopCount", 0).commit();
				todayPopTimes = 0;
			}
		}
		// A popup is shown only when fewer than two have been counted in the current window.
		if (todayPopTimes < 2) {
			List<AppInfo> pkList = UpgradeListUtils.loadUpgradeApps();
			UpgradeListUtils.removeServiceApp(pkList);
			if (pkList == null || pkList.size() == 0) {
				return;
			}
			AppInfo pkInfo = null;
			boolean hasFound = false;
			String pkName = null;
			for(int i = 0, length = pkList.size(); i < length; i++){
				pkName = pkList.get(i).getPkname();
				if(!TextUtils.isEmpty(pkName)){
					if(pkName.equals(pendingPackage)){
						pkInfo = pkList.get(i);
						hasFound = true;
						break;
					}
				}
			}
			if(hasFound && pkInfo != null){
				String template = context.getResources().getString(StringRes.upgrade_pop_title);
				String appName = pkInfo.getName();
				String version = pkInfo.getNewversion();
				// The template receives the app name first, then the new version.
				SpannedString str = new SpannedString(
						Html.fromHtml(String.format(template, appName, version)));
				// 显示自定义通知
				String info = pkInfo.getUpdateInfo();
				if (TextUtils.isEmpty(info)) {
					info = DaemonApplication.mContext
							.getString(StringRes.default_update_info);
				}
				SpannedString description = new SpannedString(
						Html.fromHtml(StringUtil.removeNewlines(info.trim())));
				NotificationUtil.showUpgradeInstallNotification(pendingPackage, str, description.toString());
				// Show time and count are saved only after the notification, so an app missing
				// from the upgrade list uses no slot.
				prefs.getEditor().putLong("LastAppInstallPopTime", currTime)
					.putInt("LastAppInstallPopCount", todayPopTimes+1)
					.commit();
				// 记录该应用的弹出时间
				SharedPreferences lastPopTimePref = context
						.getSharedPreferences(
								"app_quit_upgrade_preference", Context.MODE_PRIVATE);
				String prefKey = "packName" + pkName;
				lastPopTimePref.edit().putLong(prefKey, System.currentTimeMillis()).commit();
				// Clearing the pending package limits this to one notification per
				// setPendingPackage call.
				pendingPackage = null;
				return;
			}
        }
	}

}
