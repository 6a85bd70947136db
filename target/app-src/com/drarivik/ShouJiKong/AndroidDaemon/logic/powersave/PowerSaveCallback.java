package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveItem;

public interface PowerSaveCallback {
	public void onCleanStart();
	
	public void onCleanResult(int killNum, PowerSaveItem powerSaveItem);
}
