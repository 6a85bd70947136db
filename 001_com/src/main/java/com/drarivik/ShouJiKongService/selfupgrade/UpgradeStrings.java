package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Resource ids of the self-upgrade notification (string).
 */
public final class UpgradeStrings {
	public static final int notificationTitle = R.string.self_upgrade_notification_title;
	public static final int notificationContent = R.string.self_upgrade_notification_content;
}
