package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * Callbacks for upgrade completion, updates, and per-app third-party upgrade results.
 */
public interface UpgradeCallback {
	public void upgradefinish();
	public void update();
	public void thirdAppupgrade(String pkgName, boolean result); // 升级第三方应用
}
