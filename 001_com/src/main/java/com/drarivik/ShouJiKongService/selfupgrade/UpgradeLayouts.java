package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Resource ids of the self-upgrade notification (layout).
 */
public final class UpgradeLayouts {
	public static final int notification = R.layout.self_upgrade_notification;
}
