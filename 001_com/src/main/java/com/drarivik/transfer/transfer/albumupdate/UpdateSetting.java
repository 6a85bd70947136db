package com.drarivik.transfer.transfer.albumupdate;

/** Settings read from the update_setting.xml file. */
class UpdateSetting {
	int notificationAutoUpdateInterval;
}
