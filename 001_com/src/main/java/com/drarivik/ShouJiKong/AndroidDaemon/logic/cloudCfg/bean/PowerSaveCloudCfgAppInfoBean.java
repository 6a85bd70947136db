package com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean;

/**
 * One app named by the power-save cloud config.
 */
public class PowerSaveCloudCfgAppInfoBean {
	private final String pkgName;

	public PowerSaveCloudCfgAppInfoBean(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}
}
