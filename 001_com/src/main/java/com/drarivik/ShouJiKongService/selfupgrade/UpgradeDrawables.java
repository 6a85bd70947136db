package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Resource ids of the self-upgrade notification (drawable).
 */
public final class UpgradeDrawables {
	public static final int notificationIcon = R.drawable.notification_icon;
}
