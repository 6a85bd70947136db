/*
 * Carries the four values an install request needs: app id, download path, package name and a
 * different-signature upgrade flag, read through the IInstallInfo interface. Only the upgrade flag
 * can change after construction, through its setter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IInstallInfo;

public class InstallInfo implements IInstallInfo{
	
	private static final long serialVersionUID = 2835707135671010554L;

	private int appId = 0;
	
	private String downloadPath = null;
	
	private String pkgName = null;
	
	private boolean diffSigUpgrade = false;
	
	/**
	 * Arguments map in order onto the four fields, the last being the upgrade flag.
	 */
	public InstallInfo(int appid, String downpath, String pkgNanme, boolean flag){
		this.appId = appid;
		this.downloadPath = downpath;
		this.pkgName = pkgNanme;
		this.diffSigUpgrade = flag;
	}

	@Override
	public int getAppId() {
		return appId;
	}

	@Override
	public String getDownloadPath() {
		return downloadPath;
	}

	@Override
	public String getPkgName() {
		return pkgName;
	}

	@Override
	public boolean isDiffSigUpgrade() {
		return diffSigUpgrade;
	}
	
	@Override
	public void setDiffSigUpgrade(boolean diffSigUpgrade) {
		this.diffSigUpgrade = diffSigUpgrade;
	}
}
