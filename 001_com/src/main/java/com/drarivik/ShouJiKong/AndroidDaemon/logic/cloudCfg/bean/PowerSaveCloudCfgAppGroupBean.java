package com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The power-save cloud config: the apps that power saving must leave running ("lock").
 */
public class PowerSaveCloudCfgAppGroupBean {
	private final List<PowerSaveCloudCfgAppInfoBean> lockPowerSaveCfg = new ArrayList<PowerSaveCloudCfgAppInfoBean>();

	public List<PowerSaveCloudCfgAppInfoBean> getLockPowerSaveCfg() {
		return lockPowerSaveCfg;
	}

	/** Reads the group from the config JSON; null when it has no power-save section. */
	public static PowerSaveCloudCfgAppGroupBean fromJson(JSONObject json) {
		JSONObject power = json.optJSONObject("powerSave");
		if (power == null) {
			return null;
		}
		PowerSaveCloudCfgAppGroupBean bean = new PowerSaveCloudCfgAppGroupBean();
		JSONArray lock = power.optJSONArray("lock");
		for (int i = 0; lock != null && i < lock.length(); i++) {
			bean.lockPowerSaveCfg.add(new PowerSaveCloudCfgAppInfoBean(lock.optString(i)));
		}
		return bean;
	}
}
