/*
 * Decides whether the promotion for one scene should be shown now. The constructor builds a
 * PromoConfig with built-in defaults. applyCloudConfig refreshes the cloud config and overlays
 * each setting, using the current value as the fallback. shouldShow then runs a chain of gates
 * (random probability, per-apk gap, shared pop gap, required packages and battery level) and
 * returns true only when all of them pass.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.promo;

import android.app.Activity;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DeviceStateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.base.prefs.PrefsStore;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;

import java.util.Random;

public class PromoManager {
	private PromoConfig config = null;
	private String scene;
	
	public PromoManager(String scene) {
		this.scene = scene;
		config = new PromoConfig(this, scene);
	}
	
	/**
	 * Each key is read with the current value as its default, so a key missing on a later call
	 * keeps the last value it had.
	 */
	public void applyCloudConfig() {
		if (null != config) {
			DeepCloudConfigManager.getInstance().refresh();
			
			String pkgName = getApkPkgName();
			pkgName = CloudConfigReader.getString(this.scene, "apkpkgname", pkgName);
			config.setApkPkgName(pkgName);
			
			int probability = getShowProbability();
			probability = CloudConfigReader.getInt(this.scene, "showprobability", probability);
			config.setShowProbability(probability);
			
			long apkid = getApkId();
			apkid = CloudConfigReader.getLong(this.scene, "apkid", apkid);
			config.setApkId(apkid);
			
			int popGap = getPopGap();
			popGap = CloudConfigReader.getInt(this.scene, "popgap", popGap);
			config.setPopGap(popGap);
			
			int idGap = getIdGap();
			idGap = CloudConfigReader.getInt(this.scene, "idgap", idGap);
			config.setIdGap(idGap);
			
			boolean showIcon = isShowIcon();
			showIcon = CloudConfigReader.getBoolean(this.scene, "isshowicon", showIcon);
			config.setShowIcon(showIcon);
			
			String showText = getShowText();
			showText = CloudConfigReader.getString(this.scene, "showtext", showText);
			config.setShowText(showText);
			
			String btnText = getBtnText();
			btnText = CloudConfigReader.getString(this.scene, "btntext", btnText);
			config.setBtnText(btnText);
			
			int version = getVersion();
			version = CloudConfigReader.getInt(this.scene, "version", version);
			config.setVersion(version);
			
			// Unlike the other keys, this one falls back to "" every time, so removing it from the
			// cloud stops the required-package gate.
			String installPkgName = CloudConfigReader.getString(this.scene, "installpkgname", "");
			config.setInstallPkgName(installPkgName);
			
			int remainBattery = getRemainBattery();
			remainBattery = CloudConfigReader.getInt(this.scene, "remainbattery", remainBattery);
			config.setRemainBattery(remainBattery);
		}
	}
	
	public long getApkId() {
		return config.getApkId();
	}
	
	public String getApkPkgName() {
		return config.getApkPkgName();
	}
	
	public int getShowProbability() {
		return config.getShowProbability();
	}
	
	public int getPopGap() {
		return config.getPopGap();
	}
	
	public int getIdGap() {
		return config.getIdGap();
	}
	
	public int getVersion() {
		return config.getVersion();
	}
	
	public int getRemainBattery() {
		return config.getRemainBattery();
	}
	
	public String getShowText() {
		return config.getShowText();
	}
	
	public String getBtnText() {
		return config.getBtnText();
	}
	
	public boolean isShowIcon() {
		return config.isShowIcon();
	}
	
	public String getInstallPkgName() {
		return config.getInstallPkgName();
	}
	
	public boolean shouldShow() {
		boolean shouldShow = false;
		// The do/while(false) lets each failed gate break straight to returning false; only
		// reaching the end sets true.
		do {
			int probability =  getShowProbability();
			// 100 skips the draw. Otherwise r is 0..99 and must be below the value, so 30 lets r
			// 0 to 29 pass.
			if (probability != 100) {
				Random random = new Random();
				int r = random.nextInt(100);
				if (r >= probability) {
					break;
				}
			}
			
			// 安装间隔 
			long apkid = getApkId();
			long lastShow = 0;
			int idGap = getIdGap();
			lastShow = PrefsStore.getInstance().getApkShowTime(apkid, 0);
			// A stored time of 0 means this apk was never shown, which skips the idGap check.
			if (lastShow != 0 && !DeviceStateUtils.isSpaceAbove(lastShow, idGap)) {
				    break;
			}
			
			// 弹出间隔
			int popGap = getPopGap();
			// Both known scenes read the same shared last show time; any other scene uses 0, which
			// skips the popGap check.
			if (this.scene.equals("sjzs_download_maintab")) {
				lastShow = PrefsStore.getInstance().getLastShowTime(0);
			} else if (this.scene.equals("sjzs_download_recommend")) {
				lastShow = PrefsStore.getInstance().getLastShowTime(0);
			} else {
				lastShow = 0;
			}
			if (lastShow != 0 && !DeviceStateUtils.isSpaceAbove(lastShow, popGap)) {
				break;
			}
			
			// The top activity serves as the Context for the install and battery checks below.
			Activity activity = UiInstance.getInstance().getTopActivity();
			String installPackages = getInstallPkgName();
			if (!installPackages.isEmpty()) {
			    // Example: "a;b" needs both a and b installed; if either is missing, the promo is
			    // blocked.
			    String[] pkgNames = installPackages.split(";"); 
			    boolean isAllInstall = true;
			    for (String packName:pkgNames) {
			        if (!DeviceStateUtils.isAppInstalled(activity, packName)) {
			            isAllInstall = false;
			            break;
			        }
			    }
			    if (!isAllInstall) {
			        break;
			    }
			}
			
		    int batteryRemain = getRemainBattery();
		    // With remainBattery 40, the promo passes only when battery is below 40; a value of 0
		    // or less skips the check.
		    if (batteryRemain > 0 && !DeviceStateUtils.isBatteryBelow(activity, batteryRemain)) {
		        break;
		    }
				    
			shouldShow = true;			
		} while(false);
		
		return shouldShow;
	}
}
