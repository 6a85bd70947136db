package com.drarivik.ShouJiKongService.selfupgrade;

/**
 * Resource ids of the self-upgrade notification (id).
 */
public final class UpgradeViewIds {
	public static final int title = R.id.title;
	public static final int message = R.id.message;
}
