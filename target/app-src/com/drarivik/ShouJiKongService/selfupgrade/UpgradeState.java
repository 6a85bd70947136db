package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Shared flow state of UpgradeManager; IDLE means every upgrade event is ignored.
 */
public enum UpgradeState {
	IDLE,
	CHECKING, 
	DOWNLOAD,
	UPGRADING
}
