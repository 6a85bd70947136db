package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave.jsonbean;

import java.util.ArrayList;
import java.util.List;

public class PowerSaveJsonAppGroupBean {
	
	private List<PowerSaveJsonAppInfo> lockPowerSaveCfg = new ArrayList<>();
	
	public List<PowerSaveJsonAppInfo> getLockPowerSaveCfg() {
		return this.lockPowerSaveCfg;
	}
	
	public void setlockPowerSaveCfg(List<PowerSaveJsonAppInfo> lockPowerSaveCfg) {
		this.lockPowerSaveCfg = lockPowerSaveCfg;
	}
	
}
